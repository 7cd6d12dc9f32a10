/*
 * Runs an incoming doorbell call screen: it reads the device id and connection credentials from
 * the launching intent, wires the accept, reject, end, mic and speaker buttons, and starts the
 * camera session in the background. Setup is a chain of callbacks: createDevice on success calls
 * connectDevice, whose success calls startPreview, which hides the progress bar. Accepting the
 * call switches audio to the speaker, starts two-way talk when the record-audio permission is
 * held, starts the on-screen timer and logs an analytics event. The lifecycle methods register the
 * camera listener and view on resume, stop preview on pause, and tear down the P2P session and
 * device on destroy.
 */
package com.melvibex.melvibex;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tuya.smart.camera.camerasdk.typlayer.callback.OnP2PCameraListener;
import com.tuya.smart.camera.camerasdk.typlayer.callback.OperationDelegateCallBack;
import com.tuya.smart.camera.ipccamerasdk.monitor.Monitor;
import com.tuya.smart.camera.ipccamerasdk.p2p.ICameraP2P;
import com.tuya.smart.camera.middleware.p2p.TuyaSmartCameraP2PFactory;
import com.tuya.smart.camera.utils.AudioUtils;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.syteno.camera.devicecontrol.ITuyaCameraDevice;
import com.syteno.camera.devicecontrol.TuyaCameraDeviceControlSDK;
import com.melvibex.melvibex.analytics.EventCodeMapper;
import com.melvibex.melvibex.logging.LogUtil;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnP2PCameraListener so onResume can register this activity with the camera; the
 * listener callbacks below only log.
 */
public class DoorbellCallActivity extends AppCompatActivity implements OnP2PCameraListener {
    private ProgressBar progressBar;
    /**
     * Stays null until initCameraView obtains it from the factory; onPause, onResume and onDestroy
     * check for null, while the other camera calls rely on their own try/catch.
     */
    private ICameraP2P camera;
    /**
     * May stay null; connectDevice and onDestroy check it before use.
     */
    private ITuyaCameraDevice cameraDevice;
    /**
     * Bound in bindViews and handed to camera.generateCameraView in onResume; its onPause and
     * onResume follow the activity's.
     */
    private Monitor monitor;

    /**
     * Kept as a field so the talk callbacks can swap its icon after the device answers.
     */
    ImageView muteIcon;

    //getIntent
    private String devId="";
    private String cameraName="Doorbell";
    private int cameraOnline = 0;
    private boolean isAdmin = false;
    /**
     * initCameraView only creates a device for 2 or 4, and picks the id and last createDevice
     * argument from this value.
     */
    private int p2pType = 2;
    private String p2pId ="";
    private String p2pWd ="";
    private String localKey ="";

    /**
     * Together with the P2P id fields, token and p2pWd, these decide in initCameraView whether
     * there is enough data to try a connection.
     */
    private String initStr ="";
    private String p2pKey ="";
    private String p2p3Id ="";
    private String token ="";

    /**
     * Only the inner map under the key "eventData" is read, by logAnalyticsEvent.
     */
    private HashMap<String,Map<String,Object>> eventDataDetails;

    //status
    private boolean previewing = false;
    /**
     * Set only from the talk callbacks, so it reflects the device's last answer;
     * checkRecordAudioPermission and onRequestPermissionsResult use it to choose between stopTalk
     * and startTalk.
     */
    private boolean talking = false;
    /**
     * Mirrors the audio route chosen by this activity; acceptCall sets it true and toggleSpeaker
     * flips it.
     */
    private boolean speakerOn = false;


    /**
     * Routes audio to the speaker and passes 0 to the device mute setting before asking for talk,
     * so the visitor is heard as soon as the call is taken. The incoming panel is hidden and the
     * in-call panel shown before the timer starts, so the timer counts from the moment of
     * acceptance.
     */
    private void acceptCall(FrameLayout frameLayoutCallIncoming, FrameLayout frameLayoutCallStartView, View view){
        AudioUtils.changeToSpeaker(DoorbellCallActivity.this);
        speakerOn = true;
        updateMuteStatus(0);
        checkRecordAudioPermission();

        //UI Changes
        frameLayoutCallIncoming.setVisibility(View.INVISIBLE);
        frameLayoutCallStartView.setVisibility(View.VISIBLE);
        // Starts the Chronometer from zero; see startTimer.
        startTimer();
        // analytics event
        logAnalyticsEvent();
    }

    /**
     * Only closes the activity; teardown of the camera session happens in onPause and onDestroy.
     */
    private void rejectCall(View view){
        finish();
    }

    /**
     * Stops talk and passes 1 to the mute setting before finish, because finish leads to
     * onDestroy, which disconnects the camera those two calls use.
     */
    private void endCall(View view){
        stopTalk();
        updateMuteStatus(1);
        finish();
    }

    /**
     * The mic button works as a toggle: checkRecordAudioPermission starts talk when idle and stops
     * it when talking, once permission is held.
     */
    private void onMicClick(View view){
        checkRecordAudioPermission();
    }



    /**
     * The icon is picked from the state before the toggle: with speakerOn true the icon becomes
     * ic_speaker_off and audio goes back to normal mode, then the flag becomes false; the next tap
     * reverses both.
     */
    private void toggleSpeaker(ImageView speakerIcon, View view){
        // switch audio output between speaker and normal mode

        int drawableResID = speakerOn ?
                R.drawable.ic_speaker_off : R.drawable.ic_speaker_on;
        if(speakerOn){
            AudioUtils.changeToNomal(DoorbellCallActivity.this);
        }
        else{
            AudioUtils.changeToSpeaker(DoorbellCallActivity.this);
        }
        speakerIcon.setImageResource(drawableResID);
        // Flipped last so the branch above and the icon choice both read the old value.
        speakerOn = !speakerOn;


    }

    /**
     * Asks the camera to stream in the mode given by p2pType; reached from connectDevice on
     * success and from onResume when the camera reports it is connecting.
     */
    private void startPreview(){
        LogUtil.debug("DoorbellCallActivity", "startPreview");
        try{


            // The result arrives later through the callback; previewing stays false until
            // onSuccess runs.
            camera.startPreview(p2pType, new OperationDelegateCallBack() {
                @Override
                public void onSuccess(int session, int requestId, String data) {
                    LogUtil.debug("DoorbellCallActivity", "startPreview  onSuccess called");
                    // UI changes go through runOnUiThread so they run on the main thread whichever
                    // thread delivers the callback.
                    runOnUiThread(()->{
                        previewing = true;
                        progressBar.setVisibility(View.GONE);
                    });
                }

                @Override
                public void onFailure(int session, int requestId, int errCode) {
                    LogUtil.debug("DoorbellCallActivity", "startPreview  onFailure called session: " + session + " requestId " + requestId + " errCode " + errCode);

                    runOnUiThread(()->{
                        // On failure the spinner is still hidden so the screen does not wait
                        // forever, and previewing stays false so onPause will not try to stop a
                        // stream that never started.
                        previewing = false;
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(DoorbellCallActivity.this, "Doorbell preview failed. Please try again.", Toast.LENGTH_SHORT).show();
                    });
                }
            });
        } catch (Exception exception) {
            // Exceptions are recorded to Crashlytics instead of crashing the call screen, a
            // pattern repeated in each camera method below.
            FirebaseCrashlytics.getInstance().log("DoorbellCallActivitystartPreview: " + exception);
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Opens the audio uplink to the doorbell; the talking flag and mute icon change only when the
     * device confirms.
     */
    private void startTalk(){
        LogUtil.debug("DoorbellCallActivity", "startTalk called");
        try{

            camera.startAudioTalk(new OperationDelegateCallBack() {
                @Override
                public void onSuccess(int session, int requestId, String data) {
                    LogUtil.debug("DoorbellCallActivity", "startTalk  onSuccess \n" + "sessionId: " + session + "\nrequestId: " + requestId + "\ndata: " + data);
                    // Set before the UI post so a quick second tap already sees the new state.
                    talking = true;
                    runOnUiThread(()->{
                        muteIcon.setImageResource(R.drawable.unmute);
                    });
                }

                @Override
                public void onFailure(int session, int requestId, int errCode) {
                    // On failure talking is set false, so the next mic tap tries startTalk again.
                    talking = false;
                    LogUtil.debug("DoorbellCallActivity", "startTalk  onFailure \n" + "sessionId: " + session + "\nrequestId: " + requestId + "\nerrCode: " + errCode);
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("DoorbellCallActivitystartTalk: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Looks the Chronometer up each time instead of caching it; stopTimer does the same.
     */
    private void startTimer(){
        LogUtil.debug("DoorbellCallActivity", "startTimer Called");
        try{
            Chronometer timer = findViewById(R.id.text_timer);
            // Setting the base to the current elapsedRealtime makes the display start at 00:00.
            timer.setBase(SystemClock.elapsedRealtime());
            timer.start();
            // The format "%s" shows only the elapsed time with no surrounding text.
            timer.setFormat("%s");
        }
        catch (Exception e){
            FirebaseCrashlytics.getInstance().log("DoorbellCallActivitystartTimer: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Mirror of startTalk: talking is cleared and the mute icon shown only after the device
     * confirms.
     */
    private void stopTalk(){
        LogUtil.debug("DoorbellCallActivity", "stopTalk called");
        try{
            camera.stopAudioTalk(new OperationDelegateCallBack() {
                @Override
                public void onSuccess(int session, int requestId, String data) {
                    LogUtil.debug("DoorbellCallActivity", "stopTalk  onSuccess \n" + "sessionId: " + session + "\nrequestId: " + requestId + "\ndata: " + data);
                    talking = false;
                    runOnUiThread(()->{
                        muteIcon.setImageResource(R.drawable.mute);
                    });
                }

                @Override
                public void onFailure(int session, int requestId, int errCode) {
                    // Failure leaves talking unchanged, so the next mic tap will call stopTalk
                    // again.
                    LogUtil.debug("DoorbellCallActivity", "stopTalk  onFailure \n" + "sessionId: " + session + "\nrequestId: " + requestId + "\nerrCode: " + errCode);
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("DoorbellCallActivitystopTalk: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Only stops the display; the base is reset on the next startTimer call.
     */
    private void stopTimer(){
        LogUtil.debug("DoorbellCallActivity", "stopTimer Called");
        try{
            Chronometer timer = findViewById(R.id.text_timer);
            timer.stop();
        }
        catch (Exception e){
            FirebaseCrashlytics.getInstance().log("DoorbellCallActivitystopTimer: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Sends muteValue to the device for LIVE play mode; acceptCall passes 0 and endCall passes 1,
     * and the result is only logged.
     */
    private void updateMuteStatus(int muteValue){
        try{

            camera.setMute(ICameraP2P.PLAYMODE.LIVE, muteValue, new OperationDelegateCallBack() {
                @Override
                public void onSuccess(int session, int requestId, String data) {
                    LogUtil.debug("DoorbellCallActivity", "updateDeviceMuteStatus  onSuccess \n" + "session: " + session + "\nrequestId: " + requestId + "\ndata: " + data);
                }

                @Override
                public void onFailure(int session, int requestId, int errCode) {
                    LogUtil.debug("DoorbellCallActivity", "updateDeviceMuteStatus  onFailure \n" + "sessionId: " + session + "\nrequestId: " + requestId + "\nerrCode: " + errCode);
                }
            });
        }
        catch (Exception e){
            FirebaseCrashlytics.getInstance().log("DoorbellCallActivityupdateDeviceMuteStatus: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }
    /**
     * Both rationale branches request the same permission with request code 4, which
     * onRequestPermissionsResult matches; once granted, the same talk toggle runs there. When
     * permission is already held the toggle runs here at once.
     */
    private void checkRecordAudioPermission(){
        try{
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
            /* ask for permission */
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO))
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 4);
                else
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 4);
            } else {
            /* start talk back */
                if (talking)
                    stopTalk();
                else
                    startTalk();
            }
        }
        catch (Exception e){
            FirebaseCrashlytics.getInstance().log("DoorbellCallActivitycheckRecordAudioPermission: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Wakes the device through cameraDevice when one exists before opening the P2P connection, so
     * the connect call reaches a device that has been woken.
     */
    private void connectDevice(String localKey){
        LogUtil.debug("DoorbellCallActivity", "connectDevice Called");
        try{
            if(cameraDevice != null){
                cameraDevice.wirelessWake(localKey, devId);
            }
            // Credentials are passed in the order p2pId, p2pWd, localKey, token; the localKey
            // parameter shadows the field of the same name, and the caller passes the field.
            camera.connect(new OperationDelegateCallBack() {
                @Override
                public void onSuccess(int session, int requestId, String data) {
                    LogUtil.debug("DoorbellCallActivity", "connectDevice  onSuccess \n" + "sessionId: " + session + "\nrequestId: " + requestId + "\ndata: " + data);
                    // Preview is started only after a successful connect, completing the
                    // createDevice, connect, preview chain.
                    startPreview();

                }

                @Override
                public void onFailure(int session, int requestId, int errCode) {
                    // A failed connect hides the spinner and shows a toast but does not retry; the
                    // user has to reopen the call.
                    LogUtil.debug("DoorbellCallActivity", "connectDevice  onFailure \n" + "sessionId: " + session + "\nrequestId: " + requestId + "\nerrCode: " + errCode);
                    runOnUiThread(()->{
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(DoorbellCallActivity.this, "Couldn't connect to doorbell. Please try again.", Toast.LENGTH_SHORT).show();
                    });
                }
            }, p2pId, p2pWd, localKey, token );
        }
        catch (Exception e){
            FirebaseCrashlytics.getInstance().log("DoorbellCallActivityconnectDevice : " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Called from onDestroy before the camera view and P2P are destroyed; the result is only
     * logged.
     */
    private void disconnectDevice(){
        LogUtil.debug("DoorbellCallActivity", "disconnectDevice called");
        try{

            camera.disconnect(new OperationDelegateCallBack() {
                @Override
                public void onSuccess(int session, int requestId, String data) {
                    LogUtil.debug("DoorbellCallActivity", "disconnectDevice  onSuccess \n" + "sessionId: " + session + "\nrequestId: " + requestId + "\ndata: " + data);
                }

                @Override
                public void onFailure(int session, int requestId, int errCode) {
                    LogUtil.debug("DoorbellCallActivity", "disconnectDevice  onFailure \n" + "sessionId: " + session + "\nrequestId: " + requestId + "\nerrCode: " + errCode);
                }
            });
        }
        catch (Exception e){
            FirebaseCrashlytics.getInstance().log("DoorbellCallActivitydisconnectDevice : " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Copies every extra into fields; the numeric and boolean extras fall back to the same
     * defaults the fields declare, for example p2pType to 2.
     */
    private void readIntentExtras(){
        Intent intent = getIntent();
        devId = intent.getStringExtra("devId");
        p2pType = intent.getIntExtra("p2pType", 2);
        cameraName = intent.getStringExtra("cameraName");
        cameraOnline = intent.getIntExtra("isCameraOnline", 0);
        isAdmin = intent.getBooleanExtra("isAdmin", false);

        p2pId = intent.getStringExtra("p2pId");
        p2pWd = intent.getStringExtra("p2pWd");
        localKey = intent.getStringExtra("localKey");

        p2pKey = intent.getStringExtra("p2pKey");
        initStr = intent.getStringExtra("mInitStr");
        token = intent.getStringExtra("token");
        p2p3Id = intent.getStringExtra("p2p3Id");

        //eventDetails
        try{
            // The cast is unchecked; if reading the extra throws, the catch only logs and
            // eventDataDetails stays as it was.
            eventDataDetails = (HashMap<String,Map<String,Object>>)intent.getSerializableExtra("eventDataDetails");

        }
        catch (Exception e){
            LogUtil.debug("DoorbellCallActivity","catch exception");
        }


        // credentials are not written to the log
        LogUtil.debug("DoorbellCallActivity", "getIntent called with:" + "\ndeviceId: " + devId + "\np2pType:: " + p2pType + "\ndoorbellName: " + cameraName + "\nisDeviceOnline: " + cameraOnline + "\nisAdmin: " + isAdmin + "\np2pId: " + p2pId + "\np2pWd: ***" + "\nlocalKey: ***" + "\np2pKey: ***" + "\ninitStr: " + initStr + "\ntoken: ***" + "\np2p3Id: " + p2p3Id);
    }

    /**
     * Because && binds tighter than ||, setup stops when all six credential strings are empty or
     * devId is null or empty. For example, with p2pId empty but token set, the first group is
     * false and only devId decides.
     */
    private void initCameraView(){
        if(  p2pId.equals("") && p2p3Id.equals("")
                && p2pWd.equals("") && p2pKey.equals("")
                && initStr.equals("") && token.equals("")
                || devId == null || devId.isEmpty() )
        {
            LogUtil.debug("DoorbellCallActivity", "initCameraView doorbell connecting device data is null");
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "Couldn't create camera device. Please try again.", Toast.LENGTH_SHORT).show();

            return;
        }
        try{
            // The factory builds the camera for the given p2pType; a null result is handled by the
            // check below.
            camera = TuyaSmartCameraP2PFactory.generateSyteNoCamera(p2pType);
            cameraDevice = TuyaCameraDeviceControlSDK.getCameraDeviceInstance(devId);
            String localId = "";
            try{
                // Falls back to an empty id when no user is signed in; only the p2pType 4 path
                // passes this value on.
                localId = (TuyaHomeSdk.getUserInstance().getUser() != null) ?
                        TuyaHomeSdk.getUserInstance().getUser().getUid() :
                        "";
            }
            catch (Exception e){
                LogUtil.debug("DoorbellCallActivity", "mLocalId is null");
                FirebaseCrashlytics.getInstance().log("DoorbellCallActivity initCameraView mLocalId error:" + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            try{
                // Repeats the devId check and adds the camera null check; the early return leaves
                // camera null so the lifecycle methods skip their camera work.
                if(camera == null || devId == null || devId.isEmpty()){
                    runOnUiThread(()->{
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(this, "Couldn't create camera device. Please try again.", Toast.LENGTH_SHORT).show();
                    });
                    return;
                }
                // Type 2 creates the device with p2pId and an empty last argument, then connects
                // on success.
                if(p2pType == 2){
                    camera.createDevice(new OperationDelegateCallBack() {
                        @Override
                        public void onSuccess(int session, int requestId, String data) {
                            LogUtil.debug("DoorbellCallActivity", "initCameraView onSuccess called");
                            connectDevice(localKey);

                        }

                        @Override
                        public void onFailure(int session, int requestId, int errCode) {
                            runOnUiThread(()->{
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(DoorbellCallActivity.this, "Couldn't create camera device. Please try again.", Toast.LENGTH_SHORT).show();
                            });
                        }
                    }, p2pType,  devId, p2pId, initStr, "");
                }
                else if(p2pType == 4){
                    // Type 4 uses p2p3Id instead of p2pId and passes the signed-in user's id as
                    // the last argument.
                    camera.createDevice(new OperationDelegateCallBack() {
                        @Override
                        public void onSuccess(int session, int requestId, String data) {
                            connectDevice(localKey);
                        }

                        @Override
                        public void onFailure(int session, int requestId, int errCode) {
                            runOnUiThread(()->{
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(DoorbellCallActivity.this, "Couldn't create camera device. Please try again.", Toast.LENGTH_SHORT).show();
                            });
                        }
                    },p2pType, devId, p2p3Id, initStr, localId);
                }
                else{
                    // Any other p2pType ends setup with the same error toast, so no device is
                    // created or connected.
                    runOnUiThread(()->{
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(DoorbellCallActivity.this, "Couldn't create camera device. Please try again.", Toast.LENGTH_SHORT).show();
                    });
                }
            }
            catch (Exception e){
                runOnUiThread(()->{
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this, "Couldn't create camera device. Please try again.", Toast.LENGTH_SHORT).show();
                });
                FirebaseCrashlytics.getInstance().log("DoorbellCallActivityinitCameraView::" + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        catch (Exception e){
            runOnUiThread(()->{
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "Couldn't create camera device. Please try again.", Toast.LENGTH_SHORT).show();
            });
            FirebaseCrashlytics.getInstance().log("DoorbellCallActivityinitCameraView: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Looks up all call views once and binds the button handlers; it must run after setContentView
     * and before initCameraView, whose failure paths use progressBar.
     */
    private void bindViews(){
        monitor = findViewById(R.id.tuya_camera_view);
        progressBar = findViewById(R.id.progress_view);

        FrameLayout incoming = findViewById(R.id.frame_layout_call_incoming);
        RelativeLayout accept = findViewById(R.id.accept_call);
        RelativeLayout reject = findViewById(R.id.reject_call);


        FrameLayout startView = findViewById(R.id.frame_layout_call_start_view);
        FrameLayout end = findViewById(R.id.call_end);

        LinearLayout mic = findViewById(R.id.layout_mic);
        muteIcon = findViewById(R.id.icon_mute);

        LinearLayout speaker = findViewById(R.id.layout_speaker);
        ImageView speakerIcon = findViewById(R.id.icon_speak);
        // The incoming and in-call panels are captured by the lambda so acceptCall can switch
        // between them.
        accept.setOnClickListener(v -> {
            acceptCall(incoming, startView, v);
        });

        reject.setOnClickListener(v -> {
            rejectCall(v);
        });

        end.setOnClickListener(v -> {
            endCall(v);
        });

        mic.setOnClickListener(v -> {
            onMicClick(v);
        });

        speaker.setOnClickListener(v -> {
            toggleSpeaker(speakerIcon, v);
        });


    }




    /**
     * Builds a Firebase Analytics bundle from the "eventData" map plus three fixed fields; any
     * exception, such as a missing map or key, only logs and no event is sent.
     */
    public void logAnalyticsEvent(){
        LogUtil.debug("DoorbellCallActivity", "logAnalyticsEvent");
        try{
            Bundle params = new Bundle();

            String eventType = "received_call_from_doorbell";
            LogUtil.debug("DoorbellCallActivity", "event data:"  + eventDataDetails.get("eventData"));
            // Each map entry becomes one bundle parameter with the same key.
            for (Map.Entry<String, Object> entry : eventDataDetails.get("eventData").entrySet()) {
                LogUtil.debug("DoorbellCallActivity", "key:" + entry.getKey() + " ,value:" + entry.getValue());
                // Integer values keep their type; every other value is cast to String, and a value
                // of any other type throws here and ends in the catch.
                if (entry.getValue() instanceof Integer) {
                    params.putInt(entry.getKey(), (Integer) entry.getValue());
                } else {
                    params.putString(entry.getKey(), (String) entry.getValue());
                }
            }

            // The fixed fields are written after the loop, so they replace any entries of the same
            // name from the map.
            params.putString("eventCode", EventCodeMapper.getEventCode(eventType));
            params.putString("eventDescription", "Recieved call on smart doorbell");
            params.putString("eventType", eventType);
            FirebaseAnalytics.getInstance(this)
                    .logEvent(eventType, params);
            LogUtil.debug("DoorbellCallActivity", "analytics event logged");
        } catch (Exception e) {
            LogUtil.debug("DoorbellCallActivity", "logAnalyticsEvent catch:" + e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug("DoorbellCallActivity", "onCreate called");
        // The layout must be set before readIntentExtras, bindViews and initCameraView, since the
        // last two look views up and initCameraView needs the extras.
        setContentView(R.layout.activity_doorbell_call);
        readIntentExtras();
        bindViews();
        initCameraView();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in two separate try blocks so a failure in the camera shutdown still lets
        // the device and factory cleanup run.
        super.onDestroy();
        LogUtil.debug("DoorbellCallActivity", "onDestroy called");

        try{

            // Disconnects before destroying the camera view and then the P2P layer.
            if(camera != null){
                disconnectDevice();
                camera.destroyCameraView();
                camera.destroyP2P();
            }
        }
        catch (Exception e){
            FirebaseCrashlytics.getInstance().log("DoorbellCallActivityonDestroy disconnect, destroy view and p2p: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        try{
            if(cameraDevice != null){
                cameraDevice.onDestroy();
            }
            // Called even when cameraDevice is null, so the factory releases its camera whether or
            // not setup succeeded.
            TuyaSmartCameraP2PFactory.onDestroySyteNoCamera();
        }
        catch (Exception e){
            FirebaseCrashlytics.getInstance().log("DoorbellCallActivityonDestroy destroy tuya camera and device: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Stops preview and detaches the listener so no frames or callbacks reach a hidden screen;
     * onResume restores both.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.debug("DoorbellCallActivity", "onPause called");

        try {
            // Called before the previewing check, so the view pauses even when no stream was
            // started.
            monitor.onPause();

            if(previewing){

                // The stop result is only logged.
                camera.stopPreview(new OperationDelegateCallBack() {
                    @Override
                    public void onSuccess(int session, int requestId, String data) {

                        LogUtil.debug("DoorbellCallActivity", "stopPreview preview connect success onPause");
                        LogUtil.debug("DoorbellCallActivity", " stopPreview preview connect success onPause ");
                    }

                    @Override
                    public void onFailure(int session, int requestId, int errCode) {
                        LogUtil.debug("DoorbellCallActivity", "stopPreview preview connect fail onPause");
                        LogUtil.debug("DoorbellCallActivity", " stopPreview preview connect fail onPause ");

                    }
                });

                // Cleared right after the request, without waiting for the callback.
                previewing = false;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("DoorbellCallActivityonPause stopPreview: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        // Done in its own try so a failed preview stop does not stop listener removal.
        if(camera != null){
            try{
                camera.removeOnP2PCameraListener();
            }
            catch (Exception e){
                FirebaseCrashlytics.getInstance().log("DoorbellCallActivityonPause removeP2pCameraListener: " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }
        //revert back to normal sound
        AudioUtils.changeToNomal(DoorbellCallActivity.this);
    }

    /**
     * Only logs each call; no frame data is processed here.
     */
    @Override
    public void onReceiveFrameYUVData(int sessionId, ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer, int width, int height, int frameRate, int isKeyFrame, long timestamp, long progress, long duration, Object camera) {
        LogUtil.debug("DoorbellCallActivity", "onReceiveFrameYUVData");
    }

    @Override
    public void onReceiveSpeakerEchoData(ByteBuffer pcmData, int sampleRate) {
        LogUtil.debug("DoorbellCallActivity", "onReceiveSpeakerEchoData");
    }

    /**
     * Code 4 matches the request made in checkRecordAudioPermission; a grant runs the same talk
     * toggle, and a denial or an empty result shows the audio_permission string.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (talking)
                    stopTalk();
                else
                    startTalk();
            } else
                Toast.makeText(this, this.getString(R.string.audio_permission), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Re-registers the listener and rebinds the camera view each time the screen returns, undoing
     * onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.debug("DoorbellCallActivity", "onResume called");
        try {
            monitor.onResume();
            if (camera != null) {
                AudioUtils.getModel(this);
                // Registration uses this activity as the OnP2PCameraListener.
                camera.registorOnP2PCameraListener(this);
                camera.generateCameraView(monitor);

                // Restarts the preview when the camera is connecting, which covers returning to
                // the screen after onPause stopped it.
                if (camera.isConnecting()) {
                    startPreview();
                }


            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("CameraDetailsActivity onResume: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Session status changes are only logged; the connection state is not tracked from here.
     */
    @Override
    public void onSessionStatusChanged(Object camera, int sessionId, int sessionStatus) {
        LogUtil.debug("DoorbellCallActivity", "onSessionStatusChanged");
    }

    /**
     * Stops the call timer when the screen is no longer visible; startTimer resets it from zero
     * when a call is next accepted.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try{
            stopTimer();
        }
        catch (Exception e){
            FirebaseCrashlytics.getInstance().log("DoorbellCallActivityonStop stopTimer: "+ e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        LogUtil.debug("DoorbellCallActivity", "onStop Called");
    }

    /**
     * Only logs; the encoded frame data is not used here.
     */
    @Override
    public void receiveFrameDataForMediaCodec(int sessionId, byte[] frameData, int frameSize, int frameType, byte[] extraData, boolean isKeyFrame, int extraSize) {
        LogUtil.debug("DoorbellCallActivity", "receiveFrameDataForMediaCodec");
    }


}
