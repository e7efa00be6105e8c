/*
 * Extends the base GATT service to handle a weight scale service and the Current Time Service. On
 * connect it starts service discovery. On discovery it writes the client configuration descriptors
 * that turn on weight measurement indications and current time notifications; these are queued at
 * once if bonded, or after authentication if not. A successful weight measurement descriptor write
 * marks the link connected and tells the app listener. Each received current time is compared with
 * the phone clock, and when they differ by more than 10 seconds a 10-byte current time is built
 * and queued as a write. Disconnect closes the GATT and asks the listener to end the session.
 */
package jp.welvovan.welvovan_device_connect.BLEService;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.welvovan.welvovan_device_connect.DateFormatUtils;
import jp.welvovan.welvovan_device_connect.IxdadexBLEServiceInterface;

/**
 * Ixdadex-specific GATT handling on top of BaseBLEService. It subscribes to weight scale
 * measurements and Current Time, and keeps the device clock within 10 seconds of the phone.
 */
public class IxdadexBLEService extends BaseBLEService {
    /**
     * Tag for raw data dumps, kept separate from TAG so transmitted and received bytes can be
     * filtered on their own.
     */
    private static final String LOG_TAG = "BLE_LOG";
    private static final String TAG = "IxdadexBleService";
    /**
     * Listener that is handed the raw Current Time bytes before they are compared with the phone
     * clock.
     */
    IxdadexBLEServiceInterface mAppListenerIxdadexBLE = null;

    public static final String DATA_RECIEVE_TERMINATE_VALUE = "TERMINATE_RECIEVE";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "[IN]onCreate");
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "[IN]onDestroy");
        super.onDestroy();
    }

    /**
     * The result of super.onBind is discarded; the binder returned is the inherited mBinder field.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "[IN]onBind");
        super.onBind(intent);
        return mBinder;
    }

    /**
     * Reads a 7-byte date time from value at offset: a little-endian year, then month, day, hour,
     * minute and second bytes. Returns a map whose "time" is HH:mm and whose "timestamp" is the
     * full string. When the flag is off, or the month is not positive, both come from the phone
     * clock instead. For example, hour 9 and minute 5 give time "09:05".
     */
    protected HashMap parseTimestamp(byte[] value, int offset, boolean timestampFlag){
        HashMap map = new HashMap();
        String timeAt = "";
        String timestampStr;

        byte[] buf = new byte[2];
        short year = 0;
        byte month = 0;
        byte day   = 0;
        byte hour  = 0;
        byte min   = 0;
        byte sec   = 0;
        // The flag says whether the timestamp field is present in the packet at all.
        if(timestampFlag){
            Log.i(TAG, "timestampFlag !!!");
            // Needs value to hold at least offset + 7 bytes, or the reads below throw
            // ArrayIndexOutOfBoundsException.
            System.arraycopy(value, offset, buf, 0, 2);
            offset += 2;
            ByteBuffer wrapped = ByteBuffer.wrap(buf);
            wrapped.order(ByteOrder.LITTLE_ENDIAN);
            // Year bytes 0xE8,0x07 read as 0x07E8, because the low byte comes first.
            year = wrapped.getShort();
            month = value[offset];
            offset += 1;
            day = value[offset];
            offset += 1;
            hour = value[offset];
            offset += 1;
            min = value[offset];
            offset += 1;
            sec = value[offset];
            // Month 0 means unknown in this date format, so the phone time is used. Month is a
            // signed byte, so values above 127 also take the fallback.
            if(month > 0){
                timestampStr = String.format("%1$04d",(year))
                        + "/"
                        + String.format("%1$02d",(month))
                        + "/"
                        + String.format("%1$02d",(day))
                        + " "
                        + String.format("%1$02d",(hour))
                        + ":"
                        + String.format("%1$02d",(min))
                        + ":"
                        + String.format("%1$02d",(sec));
                System.out.println("time:" + timestampStr);
                // Only hour and minute go into "time"; the full date goes only into the timestamp
                // string.
                timeAt = String.format("%1$02d", (hour))
                        + ":"
                        + String.format("%1$02d", (min));
                map.put("time", timeAt);
            }else{
                Date date = new Date();
                timeAt = DateFormatUtils.getNowHHmm(date);
                String logdata = DateFormatUtils.getDateTimeMilliSec();
                // The prefix marks timestamp strings that were made from the phone clock rather
                // than from device data.
                timestampStr = "timestampFlagfalse "+ logdata;
                    map.put("time", timeAt);
            }
            Log.i(TAG, "timestampStr "+timestampStr);
        }else{
            Log.i(TAG, "!!! timestampFlag");
            Date date = new Date();
            timeAt = DateFormatUtils.getNowHHmm(date);
            String logdata = DateFormatUtils.getDateTimeMilliSec();
            timestampStr = "timestampFlagfalse "+ logdata;
            map.put("time", timeAt);
        }
        // Both branches set "time", so the map always carries both keys.
        map.put("timestamp", timestampStr);
        return map;
    }

    @Override
    protected void onConnectionStateChangeThis(String log,BluetoothGatt gatt,int status,int newState) {
        super.onConnectionStateChangeThis(log,gatt,status,newState);
        Log.i(TAG, log);

        try {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "Connected to GATT.");
                // Discovery runs asynchronously, and setup continues in onServicesDiscoveredThis.
                // The returned boolean only says whether the request was started.
                mIsDiscoveredService = gatt.discoverServices();
                Log.i(TAG, "Attempting to start service discovery:" +
                        mIsDiscoveredService);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "Disconnected from GATT.");
                if(gatt != null){
                    // Closing releases the GATT client. The listener is told to terminate only
                    // when a gatt object was passed.
                    gatt.close();
                    if(mAppListenerBaseBLE != null) {
                        mAppListenerBaseBLE.BleTerminateProcess();
                    }
                }
            }
        }catch (Exception E){
            E.printStackTrace(System.err);
        }
    }

    //Bluetooth 通信で得た値を Characteristic に持たせて返ってくる
    @Override
    public void onCharacteristicChangedThis(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
        // After the base handler, this override only logs weight measurement data as hex, while
        // current time values drive clock sync.
        super.onCharacteristicChangedThis(gatt, characteristic);
        Log.i(TAG, "[IN]onCharacteristicChanged "+characteristic.getUuid().toString());
        try{
            Log.i(TAG, "[IN]onCharacteristicChanged " + characteristic.getUuid());
            if (characteristic.getUuid().equals(GattUUID.WeightScaleMeasurement)){
                Log.i(TAG, "[IN]WSS characteristic received");
                byte val[] = characteristic.getValue();
                String valString = "";
                // Builds a lowercase hex dump with a trailing comma per byte, so bytes 0x02,0xA0
                // become "02,a0,".
                for (byte b = 0; b < val.length; b++) {
                    valString += String.format("%02x,", val[b]);
                }
                Log.i(LOG_TAG, "[LOG_OUT]WSS Recv Data:" + valString);
            }else if (characteristic.getUuid().equals(GattUUID.CurrentTime)) {
                Log.i(TAG, "[IN]CTS characteristic received");
                byte val[] = characteristic.getValue();
                // The listener gets the raw bytes first; its RemoteException is caught at the end
                // of this method, which skips the clock check.
                mAppListenerIxdadexBLE.BleCtsDataRecv(val);
                short y = 0;
                byte mo = 0;
                byte d = 0;
                byte h = 0;
                byte mi = 0;
                byte s = 0;
                byte buf[] = new byte[2];
                // Uses the same layout as parseTimestamp at offset 0: year in bytes 0-1, then
                // month through second in bytes 2-6. So val must have at least 7 bytes.
                System.arraycopy(val, 0, buf, 0, 2);
                ByteBuffer wrapped = ByteBuffer.wrap(buf);
                wrapped.order(ByteOrder.LITTLE_ENDIAN);
                y = wrapped.getShort();
                mo = val[2];
                d = val[3];
                h = val[4];
                mi = val[5];
                s = val[6];
                Calendar reqCal = Calendar.getInstance();
                // Calendar months are zero-based, hence mo-1. set leaves the milliseconds from
                // getInstance, so only whole seconds of the device time count.
                reqCal.set(y, mo-1, d, h, mi, s);
                String reqTime = String.format("%d/%d/%d %d:%d:%d:", y, mo, d, h, mi, s);
                Log.d(LOG_TAG, "[LOG_OUT]" + "CTS Recv Data " + reqTime);

                // The absolute difference is in milliseconds. A device 12 s behind gives 12000,
                // which is over 10000, so a write follows; exactly 10 s does not trigger one.
                long diff = Math.abs(Calendar.getInstance().getTimeInMillis() - reqCal.getTimeInMillis());
                Log.d(LOG_TAG, String.format(">>>> diff : %d", diff));
                if (diff > 10000) {
                    mCtsNeedToWrite = true;
                } else {
                    mCtsNeedToWrite = false;
                }

            // This flag is recomputed above for every received value and cleared after use, so
            // each notification triggers at most one write.
            if(mCtsNeedToWrite) {
                    Log.i(TAG, "write TXchar");
                    Calendar nowDate = Calendar.getInstance();
                    byte reqCts[] = new byte[10];
                    int y1 = nowDate.get(Calendar.YEAR);
                    // The year goes low byte first: 2000 = 0x07D0 becomes D0, 07, matching the
                    // little-endian read above.
                    reqCts[0] = (byte) y1;
                    reqCts[1] = (byte) ((y1 >> 8) & 0xFF);
                    reqCts[2] = (byte) (nowDate.get(Calendar.MONTH) + 1);
                    reqCts[3] = (byte) (nowDate.get(Calendar.DAY_OF_MONTH));
                    reqCts[4] = (byte) (nowDate.get(Calendar.HOUR_OF_DAY));
                    reqCts[5] = (byte) (nowDate.get(Calendar.MINUTE));
                    reqCts[6] = (byte) (nowDate.get(Calendar.SECOND));

                    // CTS day of week: Monday = 1 ... Sunday = 7
                    reqCts[7] = (byte) ((nowDate.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
                    // Milliseconds scaled to 256ths of a second, so 500 ms gives 128 and 999 ms
                    // gives 255.
                    reqCts[8] = (byte) (nowDate.get(Calendar.MILLISECOND) * 256 / 1000); //256の1/256
                    // In the Current Time adjust reason field, bit 0 is the manual time update
                    // flag.
                    reqCts[9] = (byte) 0x01;//Adjust

                    // The new value is placed on the same characteristic object that delivered the
                    // notification, and that object is then queued for writing.
                    if (characteristic.setValue(reqCts)) {
                        String reqCtsTime = nowDate.get(Calendar.YEAR) + "/" +
                                (nowDate.get(Calendar.MONTH) + 1) + "/" +
                                nowDate.get(Calendar.DAY_OF_MONTH) + " " +
                                String.format("%1$02d", (nowDate.get(Calendar.HOUR_OF_DAY))) + ":" +
                                String.format("%1$02d", (nowDate.get(Calendar.MINUTE))) + ":" +
                                String.format("%1$02d", (nowDate.get(Calendar.SECOND))) +
                                " (WeekOfDay:" + reqCts[7] + " Fractions256:" + nowDate.get(Calendar.MILLISECOND) + " AdjustReason:" + reqCts[9] + ")";
                        String reqCtsValString = "";
                        for (byte b = 0; b < characteristic.getValue().length; b++) {
                            reqCtsValString += String.format("%02x,", characteristic.getValue()[b]);
                        }

                        // When CTS writing is disabled, the value is still built and logged but
                        // never sent.
                        if (mWriteCtsIsEnable) {
                            // Request type 3 is the characteristic write. Its completion arrives
                            // in onCharacteristicWriteThis, which confirms type 3 to the queue.
                            boolean ret = bleRequest(3, characteristic);
                            Log.i(LOG_TAG, "[LOG_OUT]CTS Tx Time(ret=" + ret + "):" + reqCtsTime);
                            Log.i(LOG_TAG, "[LOG_OUT]CTS Tx Data(ret=" + ret + "):" + reqCtsValString);
                        } else {
                            Log.i(LOG_TAG, "[LOG_OUT]CTS Tx Time(No write):" + reqCtsTime);
                            Log.i(LOG_TAG, "[LOG_OUT]CTS Tx Data(No write):" + reqCtsValString);
                        }
                    } else {
                        Log.i(TAG, "[LOG]CTS Data set Fail:");
                    }
                    mCtsNeedToWrite = false;
                }
            }
        }catch (RemoteException e) {
                e.printStackTrace();
        }
    }

    @Override
    public void onServicesDiscoveredThis(BluetoothGatt gatt, int status) {
        Log.i(TAG, "[IN]onServicesDiscovered");
        super.onServicesDiscoveredThis(gatt, status);
        // On any failed discovery status, no notifications are enabled and the connection stays
        // unconfigured.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            List<BluetoothGattService> services = gatt.getServices();
            for (int j=0; j < services.size(); j++) {
                BluetoothGattService service = services.get(j);
                if (service.getUuid().equals(GattUUID.WeightScaleService)){
                    Log.i(TAG, "[LOG]Weight Scale Service is discovered");
                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    for (int k=0; k < characteristics.size(); k++) {
                        BluetoothGattCharacteristic characteristic = characteristics.get(k);
                        if(characteristic != null) {
                            // The feature characteristic is skipped; only the measurement gets a
                            // subscription.
                            if (characteristic.getUuid().equals(GattUUID.WeightScaleFeature)){
                                continue;
                            }else if (characteristic.getUuid().equals(GattUUID.WeightScaleMeasurement)){
                                // Enabling locally only routes incoming values to this client. The
                                // descriptor write below is what asks the device to send them.
                                if (gatt.setCharacteristicNotification(characteristic, true)) {
                                    Log.i(TAG, "[LOG]Weight_Measurement:characteristic.getDescriptor");
                                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GattUUID.ClientCharacteristicConfiguration);
                                    // Measurements use indications, which the device must see
                                    // acknowledged; current time uses plain notifications below.
                                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                    // Request type 1 is a descriptor write. If the device is not
                                    // yet bonded, it is held until authentication completes
                                    // instead of being queued now.
                                    boolean ret = mIsBonded ? bleRequest(1, descriptor) : bleRequestAfterAuth(1, descriptor);
                                    if (!ret) {
                                        Log.i(TAG, "[LOG]writeDescriptor=" + ret);
                                    }
                                }
                            }
                        }
                    }
                }

                // This is a separate if rather than else-if, so each service is checked against
                // both UUIDs.
                if (service.getUuid().equals(GattUUID.CurrentTimeService)){
                    Log.i(TAG, "[LOG]CTS is discovered");
                    BluetoothGattCharacteristic characteristic = service.getCharacteristic(GattUUID.CurrentTime);
                    if(characteristic != null) {
                        if (gatt.setCharacteristicNotification(characteristic, true)) {
                            Log.i(TAG, "[LOG]CTS:characteristic.getDescriptor");
                            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GattUUID.ClientCharacteristicConfiguration);
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            boolean ret;
                            if(mIsBonded){
                                ret = bleRequest(1, descriptor);
                                if (!ret) {
                                    Log.i(TAG, "[LOG]writeDescriptor=" + ret);
                                }
                            }else{
                                ret = bleRequestAfterAuth(1, descriptor);
                                if (!ret) {
                                    Log.i(TAG, "[LOG]writeDescriptor=" + ret);
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    @Override
    public void onDescriptorReadThis(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,int status) {
        Log.i(TAG, "[IN]onDescriptorRead");
        super.onDescriptorReadThis(gatt, descriptor, status);
    }

    @Override
    public void onDescriptorWriteThis(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,int status) {
        // After the base handler, this override acts only on successful writes to a client
        // configuration descriptor.
        super.onDescriptorWriteThis(gatt,descriptor,status);
        try {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "[LOG]BluetoothGatt.GATT_SUCCESS");
                if (descriptor.getUuid().equals(GattUUID.ClientCharacteristicConfiguration) ) {
                    Log.i(TAG, "[LOG]characteristic="+descriptor.getCharacteristic().getUuid());
                    // A successful weight measurement subscription is the point at which the
                    // device counts as connected. The clock-write flag is also raised here.
                    if(descriptor.getCharacteristic().getUuid().equals(GattUUID.WeightScaleMeasurement)) {
                            Log.i(TAG, "[LOG]WSS connected");
                            mIsConnected = true;
                            //CTS_Write
                            mCtsNeedToWrite = true;
                            // This listener call may throw RemoteException, which is caught below.
                            mAppListenerBaseBLE.BleConnected();
                    }else if(descriptor.getCharacteristic().getUuid().equals(GattUUID.CurrentTime)) {
                            Log.i(TAG, "[LOG]CTS connected");
                    }
                }else{
                    Log.i(TAG, "[LOG]Not CCCD");
                }
            }
        }catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCharacteristicWriteThis(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic,int status) {
        Log.i(TAG, "[IN]onCharacteristicWrite");
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Success confirms the pending type 3 request so the queue can move on.
            bleReq_QueueConfirmRsp(3, characteristic);
        }else if (status == 128) { // GATT no resources
            if (characteristic.getUuid().equals(GattUUID.CurrentTime)) {
                // For a current time write that failed with status 128, the request is confirmed,
                // and the next queued request runs when the confirm returns true. Other failure
                // statuses are not confirmed here.
                if (bleReq_QueueConfirmRsp(3, characteristic)) {
                    bleReq_QueueExec();
                }
            }
        }
    }

    @Override
    public void onCharacteristicReadThis(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic,int status){
        Log.i(TAG, "[IN]onCharacteristicRead");
        super.onCharacteristicReadThis(gatt,characteristic,status);
    }
}
