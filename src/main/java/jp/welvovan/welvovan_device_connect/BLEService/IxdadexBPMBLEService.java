/*
 * Runs an Android bound service that drives a Bluetooth LE blood pressure meter on top of the
 * connection handling inherited from IxdadexBLEService, and each override first forwards to the
 * parent callback. Discovery of the Blood Pressure Service queues a read of Blood Pressure Feature
 * and a write enabling indications on Blood Pressure Measurement, but only while both gate flags
 * are set; the authenticated request path is used when the device isn't bonded. A successful write
 * of that descriptor marks the link connected and reports it. Each later measurement indication is
 * parsed by analyzeData and delivered together with its raw bytes, and the feature read result is
 * passed on raw.
 */
package jp.welvovan.welvovan_device_connect.BLEService;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.List;

import jp.welvovan.welvovan_device_connect.BaseBLEServiceInterface;
import jp.welvovan.welvovan_device_connect.IxdadexBLEServiceInterface;
import jp.welvovan.welvovan_device_connect.IxdadexBPMBLEServiceInterface;
import jp.welvovan.welvovan_device_connect.ReceiveDataFormatUtils;

public class IxdadexBPMBLEService extends IxdadexBLEService {
    /**
     * Tag for the "[LOG_OUT]" lines carrying received data and connection events; TAG below traces
     * method entry.
     */
    private static final String LOG_TAG = "IxdadexBPM_BLE_LOG";
    private static final String TAG = "IxdadexBPMBleService";

    /**
     * True while the caller reports that blood pressure service discovery is under way; set only
     * through changeBPMServiceDiscover and cleared in onBind.
     */
    private boolean isBPMServiceDiscovering;
    /**
     * Second gate for onServicesDiscoveredThis: the feature read and indication enable are queued
     * only when this and isBPMServiceDiscovering are both true.
     */
    private boolean isAllowBPMDescWrite;

    /**
     * onBindで返されるサービスのコネクションです。
     */
    protected final IBinder mBinder = new MyServiceLocalBinder();

/**
 * サービスのインスタンスのバインダを保持します。
 */
    public class MyServiceLocalBinder extends Binder {
        /**
         * serviceのインスタンスを返す。
         */
        public IxdadexBPMBLEService getService() {
            // Returning the outer instance lets a client in the same process call the listener
            // setters and flag methods directly.
            return IxdadexBPMBLEService.this;
        }
    }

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
     * Receives parsed measurements and raw feature data; it stays null until setCurrentContext
     * runs, and onCharacteristicChangedThis calls it without a null check, so it must be set
     * before a measurement arrives.
     */
    IxdadexBPMBLEServiceInterface mAppListener = null;

    /**
     * Each bind clears both discovery flags, so a client must set them again after binding before
     * the next discovery can queue requests.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "[IN]onBind");
        super.onBind(intent);
        this.isBPMServiceDiscovering = false;
        this.isAllowBPMDescWrite = false;
        return mBinder;
    }

    public void setCurrentContext(Context context, IxdadexBPMBLEServiceInterface appListener) {
        Log.i(TAG, "[IN]setCurrentContext");
        mAppListener = appListener;
    }

    /**
     * Stores the listener in the inherited field mAppListenerIxdadexBLE.
     */
    public void setCurrentContextIxdadexBLE(Context context, IxdadexBLEServiceInterface appListener) {
        Log.i(TAG, "[IN]setCurrentContext");
        mAppListenerIxdadexBLE = appListener;
    }

    /**
     * Stores the inherited mAppListenerBaseBLE, which onDescriptorWriteThis uses to report
     * BleConnected.
     */
    public void setCurrentContextBaseBlE(Context context, BaseBLEServiceInterface appListener) {
        Log.i(TAG, "[IN]setCurrentContext");
        mAppListenerBaseBLE = appListener;
    }

    /**
     * Connection state changes are handled entirely by the parent.
     */
    @Override
    protected void onConnectionStateChangeThis(final String address, final BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChangeThis(address, gatt, status, newState);
    }

    /**
     * The parent handler runs first for every characteristic; only Blood Pressure Measurement
     * values are parsed here, and only RemoteException from the listener is caught.
     */
    @Override
    public void onCharacteristicChangedThis(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChangedThis(gatt, characteristic);
        try {
            Log.i(TAG, "[IN]onCharacteristicChanged "+characteristic.getUuid());
            if (characteristic.getUuid().equals(GattUUID.BloodPressureMeasurement)) {
                /** characteristic Blood_Pressure_Measurementを受け取った時 **/
                byte[] rcvdata = characteristic.getValue();
                // analyzeData runs before the listener call, so the listener gets both the
                // untouched byte array and the parsed map.
                HashMap parsedValue = analyzeData(rcvdata);
                mAppListener.BleBpmDataRecv(rcvdata, parsedValue);
                String mLogStr = "";
                // Each byte becomes two lowercase hex digits plus a comma, e.g. 0x1e,0x78 logs
                // "1e,78,".
                for (byte index = 0; index < rcvdata.length; index++) {
                    mLogStr += String.format("%02x,", rcvdata[index]);
                }
                Log.i(LOG_TAG, "[LOG_OUT]" + "BPM Recv Data:" + mLogStr);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only successful discovery is examined; other statuses get just the parent's handling.
     */
    @Override
    public void onServicesDiscoveredThis(BluetoothGatt gatt, int status) {
        super.onServicesDiscoveredThis(gatt, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            List<BluetoothGattService> Services = gatt.getServices();
            for (int i = 0; i < Services.size(); i++) {
                BluetoothGattService extractService = Services.get(i);
                if (extractService.getUuid().equals(GattUUID.BloodPressureService)) {
                    Log.i(TAG, "[LOG]Blood Pressure Service is discovered");
                    List<BluetoothGattCharacteristic> mCharacteristics = extractService.getCharacteristics();
                    for (int j = 0; j < mCharacteristics.size(); j++) {
                        // The flag check sits inside the characteristic loop, so when only
                        // isBPMServiceDiscovering is set the else branch calls
                        // startIndicationTimer once for each characteristic of the service.
                        if (this.isBPMServiceDiscovering && this.isAllowBPMDescWrite){
                            Log.i(TAG, "isAllowBPMDescWrite !!!");
                            BluetoothGattCharacteristic extractCharacteristic = mCharacteristics.get(j);
                            if (extractCharacteristic != null) {
                                if (extractCharacteristic.getUuid().equals(GattUUID.BloodPressureFeature)) {
                                    //read Blood Pressure Feature
                                    boolean ret;
                                    // Bonded devices go straight to bleRequest, others through
                                    // bleRequestAfterAuth; request code 4 is the same code
                                    // onCharacteristicReadThis later passes to
                                    // bleReq_QueueConfirmRsp.
                                    if (mIsBonded) {
                                        ret = bleRequest(4, extractCharacteristic);
                                    } else {
                                        ret = bleRequestAfterAuth(4, extractCharacteristic);
                                    }
                                    if (!ret) {
                                        Log.e(TAG, "[LOG]mBluetoothGatt.readCharacteristic ret=" + ret);
                                    }
                                } else if (extractCharacteristic.getUuid().equals(GattUUID.BloodPressureMeasurement)) {
                                    Log.i(TAG, "[LOG]Blood_Pressure_Measurement: characteristic is discovered");
                                    //Indicationを有効にする。
                                    if (gatt.setCharacteristicNotification(extractCharacteristic, true)) {
                                        //characteristic Blood_Pressure_Measurement register
                                        Log.i(TAG, "[LOG]Blood_Pressure_Measurement:characteristic.getDescriptor");
                                        BluetoothGattDescriptor descriptor = extractCharacteristic.getDescriptor(GattUUID.ClientCharacteristicConfiguration);
                                        // Indication, not notification, is what the descriptor
                                        // value requests.
                                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                        boolean ret;
                                        if (mIsBonded) {
                                            ret = bleRequest(1, descriptor);
                                        } else {
                                            ret = bleRequestAfterAuth(1, descriptor);
                                        }
                                        if (!ret) {
                                            Log.e(TAG, "[LOG]writeDescriptor=" + ret);
                                        }
                                    }
                                }
                            }
                        } else {
                            Log.i(TAG, "!!! isAllowBPMDescWrite");
                            if (this.isBPMServiceDiscovering == true) {
                                startIndicationTimer();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDescriptorReadThis(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        Log.i(TAG, "[IN]onDescriptorRead");
        super.onDescriptorReadThis(gatt, descriptor, status);
    }

    @Override
    public void onDescriptorWriteThis(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        Log.i(TAG, "[IN]onDescriptorWrite "+"status=" + status);
        super.onDescriptorWriteThis(gatt, descriptor, status);
        // Only a successful write of the Measurement CCCD counts as connected: that is where
        // mIsConnected and mCtsNeedToWrite are raised, the indication timer starts and
        // BleConnected is sent.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.i(TAG, "[LOG]BluetoothGatt.GATT_SUCCESS");
            if (descriptor.getUuid().equals(GattUUID.ClientCharacteristicConfiguration)) {
                Log.i(TAG, "[LOG]characteristic=" + descriptor.getCharacteristic().getUuid());
                if (descriptor.getCharacteristic().getUuid().equals(GattUUID.BloodPressureMeasurement)) {
                    Log.i(TAG, "[LOG]Blood Pressure Service connected");
                    Log.i(LOG_TAG, "[LOG_OUT]CONNECT");
                    mIsConnected = true;
                    mCtsNeedToWrite = true;

                    startIndicationTimer();

                    try {
                        mAppListenerBaseBLE.BleConnected();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.i(TAG, "[LOG]Not CCCD");
            }
        }
    }

    @Override
    public void onCharacteristicWriteThis(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.i(TAG, "[IN]onCharacteristicWrite");
        super.onCharacteristicWriteThis(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicReadThis(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.i(TAG, "[IN]onCharacteristicRead");
        super.onCharacteristicReadThis(gatt, characteristic, status);
        // The queue confirmation below runs for every successful read, not only the feature, and
        // bleReq_QueueExec is called only when bleReq_QueueConfirmRsp accepts the response under
        // code 4.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (characteristic.getUuid().equals(GattUUID.BloodPressureFeature)) {
                try {
                    byte[] rcvdata = characteristic.getValue();
                    mAppListener.BleBpfDataRecv(rcvdata);
                    String mLogStr = "";
                    // ログは逆順のバイト列で出力する
                    for (byte index = 0; index < rcvdata.length; index++) {
                        // Bytes are logged last to first, e.g. a value 0x03,0x00 logs "00,03,".
                        mLogStr += String.format("%02x,", rcvdata[rcvdata.length - 1 - index]);
                    }
                    Log.i(LOG_TAG, "[LOG_OUT]" + "BPF Recv Data:" + mLogStr);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            //queueConfirm
            if (bleReq_QueueConfirmRsp(4, characteristic)) {
                //呼び出したbleRequestの応答を受け取ったらQueueExec
                bleReq_QueueExec();
            }
        }
    }

    /**
     * Parses a Blood Pressure Measurement value into a map: flags byte data[0] decides which
     * optional fields follow the fixed 7-byte head, and the running offset mBase moves past each
     * present field. Returned keys are systolicVal, diastolicVal, meanApVal, time, timestamp,
     * pulse, result, category_code, device_code and device_extra, a nested map with userID,
     * BodyMovement, IrregularPulse and measurementStatus. Absent fields read "----". data must
     * hold 7 bytes plus every field its flags announce; a shorter array throws from arraycopy or
     * indexing.
     */
    public HashMap analyzeData(final byte[] data){
        HashMap<String, Object> mReceive_Data = new HashMap<>();
        HashMap<String, Object> mDevice_Extra = new HashMap<>();

        // Two-byte scratch buffer reused for every 16-bit field; each read wraps it again.
        byte[] RxBytes = new byte[2];
        ByteBuffer mBbuffer;
        Short shortVal;

        boolean IsTimestampExist;
        boolean IsPulseExist;
        boolean IsMeasuredUserIdExist;
        boolean IsMeasurementStatusExist;

        String systolicValStr;
        String diastolicValStr;
        String meanApValStr;

        String pulseStr;
        String userIdStr;
        String movementStr;
        String irregularPulseStr;
        String measureStr;

        // Bit 0x01 of the flags is not examined; only bits 0x02, 0x04, 0x08 and 0x10 select the
        // optional fields.
        if( (data[0] & 0x02) > 0 ){
            IsTimestampExist = true;
        }else {
            IsTimestampExist = false;
        }
        if( (data[0] & 0x04) > 0 ){
            IsPulseExist = true;
        }else{
            IsPulseExist = false;
        }
        if( (data[0] & 0x08) > 0 ){
            IsMeasuredUserIdExist = true;
        }else{
            IsMeasuredUserIdExist = false;
        }
        if( (data[0] & 0x10) > 0 ){
            IsMeasurementStatusExist = true;
        }else{
            IsMeasurementStatusExist = false;
        }

        //get SYS,DIA,MEA
        System.arraycopy(data,1,RxBytes,0,2);
        // Little-endian signed 16-bit read of bytes 1..2: 0x78,0x00 gives 120, so systolicValStr
        // is "120"; diastolic and mean use bytes 3..4 and 5..6 the same way.
        mBbuffer = ByteBuffer.wrap(RxBytes);
        mBbuffer.order(ByteOrder.LITTLE_ENDIAN);
        shortVal = mBbuffer.getShort();
        Short systolicVal = shortVal;
        systolicValStr = Integer.toString(shortVal.intValue());

        System.arraycopy(data,3,RxBytes,0,2);
        mBbuffer = ByteBuffer.wrap(RxBytes);
        mBbuffer.order(ByteOrder.LITTLE_ENDIAN);
        shortVal = mBbuffer.getShort();
        Short diastolicVal = shortVal;
        diastolicValStr = Integer.toString(shortVal.intValue());

        System.arraycopy(data,5,RxBytes,0,2);
        mBbuffer = ByteBuffer.wrap(RxBytes);
        mBbuffer.order(ByteOrder.LITTLE_ENDIAN);
        shortVal = mBbuffer.getShort();
        Short meanApVal = shortVal;
        meanApValStr = Integer.toString(shortVal.intValue());

        // return value
        mReceive_Data.put("systolicVal", systolicValStr);
        mReceive_Data.put("diastolicVal", diastolicValStr);
        mReceive_Data.put("meanApVal", meanApValStr);
        if (!systolicValStr.equals("") && !diastolicValStr.equals("")){
            // Float.toString prints the short values with a decimal part, e.g. 120 becomes
            // "120.0".
            String logStr = "systolicVal:"+ Float.toString(systolicVal) + "/diastolicVal:" + Float.toString(diastolicVal)+ "/meanApVal:" + Float.toString(meanApVal);
            System.out.println(logStr);
        }

        //get timestamp
        int mBase = 7;
        // The timestamp is handed to parseTimestamp with base offset 7 and the flag, and its
        // "time" and "timestamp" entries are copied over as returned.
        HashMap timesampVal = parseTimestamp(data,mBase,IsTimestampExist);
        mReceive_Data.put("time",timesampVal.get("time"));
        mReceive_Data.put("timestamp",timesampVal.get("timestamp"));

        //pulse,UserID,MeasurementStatus
        pulseStr="----";
        // Pulse follows the 7 timestamp bytes that start at offset 7 when the timestamp is present,
        // else it sits at offset 7. The offset of the next field then moves past pulse if present.
        if (IsTimestampExist == true) {
            mBase += 7;
        }
        // Example with flags 0x06: the timestamp occupies 7..13, pulse is read from 14..15 and
        // mBase becomes 16.
        if (IsPulseExist == true) {
            // PulseRate field exists.
            System.arraycopy(data,mBase,RxBytes,0,2);
            mBbuffer = ByteBuffer.wrap(RxBytes);
            mBbuffer.order(ByteOrder.LITTLE_ENDIAN);
            shortVal = mBbuffer.getShort();
            pulseStr = Short.toString(shortVal);
            mBase += 2;
        }

        mReceive_Data.put("pulse", pulseStr);

        userIdStr="----";
        // User ID takes one byte. For flags 0x1E the pulse sits at 14..15, the user ID at 16 and
        // the status at 17..18.
        if (IsMeasuredUserIdExist == true) {
            // String.valueOf widens the signed byte, so 0x05 gives "5" and values above 0x7f come
            // out negative, e.g. 0xff gives "-1".
            userIdStr = String.valueOf(data[mBase]);
            mBase += 1;
            Log.i(LOG_TAG, "[LOG_OUT]"+ "UserID Data:"+userIdStr);
        }

        mDevice_Extra.put("userID", userIdStr);

        if (IsMeasurementStatusExist == true) {
            System.arraycopy(data,mBase,RxBytes,0,2);
            mBbuffer = ByteBuffer.wrap(RxBytes);
            mBbuffer.order(ByteOrder.LITTLE_ENDIAN);
            shortVal = mBbuffer.getShort();
            int rcvSt = shortVal.intValue();
            // Four hex digits of the raw status, e.g. 0x0005 gives "0005".
            measureStr = String.format("%1$04x", shortVal);
            Log.i(LOG_TAG, "[LOG_OUT]"+ "MeasurementStatus Data:"+measureStr);

            // Bit 0x01 maps to BodyMovement and bit 0x04 to IrregularPulse; status 0x0005 makes
            // both "Yes", 0x0004 only IrregularPulse.
            if( (rcvSt & 0x01) == 0 ){
                movementStr = "No";
            }else{
                movementStr = "Yes";
            }
            mDevice_Extra.put("BodyMovement", movementStr);

            if( (rcvSt & 0x04) == 0 ){
                irregularPulseStr = "No";
            }else{
                irregularPulseStr = "Yes";
            }
            mDevice_Extra.put("IrregularPulse", irregularPulseStr);
        }else{
            // Without the status field all three status entries get the "----" placeholder, so
            // device_extra always carries the same four keys.
            movementStr = "----";
            irregularPulseStr = "----";
            measureStr = "----";
            mDevice_Extra.put("BodyMovement", movementStr);
            mDevice_Extra.put("IrregularPulse", irregularPulseStr);
        }

        mDevice_Extra.put("measurementStatus", measureStr);

        // Fixed entries mark the parse as successful and tag the record with constant category and
        // device codes.
        mReceive_Data.put("result", ReceiveDataFormatUtils.RECEIVE_DATA_SUCCESS());
        mReceive_Data.put("category_code", "blood_pressures");
        mReceive_Data.put("device_code", "omr");
        mReceive_Data.put("device_extra", mDevice_Extra);
        return mReceive_Data;
    }

    /**
     * 血圧サービスの探索中かどうかを設定
     * @param isBPMServiceDiscovering
     */
    public void changeBPMServiceDiscover(boolean isBPMServiceDiscovering){
        // With this true but descriptor writes not allowed, discovery only starts the indication
        // timer.
        this.isBPMServiceDiscovering = isBPMServiceDiscovering;
    }

    /**
     * 血圧サービスの記述子への書き込みを許可するかどうかを設定
     * @param isAllowBPMDescWrite
     */
    public void changeAllowBPMDescWrite(boolean isAllowBPMDescWrite){
        // Must be true together with the discovery flag for discovery to queue the feature read
        // and indication write; onBind resets it to false.
        this.isAllowBPMDescWrite = isAllowBPMDescWrite;
    }
}
