/*
 * Bridges a web page to a Bluetooth LE body-fat scale through Cordova: execute() sends each
 * JavaScript action to setup, scanning, connecting or measuring code. Results come back in two
 * ways: replies on the CallbackContext saved by the latest execute() call, and JavaScript calls
 * such as uploadDevice, uploadConnect, uploadResult and uploadWeightResult, run through
 * webView.loadUrl on the UI thread. initBleAda must run first, because it creates the scan object,
 * the scan-timeout Handler and the shared connection object that the later actions use. Calls then
 * go in order: a scan fills deviceList and deviceSet, connectDevice picks a device from that list
 * by address, and caculateData asks the connected scale to measure.
 */
package org.apache.cordova.ryfitplugin;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.raldenex.ryfibluetoothlibrary.BluetoothDeviceOpration;
import com.raldenex.ryfibluetoothlibrary.BluetoothOpration;
import com.raldenex.ryfibluetoothlibrary.entity.TestDataInfo;
import com.raldenex.ryfibluetoothlibrary.entity.User;
import com.raldenex.ryfibluetoothlibrary.listener.BlueScaleCallBack;
import com.raldenex.ryfibluetoothlibrary.listener.BluetoothOprationCallback;
import com.neusoft.plugins.jpush.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RyfitPlugin extends CordovaPlugin {
    protected static final String LOG_TAG = "RyfitPlugin";
    // 变量区
    private CallbackContext callbackContext = null;
    /**
     * Created in initBleAda; searchDevice and scanLeDevice dereference it, so calling them before
     * initialisation throws and execute() only logs the exception.
     */
    private BluetoothDeviceOpration mDeviceOpration = null;
    private Context mContext;
    private Handler mHandler;
    private static final long SCAN_PERIOD = 4000;
    /**
     * Set when a scan starts and cleared by the Handler timeout, so the timeout stops and uploads
     * a scan only once.
     */
    private boolean mScanning;
    /**
     * Holds the same devices, in the same order, as deviceSet; connectDevice searches this list by
     * address, so only devices from the latest scan can be found here.
     */
    private ArrayList<BluetoothDevice> deviceList;
    /**
     * Static, so it is shared by every plugin instance; scanLeDevice replaces it at the start of
     * each scan.
     */
    private static JSONArray deviceSet = new JSONArray();
    private BluetoothOpration mBluetoothOpration = null;
    /**
     * Written by the scale callbacks on connect and disconnect and cleared by connectDevice before
     * a new attempt.
     */
    private boolean mConnected = false;
    /**
     * Kept after a new scan so connectDevice can reconnect by address, and compared by the
     * receiver to pick out disconnect broadcasts for this device only.
     */
    private BluetoothDevice curConnectDevice = null;
    private boolean isFirst = false;
    // ***** messageType
    public static final String BLUETOOTH_STATE_ON = "BLUETOOTH_STATE_ON";
    public static final String BLUETOOTH_STATE_OFF = "BLUETOOTH_STATE_OFF";
    public static final String DEVICE_DISCONNECT = "CONNECT_FAIL";
    public static final String DEVICE_CONNECT = "CONNECT_OK";
    public static final String DEVICE_CONNECT_OFF = "DEVICE_CONNECT_OFF";
    public static final String TEST_DATA_ERROR = "TEST_DATA_FAIL";
    public static final String TEST_FAIL = "TEST_FAIL";

    private static final int REQUEST_ENABLE_BT = 1;
    // ***********************************************************Cordova 接口实现********************************************************
    @Override
    public boolean execute(String action, final JSONArray args,
            final CallbackContext callbackContext) {
        boolean result = false;
        try {
            // Saved before dispatch so the asynchronous scale callbacks can answer this call
            // later.
            this.callbackContext = callbackContext;
            // Each action is tested on its own; no other branch matches once one has, because the
            // names all differ.
            if (action.equals("listen")) {
                listen();
            }
            if (action.equals("initBleAda")) {
                initBleAda(callbackContext);
            }
            if (action.equals("searchDevice")) {
                searchDevice(callbackContext);
            }
            if (action.equals("connectDevice")) { // 连接体脂称
                BluetoothManager bluetoothManager = (BluetoothManager) cordova.getActivity().getBaseContext().getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
                // A switched-off adapter is reported with success("BLE_OFF"), not error, so the
                // page has to check the returned string.
                if(!mBluetoothAdapter.isEnabled()) {
                    callbackContext.success("BLE_OFF");
                } else {
                    // Arguments are read by position: connectDevice expects the device address at
                    // index 0.
                    String deviceID = args.getString(0);
                    connectDevice(deviceID, callbackContext);
                }
            }
            if (action.equals("caculateData")) { // 测量数据
                BluetoothManager bluetoothManager = (BluetoothManager) cordova.getActivity().getBaseContext().getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
                if(!mBluetoothAdapter.isEnabled()) {
                    callbackContext.success("BLE_OFF");
                } else {
                    // The order is sex, age, height, all read as strings; caculateData parses age
                    // and height itself.
                    String sex = args.getString(0);
                    String age = args.getString(1);
                    String height = args.getString(2);
                    caculateData(sex, age, height, callbackContext);
                }
            }
            // Reached for any action name, known or not; only an exception, such as a missing
            // argument, leaves the result false, and then no reply is sent.
            result = true;
        } catch (Exception e) {
            Log.e(LOG_TAG, action, e);
        }
        return result;
    }
    // ***********************************************************Cordova 接口********************************************************
    //------------------------------------------------------BTReceiver注册----------------------------------------------------------------
    private BTBroadcastReceiver mBTBroadcastReceiver;
    private synchronized void listen() {
        // One receiver for the plugin's life: a second one would forward every broadcast again.
        if (mBTBroadcastReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        mBTBroadcastReceiver = new BTBroadcastReceiver();
        // A sticky state broadcast would reach the receiver at once and is skipped; these actions
        // are not sticky, so registering returns null and the first real change is forwarded.
        isFirst = cordova.getActivity().getBaseContext().registerReceiver(mBTBroadcastReceiver, filter) == null;
        Log.i(LOG_TAG, "SUCCESS_MESSAGE_BLUETOOTH_LISTEN_OK");
    }

    @Override
    public void onDestroy() {
        if (mBTBroadcastReceiver != null) {
            // Frees the receiver registered by listen(); without this step the context would keep
            // delivering broadcasts to a destroyed plugin.
            cordova.getActivity().getBaseContext().unregisterReceiver(mBTBroadcastReceiver);
        }
    }
    private class BTBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is compared ignoring case, and only STATE_ON and STATE_OFF are forwarded;
            // intermediate states such as turning on fall through silently.
            if (BluetoothAdapter.ACTION_STATE_CHANGED
                    .equalsIgnoreCase(action)) {
                // -1 is only the fallback for a missing extra and matches neither branch.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_ON) {
                    // Only a sticky state seen at registration (isFirst still false) is skipped;
                    // every real change is sent to uploadConnect.
                    if(!isFirst){
                        isFirst=true;
                    }else{
                        cordova.getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Log.i(LOG_TAG, "ACTION_STATE_CHANGED: STATE_ON");
                                webView.loadUrl("javascript: uploadConnect( '" + BLUETOOTH_STATE_ON + "' )");
                            }
                        });
                    }
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    // Same one-time skip as the STATE_ON branch: whichever state arrives first
                    // while isFirst is false is swallowed.
                    if(!isFirst){
                        isFirst=true;
                    }else{
                        cordova.getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Log.i(LOG_TAG, "ACTION_STATE_CHANGED: STATE_OFF");
                                webView.loadUrl("javascript: uploadConnect( '" + BLUETOOTH_STATE_OFF + "' )");
                            }
                        });
                    }
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equalsIgnoreCase(action) && curConnectDevice != null
                    && curConnectDevice.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
                // A disconnect broadcast is forwarded only when its device equals
                // curConnectDevice, so other Bluetooth devices dropping their link are ignored.
                cordova.getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Log.i(LOG_TAG, "Upload Exception Message");
                        webView.loadUrl("javascript: uploadResult( '" + DEVICE_CONNECT_OFF + "' )");
                    }
                });
            }
        }
    }
    //------------------------------------------------------BTReceiver注册----------------------------------------------------------------
    //------------------------------------------------------查找设备部分------------------------------------------------------------------
    @SuppressLint("NewApi")
    public void initBleAda(CallbackContext callbackContext) {
        // NO_BLE covers both failure cases of checkBlueTooth: no LE feature on the device, or no
        // adapter.
        if (!checkBlueTooth()) {
            callbackContext.success("NO_BLE");
        }else{
            // Stored but not read by any code in this class.
            mContext = cordova.getActivity().getBaseContext();
            // 初始化设备
            mDeviceOpration = new BluetoothDeviceOpration(cordova.getActivity().getBaseContext());
            // 初始化Handler延迟
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Skipped if the scan was already stopped by scanLeDevice(false), so results
                    // are not sent twice.
                    if (mScanning) {
                        mScanning = false;
                        mDeviceOpration.stopScan();
                        // When the scan found nothing, uploadDevice is not called at all, so the
                        // page gets no empty list.
                        if (deviceSet.length() > 0) {
                            Log.i(LOG_TAG, "get device list success\u951b\ufffd" + deviceSet.length() + "/" + deviceList.size());
                            cordova.getActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Log.i(LOG_TAG, "device list upload");
                                    // escape for a single-quoted JavaScript string literal
                                    String deviceJson = String.valueOf(deviceSet).replace("\\", "\\\\").replace("'", "\\'");
                                    webView.loadUrl("javascript: uploadDevice( '" + deviceJson + "' )");
                                }
                            });
                        }
                    }
                }
            };
            // …………………………………………判断蓝牙是否打开……………………………………………………
            BluetoothManager bluetoothManager = (BluetoothManager)cordova.getActivity().getBaseContext().getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
            // The reply reports the adapter state but setup goes on either way, so a later search
            // can work once Bluetooth is turned on.
            if (!mBluetoothAdapter.isEnabled()) {
                callbackContext.success("BLE_OFF");
            } else {
                callbackContext.success("BLE_ON");
            }
            // The connection object is the shared one held statically by MyApplication, and it is
            // disconnected so each initialisation starts without an open link.
            mBluetoothOpration = MyApplication._BluetoothOpration;
            mBluetoothOpration.disconnect();
            // Receiver setup happens here as well as through the listen action; the guard in
            // listen() keeps this to one registration.
            listen();
        }
    }

    @SuppressLint("NewApi")
    public boolean checkBlueTooth() {
        // Use this check to determine whether BLE is supported on the device.
        // Then you can selectively disable BLE-related features.
        if (!cordova.getActivity().getBaseContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        } else {
            // Initializes a Bluetooth adapter. For API level 18 and above, get a
            // reference to
            // BluetoothAdapter through BluetoothManager.
            BluetoothManager bluetoothManager = (BluetoothManager) cordova.getActivity().getBaseContext()
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
            // Checks if Bluetooth is supported on the device.
            if (mBluetoothAdapter == null) {
                return false;
            }
        }
        return true;
    }
    // Device scan callback.
    BlueScaleCallBack mBlueScaleCallBack = new BlueScaleCallBack() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                byte[] scanRecord) {
            cordova.getActivity().runOnUiThread(new Runnable() {

                @SuppressLint("NewApi")
                @Override
                public void run() {
                    // Work runs on the UI thread so that additions to deviceList and deviceSet are
                    // ordered on one thread with the upload posted from the timeout.
                    Log.i(LOG_TAG, "get device: " + device.getAddress());
                    // Reports are not de-duplicated; a device seen twice appears twice in both
                    // collections.
                    deviceList.add(device);
                    JSONObject deviceObject = new JSONObject();
                    try {
                        // getName() can be null for unnamed devices; JSONObject.put with a null
                        // value removes the key, so that entry then has only deviceID.
                        deviceObject.put("deviceName", device.getName());
                        deviceObject.put("deviceID", device.getAddress());
                        // Put in the same callback as the list add, so the JSON array and
                        // deviceList stay the same length unless put throws.
                        deviceSet.put(deviceObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Depends on initBleAda having run, since scanLeDevice uses mDeviceOpration and mHandler; the
     * device list reaches the page later through uploadDevice, not through this callback.
     */
    public void searchDevice(CallbackContext callbackContext) throws JSONException {
        BluetoothManager bluetoothManager = (BluetoothManager) cordova.getActivity().getBaseContext().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        if(!mBluetoothAdapter.isEnabled()) {
            callbackContext.success("BLE_OFF");
        } else {
            scanLeDevice(true, callbackContext);
        }
    }
    private void scanLeDevice(final boolean enable, CallbackContext callbackContext) throws JSONException {
        if (enable) {
            // Both collections are replaced, not cleared, so a new scan drops every device from
            // earlier scans.
            deviceSet = new JSONArray("[]");
            deviceList = new ArrayList<BluetoothDevice>();
            // Stops scanning after a pre-defined scan period.
            mScanning = true;
            mDeviceOpration.startScan(mBlueScaleCallBack);
            // SCAN_PERIOD is in milliseconds: the scan stops 4000 ms after it starts, not at the
            // stop an earlier scan left pending.
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, SCAN_PERIOD);
        } else {
            mScanning = false;
            mDeviceOpration.stopScan();
        }
    }
    //------------------------------------------------------查找设备部分------------------------------------------------------------------
    //------------------------------------------------------连接部分----------------------------------------------------------------------
    // Scale operation callback.
    BluetoothOprationCallback BOcallback = new BluetoothOprationCallback() {
        @Override
        public void onWriteNumber(int staut) {
        }
        @Override
        public void onWriteDeviceUnit(int staut) {
        }
        @Override
        public void onWeight(int staut, final double weight) {
            // Weight readings are pushed to uploadWeightResult as they arrive, separate from the
            // final measurement reply.
            cordova.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Log.i(LOG_TAG, "device weight upload: " + weight);
                    webView.loadUrl("javascript: uploadWeightResult( '" + weight + "' )");
                }
            });
        }
        @Override
        public void onUserIsExist(int staut) {
        }
        @Override
        public void onUpdateUser(int staut) {
        }

        @Override
        public void onTestDataInfo(TestDataInfo dataInfo) {
            Log.i(LOG_TAG, "TestData TIME: " + dataInfo.getTime());
            Log.i(LOG_TAG, "TestData WEIGHT: " + dataInfo.getWeight());
            Log.i(LOG_TAG, "TestData BF: " + dataInfo.getBf());
            Log.i(LOG_TAG, "TestData WATRER: " + dataInfo.getWatrer());
            Log.i(LOG_TAG, "TestData MUSCLE: " + dataInfo.getMuscle());
            Log.i(LOG_TAG, "TestData BONE: " + dataInfo.getBone());
            Log.i(LOG_TAG, "TestData BMR: " + dataInfo.getBmr());
            Log.i(LOG_TAG, "TestData SFAT: " + dataInfo.getSfat());
            Log.i(LOG_TAG, "TestData INFAT: " + dataInfo.getInfat());
            Log.i(LOG_TAG, "TestData BODYAGE: " + dataInfo.getBodyage());
            // Keys are fixed strings the page reads; the value for "water" comes from getWatrer.
            JSONObject testObject = new JSONObject();
            try {
                testObject.put("time", dataInfo.getTime());
                testObject.put("weight", dataInfo.getWeight());
                testObject.put("BF", dataInfo.getBf());
                testObject.put("water", dataInfo.getWatrer());
                testObject.put("muscle", dataInfo.getMuscle());
                testObject.put("bone", dataInfo.getBone());
                testObject.put("BMR", dataInfo.getBmr());
                testObject.put("SFAT", dataInfo.getSfat());
                testObject.put("INFAT", dataInfo.getInfat());
                testObject.put("BODYAGE", dataInfo.getBodyage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A Cordova success call finishes that callback, so each measuring request gets one
            // result object.
            callbackContext.success(testObject);
        }
        @Override
        public void onSelectUserScale(List<TestDataInfo> listDataInfo) {
        }
        @Override
        public void onSelectUserScale(int staut) {
            // Status 0 means the scale accepted the user profile; the measured data arrives later
            // through onTestDataInfo.
            if (staut == 0) {
                Log.i(LOG_TAG, "SelectUserScale success");
            } else {
                // The failure goes to the context saved by the latest execute() call, normally the
                // caculateData request.
                callbackContext.error(TEST_FAIL);
            }
        }
        @Override
        public void onSelectAllUser(Context context, Intent intent,
                List<User> listUser) {
        }
        @Override
        public void onResetScaleParam(int staut) {
        }
        @Override
        public void onReadNumber(String number) {
        }
        @Override
        public void onReadMacAddress(String macAddress) {
        }
        @Override
        public void onReadDeviceUnit(int unit) {
        }
        @Override
        public void onQuitPureGuestMode(int staut) {
        }
        @Override
        public void onPureGuestMode(int staut) {
        }

        @Override
        public void onGetUserInfo(User user) {
        }

        @Override
        public void onDisconnected(Context context, Intent intent) {
            Log.i(LOG_TAG, "ryfit disconnect");
            mConnected = false;
        }
        @Override
        public void onDeleteUserScale(int staut) {
        }
        @Override
        public void onDeleteUser(int staut) {
        }
        @Override
        public void onCreateNewUser(int staut) {
        }
        @Override
        public void onConnectSuccess(Context context, Intent intent) {
            mConnected = true;
            Log.i(LOG_TAG, "ryfit connect success");
            // This answers the connectDevice call; if no device matched its address, no connect
            // happens and that call gets no reply.
            callbackContext.success(DEVICE_CONNECT);
        }
        @Override
        public void onZero(int staut) {
        }
    };
    private void connectDevice(String deviceID, CallbackContext callbackContext) {
        // Registered on each connect attempt, because the shared connection object is owned by
        // MyApplication and not by this plugin.
        mBluetoothOpration.addBluetoothOprationCallback(BOcallback);
        // Any existing link is closed before connecting, so one attempt never runs over an earlier
        // connection.
        mBluetoothOpration.disconnect();
        mConnected = false;
        // Needs a scan to have run, since deviceList is null before the first scan and the loop
        // would throw.
        int targetDeviceIndex = -1;
        // The loop does not break, so with duplicate entries the last match is used; duplicates
        // share the same device, so the result is the same.
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceID.equals(deviceList.get(i).getAddress())) {
                targetDeviceIndex = i;
            }
        }
        if (targetDeviceIndex >= 0) {
            curConnectDevice = deviceList.get(targetDeviceIndex);
            mBluetoothOpration.connect(deviceList.get(targetDeviceIndex));
        } else if (curConnectDevice != null && deviceID.equals(curConnectDevice.getAddress())) {
            mBluetoothOpration.connect(curConnectDevice);
        }
    }
    //------------------------------------------------------连接部分----------------------------------------------------------------------
    //------------------------------------------------------称重部分----------------------------------------------------------------------
    public void caculateData(String sex, String age, String height, CallbackContext callbackContext) {
        // The empty-string tests come before parsing, so "" is rejected without an exception; a
        // non-numeric value such as "abc" throws NumberFormatException, which execute() logs
        // without replying. Height must be 100–220 and age 10–80, both inclusive: height "175"
        // with age "30" passes, while height "95" sends TEST_DATA_ERROR.
        if (mBluetoothOpration != null && !height.equals("") && !age.equals("")
                && Integer.parseInt(height) >= 100 && Integer.parseInt(height) <= 220
                && Integer.parseInt(age) >= 10 && Integer.parseInt(age) <= 80) {
            // Sex is passed on unchecked, and height and age as the original strings; the result
            // comes back through onSelectUserScale and onTestDataInfo.
            mBluetoothOpration.selectUserScale("09", height, age, sex, "999");
        } else {
            callbackContext.error(TEST_DATA_ERROR);
        }
    }
    //------------------------------------------------------称重部分----------------------------------------------------------------------
    private void alertUnitSetting(int status) {
    }
}
