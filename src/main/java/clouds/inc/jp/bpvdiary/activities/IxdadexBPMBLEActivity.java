/*
 * Does the same bridging as the other monitor screen, for IxdadexBPMBLEService. onCreate sets the
 * scan filter, initialProcess binds the service, and the BS* methods forward scanning and
 * connection calls to the bound mService. Before handing over to the superclass it switches on two
 * service options. Only readings delivered to BleBpmDataRecv are kept; the other callbacks discard
 * their bytes.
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
import jp.welvovan.welvovan_device_connect.BLEService.IxdadexBPMBLEService;
import jp.welvovan.welvovan_device_connect.IxdadexBLEServiceInterface;
import jp.welvovan.welvovan_device_connect.IxdadexBPMBLEServiceInterface;

/**
 * Receives blood pressure readings from an HEM-9200T through IxdadexBPMBLEService. The session
 * ends when the service's indication timer runs out.
 */
public class IxdadexBPMBLEActivity extends BlueToothActivity {

    /**
     * Null until bound and after BSNullBLEService. BSBleScan, BSBleScanOff, BSBleIsConnected and
     * BSBleConnectDev dereference it without a check.
     */
    private IxdadexBPMBLEService mService = null;

    /** Each reading joins this session's results. */
    private final IxdadexBPMBLEServiceInterface.Stub mBinderBPM = new IxdadexBPMBLEServiceInterface.Stub() {
        @Override
        public void BleBpmDataRecv(byte[] values, final Map param) throws RemoteException {
            // Posted to mHandler so the shared results list is changed on that handler's thread,
            // not on the thread that delivers the callback.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    _dataArray.add((HashMap) param);
                }
            });
        }

        // The received bytes are dropped; nothing here reaches the results.
        @Override
        public void BleBpfDataRecv(byte[] values) throws RemoteException {
        }
    };

    private final IxdadexBLEServiceInterface.Stub mBinderIxdadexBLE = new IxdadexBLEServiceInterface.Stub() {
        @Override
        public void BleCtsDataRecv(byte[] values) throws RemoteException {
        }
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
        mServiceClass = IxdadexBPMBLEService.class;
        bindBluetoothService();
    }

    @Override
    protected void onBleServiceConnected(IBinder binder) {
        // Both options are switched on before super.onBleServiceConnected, so they already hold
        // for whatever the superclass starts from there, such as the BS* calls.
        mService = ((IxdadexBPMBLEService.MyServiceLocalBinder) binder).getService();
        mService.changeBPMServiceDiscover(true);
        mService.changeAllowBPMDescWrite(true);
        super.onBleServiceConnected(binder);
    }

    @Override
    public void BSsetCurrentContext() {
        // Registers the reading stub and the two other stubs, each through its own setter.
        mService.setCurrentContext(this, mBinderBPM);
        mService.setCurrentContextIxdadexBLE(this, mBinderIxdadexBLE);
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
