package clouds.inc.jp.bpvdiary;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;

import stubmonitor.BloodPressureMonitor;

/**
 * The radio between the phone and a BloodPressureMonitor stand-in, made of Robolectric's Bluetooth
 * shadows: the monitor's advertisement reaches the app's scan, and a GATT link opened to it
 * reaches the monitor. Also serves the app's BLE service to bindService.
 */
public class MonitorRadio {

    public final BloodPressureMonitor monitor;
    public final BluetoothDevice device;

    public MonitorRadio(String model) {
        monitor = new BloodPressureMonitor(model);
        device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(monitor.getName());
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
                for (BluetoothGattService service : monitor.getServices()) {
                    shadowGatt.addDiscoverableService(service);
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        if (!characteristic.getDescriptors().isEmpty()) {
                            shadowGatt.allowCharacteristicNotification(characteristic);
                        }
                    }
                }
                monitor.connected(gatt, shadowGatt.getGattCallback());
            }
        });
    }

    /** Bluetooth on or off, and the location permissions granted. */
    public static void setUpPhone(boolean bluetoothOn) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Makes bindService(serviceClass) connect to a created instance of it. */
    public static <T extends Service> T serveBinding(Class<T> serviceClass) {
        Application app = RuntimeEnvironment.getApplication();
        T service = Robolectric.setupService(serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass),
                service.onBind(new Intent(app, serviceClass)));
        return service;
    }

    /** The monitor advertises: every running scan sees it. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, new byte[0]);
        }
    }

    /** The user confirms the pairing. */
    public void pair() {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
    }
}
