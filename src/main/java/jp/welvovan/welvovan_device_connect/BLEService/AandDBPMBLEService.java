/*
 * Drives an A&D blood pressure monitor on top of the A&D service. After a successful discovery it
 * subscribes every notifying or indicating characteristic of the blood pressure service, queuing
 * each descriptor write either at once or after bonding. Each incoming notification is decoded
 * into pressures, pulse and a timestamp. A reading whose timestamp string matches the previous one
 * is dropped; otherwise a result map and the raw bytes go to mAppListener, and the phone's clock
 * is written back to the device. Clients bind locally, fetch the instance through
 * MyServiceLocalBinder, and must set the listener with setCurrentContext before the first new
 * reading arrives.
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

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jp.welvovan.welvovan_device_connect.AandDBLEServiceInterface;
import jp.welvovan.welvovan_device_connect.AandDBPMBLEServiceInterface;
import jp.welvovan.welvovan_device_connect.BaseBLEServiceInterface;
import jp.welvovan.welvovan_device_connect.ReceiveDataFormatUtils;

/**
 * A&D血圧計BLEサービス
 */
public class AandDBPMBLEService extends AandDBLEService {

    //--------------------------------------------------------------------------------------------
    public class MyServiceLocalBinder extends Binder {
        /**
         * Returns the enclosing service instance, so a client bound in the same process can call
         * its public methods directly.
         */
        public AandDBPMBLEService getService() {
            return AandDBPMBLEService.this;
        }
    }

    //--------------------------------------------------------------------------------------------
    protected final IBinder mBinder = new MyServiceLocalBinder();
    /**
     * Receives each new blood pressure reading through BleBpmDataRecv; set only by
     * setCurrentContext.
     */
    AandDBPMBLEServiceInterface mAppListener = null;
    /**
     * Holds the timestamp string of the last parsed reading and is used to drop repeats. It starts
     * null, and equals(null) is false, so the first reading always passes.
     */
    public String _timestampStrBefore;

    //--------------------------------------------------------------------------------------------
    // ログ
    //--------------------------------------------------------------------------------------------
    private static final String TAG      = "AandDBPMBleService";
    private static final String LOG_TAG  = "AandDBPM_BLE_LOG";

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
     * This class declares its own mBinder field, so a MyServiceLocalBinder is returned; the binder
     * from super.onBind is not used.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "[IN]onBind");
        super.onBind(intent);
        return mBinder;
    }

    //--------------------------------------------------------------------------------------------
    // Public
    //--------------------------------------------------------------------------------------------
    public void setCurrentContext(Context cont, AandDBPMBLEServiceInterface listener){
        // Only the listener is stored; the Context argument is not kept. Each of the three setters
        // fills a different listener field used at its own level of the class chain.
        Log.i(TAG, "[IN]setCurrentContext");
        mAppListener = listener;
    }

    public void setCurrentContextAandDBLE(Context cont, AandDBLEServiceInterface listener){
        Log.i(TAG, "[IN]setCurrentContext");
        mAppListenerAandDBLE = listener;
    }

    public void setCurrentContextBaseBlE(Context cont, BaseBLEServiceInterface listener){
        Log.i(TAG, "[IN]setCurrentContext");
        // This listener is the one told through BleTerminateProcess when the parent sees the GATT
        // disconnect.
        mAppListenerBaseBLE = listener;
    }

    //--------------------------------------------------------------------------------------------
    // Override function
    //--------------------------------------------------------------------------------------------
    @Override
    protected void onConnectionStateChangeThis(String info, BluetoothGatt gatt, int status, int newState) {
        // Adds nothing to the parent, which starts discovery on connect and closes and notifies on
        // disconnect.
        super.onConnectionStateChangeThis(info, gatt, status, newState);
    }

    /**
     * Parses a notification as a blood pressure measurement when the device lists the blood
     * pressure service, then always passes it on to the parent.
     */
    @Override
    public void onCharacteristicChangedThis(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        // 最新のサービスを取得する。
        List<BluetoothGattService> gattServices = gatt.getServices();
        String log = gattServices.toString();
        Log.d(TAG, log);

        // The UUID test is applied to the device's service list, not to the characteristic. As a
        // result, every changed characteristic is parsed as a measurement while that service is
        // present.
        for (int i = 0; i < gattServices.size(); i++) {

            if (gattServices.get(i).getUuid().equals(GattUUID.BloodPressureService)) {

                // Serializes parsing with the read and update of _timestampStrBefore against any
                // other block synchronized on this service instance.
                synchronized (this) {

                    // Placeholder values. Once the length check passes, all three pressures are
                    // overwritten, while pulse stays 0 unless flag bit 2 is set.
                    float systolic = -999f;
                    float diastolic = -999f;
                    float meanArterialPressure = -999f;
                    float pulse = 0f;

                    // 血圧の測定結果はCharactiristicで返信。この中では現在時間とともに血圧測定結果(収縮期血圧、拡張期血圧、平均血圧、脈拍)が返される。
                    byte[] data = characteristic.getValue();
                    // Layout as read here: byte 0 holds the flags, systolic, diastolic and mean are
                    // SFLOATs at 1, 3 and 5, then the timestamp at 7-13 when flag bit 1 is set and
                    // pulse as an SFLOAT after it when flag bit 2 is set. Shorter data is ignored.
                    if (data != null && data.length >= 7) {

                        // Placeholder values only; both timestamp branches below overwrite every
                        // one of them.
                        int year = 0xFFFF;
                        int month = 0xFF;
                        int day = 0xFF;
                        int hour = 0xFF;
                        int minute = 0xFF;
                        int second = 0xFF;

                        // 測定データ取出し
                        systolic = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 1);
                        // FORMAT_SFLOAT reads a 16-bit value with a 4-bit exponent and a 12-bit
                        // mantissa, so each pressure takes two bytes: 1-2, 3-4 and 5-6.
                        diastolic = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 3);
                        meanArterialPressure = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 5);
                        if ((data[0] & 0x04) != 0) {
                            // Worked offsets: flags 0x06 (timestamp and pulse) put pulse at byte
                            // 14, right after the timestamp at 7-13; flags 0x04 (pulse only) put
                            // it at byte 7.
                            pulse = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, (data[0] & 0x02) != 0 ? 14 : 7);
                        }

                        // データにタイムスタンプ情報が含まれるかチェック
                        String timestampStr;
                        // Without the timestamp flag the phone clock is used, and without the
                        // pulse flag pulse stays 0.
                        if ((data[0] & 0x02) != 0) {

                            // タイムスタンプあり
                            year = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 7);
                            month = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 9);
                            day = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 10);
                            hour = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 11);
                            minute = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 12);
                            second = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 13);
                            // タイムスタンプ
                            timestampStr = String.format("%1$04d",year) +  "/"
                                    + String.format("%1$02d",month) +  "/"
                                    + String.format("%1$02d",day) + " "
                                    + String.format("%1$02d",hour) + ":"
                                    + String.format("%1$02d",minute) + ":"
                                    + String.format("%1$02d",second);

                            Log.i(TAG, "A&D BPM is " + timestampStr + " / _systolic " + String.valueOf(systolic) + " /_diastolic " + String.valueOf(diastolic) + " / _pulse " + String.valueOf(pulse));

                        } else {
                            // 現在時刻をタイムスタンプとする
                            Calendar calendar = Calendar.getInstance();
                            // The phone clock has one-second resolution here, so two
                            // timestamp-less notifications within the same second give the same
                            // string, and the second is dropped as a repeat.
                            year = calendar.get(Calendar.YEAR);
                            month = calendar.get(Calendar.MONTH) + 1;
                            day = calendar.get(Calendar.DAY_OF_MONTH);
                            hour = calendar.get(Calendar.HOUR_OF_DAY);
                            minute = calendar.get(Calendar.MINUTE);
                            second = calendar.get(Calendar.SECOND);
                            timestampStr = String.format("%1$04d",year) +  "/"
                                    + String.format("%1$02d",month) +  "/"
                                    + String.format("%1$02d",day) + " "
                                    + String.format("%1$02d",hour) + ":"
                                    + String.format("%1$02d",minute) + ":"
                                    + String.format("%1$02d",second);
                        }


                        // 重複チェック
                        Log.d("Debug ", timestampStr + " / before " + this._timestampStrBefore);
                        // Only the timestamp string is compared, and the pressure values play no
                        // part, so a reading with a repeated timestamp is skipped even when its
                        // values differ.
                        if (timestampStr.equals(this._timestampStrBefore)) {
                            Log.d("Debug ", "Equal");
                        } else {
                            Log.d("Debug ", "not Equal");
                            // Every measurement goes out as a string, with an empty nested map
                            // under device_extra. %.0f rounds to a whole number, so a systolic of
                            // 120.4 becomes "120" and 120.5 becomes "121".
                            HashMap resultsMap = new HashMap();
                            HashMap deviceExtra = new HashMap();
                            resultsMap.put("systolicVal",String.format("%.0f", systolic));
                            resultsMap.put("diastolicVal",String.format("%.0f", diastolic));
                            // time keeps only hours and minutes, so hour 7 and minute 5 give
                            // "07:05".
                            resultsMap.put("time", String.format("%1$02d",hour) + ":" + String.format("%1$02d",minute));
                            resultsMap.put("timestamp", timestampStr);
                            resultsMap.put("pulse",String.format("%.0f", pulse));
                            // This entry is the shared static map from ReceiveDataFormatUtils,
                            // holding code 1001 and its message.
                            resultsMap.put("result", ReceiveDataFormatUtils.RECEIVE_DATA_SUCCESS());
                            resultsMap.put("category_code","blood_pressures");
                            resultsMap.put("device_code", "a&d");
                            resultsMap.put("device_extra",deviceExtra);
                            try {
                                // The listener gets the untouched notification bytes together with
                                // the map, so it can decode fields this method does not put in the
                                // map.
                                mAppListener.BleBpmDataRecv(data, resultsMap);
                            } catch (RemoteException e) {
                                // A RemoteException is printed, and the method still goes on to
                                // the clock write and the timestamp record.
                                e.printStackTrace();
                            }

                            // タイムスタンプ設定処理
                            setDateTimeSetting(gatt);
                        }

                        // 重複チェック用に日付を記録
                        this._timestampStrBefore = timestampStr;
                    }
                }
            }
        }
        // Reached for every notification, whether or not it was parsed, so the parent's logging
        // and base handling still see it.
        super.onCharacteristicChangedThis(gatt, characteristic);
    }

    @Override
    public void onServicesDiscoveredThis(BluetoothGatt gatt, int status) {

        // The parent runs first. This override then acts only on GATT_SUCCESS, and on any other
        // status no characteristic is subscribed.
        super.onServicesDiscoveredThis(gatt,status);
        Log.i(TAG, "[IN]onServicesDiscovered");

        if(status == BluetoothGatt.GATT_SUCCESS){
            // 最新のサービスを取得する。
            List<BluetoothGattService> gattServices = gatt.getServices();
            String log = gattServices.toString();
            Log.d(TAG, log);

            for (int i = 0; i < gattServices.size(); i++) {
                BluetoothGattService bgs = gattServices.get(i);
                // Characteristics of every other service are left unsubscribed.
                if (!bgs.getUuid().equals(GattUUID.BloodPressureService)) continue;

                // CharacteristicのUUID取得
                List<BluetoothGattCharacteristic> gattCharacteristics = bgs.getCharacteristics();
                log = gattCharacteristics.toString();
                Log.d(TAG, log);

                // 血圧サービスのCharacteristics UUID列挙。この中にBloodPressureMeasurementのCharacteristicが存在。
                for (int j = 0; j < gattCharacteristics.size(); j++) {
                    BluetoothGattCharacteristic bgc = gattCharacteristics.get(j);

                    log = bgc.getUuid().toString().toUpperCase();
                    Log.d("Characteristic UUID : ", log);

                    if (bgc == null) continue;

                    // Notifyの設定
                    if ((bgc.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) > 0) {

                        // A characteristic qualifies if it has either the notify or the indicate
                        // property. If enabling local delivery returns false, none of its
                        // descriptors are written.
                        boolean isSuccess = gatt.setCharacteristicNotification(bgc, true);
                        if (isSuccess) {
                            List<BluetoothGattDescriptor> descriptors = bgc.getDescriptors();
                            for (int k = 0; k < descriptors.size(); k++) {

                                BluetoothGattDescriptor descriptor = descriptors.get(k);
                                Log.d("Descriptor UUID : ", descriptor.getUuid().toString().toUpperCase());
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);

                                boolean isWriteDescriptor;
                                if (mIsBonded) {
                                            /*
                                             * 既にBonding済みの場合は、
                                             * 「Notify・Indicate有効」 要求をBLE要求キューに設定される
                                             */
                                    isWriteDescriptor = bleRequest(1, descriptor);
                                } else {
                                            /*
                                             * 未Bondingの場合は、
                                             * 「Notify・Indicate有効」 は
                                             * Bonding完了後に更新される
                                             */
                                    isWriteDescriptor = bleRequestAfterAuth(1, descriptor);
                                }

                                // A rejected request is only logged, and the loop still tries the
                                // remaining descriptors of this characteristic.
                                if (!isWriteDescriptor) {
                                    Log.e(TAG, "[LOG]writeDescriptor="+isWriteDescriptor);
                                }
                            }
                        }

                        // On API 23 and above this sleeps on the callback thread for 500 ms per
                        // qualifying characteristic, so a service with three of them holds the
                        // callback for about 1.5 s.
                        if (this.needDelayForAndroid6()) {
                            try{ Thread.sleep(500, 0); }catch(InterruptedException e){e.printStackTrace();}
                        }
                    }

                }
            }
        }

    }

    @Override
    public void onDescriptorReadThis(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Logging wrappers that defer to the parent; they add no handling of their own.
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
        // The parent confirms a successful write to the request queue and starts the next queued
        // request.
        super.onCharacteristicWriteThis(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicReadThis(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.i(TAG, "[IN]onCharacteristicRead");
        super.onCharacteristicReadThis(gatt, characteristic, status);
    }
}
