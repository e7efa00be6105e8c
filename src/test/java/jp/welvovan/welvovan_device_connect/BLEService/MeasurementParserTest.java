/*
 * Feeds hand-built Blood Pressure Measurement values to IxdadexBPMBLEService and
 * AandDBPMBLEService and checks the Maps of strings they produce. It also checks how the services
 * subscribe to characteristics and report the link, using Robolectric's Bluetooth shadows, with
 * the stub BloodPressureMonitor supplying the discovered services. A value starts with a flags
 * byte. Systolic, diastolic and mean pressure follow as 16-bit little-endian pairs. Then come an
 * optional time stamp (two-byte year, month, day, hour, minute, second), pulse, user id and
 * status, each present only when its flag bit (0x02, 0x04, 0x08, 0x10) is set.
 */
package jp.welvovan.welvovan_device_connect.BLEService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.welvovan.welvovan_device_connect.AandDBPMBLEServiceInterface;
import jp.welvovan.welvovan_device_connect.BaseBLEServiceInterface;
import stubmonitor.BloodPressureMonitor;

/**
 * The Blood Pressure Measurement parsers of both services: flags, time stamp, pulse; and what the
 * services subscribe to and report of the link.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasurementParserTest {

    /**
     * Takes ints so that values above 127, such as 0xE8, can be written without casts; the cast
     * keeps the low 8 bits.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    /** A GATT link to the given monitor model, its services discovered. */
    private static BluetoothGatt monitorGatt(String model) {
        // Builds a shadow GATT with its services already discovered. The services' handlers are
        // then driven by calling their ...This methods directly.
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
        });
        for (BluetoothGattService offered : new BloodPressureMonitor(model).getServices()) {
            shadowOf(gatt).addDiscoverableService(offered);
        }
        // After discovery, getService returns the added services, which is how the tests reach the
        // measurement and feature characteristics.
        gatt.discoverServices();
        return gatt;
    }

    @Test
    public void hem9200tFieldsFollowTheFlags() {
        IxdadexBPMBLEService service = new IxdadexBPMBLEService();
        // time stamp, pulse, user id and status (body movement and irregular pulse)
        Map full = service.analyzeData(bytes(0x1E, 120, 0, 80, 0, 93, 0, 0xE8, 0x07, 3, 5, 7, 8, 9, 66, 0, 3, 5, 0));
        assertEquals("120", full.get("systolicVal"));
        assertEquals("80", full.get("diastolicVal"));
        assertEquals("2024/03/05 07:08:09", full.get("timestamp"));
        assertEquals("07:08", full.get("time"));
        assertEquals("66", full.get("pulse"));
        Map extra = (Map) full.get("device_extra");
        assertEquals("3", extra.get("userID"));
        // The status is reported as four hex digits of the 16-bit field.
        assertEquals("0005", extra.get("measurementStatus"));
        assertEquals("Yes", extra.get("BodyMovement"));
        assertEquals("Yes", extra.get("IrregularPulse"));

        // no optional field: the phone's time is marked, the rest is "----"
        Map bare = service.analyzeData(bytes(0x00, 120, 0, 80, 0, 93, 0));
        // With flags 0 the string begins with the marker "timestampFlagfalse", followed by the
        // phone's time.
        assertTrue(((String) bare.get("timestamp")).startsWith("timestampFlagfalse"));
        assertEquals("----", bare.get("pulse"));
        assertEquals("----", ((Map) bare.get("device_extra")).get("measurementStatus"));

        // a time stamp of month 0 is not usable either
        Map noMonth = service.analyzeData(bytes(0x02, 120, 0, 80, 0, 93, 0, 0xE8, 0x07, 0, 5, 7, 8, 9));
        // Flag 0x02 is set, but month 0 makes the time stamp unusable, so it is treated as absent.
        assertTrue(((String) noMonth.get("timestamp")).startsWith("timestampFlagfalse"));

        // pulse, user id and status without a time stamp follow the pressures at once
        Map noTime = service.analyzeData(bytes(0x1C, 120, 0, 80, 0, 93, 0, 66, 0, 3, 5, 0));
        assertEquals("66", noTime.get("pulse"));
        assertEquals("3", ((Map) noTime.get("device_extra")).get("userID"));
        assertEquals("0005", ((Map) noTime.get("device_extra")).get("measurementStatus"));
    }

    @Test
    public void ua651bleTimeStampPulseAndRepeats() {
        // The Stub listener collects every Map the service delivers, so received.size() counts the
        // readings it passed on.
        AandDBPMBLEService service = Robolectric.setupService(AandDBPMBLEService.class);
        final List<Map> received = new ArrayList<>();
        service.setCurrentContext(service, new AandDBPMBLEServiceInterface.Stub() {
            @Override
            public void BleBpmDataRecv(byte[] data, Map resultData) {
                received.add(resultData);
            }
        });
        BluetoothGatt gatt = monitorGatt(BloodPressureMonitor.UA_651BLE);
        BluetoothGattCharacteristic measurement =
                gatt.getService(GattUUID.BloodPressureService).getCharacteristic(GattUUID.BloodPressureMeasurement);

        // 11 bytes: no time stamp nor pulse, the phone's clock is the time
        measurement.setValue(bytes(0x00, 120, 0, 80, 0, 93, 0, 0, 0, 0, 0));
        SimpleDateFormat minute = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        String before = minute.format(new Date());
        service.onCharacteristicChangedThis(gatt, measurement);
        String taken = (String) received.get(0).get("timestamp");
        // Compared only to the minute, and the minute before or after the call is accepted, in
        // case the clock ticks over during the call.
        assertTrue(taken.startsWith(before) || taken.startsWith(minute.format(new Date())));
        assertEquals("0", received.get(0).get("pulse"));

        // with time stamp and pulse; the same reading again is not passed on
        measurement.setValue(bytes(0x06, 128, 0, 82, 0, 97, 0, 0xE8, 0x07, 3, 5, 7, 8, 9, 66, 0));
        service.onCharacteristicChangedThis(gatt, measurement);
        // The second identical delivery is dropped, so only two readings are held in total.
        service.onCharacteristicChangedThis(gatt, measurement);
        assertEquals(2, received.size());
        assertEquals("128", received.get(1).get("systolicVal"));
        assertEquals("2024/03/05 07:08:09", received.get(1).get("timestamp"));
        assertEquals("66", received.get(1).get("pulse"));

        // the flags say which fields come: pulse without a time stamp, a time stamp without pulse
        measurement.setValue(bytes(0x04, 130, 0, 84, 0, 99, 0, 70, 0));
        service.onCharacteristicChangedThis(gatt, measurement);
        // 0x02 alone: time stamp only, minute 10, so the reading differs from the earlier one and
        // is passed on.
        measurement.setValue(bytes(0x02, 132, 0, 86, 0, 101, 0, 0xE8, 0x07, 3, 5, 7, 10, 9));
        service.onCharacteristicChangedThis(gatt, measurement);
        assertEquals(4, received.size());
        assertEquals("70", received.get(2).get("pulse"));
        assertEquals("2024/03/05 07:10:09", received.get(3).get("timestamp"));
        // With no pulse flag, this service reports "0".
        assertEquals("0", received.get(3).get("pulse"));
    }

    @Test
    public void servicesSubscribeWhatTheyCanAndReportTheLink() {
        final List<String> calls = new ArrayList<>();
        // A dynamic proxy records the name of every method called on the listener and returns
        // null, so none of them has to be implemented.
        BaseBLEServiceInterface listener = (BaseBLEServiceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{BaseBLEServiceInterface.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });

        // UA-651BLE: a characteristic that can neither notify nor indicate is left alone
        AandDBPMBLEService aandd = Robolectric.setupService(AandDBPMBLEService.class);
        aandd.setCurrentContextBaseBlE(aandd, listener);
        BluetoothGatt gatt = monitorGatt(BloodPressureMonitor.UA_651BLE);
        BluetoothGattCharacteristic feature =
                gatt.getService(GattUUID.BloodPressureService).getCharacteristic(GattUUID.BloodPressureFeature);
        BluetoothGattDescriptor description = new BluetoothGattDescriptor(
                UUID.fromString("00002901-0000-1000-8000-00805F9B34FB"), BluetoothGattDescriptor.PERMISSION_READ);
        feature.addDescriptor(description);
        shadowOf(gatt).allowCharacteristicNotification(feature);
        aandd.onServicesDiscoveredThis(gatt, BluetoothGatt.GATT_SUCCESS);
        // The shadow would allow notifications, yet the descriptor's value stays null, which
        // proves the service wrote nothing for a characteristic without those properties.
        assertNull(description.getValue());
        // it disconnects with only the base listener set: the session ends
        aandd.onConnectionStateChangeThis("", gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(calls.contains("BleTerminateProcess"));

        // a bonded device with the weight scale service: indications are switched on, the link is up
        IxdadexBPMBLEService ixdadex = Robolectric.setupService(IxdadexBPMBLEService.class);
        ixdadex.setCurrentContextBaseBlE(ixdadex, listener);
        BluetoothDevice scale = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(scale).setBondState(BluetoothDevice.BOND_BONDED);
        ixdadex.bleConnectDev(scale);
        // bleConnectDev opened this GATT through the shadow device, so its callback belongs to the
        // service.
        BluetoothGatt scaleGatt = shadowOf(scale).getBluetoothGatts().get(0);
        BluetoothGattService weight = new BluetoothGattService(GattUUID.WeightScaleService, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic weighed = new BluetoothGattCharacteristic(GattUUID.WeightScaleMeasurement,
                BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_READ);
        // The Client Characteristic Configuration descriptor is the one the service writes to
        // switch indications on.
        weighed.addDescriptor(new BluetoothGattDescriptor(GattUUID.ClientCharacteristicConfiguration,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        weight.addCharacteristic(weighed);
        shadowOf(scaleGatt).addDiscoverableService(weight);
        shadowOf(scaleGatt).allowCharacteristicNotification(weighed);
        // Discovery runs on the GATT the service opened, so its own callback sees the weight scale
        // service and is expected to enable indications and mark the link as connected.
        scaleGatt.discoverServices();
        assertTrue(ixdadex.bleIsConnected());
    }
}
