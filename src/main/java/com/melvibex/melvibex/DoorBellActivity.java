/*
 * Runs the live view of one doorbell camera and the controls around it, using the connection
 * details handed over in the launching intent. The happy path is a chain of callbacks:
 * initCameraView creates the P2P camera, its success calls connectDevice, and the connect success
 * calls startPreview, whose success updates the screen through showPreviewSuccess. SDK replies are
 * posted back with runOnUiThread before any view is touched, and the fields isPlaying,
 * previewStarted, disconnectedOnPause and muteState carry state between these callbacks and the
 * lifecycle methods. onPause stops the preview and disconnects, onResume reconnects, and onDestroy
 * releases the listener, view, P2P session and camera device. Menu actions that change the device
 * end the screen with a result intent whose "status" extra tells the caller what happened.
 */
package com.melvibex.melvibex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tuya.smart.camera.camerasdk.typlayer.callback.OnP2PCameraListener;
import com.tuya.smart.camera.camerasdk.typlayer.callback.OperationDelegateCallBack;
import com.tuya.smart.camera.ipccamerasdk.monitor.Monitor;
import com.tuya.smart.camera.ipccamerasdk.p2p.ICameraP2P;
import com.tuya.smart.camera.middleware.p2p.TuyaSmartCameraP2PFactory;
import com.tuya.smart.camera.utils.AudioUtils;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.ITuyaCameraDevice;
import com.syteno.camera.devicecontrol.TuyaCameraDeviceControlSDK;
import com.melvibex.melvibex.analytics.EventCodeMapper;
import com.melvibex.melvibex.analytics.SharableLinkConfig;
import com.melvibex.melvibex.logging.LogUtil;
import com.melvibex.melvibex.services.RequestQueueManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the OnP2PCameraListener that onResume registers with the P2P camera. Each of the
 * session, frame and echo callbacks it implements only writes a debug log.
 */
public class DoorBellActivity extends AppCompatActivity implements OnP2PCameraListener {

    private static final String TAG = "DoorBellActivity";
    /**
     * Intent extra keys read by readIntentExtras and written again by onCallModeClicked, so both
     * screens must agree on these names.
     */
    private static final String DEVICE_ID_KEY = "devId";
    private static final String CAMERA_NAME_KEY = "cameraName";
    private static final String CAMERA_STATUS_ONLINE_KEY = "isCameraOnline";
    private static final String IS_ADMIN = "isAdmin";
    /**
     * Key of the integer placed in the result intent. The finish methods set 0 for back/home, 1
     * for removal, 2 for rename, 3 for share and 4 for timeline.
     */
    private static final String RESULT_KEY = "status";
    private static final String RENAME_DEVICE_KEY = "deviceName";
    /**
     * Keys into DeviceBean.dps, the map of device data points. Keys are strings, so lookups must
     * use these string constants and not integers.
     */
    private static final String BATTERY_ISCHARGING_KEY = "146";
    private static final String BATTERY_PERCENTAGE_KEY = "145";
    private static final String SENSITIVITY_SWITCH_KEY = "152";
    /**
     * PIR values are published as strings under SENSITIVITY_SWITCH_KEY. showPirOptions matches the
     * literals "0" to "3" directly, so these constants and that switch must stay in step.
     */
    private static final String PIR_OFF = "0";
    private static final String PIR_LOW = "1";
    private static final String PIR_MEDIUM = "2";
    private static final String PIR_HIGH = "3";
    /**
     * Returned by getPirSwitchStatus when no sensitivity can be read. It equals PIR_OFF, so an
     * unreadable state shows up as "off" in the PIR sheet.
     */
    private static final String DEFAULT_STATE = "0";

    private ImageView batteryImage;
    private ImageView backButton;
    private TextView deviceNameText;
    private TextView onlineStatusText;
    private ImageView onlineIndicator;
    private ImageView menuButton;

    /**
     * These four controls are package-private, unlike the other views. Each one is bound in
     * initViews and given a click handler there.
     */
    LinearLayout soundButton;
    LinearLayout screenshotButton;
    LinearLayout callModeButton;
    LinearLayout timelineButton;


    private ProgressBar progressView;
    private Monitor cameraView;
    /**
     * The "" defaults hold only until readIntentExtras, which overwrites them with the intent
     * values; getStringExtra gives null for any extra that is absent.
     */
    private String deviceId = "";
    private String cameraName = "Doorbell";
    /**
     * Online flag as an int. initViews treats exactly 1 as online and every other value, including
     * the 0 used when the extra is missing, as offline.
     */
    private int cameraOnline = 0;
    private boolean isAdmin = false;
    /**
     * Transport type for the P2P camera. initCameraView supports only 2 and 4. readIntentExtras
     * replaces this default with 0 when the extra is missing, which leads to the create-failure
     * path.
     */
    private int p2pType= 2;
    /**
     * Connection credentials and identifiers, passed to createDevice and connect and forwarded
     * unchanged to the call screen.
     */
    private String p2pId = "";
    private String p2pPassword = "";
    private String localKey = "";
    private String initString = "";
    private String p2pKey = "";
    private String p2p3Id = "";
    private String token = "";
    /**
     * True from a successful startPreview until onPause. onPause asks the SDK to stop the preview
     * only while this is set.
     */
    private boolean isPlaying = false;
    /**
     * Set on the first successful preview and never cleared here. While true, offline reports from
     * the device listener leave the "online" label alone.
     */
    private boolean previewStarted = false;
    /**
     * Set by onPause when it disconnects and never set back to false. It makes onResume call
     * connectDevice if the SDK is not already connecting.
     */
    private boolean disconnectedOnPause = false;
    private ITuyaCameraDevice cameraDevice;
    private ICameraP2P p2pCamera;
    /**
     * 1 means muted and 0 means sound on. It starts at 1, and only a successful setMute reply
     * changes it.
     */
    private int muteState = 1;
    private ITuyaDevice deviceInstance;

    /**
     * Analytics context passed in by the caller. logAnalyticsEvent reads only its "eventData"
     * entry; the map is forwarded whole to the call screen.
     */
    private HashMap<String,Map<String,Object>> eventDataDetails;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The intent must be read first because every later step uses its
        // fields, and the views must exist before initCameraView, whose failure paths hide
        // progressView and show toasts.
        super.onCreate(savedInstanceState);
        LogUtil.debug(TAG,"onCreate called");
        setContentView(R.layout.activity_doorbell);
        readIntentExtras();
        initViews();
        initCameraView();
        initDeviceListener(deviceId);
        // Draws the battery icon once from cached device data. Nothing else in this screen updates
        // it later.
        updateBatteryIcon(deviceId);
    }

    /**
     * Copies every launch extra into fields. It performs no validation; initCameraView does the
     * checks before any connection attempt.
     */
    private void readIntentExtras(){
        deviceId = getIntent().getStringExtra(DEVICE_ID_KEY);

        cameraName = getIntent().getStringExtra(CAMERA_NAME_KEY);
        cameraOnline = getIntent().getIntExtra(CAMERA_STATUS_ONLINE_KEY,0);
        isAdmin = getIntent().getBooleanExtra(IS_ADMIN,false);

        // Defaults to 0 when the extra is absent, and 0 matches neither supported type in
        // initCameraView.
        p2pType = getIntent().getIntExtra("p2pType",0);
        p2pId = getIntent().getStringExtra("p2pId");
        p2pPassword = getIntent().getStringExtra("p2pWd");
        localKey = getIntent().getStringExtra("localKey");
        p2pKey = getIntent().getStringExtra("p2pKey");
        initString = getIntent().getStringExtra("mInitStr");
        token = getIntent().getStringExtra("token");
        p2p3Id = getIntent().getStringExtra("p2p3Id");
        HashMap sensitivityData = new HashMap();
        try{
            // getExtras() returns null when the intent carries no extras, and the resulting
            // NullPointerException is caught and logged.
            sensitivityData = (HashMap)getIntent().getExtras().get("sensitivityData");
        }catch(NullPointerException e){
            LogUtil.debug(TAG,"doorBellSensitivityData data is null");
        }

        try{
             // Unchecked cast of the serializable extra. If the extra is missing, eventDataDetails
             // stays null, and logAnalyticsEvent then fails inside its own try so no analytics
             // event is sent.
             eventDataDetails = (HashMap<String,Map<String,Object>>) getIntent().getSerializableExtra("eventDataDetails");
        }catch(Exception e){
            LogUtil.debug(TAG,"catch exception");
        }

        // Only identity and status fields go into this log line; the P2P credentials are left out.
        LogUtil.debug(TAG,"getIntent called with:" +
                "\ndeviceId: " + deviceId +
                "\ncameraName: " + cameraName +
                "\nisCameraOnline: " + cameraOnline +
                "\nisAdmin: " + isAdmin +
                "\np2pType:: " + p2pType
        );
        LogUtil.debug(TAG,"eventData:"+eventDataDetails);
    }

    /**
     * Binds every view, sets the initial online label from the intent value, and routes each
     * button to its on...Clicked handler.
     */
    private void initViews(){
        LogUtil.debug(TAG,"initialiseViews called begin");
        cameraView = findViewById(R.id.tuya_camera_view);
        progressView = findViewById(R.id.progress_view);

        batteryImage = findViewById(R.id.img_view_battery);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(view -> {
            onBackClicked(view);
        });

        deviceNameText = findViewById(R.id.tv_device_name);
        deviceNameText.setText(cameraName);

        onlineStatusText = findViewById(R.id.tv_online);
        onlineIndicator = findViewById(R.id.imageView_online);
        // Only the value 1 counts as online. The onStatusChanged listener and showPreviewSuccess
        // can change this label later.
        if(cameraOnline == 1){
            onlineIndicator.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.onlineDeviceColor));
            onlineStatusText.setText("online");
        }else {
            onlineIndicator.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.offlineDeviceColor));
            onlineStatusText.setText("offline");
        }

        menuButton = findViewById(R.id.btn_menu);
        menuButton.setOnClickListener(clickedView -> {
            onMenuClicked(clickedView);
        });

        soundButton = findViewById(R.id.btn_sound);
        soundButton.setOnClickListener(clickedView -> {
            onSoundClicked(clickedView);
        });

        screenshotButton = findViewById(R.id.btn_screenshot);
        screenshotButton.setOnClickListener(clickedView -> {
            onScreenshotClicked(clickedView);
        });

        callModeButton = findViewById(R.id.btn_call_mode);
        callModeButton.setOnClickListener(clickedView -> {
            onCallModeClicked(clickedView);
        });

        timelineButton = findViewById(R.id.btn_timeline);
        timelineButton.setOnClickListener(clickedView -> {
            onTimelineClicked(clickedView);
        });

        LogUtil.debug(TAG,"initialiseViews called end");
    }

    /**
     * Checks that some connection details exist, builds the P2P camera for p2pType, fetches the
     * home-SDK camera device, and calls createDevice. Every failure hides the spinner and shows
     * the same toast.
     */
    private void initCameraView(){
        LogUtil.debug(TAG,"initCameraView called begin");
        // && binds tighter than ||, so this bails out when all six credential strings are empty,
        // or when deviceId is null or empty. For example, a missing p2pId with a non-empty token
        // still continues.
        if( p2pId.equals("") && p2p3Id.equals("") && p2pPassword.equals("")
                && p2pKey.equals("") && initString.equals("") && token.equals("")
                || deviceId==null || deviceId.isEmpty()){
            LogUtil.debug(TAG,"initCameraView doorbell connecting device data is null");
            progressView.setVisibility(View.GONE);
            Toast.makeText(this,"Couldn't create camera device. Please try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        try{
            // If the factory throws, p2pCamera stays null. Later null checks in onResume,
            // onDestroy and captureScreenshot then skip camera work.
            p2pCamera = TuyaSmartCameraP2PFactory.generateSyteNoCamera(p2pType);
        }catch (Exception e){
            // onCreate already runs on the main thread, and runOnUiThread runs the action at once
            // in that case.
            runOnUiThread(() -> {
                showCameraInitFailure();
            });
            FirebaseCrashlytics.getInstance().log(TAG+"initCameraView:"+e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }

        // Stays "" unless a home-SDK user is logged in. It is passed only in the p2pType 4 branch.
        String localId="";
        try{
            if(TuyaHomeSdk.getUserInstance().getUser()!=null){
                localId = TuyaHomeSdk.getUserInstance().getUser().getUid();
            }
        }catch (Exception e){
            LogUtil.debug(TAG,"mLocalId is null");
            FirebaseCrashlytics.getInstance().log(TAG+" initCameraView mLocalId error:"+e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        try {
            if(p2pCamera==null || deviceId==null || deviceId.isEmpty()){
                progressView.setVisibility(View.GONE);
                Toast.makeText(this,"Couldn't create camera device. Please try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Kept for connectDevice (wirelessWake), getPirSwitchStatus and onDestroy. Those three
            // places check it for null before use.
            cameraDevice = TuyaCameraDeviceControlSDK.getCameraDeviceInstance(deviceId);
            // Type 2 creates the device from p2pId with an empty last argument. Type 4 uses p2p3Id
            // and the logged-in user's uid. Both continue to connectDevice(localKey) on success.
            if(2 == p2pType){
                p2pCamera.createDevice(new OperationDelegateCallBack() {
                    @Override
                    public void onSuccess(int sessionId, int requestId, String data) {
                        LogUtil.debug(TAG,"initCameraView onSuccess called");
                        // Continues the connection chain from inside the SDK callback;
                        // connectDevice touches no views directly.
                        connectDevice(localKey);
                    }

                    @Override
                    public void onFailure(int sessionId, int requestId, int errCode) {
                        runOnUiThread(() -> {
                            showCreateFailure();
                        });
                    }
                },p2pType,deviceId,p2pId,initString,"");
            }else if(4 == p2pType){
                p2pCamera.createDevice(new OperationDelegateCallBack() {
                    @Override
                    public void onSuccess(int sessionId, int requestId, String data) {
                        connectDevice(localKey);
                    }

                    @Override
                    public void onFailure(int sessionId, int requestId, int errCode) {
                        runOnUiThread(() -> {
                            showCreateFailure();
                        });
                    }
                },p2pType,deviceId,p2p3Id,initString,localId);
            }else{
                // Any other p2pType, including the 0 default from a missing extra, is reported as
                // a create failure without calling the SDK.
                runOnUiThread(() -> {
                    showCreateFailure();
                });
            }
        } catch (Exception e) {
            runOnUiThread(() -> {
                showCreateFailureOnError();
            });
            FirebaseCrashlytics.getInstance().log(TAG+"initCameraView::"+e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Hides the spinner and shows the create-failure toast; used when the P2P camera factory
     * throws.
     */
    private void showCameraInitFailure(){
        progressView.setVisibility(View.GONE);
        Toast.makeText(this,"Couldn't create camera device. Please try again.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same user-facing result as showCameraInitFailure; used when createDevice fails or p2pType is
     * unsupported.
     */
    private void showCreateFailure(){
        progressView.setVisibility(View.GONE);
        Toast.makeText(this,"Couldn't create camera device. Please try again.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same user-facing result again; used when initCameraView hits an exception after the camera
     * object exists.
     */
    private void showCreateFailureOnError(){
        progressView.setVisibility(View.GONE);
        Toast.makeText(this,"Couldn't create camera device. Please try again.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Registers a home-SDK listener for this device so online and offline changes update the
     * status label. The other callbacks only log.
     */
    private void initDeviceListener(String deviceId){
        LogUtil.debug(TAG,"initCameraDeviceDataListener called");
        try {
            if (deviceId == null || deviceId.isEmpty()){
                LogUtil.debug(TAG,"initCameraDeviceDataListener devId is null");
                // Thrown into this method's own catch so the missing id is recorded in
                // Crashlytics. deviceInstance then stays null, and onDestroy skips unregistering.
                throw new RuntimeException("devId is null");
            }
            // The same instance is kept in deviceInstance so onDestroy can unregister this
            // listener.
            deviceInstance = TuyaHomeSdk.newDeviceInstance(deviceId);
            deviceInstance.registerDevListener(new IDevListener() {
                @Override
                public void onDevInfoUpdate(String devId) {
                    LogUtil.debug(TAG,"onDevInfoUpdate called for " + devId);
                }

                @Override
                public void onDpUpdate(String devId, String dpStr) {
                    LogUtil.debug(TAG,"onDpUpdate called for " + devId + " with dpString: " + dpStr);
                }

                @Override
                public void onRemoved(String devId) {
                    LogUtil.debug(TAG,"onRemoved called for " + devId);
                }

                @Override
                public void onStatusChanged(String devId, boolean online) {
                    LogUtil.debug(TAG,"onStatusChanged called for " + devId + " with online status: " + online);
                    if(online){
                        onlineStatusText.setText("online");
                        onlineIndicator.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.onlineDeviceColor));
                    }else {
                        // Once a preview has succeeded, an offline report is ignored and the label
                        // keeps saying "online". A report of online is still applied.
                        if(previewStarted){
                            return;
                        }
                        onlineStatusText.setText("offline");
                        onlineIndicator.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.offlineDeviceColor));
                    }
                }

                @Override
                public void onNetworkStatusChanged(String devId, boolean status) {
                    LogUtil.debug(TAG,"onNetworkStatusChanged called for " + devId + " with network status: " + status);
                }
            });
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().log(TAG+"initCameraDeviceDataListener"+e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onBackPressed() {
        // System back behaves exactly like the on-screen back button: it logs analytics event 0
        // and returns status 0.
        finishToHome();
    }

    /**
     * Of the finish methods, only this one logs an analytics event; it finishes with status 0 and
     * no other extras.
     */
    private void finishToHome() {
        logAnalyticsEvent(0);
        Intent intent=new Intent();
        intent.putExtra(RESULT_KEY, 0);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Returns status 2 together with the new name under "deviceName", so the caller can update its
     * list without a reload.
     */
    private void finishAfterRename(String name) {
        Intent intent=new Intent();
        intent.putExtra(RESULT_KEY, 2);
        intent.putExtra(RENAME_DEVICE_KEY, name);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Returns status 1 after either an owner removal or a sharee removal succeeds.
     */
    private void finishAfterRemoval() {
        Intent intent=new Intent();
        intent.putExtra(RESULT_KEY, 1);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Returns status 3 and finishes; this method does no sharing itself.
     */
    private void finishAfterShare() {
        Intent intent=new Intent();
        intent.putExtra(RESULT_KEY, 3);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Returns status 4 and finishes; opening the timeline is left to whatever handles the result.
     */
    private void finishToTimeline() {
        Intent intent=new Intent();
        intent.putExtra(RESULT_KEY, 4);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Creates a Toast, so it must run on the main thread. Callbacks that may run elsewhere go
     * through showMessage.
     */
    private void showToast(String message){
        Toast.makeText(this,message, Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onResume() {
        super.onResume();
         LogUtil.debug(TAG,"onResume called");
         LogUtil.debug(TAG,"onResume iCameraP2P:"+p2pCamera);
        try{
            // The Monitor view is resumed on every resume, even when no camera exists.
            cameraView.onResume();
            if(p2pCamera!=null){
                // Paired with AudioUtils.changeToNomal in onPause, which runs on every pause.
                AudioUtils.getModel(this);
                // The listener registration and view binding are repeated on every resume, so a
                // camera created in onCreate is bound on the first resume that follows.
                p2pCamera.registorOnP2PCameraListener(this);
                p2pCamera.generateCameraView(cameraView);
                LogUtil.debug(TAG,"iCameraP2P is not null");
                LogUtil.debug(TAG,"iCameraP2P is connecting:"+p2pCamera.isConnecting());
                // Preview is restarted here while the SDK reports a connection in progress. After
                // onPause has disconnected, the doorbell is connected again. On first launch it
                // starts from connectDevice once createDevice succeeds.
                if(p2pCamera.isConnecting()){
                    startPreview();
                }else if(disconnectedOnPause){
                    connectDevice(localKey);
                }
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(TAG+"onResume"+e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.debug(TAG,"onPause called");
        try{
            cameraView.onPause();
            LogUtil.debug(TAG,"isPlay:"+isPlaying);
            // isPlaying is set only by showPreviewSuccess, which runs after a preview from an
            // existing p2pCamera, so p2pCamera is non-null inside this branch.
            if(isPlaying){
                p2pCamera.stopPreview(new OperationDelegateCallBack() {
                    @Override
                    public void onSuccess(int sessionId, int requestId, String data) {
                        LogUtil.debug(TAG,"stopPreview preview connect success onPause");
                        Log.d(TAG, " stopPreview preview connect success onPause ");
                        Log.d(TAG, "onPause stopPreview  onSuccess sessionId: "+sessionId );
                        Log.d(TAG, "onPause stopPreview  onSuccess requestId: "+requestId );
                        Log.d(TAG, "onPause stopPreview  onSuccess data: "+data );
                    }

                    @Override
                    public void onFailure(int sessionId, int requestId, int errCode) {
                        LogUtil.debug(TAG,"stopPreview preview connect fail onPause");
                        Log.d(TAG, " stopPreview preview connect fail onPause ");
                        Log.d(TAG, "onPause stopPreview  onSuccess sessionId: "+sessionId );
                        Log.d(TAG, "onPause stopPreview  onSuccess requestId: "+requestId );
                        Log.d(TAG, "onPause stopPreview  onSuccess errCode: "+errCode );
                    }
                });
                // Cleared as soon as the stop is requested, without waiting for its callback. A
                // later pause therefore never sends a second stop.
                isPlaying = false;
            }

        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(TAG+"onPause stopPreview:"+e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Disconnect runs on every pause, whether or not a preview was playing, and onResume
        // connects again. It has its own try so a failed stop does not skip it.
        try{
            if(p2pCamera!=null){
                // Set before disconnect is requested, so onResume reconnects even if this
                // disconnect fails.
                disconnectedOnPause = true;
                p2pCamera.disconnect(new OperationDelegateCallBack() {
                    @Override
                    public void onSuccess(int sessionId, int requestId, String data) {
                        Log.d(TAG,"onPause disconnect  onSuccess");
                        Log.d(TAG,"onPause disconnect  onSuccess sessionId: "+sessionId);
                        Log.d(TAG,"onPause disconnect  onSuccess requestId: "+requestId);
                        Log.d(TAG,"onPause disconnect  onSuccess data: "+data);
                    }

                    @Override
                    public void onFailure(int sessionId,int requestId, int errCode) {
                        Log.d(TAG,"onPause disconnect onFailure:");
                        Log.d(TAG,"onPause disconnect onFailure sessionId: "+sessionId);
                        Log.d(TAG,"onPause disconnect onFailure requestId: "+requestId);
                        Log.d(TAG,"onPause disconnect onFailure errorCode: "+errCode);
                    }
                });
            }

        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(TAG+"onPause removeP2pCameraListener: "+e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Outside both try blocks, so the audio mode is restored even when stopping or
        // disconnecting throws.
        AudioUtils.changeToNomal(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.debug(TAG,"onDestroy called");
        try{
            if(deviceInstance!=null){
                // deviceInstance is null when initDeviceListener bailed out, and then there is
                // nothing to unregister.
                deviceInstance.unRegisterDevListener();
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(TAG+"onDestroy unregisterListener: "+e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        try{
            if(p2pCamera!=null){
                // Disconnects before the camera view and P2P session are destroyed, and only when
                // a P2P camera was created.
                disconnectDevice();
                p2pCamera.destroyCameraView();
                p2pCamera.destroyP2P();
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(TAG+"onDestroy disconnect, destroy view and p2p: "+e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        try{
            if(cameraDevice!=null){
                cameraDevice.onDestroy();
            }
            // The factory-level teardown runs even when cameraDevice is null, because it sits
            // after the null check in the same try.
            TuyaSmartCameraP2PFactory.onDestroySyteNoCamera();
        }catch(Exception e){
            FirebaseCrashlytics.getInstance().log(TAG+"onDestroy destroy tuya camera and device: "+e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The caller must ensure p2pCamera is non-null; onDestroy checks this. The result is only
     * logged.
     */
    private void disconnectDevice(){
        LogUtil.debug(TAG,"disconnectDevice called");
        try{
            p2pCamera.disconnect(new OperationDelegateCallBack() {
                @Override
                public void onSuccess(int sessionId, int requestId, String data) {
                    LogUtil.debug(TAG,"disconnectDevice  onSuccess " +
                            "\nsessionId: "+sessionId +
                            "\nrequestId: "+requestId +
                            "\ndata: "+data
                    );
                }

                @Override
                public void onFailure(int sessionId, int requestId, int errCode) {
                    LogUtil.debug(TAG,"disconnectDevice  onFailure " +
                            "\nsessionId: "+sessionId +
                            "\nrequestId: "+requestId +
                            "\nerrCode: "+errCode
                    );
                }
            });
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(TAG+"disconnectDevice"+e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    @Override
    public void onSessionStatusChanged(Object userData, int sessionId, int status) {
        LogUtil.debug(TAG,"onSessionStatusChanged");
    }

    @Override
    public void onReceiveFrameYUVData(int sessionId, ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer, int width, int height, int yBufferLength, int uBufferLength, long cameraId, long userData, long time, Object camera) {
        LogUtil.debug(TAG,"onReceiveFrameYUVData");
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3:
                // An empty grantResults array, which a cancelled request produces, is treated like
                // a denial and shows the storage-permission message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    captureScreenshot();
                } else {
                    showMessage(getString(R.string.storage_permission));
                }
                break;
        }
    }

    @Override
    public void onReceiveSpeakerEchoData(ByteBuffer pcm, int pcmLen) {
        LogUtil.debug(TAG,"onReceiveSpeakerEchoData");
    }

    @Override
    public void receiveFrameDataForMediaCodec(int sessionId, byte[] data, int length, int frameType, byte[] extraData, boolean isKeyFrame, int timestamp) {
        LogUtil.debug(TAG,"receiveFrameDataForMediaCodec");
    }


    /**
     * Wakes the device through the camera-device SDK, then opens the P2P connection with the
     * stored credentials. On success it continues to startPreview. The localKey parameter shadows
     * the field, and every caller passes the field.
     */
    private void connectDevice(String localKey) {
        LogUtil.debug(TAG,"connectDevice called");
        if(cameraDevice!=null){
            // The wake request is not awaited; connect is issued right after it.
            cameraDevice.wirelessWake(localKey,deviceId);
        }
        try {
            // Called only from the createDevice success callback or from onResume under a
            // p2pCamera null check, so p2pCamera is set here.
            p2pCamera.connect(new OperationDelegateCallBack() {
                @Override
                public void onSuccess(int sessionId, int requestId, String data) {
                    LogUtil.debug(TAG,"connectDevice  onSuccess " +
                            "\nsessionId: "+sessionId +
                            "\nrequestId: "+requestId +
                            "\ndata: "+data
                    );
                    startPreview();
                }

                @Override
                public void onFailure(int sessionId, int requestId, int errCode) {
                    LogUtil.debug(TAG,"connectDevice  onFailure " +
                            "\nsessionId: "+sessionId +
                            "\nrequestId: "+requestId +
                            "\nerrCode: "+errCode
                    );
                    // A connect failure leaves isPlaying false. The next onResume reconnects only
                    // if onPause has set disconnectedOnPause in the meantime.
                    runOnUiThread(() -> {
                        showConnectFailure();
                    });
                }
            },p2pId,p2pPassword,localKey,token);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG+"connectDevice"+e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Hides the spinner and shows a connect-specific message, different from the create-failure
     * text.
     */
    private void showConnectFailure(){
        progressView.setVisibility(View.GONE);
        Toast.makeText(this,"Couldn't connect to doorbell. Please try again.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts live video into the Monitor bound in onResume. It passes p2pType as the first
     * argument, and both outcomes are handled on the UI thread.
     */
    private void startPreview(){
        LogUtil.debug(TAG,"startPreview called");
        try {
            p2pCamera.startPreview(p2pType, new OperationDelegateCallBack() {
                @Override
                public void onSuccess(int sessionId, int requestId, String data) {
                    LogUtil.debug(TAG,"preview  success");

                    runOnUiThread(() -> {
                        showPreviewSuccess();
                    });
                }

                @Override
                public void onFailure(int sessionId, int requestId, int errCode) {
                    LogUtil.debug(TAG,"startPreview  onFailure " +
                            "\nsessionId: "+sessionId +
                            "\nrequestId: "+requestId +
                            "\nerrCode: "+errCode
                    );
                    runOnUiThread(() -> {
                        showPreviewFailure();
                    });
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG+"startPreview"+e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sets both flags: isPlaying lets onPause stop the preview, and previewStarted makes the
     * listener ignore later offline reports.
     */
    private void showPreviewSuccess(){
        previewStarted = true;
        isPlaying = true;
        progressView.setVisibility(View.GONE);
        onlineIndicator.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.onlineDeviceColor));
        onlineStatusText.setText("online");

        // Event 1 is logged on every successful preview, including each reconnect after a resume,
        // not only the first.
        logAnalyticsEvent(1);
    }

    /**
     * Clears isPlaying so onPause will not try to stop a preview that failed. previewStarted keeps
     * any earlier value.
     */
    private void showPreviewFailure(){
        isPlaying = false;
        progressView.setVisibility(View.GONE);
        Toast.makeText(this,"Doorbell preview failed. Please try again.", Toast.LENGTH_SHORT).show();
    }


    private void onBackClicked(View view){
        finishToHome();
    }

    /**
     * Builds a new bottom sheet on each tap. The firmware and SD-card rows are always hidden, and
     * the owner-only rows are hidden for non-admins.
     */
    private void onMenuClicked(View view){
        final BottomSheetDialog menuDialog = new BottomSheetDialog(this);
        final View menuView = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null);
        menuDialog.setContentView(menuView);

        LinearLayout checkFirmwareUpdateOption = menuView.findViewById(R.id.check_firmware_update);
        LinearLayout formatSdCardOption = menuView.findViewById(R.id.fomat_sd_card);
        checkFirmwareUpdateOption.setVisibility(View.GONE);
        formatSdCardOption.setVisibility(View.GONE);

        LinearLayout renameOption = menuView.findViewById(R.id.rename_device);
        renameOption.setOnClickListener(clickedView -> {
            onRenameClicked(menuDialog,clickedView);
        });

        LinearLayout removeOption = menuView.findViewById(R.id.remove_device);
        removeOption.setOnClickListener(clickedView -> {
            onRemoveClicked(menuDialog,clickedView);
        });

        LinearLayout shareOption = menuView.findViewById(R.id.share_device);
        shareOption.setOnClickListener(clickedView -> {
            onShareClicked(menuDialog,clickedView);
        });

        // The PIR mode is read once, when the menu opens, and captured by the row's click lambda.
        // A change made after that shows up only when the menu is opened again.
        String mode = getPirSwitchStatus();
        LogUtil.debug(TAG,"mode: "+mode);

        LinearLayout pirSwitchOption = menuView.findViewById(R.id.pir_switch);
        pirSwitchOption.setOnClickListener(clickedView -> {
            showPirOptions(menuDialog,mode,clickedView);
        });

        LinearLayout generateShareLink = menuView.findViewById(R.id.generate_share_link);

        if(isAdmin){
            generateShareLink.setVisibility(View.VISIBLE);
        }else{
            generateShareLink.setVisibility(View.GONE);
        }

        generateShareLink.setOnClickListener(clickedView -> {
            onShareLinkClicked(menuDialog,clickedView);
        });

        // Non-admins keep only the remove row. onRemoveConfirmed then turns their removal into
        // leaving the share.
        if (!isAdmin) {
            renameOption.setVisibility(View.GONE);
            shareOption.setVisibility(View.GONE);
            pirSwitchOption.setVisibility(View.GONE);
            generateShareLink.setVisibility(View.GONE);
        }
        menuDialog.show();
    }

    private void onSoundClicked(View view){
        toggleMute();
    }

    private void onScreenshotClicked(View view){
        // A screenshot always goes through the storage-permission check first. captureScreenshot
        // runs now if the permission is granted, or from onRequestPermissionsResult later.
        checkStoragePermission();
    }

    /**
     * Opens the call screen with the same connection details, identity and analytics extras this
     * screen received. This screen is not finished, so its onPause disconnects the camera here.
     */
    private void onCallModeClicked(View view){
        Intent intent = new Intent(this, DoorbellCallActivity.class);
        intent.putExtra("devId",deviceId);
        intent.putExtra("p2pType",p2pType);
        intent.putExtra("p2pId",p2pId);
        intent.putExtra("p2p3Id",p2p3Id);

        intent.putExtra("p2pWd",p2pPassword);
        intent.putExtra("localKey",localKey);
        intent.putExtra("p2pKey",p2pKey);
        intent.putExtra("mInitStr",initString);
        intent.putExtra("token",token);

        intent.putExtra(CAMERA_NAME_KEY,cameraName);
        intent.putExtra(CAMERA_STATUS_ONLINE_KEY,cameraOnline);
        intent.putExtra(IS_ADMIN,isAdmin);
        intent.putExtra("eventDataDetails",eventDataDetails);

        startActivity(intent);
    }

    private void onTimelineClicked(View view){
        // Ends this screen with status 4 and opens nothing itself.
        finishToTimeline();
    }

    /**
     * Chooses the battery icon from the cached device data. The charging state takes precedence
     * over the percentage, which is bucketed at 25, 50, 75 and 100. For example, isCharging "0"
     * with 60% gives battery_75, and 130% falls to the last branch, battery_100.
     */
    private void updateBatteryIcon(String deviceId) {
        LogUtil.debug(TAG,"getDeviceBatteryPercentage called");
        try {
            LogUtil.debug(TAG,"getDeviceBatteryPercentage called " + deviceId);
            DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(deviceId);
            HashMap batteryMap = new HashMap();

            if (deviceBean == null || deviceBean.dps == null){
                // Thrown into the catch below, which shows battery_100 and reports the problem.
                throw new RuntimeException("deviceBean or deviceBean dps is null");
            }

            Map<String, Object> dps = deviceBean.dps;
            if (null != dps) {
                LogUtil.debug(TAG,"getDeviceBatteryPercentage called with: " + dps.toString());
                // A missing charging key yields null, and the equals call below then throws
                // NullPointerException. The catch falls back to battery_100.
                String isCharging = (String) dps.get(BATTERY_ISCHARGING_KEY);
                // Unboxing cast: a missing key or a non-Integer value throws here and ends in the
                // same battery_100 fallback.
                int percentage = (int) dps.get(BATTERY_PERCENTAGE_KEY);

                if(isCharging.equals("1")){
                    Drawable batteryIcon = ContextCompat.getDrawable(this, R.drawable.battery_charging);
                    batteryImage.setImageDrawable(batteryIcon);
                }else if(percentage <= 25){
                    Drawable batteryIcon = ContextCompat.getDrawable(this, R.drawable.battery_25);
                    batteryImage.setImageDrawable(batteryIcon);
                }else if(percentage <= 50){
                    Drawable batteryIcon = ContextCompat.getDrawable(this, R.drawable.battery_50);
                    batteryImage.setImageDrawable(batteryIcon);
                }else if(percentage <= 75){
                    Drawable batteryIcon = ContextCompat.getDrawable(this, R.drawable.battery_75);
                    batteryImage.setImageDrawable(batteryIcon);
                }else if(percentage <= 100){
                    Drawable batteryIcon = ContextCompat.getDrawable(this, R.drawable.battery_100);
                    batteryImage.setImageDrawable(batteryIcon);
                }else{
                    Drawable batteryIcon = ContextCompat.getDrawable(this, R.drawable.battery_100);
                    batteryImage.setImageDrawable(batteryIcon);
                }
            }
        } catch (Exception e) {
            Drawable batteryIcon = ContextCompat.getDrawable(this, R.drawable.battery_100);
            batteryImage.setImageDrawable(batteryIcon);
            LogUtil.debug(TAG,"getDeviceBatteryPercentage catch: " + e.toString());
            FirebaseCrashlytics.getInstance().log(TAG+"getDeviceBatteryPercentage"+e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Dismisses the menu first. isAdmin is checked again, so only admins get the rename sheet;
     * others get a permission toast.
     */
    private void onRenameClicked(final BottomSheetDialog dialog,View view){
        dialog.dismiss();
        if (isAdmin) {
            final BottomSheetDialog renameDialog = new BottomSheetDialog(this);
            final View renameView = getLayoutInflater().inflate(R.layout.rename_bottom_sheet_dialog, null);
            renameDialog.setContentView(renameView);

            EditText nameInput = renameView.findViewById(R.id.rename_edit_text);
            LinearLayout renameButton = renameView.findViewById(R.id.rename_button_layout);
            ImageView crossButton = renameView.findViewById(R.id.cross_button_imageView);
            // Prefills the field with the name the screen was opened with, so the user edits
            // rather than retypes it.
            nameInput.setText(cameraName);

            renameButton.setOnClickListener(clickedView -> {
                onRenameConfirmed(nameInput,renameDialog,clickedView);
            });

            crossButton.setOnClickListener(clickedView -> {
                renameDialog.dismiss();
            });
            renameDialog.show();
        } else {
            Toast.makeText(this, "Sorry! You don't have sufficient permission", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An empty field is ignored and the sheet stays open. Whitespace passes the length check, so "
     * " (length 2) is sent as the new name.
     */
    private void onRenameConfirmed(EditText nameInput, final BottomSheetDialog dialog,View clickedView){
        if (nameInput.getText().length() > 0) {
            dialog.dismiss();
            renameDevice(deviceId, nameInput.getText().toString());
        }
    }

    /**
     * Asks for confirmation before any removal. "No" only closes the dialog.
     */
    private void onRemoveClicked(final BottomSheetDialog dialog,View view){
        dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Do you really want to remove this device?");
        builder.setNegativeButton("No", (dialogInterface, id) -> {
            dialogInterface.dismiss();
        });
        builder.setPositiveButton("Yes", (dialogInterface, id) -> {
            onRemoveConfirmed(dialogInterface,id);
        });
        AlertDialog confirmDialog = builder.create();
        confirmDialog.show();
    }

    /**
     * Owners delete the device itself, while other users remove only the share they received.
     * Either success finishes with status 1.
     */
    private void onRemoveConfirmed(DialogInterface dialogInterface, int id){
        dialogInterface.dismiss();
        if (isAdmin) {
            removeDevice(deviceId);
        } else {
            removeSharedDevice(deviceId);
        }
    }

    /**
     * Only admins get a result here; they finish with status 3 and the caller handles sharing.
     */
    private void onShareClicked(final BottomSheetDialog dialog,View view){
        dialog.dismiss();
        if (isAdmin) {
            finishAfterShare();
            return;
        }
        Toast.makeText(this, "Sorry! You don't have sufficient permission", Toast.LENGTH_SHORT).show();
    }

    /**
     * The link request starts before the menu closes. The toast shows at once, and the link dialog
     * appears later when the server replies.
     */
    private void onShareLinkClicked(final BottomSheetDialog dialog,View view){
        generateSharingLink();
        dialog.dismiss();
        Toast.makeText(this, "Generating Share link", Toast.LENGTH_SHORT).show();
    }


    /**
     * Shows the four PIR levels with a tick on the current mode. Each row dismisses the sheet and
     * publishes its value.
     */
    private void showPirOptions(final BottomSheetDialog dialog,String mode,View view){
        dialog.dismiss();
        final BottomSheetDialog pirDialog = new BottomSheetDialog(this);
        final View pirView = getLayoutInflater().inflate(R.layout.bottom_sheet_pir_option_dialog, null);
        pirDialog.setContentView(pirView);

        // Any unknown mode is shown as "off"
        switch (mode) {
            case "1":
                pirView.findViewById(R.id.low_done).setVisibility(View.VISIBLE);
                break;
            case "2":
                pirView.findViewById(R.id.meduim_done).setVisibility(View.VISIBLE);
                break;
            case "3":
                pirView.findViewById(R.id.high_done).setVisibility(View.VISIBLE);
                break;
            case "0":
            default:
                pirView.findViewById(R.id.off_done).setVisibility(View.VISIBLE);
                break;
        }

        RelativeLayout pirOff = pirView.findViewById(R.id.off);
        pirOff.setOnClickListener(clickedView -> {
            setPirOff(pirDialog,clickedView);
        });

        RelativeLayout pirLow = pirView.findViewById(R.id.low);
        pirLow.setOnClickListener(clickedView -> {
            setPirLow(pirDialog,clickedView);
        });

        RelativeLayout pirMedium = pirView.findViewById(R.id.medium);
        pirMedium.setOnClickListener(clickedView -> {
            setPirMedium(pirDialog,clickedView);
        });

        RelativeLayout pirHigh = pirView.findViewById(R.id.high);
        pirHigh.setOnClickListener(clickedView -> {
            setPirHigh(pirDialog,clickedView);
        });
        pirDialog.show();
    }

    /**
     * Each setPir method builds a one-entry map {SENSITIVITY_SWITCH_KEY: level} and publishes it.
     * They differ only in the level value.
     */
    private void setPirOff(final BottomSheetDialog dialog, View view){
        dialog.dismiss();
        HashMap<Object,Object> commands = new HashMap();
        commands.put(SENSITIVITY_SWITCH_KEY,PIR_OFF);
        setDeviceSensitivity(deviceId,commands);
    }

    private void setPirLow(final BottomSheetDialog dialog, View view){
        dialog.dismiss();
        HashMap<Object,Object> commands = new HashMap();
        commands.put(SENSITIVITY_SWITCH_KEY,PIR_LOW);
        setDeviceSensitivity(deviceId,commands);
    }

    private void setPirMedium(final BottomSheetDialog dialog, View view){
        dialog.dismiss();
        HashMap<Object,Object> commands = new HashMap();
        commands.put(SENSITIVITY_SWITCH_KEY,PIR_MEDIUM);
        setDeviceSensitivity(deviceId,commands);
    }

    private void setPirHigh(final BottomSheetDialog dialog, View view){
        dialog.dismiss();
        HashMap<Object,Object> commands = new HashMap();
        commands.put(SENSITIVITY_SWITCH_KEY,PIR_HIGH);
        setDeviceSensitivity(deviceId,commands);
    }

    /**
     * Serialises the command map to a JSON object string with fastjson, such as {"152":"2"}, and
     * publishes it as data points. It uses a new device instance, not the deviceInstance field
     * that holds the listener.
     */
    private void setDeviceSensitivity(String deviceId,Map<Object,Object> sensitivity) {
        LogUtil.debug(TAG,"setDeviceSensitivity called");
        try {
            ITuyaDevice device = TuyaHomeSdk.newDeviceInstance(deviceId);
            LogUtil.debug(TAG,"json sent" + JSON.toJSONString(sensitivity));
            device.publishDps(JSON.toJSONString(sensitivity), new IResultCallback() {
                @Override
                public void onSuccess() {
                    LogUtil.debug(TAG,"setDeviceSensitivity onSuccess called");
                    // Results are shown through showMessage so the toast is posted to the main
                    // thread whatever thread the callback uses.
                    showMessage("motion detector settings updated");
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    LogUtil.debug(TAG,"setDeviceSensitivity onError called");
                    LogUtil.debug(TAG,"setDeviceSensitivity errorCode: " + errorCode);
                    LogUtil.debug(TAG,"setDeviceSensitivity errorMsg: " + errorMessage);
                    showMessage("couldn't update motion detector settings");
                }
            });
        } catch (Exception e){
            LogUtil.debug(TAG,"setDeviceSensitivity error:" + e);
            FirebaseCrashlytics.getInstance().log(TAG+"setDeviceSensitivity:" + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Deletes the device through the home SDK and, on success, returns status 1. A missing id is
     * thrown into the catch, which shows the same failure toast as an SDK error.
     */
    private void removeDevice(String deviceId) {
        LogUtil.debug(TAG,"removeDevice called ");
        try{
            if (deviceId == null || deviceId.isEmpty()){
                throw new RuntimeException("deviceId is null");
            }

            LogUtil.debug(TAG,"removeDevice called " + deviceId);
            TuyaHomeSdk.newDeviceInstance(deviceId).removeDevice(new IResultCallback() {
                @Override
                public void onSuccess() {
                    LogUtil.debug(TAG,"removeDevice onSuccess called");
                    finishAfterRemoval();
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    LogUtil.debug(TAG,"removeDevice onError called");
                    LogUtil.debug(TAG,"removeDevice errorCode: " + errorCode);
                    LogUtil.debug(TAG,"removeDevice errorMsg: " + errorMessage);
                    Toast.makeText(DoorBellActivity.this,"Device removal failed", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            showMessage("Device removal failed");
            LogUtil.debug(TAG,"removeDevice error:" + e);
            FirebaseCrashlytics.getInstance().log(TAG+"removeDevice"+e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Removes only this user's received share of the device and returns status 1 on success. The
     * guard and failure handling match removeDevice.
     */
    private void removeSharedDevice(String deviceId) {
        LogUtil.debug(TAG,"removeDeviceBySharee called");
        try{
            if (deviceId == null || deviceId.isEmpty()){
                throw new RuntimeException("deviceId is null");
            }

            LogUtil.debug(TAG,"removeDeviceBySharee called " + deviceId);
            TuyaHomeSdk.getDeviceShareInstance().removeReceivedDevShare(deviceId, new IResultCallback() {
                @Override
                public void onSuccess() {
                    LogUtil.debug(TAG,"removeDeviceBySharee onSuccess called");
                    finishAfterRemoval();
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    LogUtil.debug(TAG,"removeDeviceBySharee onError called");
                    LogUtil.debug(TAG,"removeDeviceBySharee errorCode: " + errorCode);
                    LogUtil.debug(TAG,"removeDeviceBySharee errorMsg: " + errorMessage);
                    Toast.makeText(DoorBellActivity.this,"Device removal failed", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            showMessage("Device removal failed");
            LogUtil.debug(TAG,"removeDeviceBySharee error:" + e);
            FirebaseCrashlytics.getInstance().log(TAG+"removeDeviceBySharee"+e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Renames through the home SDK and, on success, returns the new name with status 2. cameraName
     * itself is not updated because the screen finishes.
     */
    private void renameDevice(String deviceId, String deviceName) {
        LogUtil.debug(TAG,"renameDevice called");
        try{
            if (deviceId == null || deviceId.isEmpty()){
                throw new RuntimeException("deviceId is null");
            }

            LogUtil.debug(TAG,"renameDevice called " + deviceId);
            TuyaHomeSdk.newDeviceInstance(deviceId).renameDevice(deviceName, new IResultCallback() {
                @Override
                public void onSuccess() {
                    LogUtil.debug(TAG,"renameDevice onSuccess called");
                    finishAfterRename(deviceName);
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    LogUtil.debug(TAG,"renameDevice onError called");
                    LogUtil.debug(TAG,"renameDevice errorCode: " + errorCode);
                    LogUtil.debug(TAG,"renameDevice errorMsg: " + errorMessage);
                    Toast.makeText(DoorBellActivity.this,"device renaming failed", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            showMessage("device renaming failed");
            LogUtil.debug(TAG,"renameDevice error:" + e);
            FirebaseCrashlytics.getInstance().log(TAG+"renameDevice"+e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Reads the PIR sensitivity from the camera device and returns its string form. It returns
     * DEFAULT_STATE when there is no camera device.
     */
    private String getPirSwitchStatus() {
        LogUtil.debug(TAG,"getDevicePIRSwitchStatus Called");
        if(cameraDevice!=null){
            try {
                // If the query returns null, toString throws NullPointerException, which the catch
                // turns into DEFAULT_STATE.
                String sensitivity = cameraDevice.queryObjectCameraDps(SENSITIVITY_SWITCH_KEY).toString();

                if(sensitivity!=null){
                    LogUtil.debug(TAG,"object: " + sensitivity.toString());
                    return sensitivity.toString();
                }
            } catch (NullPointerException e) {
                LogUtil.debug(TAG,"null pointer exception:" + e);
                return DEFAULT_STATE;
            }
        }
        return DEFAULT_STATE;

    }
    /**
     * Requests the storage permission with code 3 when it is missing, and the answer arrives in
     * onRequestPermissionsResult. When it is already granted, the screenshot is taken at once.
     */
    private void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (showRationale) {
                ActivityCompat.requestPermissions(this, permissions, 3);
            } else {
                ActivityCompat.requestPermissions(this, permissions, 3);
            }
        } else {
            captureScreenshot();
        }
    }

    private void captureScreenshot() {
        LogUtil.debug(TAG,"captureScreenshot called");
        // No camera exists when its details could not be had; the screen stays open.
        if (p2pCamera == null) {
            showMessage("Sorry! Try again");
            return;
        }
        // On releases older than KitKat nothing is captured and no message is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Snapshots go into a "Camera" folder at the root of external storage, which is
            // created when it does not exist.
            File snapshotDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Camera/");
            if (!snapshotDir.exists()) {
                snapshotDir.mkdirs();
            }
            // Captures a frame from the live stream into that folder. Both outcomes are reported
            // through showMessage, which posts the toast to the main thread.
            this.p2pCamera.snapshot(snapshotDir + "/", this, ICameraP2P.PLAYMODE.LIVE, new OperationDelegateCallBack() {
                public void onSuccess(int sessionId, int requestId, String data) {
                    LogUtil.debug(TAG,"captureScreenshot  onSuccess " +
                            "\nsessionId: "+sessionId +
                            "\nrequestId: "+requestId +
                            "\ndata: "+data
                    );
                    showMessage("Screenshot saved");
                    // Scans the folder path rather than a single file. The completion callback
                    // only logs.
                    MediaScannerConnection.scanFile(DoorBellActivity.this, new String[]{snapshotDir.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.d(TAG, "scanned location:" + snapshotDir + ":");
                        }
                    });
                }

                public void onFailure(int sessionId, int requestId, int errCode) {
                    LogUtil.debug(TAG,"captureScreenshot  onFailure " +
                            "\nsessionId: "+sessionId +
                            "\nrequestId: "+requestId +
                            "\nerrCode: "+errCode
                    );
                    showMessage("Sorry! Try again");
                }
            });
        }
    }

    /**
     * Requests the opposite of the current mute state. For example, muteState 1 requests 0, and a
     * reply of "0" sets muteState to 0 and shows "Device sound enabled".
     */
    private void toggleMute() {
        int newState = muteState==1?0:1;
        try {
            p2pCamera.setMute(ICameraP2P.PLAYMODE.LIVE, newState, new OperationDelegateCallBack() {
                @Override
                public void onSuccess(int sessionId, int requestId, String data) {
                    LogUtil.debug(TAG,"updateDeviceMuteStatus  onSuccess " +
                            "\nsession: "+sessionId +
                            "\nrequestId: "+requestId+
                            "\ndata: "+data
                    );

                    // Takes the new state from the SDK reply rather than from newState. After a
                    // failure muteState is unchanged, so the next tap requests the same change
                    // again.
                    muteState = Integer.valueOf(data);

                    if(muteState == 1 ){
                        showMessage("Device sound disabled");
                    }else{
                        showMessage("Device sound enabled");
                    }
                }

                @Override
                public void onFailure(int sessionId, int requestId, int errCode) {
                    LogUtil.debug(TAG,"updateDeviceMuteStatus  onFailure " +
                            "\nsessionId: "+sessionId +
                            "\nrequestId: "+requestId+
                            "\nerrCode: "+errCode
                    );
                    showMessage("Sorry! Try again");
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG+"updateDeviceMuteStatus"+ ": " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Can be called from SDK callbacks on any thread, because the toast is posted to the main
     * thread.
     */
    private void showMessage(String message){
        runOnUiThread(() -> {
            showToast(message);
        });
    }

    /**
     * Gets the signed-in Firebase user's ID token, then sends the user, device and token to the
     * link service as JSON. On a "success" status it shows a dialog where the link can be copied
     * or shared.
     */
    private void generateSharingLink(){
        LogUtil.debug(TAG,"generateSharingLink ");
        RequestQueue requestQueue = RequestQueueManager.getInstance(this.getApplicationContext())
                .getRequestQueue();
        try {
            final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            // false asks for the cached token without forcing a refresh. If no user is signed in,
            // getCurrentUser returns null, and the call throws into the outer catch.
            firebaseUser.getIdToken(false).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                @Override
                public void onSuccess(GetTokenResult getTokenResult) {
                    String idToken = getTokenResult.getToken();

                    Map<String, String> params = new HashMap();
                    params.put("apiKey", "YOUR_API_KEY");
                    params.put("authUid", firebaseUser.getUid());
                    params.put("authPhoneNumber", firebaseUser.getPhoneNumber());
                    params.put("deviceId", deviceId);
                    params.put("authToken", idToken);
                    // Only the parameter names are logged, so the ID token stays out of the log.
                    LogUtil.debug(TAG,"params: "+params.keySet());
                    // With a non-null JSON body and no method argument, Volley's JsonObjectRequest
                    // sends a POST.
                    JsonObjectRequest jsonRequest = new JsonObjectRequest(SharableLinkConfig.sharableLinkUrl,
                            new JSONObject(params),
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    LogUtil.debug(TAG,"generateSharingLink response:"+response);
                                    // A null response ends here with no message to the user.
                                    if (response == null) {
                                        return;
                                    }
                                    try {
                                        // getString throws JSONException when "status", "data" or
                                        // "message" is missing, and the catch below shows "Please
                                        // try again".
                                        String status = response.getString("status");
                                        if (status.equals("success")) {
                                            String url = response.getString("data");
                                            LogUtil.debug(TAG,"generateSharingLink response:"+response);
                                            LogUtil.debug(TAG,"generateSharingLink url:"+url);
                                            AlertDialog.Builder builder = new AlertDialog.Builder(DoorBellActivity.this);
                                            View dialogView = getLayoutInflater()
                                                    .inflate(R.layout.share_link_dialog, null);
                                            builder.setView(dialogView);
                                            RelativeLayout linkLayout = dialogView.findViewById(R.id.generate_link_layout);
                                            TextView linkText = dialogView.findViewById(R.id.text1);
                                            Button shareLinkButton = dialogView.findViewById(R.id.share_link_button);

                                            AlertDialog dialog = builder.create();
                                            linkText.setText(url);

                                            // Tapping the link closes the dialog and puts the
                                            // link, with a fixed prefix, on the clipboard.
                                            linkLayout.setOnClickListener(clickedView -> {
                                                dialog.dismiss();
                                                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
                                                ClipData clipData = ClipData.newPlainText("text", "Please use this link to use app. " + url);
                                                clipboardManager.setPrimaryClip(clipData);
                                                Toast.makeText(getApplicationContext(), "link copied successfully", Toast.LENGTH_SHORT).show();
                                            });

                                            // The share button sends the same prefixed text
                                            // through the system chooser.
                                            shareLinkButton.setOnClickListener(clickedView -> {
                                                dialog.cancel();
                                                Intent sendIntent = new Intent();
                                                sendIntent.setAction(Intent.ACTION_SEND);
                                                sendIntent.setType("text/plain");
                                                sendIntent.putExtra(Intent.EXTRA_TEXT, "Please use this link to use app. " + url);
                                                startActivity(Intent.createChooser(sendIntent, "Share"));
                                            });
                                            dialog.show();
                                        } else {
                                            // On any status other than "success", the server's own
                                            // "message" is shown as the toast.
                                            Toast.makeText(DoorBellActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                                                    return;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(DoorBellActivity.this, "Please try again", Toast.LENGTH_SHORT).show();

                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Network and HTTP errors land here and show a generic
                                    // message.
                                    VolleyLog.e("Error: ", error.getMessage());
                                    Toast.makeText(DoorBellActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                }
                            });
                    requestQueue.add(jsonRequest);
                }
            });
        }catch (Exception e){
            // This catch covers only the synchronous part. Exceptions thrown later inside the
            // token or response callbacks are not caught here.
            Toast.makeText(DoorBellActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs one Firebase Analytics event. It is built from the caller's "eventData" map plus fixed
     * fields chosen by event.
     */
    public void logAnalyticsEvent(int event){
       LogUtil.debug(TAG,"logAnalyticsEvent");
         try{
             Bundle eventDetails = new Bundle();
             // eventDataDetails must be non-null and contain "eventData". Otherwise a
             // NullPointerException lands in the catch below, and no event is logged.
             LogUtil.debug(TAG,"event data pressed:"+eventDataDetails.get("eventData"));

             // Integer values become int extras and all others are cast to String. A value of any
             // other type, such as a Long, throws ClassCastException and prevents the event from
             // being logged.
             for (Map.Entry<String, Object> entry : eventDataDetails.get("eventData").entrySet()){
                 LogUtil.debug(TAG,"key:"+entry.getKey()+" ,value:"+entry.getValue());

                 if(entry.getValue() instanceof Integer){
                     eventDetails.putInt(entry.getKey(), (Integer) entry.getValue());
                 }else{
                     eventDetails.putString(entry.getKey(), (String) entry.getValue());
                 }

             }


             // Event 0 comes from finishToHome and event 1 from showPreviewSuccess. Any other
             // number builds the bundle but logs nothing. The event name is reused as eventType,
             // and EventCodeMapper supplies eventCode.
             if(event == 0){
                 eventDetails.putString("eventCode",EventCodeMapper.getEventCode("loading_home_screen_from_back_buttons"));
                 eventDetails.putString("eventDescription","Home screen loading from back buttons");
                 eventDetails.putString("eventType","loading_home_screen_from_back_buttons");
                 FirebaseAnalytics.getInstance(this).logEvent("loading_home_screen_from_back_buttons",
                         eventDetails);
             }else if( event == 1 ) {
                 eventDetails.putString("eventCode",EventCodeMapper.getEventCode("access_live_feed_from_doorbell"));
                 eventDetails.putString("eventDescription","Access live feed from doorbell");
                 eventDetails.putString("eventType","access_live_feed_from_doorbell");
                 FirebaseAnalytics.getInstance(this).logEvent("access_live_feed_from_doorbell",
                         eventDetails);
             }

             LogUtil.debug(TAG,"analytics event logged");

        }catch(Exception ex){
            LogUtil.debug(TAG,"logAnalyticsEvent catch:"+ex);
         }

    }

}
