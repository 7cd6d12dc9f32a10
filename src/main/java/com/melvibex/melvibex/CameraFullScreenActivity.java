/*
 * Shows one camera's live video full screen. Extras from the launching intent feed a P2P camera
 * object that is created, then connected, then asked to preview, and each step starts the next
 * from its success callback. The chain runs initCameraView, createDevice, connectDevice and then
 * startPreview. A failure at any of these steps hides the progress bar and shows a toast on the UI
 * thread. onResume attaches the listener and the Monitor view to the camera object, onPause
 * detaches them, and onDestroy stops the preview and tears down the session. cameraP2P and
 * cameraDevice stay null until initCameraView gets past its checks, which is why the lifecycle
 * methods test them.
 */
package com.melvibex.melvibex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
import com.melvibex.melvibex.logging.LogUtil;

import java.nio.ByteBuffer;

public class CameraFullScreenActivity extends AppCompatActivity implements OnP2PCameraListener {

    /**
     * Created in initCameraView from p2pType. It stays null when the intent data fails validation
     * or the factory call throws, and every later use checks for that.
     */
    private ICameraP2P cameraP2P;
    /**
     * bindViews must run before initCameraView, which hides this bar on every failure path.
     */
    private ProgressBar progressBar;
    /**
     * onResume and onPause use this without a null check, so bindViews must have run in onCreate
     * first.
     */
    private Monitor monitor;
    /**
     * Each string field below starts empty but is replaced in readIntentExtras by getStringExtra,
     * which yields null for a missing extra, so these may be null after onCreate.
     */
    private String devId = "";
    /**
     * Selects which createDevice call initCameraView makes. Only 2 and 4 go ahead, and 2 is also
     * the fallback when the extra is absent.
     */
    private int p2pType = 2;
    private String p2pId = "";
    private String p2pWd = "";
    /**
     * Passed to connectDevice as the key for both the wake call and the P2P connect.
     */
    private String localKey = "";
    private String initStr = "";
    private String p2pKey = "";
    private String p2p3Id = "";
    private String token = "";
    /**
     * Obtained for devId in initCameraView and used only to send a wake before connecting, so
     * connectDevice skips that step while it is null.
     */
    private ITuyaCameraDevice cameraDevice;

    /**
     * Called from createDevice's success callback. The wake is sent before connect is started. On
     * connect success the preview is started directly from the callback. On failure the error UI
     * is posted through runOnUiThread, so the views are touched on the main thread whichever
     * thread delivers the callback.
     */
    private void connectDevice(String pskKey) {
        if (cameraDevice != null) {
            cameraDevice.wirelessWake(pskKey, devId);
        }
        try {
            cameraP2P.connect(new OperationDelegateCallBack() {

                @Override
                public void onSuccess(int sessionId, int requestId, String data) {
                    LogUtil.debug("CameraFullScreen", "connectDevice  onSuccess " +
                            "\nsessionId: " + sessionId +
                            "\nrequestId: " + requestId +
                            "\ndata: " + data);
                    startPreview();
                }

                @Override
                public void onFailure(int sessionId, int requestId, int errCode) {
                    LogUtil.debug("CameraFullScreen", "connectDevice  onFailure " +
                            "\nsessionId: " + sessionId +
                            "\nrequestId: " + requestId +
                            "\nerrCode: " + errCode);

                    CameraFullScreenActivity.this.runOnUiThread(() -> showConnectError());
                }

                private void showConnectError() {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(CameraFullScreenActivity.this, "Couldn't connect to camera. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }, p2pId, p2pWd, pskKey, token);
        } catch (Exception e) {
            // An exception thrown while starting the connect is only reported to Crashlytics; no
            // toast is shown for it here.
            FirebaseCrashlytics.getInstance().log("CameraFullScreen connectDevice" + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Copies the launch extras into fields and must run before initCameraView, which validates
     * them. The init string is read from the key mInitStr.
     */
    private void readIntentExtras() {
        devId = getIntent().getStringExtra("devId");
        p2pType = getIntent().getIntExtra("p2pType", 2);
        p2pId = getIntent().getStringExtra("p2pId");
        p2pWd = getIntent().getStringExtra("p2pWd");
        localKey = getIntent().getStringExtra("localKey");
        p2pKey = getIntent().getStringExtra("p2pKey");
        initStr = getIntent().getStringExtra("mInitStr");
        token = getIntent().getStringExtra("token");
        p2p3Id = getIntent().getStringExtra("p2p3Id");
        LogUtil.debug("CameraFullScreen", "getIntent called with:\n" +
                "deviceId: " + devId + "\n" +
                "p2pType:: " + p2pType);
        // Credentials and keys are masked so they never reach the log
        LogUtil.debug("CameraFullScreen", "getIntent called with:\n" +
                "p2pId: " + p2pId + "\n" +
                "p2pWd: ***\n" +
                "localKey: ***\n" +
                "p2pKey: ***\n" +
                "initStr:: " + initStr + "\n" +
                "token: ***\n" +
                "p2p3Id: " + p2p3Id);
    }

    private void initCameraView() {
        // && binds tighter than ||. This therefore bails out when all six connection strings are
        // empty or absent, or when devId is null or empty on its own.
        if (TextUtils.isEmpty(p2pId) && TextUtils.isEmpty(p2p3Id) && TextUtils.isEmpty(p2pWd) && TextUtils.isEmpty(p2pKey)
                && TextUtils.isEmpty(initStr) && TextUtils.isEmpty(token)
                || (devId == null || devId.isEmpty())) {
            LogUtil.debug("CameraFullScreen", "initCameraView camera connecting device data is null");
            progressBar.setVisibility(View.GONE);
            Toast.makeText(this, "Couldn't create camera device. Please try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The outer try covers the factory call. The inner tries separate two cases: a failed user
        // lookup, after which setup continues with an empty localId, and a failed device creation.
        try {
            cameraP2P = TuyaSmartCameraP2PFactory.generateSyteNoCamera(p2pType);
            LogUtil.debug("CameraFullScreen", "iCameraP2P:" + cameraP2P);

            // Stays empty when no user is signed in or the lookup throws. It is sent only in the
            // type 4 createDevice call.
            String localId = "";
            try {
                if (TuyaHomeSdk.getUserInstance().getUser() != null) {
                    localId = TuyaHomeSdk.getUserInstance().getUser().getUid();
                    LogUtil.debug("CameraFullScreen", "mLocalId is:" + localId);
                }
            } catch (Exception e) {
                LogUtil.debug("CameraFullScreen", "mLocalId is null");
                FirebaseCrashlytics.getInstance().log("CameraFullScreen initCameraView mLocalId error:" + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            try {
                if (cameraP2P != null && devId != null && !devId.isEmpty()) {
                    // cameraDevice is fetched before creation, so it is already set when
                    // createDevice's success callback calls connectDevice.
                    cameraDevice = TuyaCameraDeviceControlSDK.getCameraDeviceInstance(devId);
                    int type = p2pType;
                    // Type 2 creates the device from p2pId with an empty last argument. Type 4
                    // below uses p2p3Id and the signed-in user id instead. Both continue to
                    // connectDevice(localKey) on success. For p2pType 3, neither branch matches
                    // and the create error is shown at once.
                    if (2 == type) {
                        cameraP2P.createDevice(new OperationDelegateCallBack() {
                            @Override
                            public void onSuccess(int sessionId, int requestId, String data) {
                                LogUtil.debug("CameraFullScreen", "initCameraView onSuccess called");
                                connectDevice(localKey);
                            }

                            @Override
                            public void onFailure(int sessionId, int requestId, int errCode) {
                                CameraFullScreenActivity.this.runOnUiThread(() -> showCreateDeviceError());
                            }

                            private void showCreateDeviceError() {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(CameraFullScreenActivity.this, "Couldn't create camera device. Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        }, type, devId, p2pId, initStr, "");
                    } else if (4 == type) {
                        cameraP2P.createDevice(new OperationDelegateCallBack() {
                            @Override
                            public void onSuccess(int sessionId, int requestId, String data) {
                                connectDevice(localKey);
                            }

                            @Override
                            public void onFailure(int sessionId, int requestId, int errCode) {
                                CameraFullScreenActivity.this.runOnUiThread(() -> showCreateDeviceError());
                            }

                            private void showCreateDeviceError() {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(CameraFullScreenActivity.this, "Couldn't create camera device. Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        }, type, devId, p2p3Id, initStr, localId);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(CameraFullScreenActivity.this, "Couldn't create camera device. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(CameraFullScreenActivity.this, "Couldn't create camera device. Please try again.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Exceptions during creation are reported and also turned into the create-error
                // toast, unlike those in connectDevice and startPreview, which are only reported.
                runOnUiThread(() -> showCreateErrorOnFailure());
                FirebaseCrashlytics.getInstance().log("CameraFullScreeninitCameraView::" + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } catch (Exception e) {
            runOnUiThread(() -> showCreateError());
            FirebaseCrashlytics.getInstance().log("CameraFullScreeninitCameraView" + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void bindViews() {
        monitor = findViewById(R.id.tuya_camera_view);
        progressBar = findViewById(R.id.progress_view);
    }

    private void showCreateError() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(CameraFullScreenActivity.this, "Couldn't create camera device. Please try again.", Toast.LENGTH_SHORT).show();
    }

    private void showCreateErrorOnFailure() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(CameraFullScreenActivity.this, "Couldn't create camera device. Please try again.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Last step of the chain, also re-entered from onResume when the camera object reports it is
     * still connecting. Success only hides the spinner, while failure also shows a preview toast.
     */
    private void startPreview() {
        try {
            cameraP2P.startPreview(p2pType, new OperationDelegateCallBack() {

                @Override
                public void onSuccess(int sessionId, int requestId, String data) {
                    LogUtil.debug("CameraFullScreen", "startPreview  onSuccess called");
                    runOnUiThread(() -> hideProgressBar());
                }

                @Override
                public void onFailure(int sessionId, int requestId, int errCode) {
                    LogUtil.debug("CameraFullScreen", "startPreview  onFailure called session: " + sessionId + " requestId " + requestId + " errCode " + errCode);
                    CameraFullScreenActivity.this.runOnUiThread(() -> showPreviewError());
                }

                private void hideProgressBar() {
                    progressBar.setVisibility(View.GONE);
                }

                private void showPreviewError() {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(CameraFullScreenActivity.this, "Camera preview failed. Please try again.", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("CameraFullScreen startPreview" + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug("CameraFullScreen", "onCreate called");

        // The layout must be set before bindViews looks up the views. The extras are then read
        // before initCameraView validates them.
        setContentView(R.layout.activity_camera_full_screen);

        readIntentExtras();
        bindViews();
        initCameraView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.debug("CameraFullScreen", "onDestroy called");

        try {
            // The preview and the P2P session this screen opened are released with it.
            if (cameraP2P != null) {
                cameraP2P.stopPreview(null);
                cameraP2P.disconnect(null);
                cameraP2P.destroyP2P();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("CameraFullScreen onDestroy: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.debug("CameraFullScreen", "onPause called");

        try {
            // monitor.onPause runs first inside the try, so if it throws, the listener is not
            // removed. The audio call below runs either way.
            monitor.onPause();
            if (cameraP2P != null) {
                cameraP2P.removeOnP2PCameraListener();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("CameraFullScreenonPause removeP2pCameraListener: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Counterpart of AudioUtils.getModel in onResume.
        AudioUtils.changeToNomal(this);
    }

    /*
    implement Camera view callback start
     */
    @Override
    public void onReceiveFrameYUVData(int sessionId, ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer, int width, int height, int frameRate, int isKeyFrame, long timestamp, long progress, long duration, Object camera) {
        LogUtil.debug("CameraFullScreen", "onReceiveFrameYUVData");
    }

    @Override
    public void onReceiveSpeakerEchoData(ByteBuffer buffer, int sampleRate) {
        LogUtil.debug("CameraFullScreen", "onReceiveSpeakerEchoData");
    }

    @Override
    public void receiveFrameDataForMediaCodec(int sessionId, byte[] frameData, int width, int height, byte[] extraData, boolean isKeyFrame, int codecId) {
        LogUtil.debug("CameraFullScreen", "receiveFrameDataForMediaCodec");
    }

    @Override
    public void onSessionStatusChanged(Object camera, int sessionId, int status) {
        LogUtil.debug("CameraFullScreen", "onSessionStatusChanged");
    }
    /*
    implement Camera view callback end
     */

    @Override
    protected void onResume() {
        super.onResume();

        // Runs after onCreate and on every return from onPause. The listener and camera view are
        // reattached each time, and a preview is restarted only when isConnecting() returns true.
        try {
            monitor.onResume();
            if (cameraP2P != null) {
                AudioUtils.getModel(this);
                cameraP2P.registorOnP2PCameraListener(this);
                cameraP2P.generateCameraView(monitor);
                if (cameraP2P.isConnecting()) {
                    startPreview();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("CameraFullScreen onResume: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
