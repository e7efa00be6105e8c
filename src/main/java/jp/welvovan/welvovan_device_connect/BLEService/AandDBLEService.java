/*
 * Adds A&D-specific handling on top of the base BLE service. When a GATT link comes up it starts
 * service discovery, and when the link drops it closes the GATT and tells the base listener
 * through BleTerminateProcess. After each successful characteristic write it confirms the pending
 * queue entry and starts the next one. It also encodes and decodes a 7-byte date-time value (a
 * little-endian 16-bit year, then month, day, hour, minute and second), and it can push the
 * phone's clock to the device's DateTime characteristic. The remaining callbacks log and hand on
 * to the parent.
 */
package jp.welvovan.welvovan_device_connect.BLEService;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import jp.welvovan.welvovan_device_connect.AandDBLEServiceInterface;

/**
 * A&D BLEサービス
 */
public class AandDBLEService extends BaseBLEService {

    //--------------------------------------------------------------------------------------------
    AandDBLEServiceInterface mAppListenerAandDBLE = null;

    //--------------------------------------------------------------------------------------------
    // ログ
    //--------------------------------------------------------------------------------------------
    private static final String TAG      = "AandDBleService";
    private static final String LOG_TAG  = "AandDBLE_LOG";

    //--------------------------------------------------------------------------------------------
    // ライフサイクル関連
    //--------------------------------------------------------------------------------------------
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
     * Lets the base class run its bind logic, discards the binder that super.onBind returns, and
     * hands back mBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "[IN]onBind");
        super.onBind(intent);
        return mBinder;
    }

    //--------------------------------------------------------------------------------------------
    // Protected
    //--------------------------------------------------------------------------------------------
    protected boolean needDelayForAndroid6() {
        // True on API 23 (Android 6.0) and above; the blood pressure subclass checks it to decide
        // whether to pause 500 ms after subscribing each characteristic.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Sends the phone's current local time to the DateTime characteristic of the first service
     * found through getGattSearvice; if that service or the characteristic is missing, nothing is
     * written.
     */
    protected void setDateTimeSetting(BluetoothGatt gatt) {
        BluetoothGattCharacteristic characteristic;
        BluetoothGattService gattService = getGattSearvice(gatt);
        if (gattService != null) {
            characteristic = gattService.getCharacteristic(GattUUID.DateTime);
            if (characteristic != null) {
                writeCharacteristic(characteristic, Calendar.getInstance());
                // The value set by writeCharacteristic on the line above goes straight to
                // BluetoothGatt.writeCharacteristic rather than through bleRequest.
                gatt.writeCharacteristic(characteristic);
            }
        }
    }

    /**
     * Tries the UUIDs in GattUUID.ServicesUUIDs in array order and returns the first service the
     * GATT exposes. It returns null when none match or the array is empty, and getService only
     * finds services after discovery has completed.
     */
    protected static BluetoothGattService getGattSearvice(BluetoothGatt gatt) {
        BluetoothGattService gattService = null;

        for(UUID uuid : GattUUID.ServicesUUIDs) {
            gattService = gatt.getService(uuid);
            if(gattService != null){
                break;
            }
        }

        return gattService;
    }

    /**
     * Reverses writeCharacteristic, so the value needs at least 7 bytes. getIntValue reads UINT16
     * little-endian, so bytes D0 07 give a year of 0x07D0. The year is printed with four digits
     * and every other field with two, as YYYY/MM/DD hh:mm:ss.
     */
    public static String readCharacteristic(BluetoothGattCharacteristic characteristic){
        int year = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
        int month = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
        int day = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
        int hour = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
        int min = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5);
        int sec = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6);

        return String.format(Locale.getDefault(),"%04d/%02d/%02d %02d:%02d:%02d", year, month, day, hour, min, sec);
    }

    /**
     * Fills the characteristic's local value with the calendar's local date and time in the 7-byte
     * layout that readCharacteristic decodes, and returns the same characteristic object; nothing
     * is sent to the device here.
     */
    public static BluetoothGattCharacteristic writeCharacteristic(BluetoothGattCharacteristic characteristic, Calendar calendar){
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so March (2) is sent as 3.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);

        byte[] val = new byte[7];
        // The year goes low byte first, so 0x07D0 becomes D0 then 07, matching the little-endian
        // UINT16 read in readCharacteristic.
        val[0] = (byte) (year & 0xFF);
        val[1] = (byte) ((year >> 8) & 0xFF);
        val[2] = (byte) (month & 0xFF);
        val[3] = (byte) (day & 0xFF);
        val[4] = (byte) (hour & 0xFF);
        val[5] = (byte) (min & 0xFF);
        val[6] = (byte) (sec & 0xFF);
        characteristic.setValue(val);

        return characteristic;
    }

    //--------------------------------------------------------------------------------------------
    // override function
    //--------------------------------------------------------------------------------------------
    @Override
    protected void onConnectionStateChangeThis(String info, BluetoothGatt gatt, int status, int newState) {
        // The parent handles the state change first. This method then acts only on the connected
        // and disconnected states; any other state is just logged.
        super.onConnectionStateChangeThis(info, gatt, status, newState);
        Log.i(TAG, info);
        try{
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "Connected to GATT.");
                // The boolean from discoverServices is kept in mIsDiscoveredService; false means
                // the discovery request was not started.
                mIsDiscoveredService = gatt.discoverServices();
                Log.i(TAG, "Attempting to start service discovery:" + mIsDiscoveredService);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "Disconnected from GATT.");
                // With a null gatt, neither close nor the termination notice to
                // mAppListenerBaseBLE runs; with a null listener, only the close happens.
                if(gatt != null) {
                    gatt.close();
                    if(mAppListenerBaseBLE != null) {
                        mAppListenerBaseBLE.BleTerminateProcess();
                    }
                }
            }
        }catch(Exception e) {
            // Any exception from the GATT calls or the listener is printed and dropped, so the
            // callback returns normally.
            e.printStackTrace(System.err);
        }
    }

    /**
     * Logs the characteristic UUID, then defers to the base class; the blood pressure subclass
     * reaches this after its own parsing.
     */
    @Override
    public void onCharacteristicChangedThis(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Log.i(TAG, "[IN]onCharacteristicChanged " + characteristic.getUuid());
        super.onCharacteristicChangedThis(gatt, characteristic);
    }

    @Override
    public void onServicesDiscoveredThis(BluetoothGatt gatt, int status) {
        super.onServicesDiscoveredThis(gatt,status);
        Log.i(TAG, "[IN]onServicesDiscovered");

    }

    @Override
    public void onDescriptorReadThis(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        Log.i(TAG, "[IN]onDescriptorRead");
        super.onDescriptorReadThis(gatt, descriptor, status);
    }

    @Override
    public void onDescriptorWriteThis(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        Log.i(TAG, "[IN]onDescriptorWrite status=" + status);
        super.onDescriptorWriteThis(gatt, descriptor, status);
    }

    @Override
    public void onCharacteristicWriteThis(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.i(TAG, "[IN]onCharacteristicWrite");

        // Only a successful write is confirmed to the queue and starts the next request; on
        // failure nothing further is sent from here. Unlike the other callbacks, this one does not
        // call the parent.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Characteristic書き込み要求 結果通知(レスポンス受信)
            if (bleReq_QueueConfirmRsp(3, characteristic)) {
                // BLE要求キュー実行(次のBLE要求実施)
                bleReq_QueueExec();
            }
        }
    }

    @Override
    public void onCharacteristicReadThis(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.i(TAG, "[IN]onCharacteristicRead");
        super.onCharacteristicReadThis(gatt, characteristic, status);
    }
}
