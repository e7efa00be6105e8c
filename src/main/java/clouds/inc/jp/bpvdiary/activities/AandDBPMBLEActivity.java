/*
 * Bridges a bound measurement service to the shared Bluetooth screen logic. onCreate sets the scan
 * filter, initialProcess names the service class and binds it, and once it is bound the BS*
 * methods forward scan, connect, connection-check and disconnect calls to mService. Readings come
 * back through the callback stub and are appended to the inherited results list on mHandler's
 * thread.
 */
package clouds.inc.jp.bpvdiary.activities;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jp.welvovan.welvovan_device_connect.BLEService.GattUUID;
import jp.welvovan.welvovan_device_connect.BLEService.AandDBPMBLEService;
import jp.welvovan.welvovan_device_connect.AandDBLEServiceInterface;
import jp.welvovan.welvovan_device_connect.AandDBPMBLEServiceInterface;

/**
 * Receives blood pressure readings from a UA-651BLE through AandDBPMBLEService. The session ends
 * when the device disconnects after sending.
 */
public class AandDBPMBLEActivity extends BlueToothActivity {

    /**
     * Null until the binding connects, and null again after BSNullBLEService. Only BSIsBLEService
     * and BSBleDisconnect check it, so the other BS* calls need a bound service.
     */
    private AandDBPMBLEService mService = null;

    /** Each reading joins this session's results. */
    private final AandDBPMBLEServiceInterface.Stub mBinderBPM = new AandDBPMBLEServiceInterface.Stub() {
        @Override
        public void BleBpmDataRecv(byte[] data, final Map resultData) throws RemoteException {
            // The add is posted rather than done here, so the results list is only touched on
            // mHandler's thread and not on the thread that delivers the callback.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    _dataArray.add((HashMap) resultData);
                }
            });
        }
    };

    private final AandDBLEServiceInterface.Stub mBinderAandDBLE = new AandDBLEServiceInterface.Stub() {
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScanServiceUuids = new UUID[]{GattUUID.BloodPressureService};
        setupPermission();
    }

    @Override
    protected void initialProcess() {
        super.initialProcess();
        mServiceClass = AandDBPMBLEService.class;
        bindBluetoothService();
    }

    @Override
    protected void onBleServiceConnected(IBinder binder) {
        // Stored before the super call, so any BS* method the superclass reaches from there
        // already has the service.
        mService = ((AandDBPMBLEService.MyServiceLocalBinder) binder).getService();
        super.onBleServiceConnected(binder);
    }

    @Override
    public void BSsetCurrentContext() {
        // Registers all three stubs with the service; the reading stub is the one that fills the
        // results.
        mService.setCurrentContext(this, mBinderBPM);
        mService.setCurrentContextAandDBLE(this, mBinderAandDBLE);
        mService.setCurrentContextBaseBlE(this, mBinderBaseBLE);
    }

    @Override
    public void BSBleScan(UUID[] uuid) {
        mService.bleScan(uuid);
    }

    @Override
    public void BSBleScanOff() {
        mService.bleScanOff();
    }

    @Override
    public boolean BSBleIsConnected() {
        return mService.bleIsConnected();
    }

    @Override
    public void BSBleConnectDev(BluetoothDevice device) {
        mService.bleConnectDev(device);
    }

    @Override
    public boolean BSIsBLEService() {
        return mService != null;
    }

    @Override
    public void BSNullBLEService() {
        mService = null;
    }

    @Override
    public void BSBleDisconnect() {
        if (mService != null) {
            mService.bleDisconnect();
        }
    }
}
