/*
 * Abstract base screen for one Bluetooth LE receive session. After setupPermission has location
 * access, initialProcess starts a waiting animation and checks Bluetooth. Once
 * bindBluetoothService binds the mServiceClass service, its events reach mBinderBaseBLE and are
 * posted to mHandler, where onReceiveMessage handles them. connStatus works as a small state
 * machine driven by scanControl: CONNECT is idle and ready to scan, CONNECTING is a running scan,
 * and DISCONNECT is held while a device link is up. An advertised device is connected through
 * selectDevice, and a terminate event makes notifyResult hand the newest reading in _dataArray to
 * the caller. The BS-prefixed methods are empty or return false here, so their steps take effect
 * only where they are overridden.
 */
package clouds.inc.jp.bpvdiary.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import clouds.inc.jp.bpvdiary.R;
import clouds.inc.jp.bpvdiary.utilities.AnalyticsHelper;
import clouds.inc.jp.bpvdiary.utilities.LinkDeviceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import jp.welvovan.welvovan_device_connect.BLEService.BaseBLEService;
import jp.welvovan.welvovan_device_connect.BaseBLEServiceInterface;

public abstract class BlueToothActivity extends AppCompatActivity {


    protected static final String LOG_TAG = "BLE_LOG";

    /**
     * BLE接続･切断ステータス
     */
    protected static final int    BLE_STATE_IDLE				    = 0x00;		//未接続状態
    protected static final int    BLE_STATE_SCANNING			= 0x01;		//デバイス検索中状態
    protected static final int    BLE_STATE_CONNECTING			= 0x02;		//接続処理中状態
    protected static final int    BLE_STATE_CONNECT				= 0x03;		//接続処理完了状態
    protected static final int    BLE_STATE_DATA_RECV			= 0x04;		//デバイス接続・データ受信可状態

    /**
     * Status values are only compared for equality, so their numbers matter only in being
     * distinct. A new instance starts at DISCONNECT, under which scanControl only logs, so
     * scanning starts once onBleServiceConnected or a disconnect event moves it to CONNECT.
     */
    public class ConnectionStatus {
        public static final int CONNECT		 = 0x00;
        public static final int CONNECTING	 = 0x32;
        public static final int DISCONNECT	 = 0x64;

        public int status;

        public ConnectionStatus() {
            status = BlueToothActivity.ConnectionStatus.DISCONNECT;
        }
    }


    /**
     * 送受信メッセージ定義
     */
    protected static final int		MSG_CONNECTING				            = 100;
    /**
     * onReceiveMessage here handles MSG_CONNECTED, MSG_DISCONNECTED, MSG_ADV_CATCH_DEV,
     * MSG_BATTERY_DATA_RECV, MSG_DEVICE_INFORMATION and MSG_TERMINATE_PROC; any other code reaches
     * its default branch and is ignored.
     */
    protected static final int		MSG_CONNECTED				            = 101;
    protected static final int		MSG_DISCONNECTED				        = 102;
    protected static final int		MSG_WM_DATA_RECV				          = 103;
    protected static final int		MSG_ADV_CATCH_DEV			          = 104;
    protected static final int		MSG_SCAN_CANCEL               		= 105;
    protected static final int		MSG_BATTERY_DATA_RECV			      = 106;
    protected static final int		MSG_TERMINATE_PROC				      = 107;
    protected static final int		MSG_DEVICE_INFORMATION				  = 108;
    protected static final int		MSG_BLE_CONNECT_STATE_RECV			= 109;


    /**
     * Debug仕様
     */
    private static final boolean BLUETOOTH_STUB= false;

    // BaseBLEServiceまたは、継承クラスのサービスクラス指定
    protected Class<? extends BaseBLEService> mServiceClass;
    // サービス接続状態を格納
    private	boolean mServiceBinded;
    protected ArrayAdapter<String> mAdapter;
    // 機器デバイス
    protected BluetoothDevice mDevice = null;

    /**
     * Service UUID filter handed to BSBleScan each time scanControl starts a scan.
     */
    protected UUID[] mScanServiceUuids = null;

    /**
     * Written by BleConnected and BleDisConnected on the thread that delivers the binder call,
     * before the matching message is posted.
     */
    protected int mBleState = BLE_STATE_IDLE;

    private 	static final String		TAG	= BlueToothActivity.class.getSimpleName();

    /**
     * Each entry must map "timestamp" to a string in yyyy/MM/dd HH:mm:ss form and may carry
     * "systolicVal", "diastolicVal" and "pulse" strings for notifyResult. initialProcess empties
     * it, and while it is empty every disconnect starts a new scan.
     */
    protected ArrayList<HashMap> _dataArray = new ArrayList<HashMap>();

    /**
     * Holds only the latest one-shot retry timer from scanControl; each retry replaces it, and
     * onDestroy cancels whichever one is current.
     */
    private Timer mtimer = null;

    /**
     * Assigned in startAnimation, so onBleServiceConnected and onReceiveMessage, which start and
     * stop it, need initialProcess to have run first.
     */
    protected AnimationDrawable _anim;

    /**
     * Null until initialProcess creates it, yet onResume, scanControl and onReceiveMessage
     * dereference it.
     */
    protected ConnectionStatus connStatus = null;

    protected HashMap<String, String> datahashmap;
    /**
     * BSBleServiceインターフェース
     */
    protected ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Log.i(TAG, "[IN]onServiceConnected");

            // This flag is what lets onDestroy decide whether unbindService is still needed.
            mServiceBinded = true;
            onBleServiceConnected(binder);
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.i(TAG, "[IN]onServiceDisconnected");
            mServiceBinded = false;

            // After the flag is cleared, the BSNullBLEService hook runs and the binding is
            // released here, so onDestroy skips its own unbindService.
            BSNullBLEService();
            unbindService(mConnection);
        }
    };

    /**
     * メッセージ処理
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onReceiveMessage(msg);
        }
    };


    /**
     * Target of the Bluetooth-off retry: any message, whatever its what value, calls
     * scanControl(true), which arms another 200 ms timer if Bluetooth is still off.
     */
    protected Handler handler = new Handler(){

        @Override
        public void handleMessage(Message m){

            scanControl(true);

        }
    };

    /**
     * BLEServiceからの通知をメッセージに変換して送る
     */
    protected final BaseBLEServiceInterface.Stub mBinderBaseBLE = new BaseBLEServiceInterface.Stub() {
        @Override
        public void BleConnected() throws RemoteException {
            Log.i(TAG, "[IN_act]BleConnected");
            // The state is written on the calling thread right away, while the screen reacts later
            // when mHandler runs onReceiveMessage.
            mBleState = BLE_STATE_CONNECT;
            Message msg = new Message();
            msg.what = MSG_CONNECTED;
            mHandler.sendMessage(msg);
        }

        @Override
        public void BleDisConnected() throws RemoteException {
            Log.i(TAG, "[IN_act]BleDisConnected");
            mBleState = BLE_STATE_IDLE;
            Message msg = new Message();
            msg.what = MSG_DISCONNECTED;
            mHandler.sendMessage(msg);
        }

        @Override
        public void BleAdvCatchDevice(BluetoothDevice device) throws RemoteException {
            // A null device is still forwarded; selectDevice then only logs it.
            if (device == null) {
                Log.d(TAG, "[DEV]BleAdvCatchDevice");
            } else {
                Log.d(TAG, "[DEV]BleAdvCatchDevice = " + device.getName());
            }
            Message msg = new Message();
            msg.what = MSG_ADV_CATCH_DEV;
            msg.obj = device;
            mHandler.sendMessage(msg);
        }

        @Override
        public void BleTerminateProcess() throws RemoteException {
            Log.i(TAG, "[IN_act]BleTerminateProcess");
            Message msg = new Message();
            msg.what = MSG_TERMINATE_PROC;
            mHandler.sendMessage(msg);
        }

        @Override
        public void BleDeviceInformation(Map info) throws RemoteException {
            Log.i(TAG, "[IN_act]BleDeviceInformation");
            Message msg = new Message();
            msg.what = MSG_DEVICE_INFORMATION;
            msg.obj = info;
            mHandler.sendMessage(msg);
        }

        @Override
        public void BleBatteryDataRecv(byte[] data) throws RemoteException {
            Log.i(TAG, "[IN_act]BleBatteryDataRecv");
            Message msg = new Message();
            msg.what = MSG_BATTERY_DATA_RECV;
            msg.obj = data;
            mHandler.sendMessage(msg);
        }

        @Override
        public void BleConnectionStateRecv(int state) throws RemoteException {
            Log.i(TAG, "[IN]BleConnectionStateRecv");
            Message msg = new Message();
            msg.what = MSG_BLE_CONNECT_STATE_RECV;
            // The int is boxed to an Integer to travel in msg.obj.
            msg.obj = state;
            mHandler.sendMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ixdadex_base);

        // Touching outside the window does not finish the activity when it is shown as a dialog.
        setFinishOnTouchOutside(false);

        AnalyticsHelper.sendScreen("sync_receive");

        initView();
    }

    private void initView() {
        // Cancel finishes without calling setResult, so the caller gets RESULT_CANCELED;
        // initialProcess later replaces this listener.
        findViewById(R.id.imageButton3).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //アニメーション停止
                if (null != _anim)
                    _anim.stop();
                AnalyticsHelper.sendEvent("cancel_from_sync_receive");
                finish();
            }
        });

        findViewById(R.id.imageButton4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selectedDevice = LinkDeviceManager.getSelectedDevice(BlueToothActivity.this);
                // An analytics event is sent only for two model substrings; any other selection
                // still opens the tutorial, and this screen finishes after starting it.
                if (selectedDevice.contains("HEM-9200T")) {
                    AnalyticsHelper.sendEvent("9200t_tutorial");
                } else if (selectedDevice.contains("UA-651BLE")) {
                    AnalyticsHelper.sendEvent("ua651_tutorial");
                }
                Intent intent = new Intent(BlueToothActivity.this, TutorialActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();

        // BSIsBLEService returns false here, so this block runs only where it is overridden; even
        // then a scan restarts only while idle (CONNECT), leaving a running scan or an active link
        // alone.
        if (BSIsBLEService()) {
            BSsetCurrentContext();                                                             //Context再設定

            if(connStatus.status == ConnectionStatus.CONNECT){
                Log.d(LOG_TAG, "onResume");
                scanControl(true);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(LOG_TAG, "onDestroy !!!");

        // The disconnect hook runs before unbindService, while the service binding still exists.
        BSBleDisconnect();

        // The Bluetooth-on retry ends with the screen.
        if (mtimer != null) {
            mtimer.cancel();
        }
        // A retry message already posted by a timer would otherwise still call scanControl after
        // the screen is gone.
        handler.removeCallbacksAndMessages(null);

        if(mServiceBinded) {
            Log.d(LOG_TAG, "    unbindService()");
            unbindService(mConnection);
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//画面固定解除
        super.onDestroy();
    }

    private ValueCallback<Uri[]> uploadMessage;
    private final static int FILECHOOSER_RESULTCODE=1;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 is also used by initialProcess to open the Bluetooth settings screen, so
        // returning from there arrives here; with uploadMessage null the method returns without
        // acting.
        if(requestCode==FILECHOOSER_RESULTCODE) {
            if (null == uploadMessage) {
                return;
            }
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode,intent));
            uploadMessage = null;
        }
    }

    protected void onBleServiceConnected(IBinder binder) {
        Log.i(TAG, "[IN]onBleReceiveMessage");

        BSsetCurrentContext();                                                             //Context再設定

        // BSBleIsConnected returns false here, so the else branch runs unless it is overridden.
        // With a link already up, status becomes DISCONNECT and scanControl does nothing.
        // Otherwise status becomes CONNECT and scanControl(false) starts one scan, or, with
        // Bluetooth off, sets no retry timer.
        if (BSBleIsConnected()) {
            Log.d("[>>>]", "BSBleIsConnected()");
            _anim.start();//アニメーション開始
            connStatus.status = ConnectionStatus.DISCONNECT;
        }else{
            Log.d("[>>>]", "!!!  BSBleIsConnected()");
            _anim.stop();//アニメーション停止
            connStatus.status =ConnectionStatus.CONNECT;
            Log.d(LOG_TAG, "onBleServiceConnected");
            scanControl(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The requestCode is not checked. Indices 0 and 1 follow the order of the array built in
        // setupPermission: coarse, then fine location. A cancelled request gives empty arrays.
        if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            initialProcess();
        } else {
            // On denial or cancellation initialProcess is not run; the positive button opens this
            // app's details page in system settings, and the negative one only closes the dialog.
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.setting_permission_ble_message))
                    .setPositiveButton("設定画面へ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("今はしない", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    protected void setupPermission() {
        Log.i(TAG, "setupPermission");

        // Below API 23 permissions are granted at install time, so setup goes straight on.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
            // Both location permissions are needed; if either is missing, a prompt asks first, and
            // answering no ends setup without initialProcess.
            if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    ||(ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                // 許可を求めるダイアログを表示
                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                ad.setMessage(getString(R.string.permission_ble_message));
                ad.setPositiveButton("はい", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] permissions = {
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        };
                        ActivityCompat.requestPermissions(BlueToothActivity.this, permissions, 0);
                    }
                });
                ad.setNegativeButton("いいえ", null);
                ad.show();
            } else {
                initialProcess();
            }
        } else {
            initialProcess();
        }
    }

    protected void bindBluetoothService() {
        // Service接続
        Intent bsintent = new Intent(this, mServiceClass);
        // BIND_AUTO_CREATE creates the service if needed. mServiceClass must be set before this
        // call because it names the service, and the outcome arrives in mConnection.
        bindService(bsintent, mConnection, BIND_AUTO_CREATE);
    }

    protected void initialProcess() {
        Log.i(TAG, "initialProcess");

        // A fresh instance at DISCONNECT drops any earlier scan state.
        connStatus = new ConnectionStatus();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//画面固定

        startAnimation();

        datahashmap = new HashMap<String, String>();

        // Bluetoothが有効であるかどうかのチェック
        if (!BLEIsEnabled()) {
            // The user is sent to the system Bluetooth settings, but setup continues here without
            // waiting for them.
            Toast.makeText(this, "Bluetoothをオンにしてください", Toast.LENGTH_LONG).show();
            startActivityForResult(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), FILECHOOSER_RESULTCODE);
        }

        // With the list empty, a later disconnect triggers a rescan, and notifyResult returns
        // RESULT_CANCELED until readings are added.
        _dataArray.clear();

        // Replaces the listener from initView: this one sends the same event and finishes but does
        // not stop _anim.
        findViewById(R.id.imageButton3).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                AnalyticsHelper.sendEvent("cancel_from_sync_receive");

                finish();
            }
        });
    }

    private void startAnimation() {
        ImageView img = (ImageView)findViewById(R.id.imageView4);
        // The drawable must be an AnimationDrawable for the cast below to succeed; the reference
        // is kept for later start and stop calls.
        img.setBackgroundResource(R.drawable.sendding_anim);
        _anim = (AnimationDrawable)img.getBackground();
        _anim.start();//アニメーション開始
    }

    public  boolean  BLEIsEnabled(){
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bas = bluetoothManager.getAdapter();
        // False both when getAdapter returns null, meaning no Bluetooth adapter, and when the
        // adapter is switched off.
        if (bas != null && bas.isEnabled()) {
            return true;
        }
        else return false ;
    }

    /**
     * Empty here, like BSBleScan, BSBleScanOff, BSBleConnectDev, BSNullBLEService and
     * BSBleDisconnect.
     */
    public void BSsetCurrentContext() {
    }

    public void BSBleScan(UUID[] uuid) {
    }

    public void BSBleScanOff() {
    }

    /**
     * From CONNECT it starts a scan and moves to CONNECTING; from CONNECTING it stops the scan and
     * returns to CONNECT; under DISCONNECT it only logs. For example, two calls in a row with
     * Bluetooth on start and then stop a scan. blnactivity decides whether a disabled adapter gets
     * a retry: true schedules a single 200 ms timer whose message reaches handler, which calls
     * scanControl(true) again. The check therefore repeats every 200 ms until Bluetooth is on or
     * the status leaves CONNECT.
     */
    private void scanControl(boolean blnactivity) {
        if(connStatus.status == ConnectionStatus.CONNECT) {
            //　検出処理開始
            if(BLEIsEnabled() == true) {
                BSBleScan(mScanServiceUuids);
                connStatus.status = ConnectionStatus.CONNECTING;
                Log.i(TAG, "[IN]CONNECT --> CONNECTING...");
            } else {
                Log.d(TAG, "NOT BLEIsEnabled");
                if(blnactivity) {
                    // A daemon timer thread; the task posts to handler instead of calling
                    // scanControl itself, so the state change happens on the handler's thread.
                    mtimer = new Timer(true);
                    mtimer.schedule(new TimerTask(){
                        @Override
                        public void run() {

                            handler.sendEmptyMessage(0);
                        }
                    }, 200);
                }
            }
        } else if(connStatus.status == ConnectionStatus.CONNECTING) {
            //検出処理停止
            connStatus.status = ConnectionStatus.CONNECT;
            BSBleScanOff();
            Log.i(TAG, "[IN]CONNECTING... --> CONNECT");
        } else if(connStatus.status == ConnectionStatus.DISCONNECT){
            Log.i(TAG, "[IN]DISCONNECT --> CONNECT");
        }
    }

    /**
     * Returns false here.
     */
    public boolean BSBleIsConnected() {
        return false;
    }

    public void BSBleConnectDev(BluetoothDevice device) {
    }

    /**
     * Connects only to a device whose name is non-null and is not the literal string "null",
     * stopping the scan first. mDevice is overwritten even when the device is skipped. connStatus
     * is not changed here; MSG_CONNECTED moves it to DISCONNECT once the link is up.
     */
    private void selectDevice(BluetoothDevice device) {
        mDevice = device;
        Log.d(TAG, "mDevice is " + (device == null ? null : device.getName()));
        if((mDevice!=null)&&(mDevice.getName()!=null))
        {
            Log.d(TAG, "111 ");
            if(!mDevice.getName().equals("null"))
            {
                Log.d(TAG, "111 ");
                BSBleScanOff();
                Log.d(TAG, "222 ");
                BSBleConnectDev(mDevice);
                Log.d(TAG, "333 ");
            }
            else
            {
                Log.d(TAG, "444 ");
            }
        }
        else
        {
            Log.d(TAG, "555 ");
        }
        Log.d(TAG, "666 ");
    }

    /**
     * Returns false here, so onResume neither refreshes the context nor rescans.
     */
    public boolean BSIsBLEService() {return false;}

    public void BSNullBLEService() {
    }
    /**
     * センサ接続状態表示処理
     **/
    protected void setMessage(String msg) {
        TextView vw = (TextView)findViewById(R.id.editText);
        vw.setText(msg);
    }

    /**
     *  受信メッセージ処理用
     *  @param msg  受信メッセージ
     **/
    protected void onReceiveMessage(Message msg) {
        Log.i(TAG, "[IN]onReceiveMessage");

        switch(msg.what){
            case MSG_DEVICE_INFORMATION:
                Log.i(TAG, "[LOG]MSG_DEVICE_INFORMATION");
                // msg.obj must be a non-null Map because toString is called on it.
                Map Dinfo = (Map)msg.obj;
                Log.i(TAG, Dinfo.toString());
                break;

            case MSG_CONNECTED:
                Log.i(TAG, "[LOG]MSG_CONNECTED");
                _anim.start();//アニメーション開始
                setMessage(getString(R.string.connected_message));
                // DISCONNECT stops scanControl from scanning while the link is up, including when
                // onResume calls it.
                connStatus.status = ConnectionStatus.DISCONNECT;
                break;

            case MSG_BATTERY_DATA_RECV:
                _anim.start();//アニメーション開始
                connStatus.status = ConnectionStatus.DISCONNECT;

                byte[] _bbuff=(byte[])msg.obj;
                int _iIndex = 0;
                // Only the first byte is logged, so the array needs at least one byte; an empty
                // one throws ArrayIndexOutOfBoundsException.
                Log.i("BLE_LOG", "[LOG_OUT]Battery Level Data:" + _bbuff[_iIndex++]);
                break;

            case MSG_DISCONNECTED:
                Log.i(TAG, "[LOG]MSG_DISCONNECTED");
                _anim.stop();//アニメーション停止

                connStatus.status = ConnectionStatus.CONNECT;

                // If no reading has been collected, scanning restarts with retry enabled;
                // otherwise the session stays idle, for example until MSG_TERMINATE_PROC arrives.
                if(_dataArray.size() == 0){
                    Log.d(TAG, "[Timeout] reconnect BT");
                    scanControl(true);
                }
                break;

            case MSG_ADV_CATCH_DEV:
                Log.i(TAG, "[LOG]MSG_ADV_CATCH_DEV");
                selectDevice((BluetoothDevice)msg.obj);
                break;

            case MSG_TERMINATE_PROC:
                notifyResult();
                break;

            default:
                break;
        }
    }

    /**
     * 受信結果編集
     */
    protected final void notifyResult() {
        // With no readings the caller gets RESULT_CANCELED; either way the activity finishes.
        if (_dataArray.size() > 0) {
            //タイムスタンプが最も新しい測定結果を選ぶ
            Map bestmap = _dataArray.get(0);
            // Timestamps are compared as strings. In the zero-padded yyyy/MM/dd HH:mm:ss form,
            // character order matches time order, so the greatest string is the newest reading.
            // The strict > keeps the earliest entry on ties, and every entry needs a non-null
            // "timestamp" or compareTo throws.
            for(int i = 1 ; i< _dataArray.size(); i++){
                Map tmp = _dataArray.get(i);
                String timestamp = (String)tmp.get("timestamp");
                String besttimestamp = (String)bestmap.get("timestamp");
                if(timestamp.compareTo(besttimestamp) > 0){
                    bestmap = tmp;
                }
            }

            // A missing key yields null, which is put into the bundle as a null string.
            String result_contraction = (String)bestmap.get("systolicVal");
            String result_expansion = (String)bestmap.get("diastolicVal");
            String result_pulse = (String)bestmap.get("pulse");

            long taken_time;
            {
                try {
                    // Parsed with the default locale and time zone; a string that does not match
                    // falls back to the current time instead of failing.
                    Date date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse((String)bestmap.get("timestamp") );
                    taken_time = date.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                    taken_time = System.currentTimeMillis();
                }
            }

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The result Intent carries result_contraction (systolic), result_expansion
            // (diastolic), result_pulse and result_taken_time, the last in epoch milliseconds.
            bundle.putString("result_contraction", result_contraction);
            bundle.putString("result_expansion", result_expansion);
            bundle.putString("result_pulse", result_pulse);
            bundle.putLong("result_taken_time", taken_time);
            intent.putExtras(bundle);

            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }

        finish();
    }

    public void BSBleDisconnect(){
    }

}
