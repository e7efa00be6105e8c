/*
 * Stand-in for a Bluetooth blood-pressure monitor, an Ixdadex HEM-9200T or an A&D UA-651BLE: the
 * device side of the link. It offers the Blood Pressure service (Measurement 0x2A35 with its
 * indication switch, Feature 0x2A49; the UA-651BLE adds Date Time 0x2A08, the HEM-9200T the
 * Current Time service), and sends a measurement encoded in the Bluetooth SIG format once the
 * phone has switched indications on. The UA-651BLE then disconnects; the HEM-9200T stays until
 * the phone ends the session. The radio in between (advertising, GATT calls) is the host's: under
 * Robolectric, its Bluetooth shadows.
 */
package stubmonitor;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class BloodPressureMonitor {

    public static final String HEM_9200T = "HEM-9200T";
    public static final String UA_651BLE = "UA-651BLE";

    private static final UUID CCCD = sig(0x2902);

    private final String mModel;
    private final List<BluetoothGattService> mServices = new ArrayList<>();
    private final BluetoothGattCharacteristic mMeasurement;
    private final BluetoothGattCharacteristic mDateTime;
    private BluetoothGatt mGatt;
    private BluetoothGattCallback mCallback;

    public BloodPressureMonitor(String model) {
        mModel = model;
        BluetoothGattService bloodPressure = new BluetoothGattService(sig(0x1810), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        mMeasurement = characteristic(bloodPressure, 0x2A35, BluetoothGattCharacteristic.PROPERTY_INDICATE);
        BluetoothGattCharacteristic feature = characteristic(bloodPressure, 0x2A49, BluetoothGattCharacteristic.PROPERTY_READ);
        feature.setValue(new byte[]{0, 0});
        mServices.add(bloodPressure);
        if (UA_651BLE.equals(model)) {
            mDateTime = characteristic(bloodPressure, 0x2A08,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE);
        } else {
            mDateTime = null;
            BluetoothGattService currentTime = new BluetoothGattService(sig(0x1805), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            characteristic(currentTime, 0x2A2B, BluetoothGattCharacteristic.PROPERTY_READ
                    | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
            mServices.add(currentTime);
        }
    }

    public String getName() {
        return mModel;
    }

    /** The services it offers; characteristics that notify or indicate carry their CCCD. */
    public List<BluetoothGattService> getServices() {
        return mServices;
    }

    /** The phone opened a GATT link to it: it reports the connection (later, as a radio does). */
    public void connected(final BluetoothGatt gatt, final BluetoothGattCallback callback) {
        mGatt = gatt;
        mCallback = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            }
        });
    }

    /**
     * Takes a reading and sends it, if the phone switched indications on; false if it did not.
     */
    public boolean measure(int systolic, int diastolic, int pulse, Calendar takenAt) {
        BluetoothGattDescriptor cccd = mMeasurement.getDescriptor(CCCD);
        if (mCallback == null || !Arrays.equals(cccd.getValue(), BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)) {
            return false;
        }
        // HEM-9200T: time stamp, pulse, user id and status; UA-651BLE: time stamp and pulse.
        int flags = HEM_9200T.equals(mModel) ? 0x1E : 0x06;
        mMeasurement.setValue(encodeMeasurement(flags, systolic, diastolic, pulse, takenAt));
        mCallback.onCharacteristicChanged(mGatt, mMeasurement);
        if (UA_651BLE.equals(mModel)) {
            mCallback.onConnectionStateChange(mGatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        }
        return true;
    }

    /** The value the phone last wrote to Date Time (UA-651BLE), or null. */
    public byte[] getDateTime() {
        return mDateTime == null ? null : mDateTime.getValue();
    }

    /**
     * Blood Pressure Measurement: flags, systolic, diastolic and mean arterial pressure (SFLOAT,
     * mmHg), then by the flags the time stamp (year uint16, month, day, hours, minutes, seconds),
     * the pulse rate (SFLOAT), the user id (uint8) and the measurement status (uint16).
     */
    public static byte[] encodeMeasurement(int flags, int systolic, int diastolic, int pulse, Calendar takenAt) {
        byte[] value = new byte[19];
        int length = 0;
        value[length++] = (byte) flags;
        length = putSfloat(value, length, systolic);
        length = putSfloat(value, length, diastolic);
        length = putSfloat(value, length, (systolic + 2 * diastolic) / 3);
        if ((flags & 0x02) != 0) {
            int year = takenAt.get(Calendar.YEAR);
            value[length++] = (byte) year;
            value[length++] = (byte) (year >> 8);
            value[length++] = (byte) (takenAt.get(Calendar.MONTH) + 1);
            value[length++] = (byte) takenAt.get(Calendar.DAY_OF_MONTH);
            value[length++] = (byte) takenAt.get(Calendar.HOUR_OF_DAY);
            value[length++] = (byte) takenAt.get(Calendar.MINUTE);
            value[length++] = (byte) takenAt.get(Calendar.SECOND);
        }
        if ((flags & 0x04) != 0) {
            length = putSfloat(value, length, pulse);
        }
        if ((flags & 0x08) != 0) {
            value[length++] = 1;
        }
        if ((flags & 0x10) != 0) {
            value[length++] = 0;
            value[length++] = 0;
        }
        return Arrays.copyOf(value, length);
    }

    /** SFLOAT with exponent 0: a 12-bit mantissa, low byte first. */
    private static int putSfloat(byte[] value, int offset, int number) {
        value[offset] = (byte) number;
        value[offset + 1] = (byte) ((number >> 8) & 0x0F);
        return offset + 2;
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, int uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(sig(uuid), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    private static UUID sig(int shortUuid) {
        return UUID.fromString(String.format("%08X-0000-1000-8000-00805F9B34FB", shortUuid));
    }
}
