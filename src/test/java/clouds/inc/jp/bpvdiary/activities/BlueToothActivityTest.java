/*
 * Checks the Bluetooth sync screen's edge paths, using IxdadexBPMBLEActivity and its service.
 * startSync prepares the phone with Bluetooth on or off, serves the BLE service to bindService,
 * builds the screen and drains the main looper, so each test begins after start-up work has run.
 * The tests cover the cancel and tutorial buttons, a scan report with no device, a phone with
 * Bluetooth off, and a refused location permission. The last of these skips startSync so that the
 * permission prompt appears.
 */
package clouds.inc.jp.bpvdiary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import clouds.inc.jp.bpvdiary.MonitorRadio;
import clouds.inc.jp.bpvdiary.R;
import jp.welvovan.welvovan_device_connect.BLEService.IxdadexBPMBLEService;

/**
 * The sync screen's controls: cancel, tutorial, Bluetooth off, location permission refused.
 */
@RunWith(RobolectricTestRunner.class)
public class BlueToothActivityTest {

    private static ActivityController<IxdadexBPMBLEActivity> startSync(boolean bluetoothOn) {
        MonitorRadio.setUpPhone(bluetoothOn);
        MonitorRadio.serveBinding(IxdadexBPMBLEService.class);
        ActivityController<IxdadexBPMBLEActivity> controller = Robolectric.buildActivity(IxdadexBPMBLEActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void cancelEndsWithoutResultAndTutorialOpensTheTutorial() {
        Activity sync = startSync(true).get();
        // The cancel button finishes the screen with RESULT_CANCELED.
        sync.findViewById(R.id.imageButton3).performClick();
        assertTrue(sync.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sync).getResultCode());

        // A fresh screen is needed, since the first one is already finishing.
        sync = startSync(true).get();
        sync.findViewById(R.id.imageButton4).performClick();
        assertEquals(TutorialActivity.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScanReportWithoutADeviceIsPassedOver() throws Exception {
        IxdadexBPMBLEActivity sync = startSync(true).get();
        // Calls the binder's advertisement callback directly with null; the screen must ignore it
        // and stay open.
        sync.mBinderBaseBLE.BleAdvCatchDevice(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sync.isFinishing());
    }

    @Test
    public void bluetoothOffAsksForItThenScansOnceItIsOn() throws Exception {
        ActivityController<IxdadexBPMBLEActivity> controller = startSync(false);
        // With Bluetooth off, the screen shows a toast asking for it and opens the system
        // Bluetooth settings, and no LE scan is registered.
        assertEquals("Bluetoothをオンにしてください", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        // back from the settings, still off: it retries until Bluetooth is on
        controller.pause().resume();
        // Once the adapter is on, waits up to 100 rounds of 50 ms, about five seconds, for the
        // screen's retry to register a scan; exactly one scan callback must result.
        shadowOf(adapter).setEnabled(true);
        for (int i = 0; i < 100 && shadowOf(adapter).getLeScanCallbacks().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
    }

    @Test
    public void refusedLocationPermissionLeadsToTheAppSettings() {
        // Built without startSync, so location permissions are not granted and the screen first
        // explains why it needs them.
        Activity sync = Robolectric.buildActivity(IxdadexBPMBLEActivity.class).setup().get();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(sync.getString(R.string.permission_ble_message), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(sync).getLastRequestedPermission().requestedPermissions;
        // Taken off the started-activity queue, so the final check reads the activity started
        // after it.
        shadowOf(sync).getNextStartedActivity(); // the system's permission screen

        // With both requested permissions refused, the screen offers a way to the app's system
        // settings page.
        sync.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(sync.getString(R.string.setting_permission_ble_message), shadowOf(settings).getMessage().toString());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(sync).getNextStartedActivity().getAction());
    }
}
