/*
 * A bound Android service that scans for BLE devices, connects to one, and sends GATT operations
 * to it strictly one at a time. Callers add requests through bleRequest, or through
 * bleRequestAfterAuth to hold them until the bond receiver sees the device bonded.
 * bleReq_QueueExec sends the head, and a confirmed answer through bleReq_QueueConfirmRsp removes
 * it so the next can go. Scan results, connection, disconnection and the end of an indication
 * session are reported to mAppListenerBaseBLE, and a main-thread timer ends the session by
 * disconnecting when indications stop.
 */
package jp.welvovan.welvovan_device_connect.BLEService;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;

import jp.welvovan.welvovan_device_connect.BaseBLEServiceInterface;

/**
 * BLEサービス基底: scanning, the GATT connection, and a serial queue of GATT requests (one in
 * flight at a time, the next sent when the answer of the last arrives). The GATT callbacks are
 * handed on to the overridable *This methods.
 */
public class BaseBLEService extends Service {

    private static final String TAG = "BaseBleService";

    /** Quiet time after which an indication session counts as ended. */
    private static final long INDICATION_TIMEOUT_MS = 5000;

    protected IBinder mBinder = new Binder();
    /**
     * May stay null; every call to it checks for null and catches RemoteException, so a missing or
     * dead listener does not stop the BLE flow.
     */
    protected BaseBLEServiceInterface mAppListenerBaseBLE = null;

    protected boolean mIsDiscoveredService = false;
    protected boolean mIsBonded = false;
    /**
     * Becomes true when the blood pressure measurement descriptor write succeeds; false from
     * bleConnectDev until then, and again after disconnection.
     */
    protected boolean mIsConnected = false;
    protected boolean mCtsNeedToWrite = false;
    protected boolean mWriteCtsIsEnable = true;

    private BluetoothDevice mDevice = null;
    /**
     * Null until the first bleConnectDev; kept after bleDisconnect and closed in onDestroy.
     */
    private BluetoothGatt mBluetoothGatt = null;

    /** BLE要求: 1 write descriptor, 3 write characteristic, 4 read characteristic. */
    private static class BleRequest {
        /**
         * One of the numeric codes above; any other value is dropped when its turn comes.
         */
        final int type;
        /**
         * The descriptor or characteristic; answers are matched by identity, so confirm with the
         * same object that was queued.
         */
        final Object target;
        /**
         * True once the request was handed to the GATT, marking it as the one in flight at the
         * head of the queue.
         */
        boolean sent;

        BleRequest(int type, Object target) {
            this.type = type;
            this.target = target;
        }
    }

    /**
     * The head is the only request that can be in flight; later ones wait behind it in order.
     */
    private final LinkedList<BleRequest> mRequestQueue = new LinkedList<>();
    /**
     * Requests waiting for bonding, in the order they were made.
     */
    private final ArrayList<BleRequest> mRequestsAfterAuth = new ArrayList<>();

    /**
     * Main-looper handler, so the timeout runs on the main thread whatever thread started the
     * timer.
     */
    private final Handler mTimerHandler = new Handler(Looper.getMainLooper());
    private boolean mIndicationTimerStarted = false;

    private final Runnable mIndicationTimeout = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "[LOG]indication timeout");
            mIndicationTimerStarted = false;
            // The disconnect's STATE_DISCONNECTED callback then clears the queues and reports
            // BleDisConnected.
            bleDisconnect();
            try {
                if (mAppListenerBaseBLE != null) {
                    mAppListenerBaseBLE.BleTerminateProcess();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            try {
                if (mAppListenerBaseBLE != null) {
                    mAppListenerBaseBLE.BleAdvCatchDevice(device);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /** Held requests go to the queue once the device is bonded. */
    private final BroadcastReceiver mBondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
            // The receiver hears bond changes for every device, so only the device being connected
            // counts, and only once per connection because mIsBonded stays true until the next
            // bleConnectDev.
            if (state == BluetoothDevice.BOND_BONDED && device != null && device.equals(mDevice) && !mIsBonded) {
                Log.i(TAG, "[LOG]bonded");
                mIsBonded = true;
                // Held requests keep their order behind any already queued, and the queue is
                // started in case it was idle.
                mRequestQueue.addAll(mRequestsAfterAuth);
                mRequestsAfterAuth.clear();
                bleReq_QueueExec();
            }
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            onConnectionStateChangeThis("[IN]onConnectionStateChange status=" + status + " newState=" + newState,
                    gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            onServicesDiscoveredThis(gatt, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChangedThis(gatt, characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            onCharacteristicReadThis(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            onCharacteristicWriteThis(gatt, characteristic, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            onDescriptorReadThis(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The queue is advanced first, so the next request is already sent when BleConnected
            // is reported.
            onDescriptorWriteThis(gatt, descriptor, status);
            // A subscribed blood pressure measurement means connected, unless the service said so.
            if (status == BluetoothGatt.GATT_SUCCESS && !mIsConnected
                    && descriptor.getCharacteristic().getUuid().equals(GattUUID.BloodPressureMeasurement)) {
                mIsConnected = true;
                try {
                    if (mAppListenerBaseBLE != null) {
                        mAppListenerBaseBLE.BleConnected();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    //--------------------------------------------------------------------------------------------
    // ライフサイクル関連
    //--------------------------------------------------------------------------------------------
    @Override
    public void onCreate() {
        super.onCreate();
        // Registered for the service's whole life, so a bond that finishes at any point during a
        // connection is seen; it is unregistered in onDestroy.
        registerReceiver(mBondReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mBondReceiver);
        bleDisconnect();
        // The only place the GATT object is closed; after close no further GATT callbacks reach
        // the service.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    //--------------------------------------------------------------------------------------------
    // Scan, connect, disconnect (for the activities)
    //--------------------------------------------------------------------------------------------
    private BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when the device has no Bluetooth service; the scan calls then do nothing.
        return manager == null ? null : manager.getAdapter();
    }

    /** Devices advertising one of the services (any device when null) go to BleAdvCatchDevice. */
    public void bleScan(UUID[] serviceUuids) {
        BluetoothAdapter adapter = getAdapter();
        if (adapter != null) {
            // startLeScan's result is ignored, so a scan that fails to start gives no callbacks
            // and no error.
            adapter.startLeScan(serviceUuids, mLeScanCallback);
        }
    }

    public void bleScanOff() {
        BluetoothAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.stopLeScan(mLeScanCallback);
        }
    }

    public void bleConnectDev(BluetoothDevice device) {
        // Starting a connection resets all per-device state: an already-bonded device takes
        // after-auth requests directly, and requests for the previous device are dropped.
        mDevice = device;
        mIsConnected = false;
        mIsBonded = device.getBondState() == BluetoothDevice.BOND_BONDED;
        mRequestQueue.clear();
        mRequestsAfterAuth.clear();
        // autoConnect false asks for a direct connection now; the same callback object serves
        // every connection.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
    }

    public boolean bleIsConnected() {
        return mIsConnected;
    }

    public void bleDisconnect() {
        // Stops the timer and any scan; the GATT object stays open until onDestroy, and the queues
        // are cleared by the disconnected callback.
        stopIndicationTimer();
        bleScanOff();
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    //--------------------------------------------------------------------------------------------
    // BLE要求キュー
    //--------------------------------------------------------------------------------------------
    public boolean bleRequest(int type, BluetoothGattDescriptor descriptor) {
        // Returns false only when no connection was ever started; otherwise the request is queued
        // and sent at once if the queue was idle.
        return addRequest(type, descriptor);
    }

    public boolean bleRequest(int type, BluetoothGattCharacteristic characteristic) {
        return addRequest(type, characteristic);
    }

    /** Held until the device is bonded, then queued. */
    public boolean bleRequestAfterAuth(int type, BluetoothGattDescriptor descriptor) {
        // Returns true even while the request is held; held requests are dropped by disconnection
        // or a new bleConnectDev.
        return addRequestAfterAuth(type, descriptor);
    }

    public boolean bleRequestAfterAuth(int type, BluetoothGattCharacteristic characteristic) {
        return addRequestAfterAuth(type, characteristic);
    }

    /** True when the request in flight is this one: it is done and leaves the queue. */
    public boolean bleReq_QueueConfirmRsp(int type, BluetoothGattDescriptor descriptor) {
        return confirmRequest(type, descriptor);
    }

    public boolean bleReq_QueueConfirmRsp(int type, BluetoothGattCharacteristic characteristic) {
        return confirmRequest(type, characteristic);
    }

    /** Sends the first queued request unless one is in flight; a request that can't be sent is dropped. */
    public void bleReq_QueueExec() {
        // Example: queue [A, B] with nothing sent: A is marked sent and written; if
        // writeDescriptor returns false, A is removed and B is tried in the same call; if it
        // returns true, the loop stops and B waits for A's confirmation.
        while (!mRequestQueue.isEmpty()) {
            BleRequest request = mRequestQueue.peek();
            if (request.sent) {
                return;
            }
            // Marked before sending so a later call sees the head in flight and returns without
            // sending it again.
            request.sent = true;
            if (sendRequest(request)) {
                return;
            }
            Log.e(TAG, "[LOG]request not sent type=" + request.type);
            mRequestQueue.remove(request);
        }
    }

    private boolean addRequest(int type, Object target) {
        if (mBluetoothGatt == null) {
            return false;
        }
        mRequestQueue.add(new BleRequest(type, target));
        bleReq_QueueExec();
        return true;
    }

    private boolean addRequestAfterAuth(int type, Object target) {
        if (mIsBonded) {
            return addRequest(type, target);
        }
        mRequestsAfterAuth.add(new BleRequest(type, target));
        return true;
    }

    private boolean confirmRequest(int type, Object target) {
        BleRequest request = mRequestQueue.peek();
        // Only the head can be confirmed; an answer for any other request, or for one not yet
        // sent, leaves the queue unchanged and returns false.
        if (request != null && request.sent && request.type == type && request.target == target) {
            // The caller must then call bleReq_QueueExec to send the next request; confirming
            // alone sends nothing.
            mRequestQueue.poll();
            return true;
        }
        return false;
    }

    private boolean sendRequest(BleRequest request) {
        if (mBluetoothGatt == null) {
            return false;
        }
        switch (request.type) {
            case 1:
                return mBluetoothGatt.writeDescriptor((BluetoothGattDescriptor) request.target);
            case 3:
                return mBluetoothGatt.writeCharacteristic((BluetoothGattCharacteristic) request.target);
            case 4:
                return mBluetoothGatt.readCharacteristic((BluetoothGattCharacteristic) request.target);
            default:
                // Codes other than 1, 3 and 4 return false, so bleReq_QueueExec drops them.
                return false;
        }
    }

    //--------------------------------------------------------------------------------------------
    // Indication timer
    //--------------------------------------------------------------------------------------------
    /** (Re)starts the timer: when no indication comes for a while, disconnects and ends the session. */
    protected void startIndicationTimer() {
        // Removing first keeps at most one timeout pending; for example, indications at 0 s, 3 s
        // and 4.5 s push the end to 9.5 s.
        mTimerHandler.removeCallbacks(mIndicationTimeout);
        mTimerHandler.postDelayed(mIndicationTimeout, INDICATION_TIMEOUT_MS);
        // Only from here on do indications restart the timer; before any call to this they leave
        // it alone.
        mIndicationTimerStarted = true;
    }

    private void stopIndicationTimer() {
        mTimerHandler.removeCallbacks(mIndicationTimeout);
        mIndicationTimerStarted = false;
    }

    //--------------------------------------------------------------------------------------------
    // GATT callbacks, overridable
    //--------------------------------------------------------------------------------------------
    protected void onConnectionStateChangeThis(String info, BluetoothGatt gatt, int status, int newState) {
        Log.i(TAG, info);
        // A connection to an unbonded device starts bonding; requests made with
        // bleRequestAfterAuth wait for the bond receiver.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            if (!mIsBonded) {
                gatt.getDevice().createBond();
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Both queues are emptied, so requests in flight or held are lost and must be made
            // again after reconnecting.
            mIsConnected = false;
            stopIndicationTimer();
            mRequestQueue.clear();
            mRequestsAfterAuth.clear();
            try {
                if (mAppListenerBaseBLE != null) {
                    mAppListenerBaseBLE.BleDisConnected();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void onServicesDiscoveredThis(BluetoothGatt gatt, int status) {
    }

    /** Each indication while the timer runs restarts it. */
    public void onCharacteristicChangedThis(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Indications that arrive before the first startIndicationTimer call, or after a timeout
        // or disconnect, do not start the timer.
        if (mIndicationTimerStarted) {
            startIndicationTimer();
        }
    }

    /**
     * Empty here: answers to write characteristic (3) and read characteristic (4) requests leave
     * the queue only when bleReq_QueueConfirmRsp is called for them; until then the queue stays
     * blocked.
     */
    public void onCharacteristicReadThis(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    public void onCharacteristicWriteThis(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    public void onDescriptorReadThis(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }

    /** The answer to a queued descriptor write: the next request goes out. */
    public void onDescriptorWriteThis(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Only a descriptor write that matches the head advances the queue; a failed status is
        // confirmed the same way, so the next request is still sent.
        if (bleReq_QueueConfirmRsp(1, descriptor)) {
            bleReq_QueueExec();
        }
    }
}
