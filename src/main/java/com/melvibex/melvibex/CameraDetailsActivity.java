/*
 * Shows one camera's live video and recorded clips, and lets the user talk, mute, take snapshots
 * and manage the device. onCreate reads connection values from the launching intent, builds the
 * views, creates the P2P camera session and registers a device listener. Device creation then
 * connects, connecting starts the live preview, and the first preview loads the recording days of
 * the selected month. Picking a day lists that day's time slices, and picking a slice switches the
 * player to playback until the user stops it, which brings back the live preview. The fields
 * isPlaying, isPreviewRunning, mCurrentPlayMode and listMode carry this state between SDK
 * callbacks, UI handlers and the onPause/onResume cycle, which disconnects and reconnects the
 * camera, while management actions end the screen with a result intent whose status extra tells
 * the caller what happened.
 */
package com.melvibex.melvibex;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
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
import com.tuya.smart.android.device.bean.UpgradeInfoBean;
import com.tuya.smart.camera.camerasdk.typlayer.callback.OnP2PCameraListener;
import com.tuya.smart.camera.camerasdk.typlayer.callback.OperationDelegateCallBack;
import com.tuya.smart.camera.ipccamerasdk.bean.MonthDays;
import com.tuya.smart.camera.ipccamerasdk.monitor.Monitor;
import com.tuya.smart.camera.ipccamerasdk.p2p.ICameraP2P;
import com.tuya.smart.camera.ipccamerasdk.p2p.ICameraP2P.PLAYMODE;
import com.tuya.smart.camera.middleware.p2p.TuyaSmartCameraP2PFactory;
import com.tuya.smart.camera.utils.AudioUtils;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IGetOtaInfoCallback;
import com.tuya.smart.sdk.api.IOtaListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.ITuyaOta;
import com.tuya.smart.sdk.bean.OTAErrorMessageBean;
import com.syteno.camera.devicecontrol.ITuyaCameraDevice;
import com.syteno.camera.devicecontrol.TuyaCameraDeviceControlSDK;
import com.syteno.camera.devicecontrol.api.ITuyaCameraDeviceControlCallback;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;
import com.melvibex.melvibex.analytics.EventCodeMapper;
import com.melvibex.melvibex.analytics.SharableLinkConfig;
import com.melvibex.melvibex.logging.LogUtil;
import com.melvibex.melvibex.model.RecordInfoBean;
import com.melvibex.melvibex.model.TimePieceBean;
import com.melvibex.melvibex.services.RequestQueueManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the OnP2PCameraListener that onResume registers on the camera session; its
 * session and frame callbacks at the end of the class only log, and the video itself is drawn by
 * the Monitor view bound in onResume.
 */
public class CameraDetailsActivity extends AppCompatActivity implements OnP2PCameraListener {
    /**
     * Device ID
     */
    private String deviceId = "";
    /**
     * Shown in the header and used as the starting text of the rename field; readIntentExtras
     * replaces this default with the "cameraName" extra before any view reads it.
     */
    private String cameraName = "Camera";
    /**
     * 1 paints the status as online when the screen opens, any other value as offline; the device
     * listener and a successful preview change the shown status later, but this field keeps its
     * intent value and is passed on unchanged to the full-screen activity.
     */
    private int onlineState = 0;
    /**
     * Decides which menu rows are visible and, on removal, whether the device itself is removed or
     * only the share received by this user.
     */
    private boolean isAdmin = false;
    /**
     * When false, initViews hides the menu button, so none of the management actions can be
     * reached from this screen.
     */
    private boolean isB2c = false;
    /**
     * Selects how initCameraView creates the device: 2 uses p2pId with an empty user id, 4 uses
     * p2p3Id with the signed-in user's id, and any other value stops with an error toast. It is
     * also the preview argument in startPreview.
     */
    private int p2pType = 2;
    private String p2pId = "";
    private String p2pPassword = "";
    private String localKey = "";
    /**
     * Passed as the init argument to createDevice in both supported p2pType branches and forwarded
     * to the full-screen activity.
     */
    private String initStr = "";
    private String p2pKey = "";
    /**
     * Used in place of p2pId only when p2pType is 4; type 2 creation and connectDevice use p2pId.
     */
    private String p2p3Id = "";
    private String token = "";
    /**
     * True from a successful startPreview until a preview failure or onPause; onPause calls
     * stopPreview only while it is set.
     */
    private boolean isPreviewRunning = false;
    // set once the live preview has started; keeps the status "online" afterwards
    private boolean isPreviewStarted = false;
    /**
     * True while recorded playback is running. It makes back press return to live view instead of
     * leaving, makes a tap on the video pause rather than resume, and makes onPause stop playback.
     * startPreview, stop, pause, finish and start failure all clear it.
     */
    private boolean isPlaying = false;
    /**
     * Changed only by the talk callbacks, so a tap sent before the previous start or stop has
     * answered still sees the old value.
     */
    private boolean isTalking = false;
    /**
     * 0 while the list shows recording days and 1 while it shows a day's time slices; the item
     * click handler reads a row from recordDays or timeSliceLabels depending on it. It is set just
     * before the matching adapter is installed.
     */
    private int listMode;
    /**
     * Month is 1-based, as the SDK month query expects; initViews overwrites both defaults with
     * the current date and the date picker overwrites them again.
     */
    private int selectedMonth = 6;
    private int selectedYear = 2020;
    /**
     * Row labels of the time-slice list; each label is also the key into timeSliceMap, so a row
     * click finds its slice by text.
     */
    private ArrayList<String> timeSliceLabels;
    private HashMap<String, TimePieceBean> timeSliceMap;
    /**
     * The slice last picked from the list. The seek bar takes its range from it and restarts
     * playback inside it; it stays null until a slice row is tapped.
     */
    private TimePieceBean selectedTimeSlice;
    /**
     * Offset in seconds from the slice start, taken from the seek bar progress. With a slice from
     * 1000 to 1600 the bar's max is 600, and releasing it at 120 restarts playback with playTime
     * 1120.
     */
    private int seekOffset = 0;
    /**
     * Read from the "eventDataDetails" extra; logAnalyticsEvent copies its "eventData" entry into
     * every analytics bundle. It is null when the extra is absent.
     */
    private HashMap<String, Map<String, Object>> eventDetails;
    /**
     * Kept so onDestroy can unregister the listener that initDeviceDataListener attached to this
     * instance.
     */
    private ITuyaDevice tuyaDevice;

    private ProgressBar mProgressBar;
    /**
     * Video surface; onResume binds it to the session with generateCameraView, and its own
     * onResume/onPause follow the activity's.
     */
    private Monitor mVideoView;
    /**
     * Null until initCameraView creates it. Every method that calls into it wraps the call in a
     * try block, so an exception there ends in a catch that records it to Crashlytics rather than
     * leaving the screen.
     */
    private ICameraP2P p2pCamera;
    private TextView mTvOnline;
    private ImageView onlineImageView;
    private ImageView mSoundImageView;
    private ImageView cameraSpeakImageView;
    private ListView daysListView;
    /**
     * Labels of the days with recordings, shown while listMode is 0 and backing that adapter.
     * startPreview checks it for emptiness so the month query runs only until days have been
     * loaded.
     */
    protected ArrayList<String> recordDays;
    /**
     * Hidden except during playback of a picked slice; updateSeekBar shows it and stopPlayback or
     * onPause hides it again.
     */
    private AppCompatSeekBar seekBar;
    /**
     * Passed to snapshot and setMute so both act on the stream currently shown; startPreview sets
     * LIVE and a successful startPlayback sets PLAYBACK.
     */
    private PLAYMODE mCurrentPlayMode = PLAYMODE.LIVE;
    /**
     * Device-control instance used to publish and listen to the SD-card data points and to wake
     * the camera before connecting; created in initCameraView and released in onDestroy.
     */
    private ITuyaCameraDevice cameraDevice;
    /**
     * 1 means muted, 0 means sound on
     */
    private int muteStatus = 1;
    /**
     * Set by onPause when it disconnects the session, so onResume knows a new connect is needed
     * when the session is not already connecting.
     */
    private boolean disconnectedOnPause;
    /**
     * Shared by the date picker, which opens on its date and writes the picked date back, and by
     * initViews, which reads the current year and month from it.
     */
    final Calendar calendar = Calendar.getInstance();
    /**
     * One listener serves both list modes; listMode tells it whether the tapped position indexes a
     * day label or a time-slice label.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogUtil.debug("CameraDetails", "Playback list item called: " + listMode);
            if (listMode == 0) {
                // In day mode the adapter is built over recordDays, so the tapped position indexes
                // the same list.
                String dayLabel = recordDays.get(position);
                Log.d("CameraDetails", "selected day: " + dayLabel);

                String[] parts = dayLabel.split(" ");
                LogUtil.debug("CameraDetails", "substring: " + Arrays.toString(parts));
                LogUtil.debug("CameraDetails", "substring length: " + parts.length);

                // A well-formed day label splits into three parts, and shorter labels are ignored.
                // parts[0] and parts[2] must be integers, or parseInt throws inside this click
                // handler. The row's own month and year are queried, not the last one picked.
                if (parts.length > 2) {
                    int day = Integer.parseInt(parts[0]);
                    // Finds the English month name in the full list of month names and adds one to
                    // get a 1-based month, so "July" at index 6 becomes 7. A name not in the list
                    // gives -1, and the month passed on becomes 0.
                    int month = Arrays.asList(new DateFormatSymbols(Locale.ENGLISH).getMonths()).indexOf(parts[1]) + 1;

                    LogUtil.debug("CameraDetails", "year " + parts[2] + " month " + month + " day " + day);

                    // The parameter order of queryRecordTimeSlices is day, year, month, unlike the
                    // SDK call inside it.
                    queryRecordTimeSlices(day, Integer.parseInt(parts[2]), month);
                }
            } else if (listMode == 1) {
                String sliceLabel = timeSliceLabels.get(position);

                LogUtil.debug("CameraDetails", "selected start time: " + sliceLabel);

                // The label from the row is the key under which queryRecordTimeSlices stored the
                // slice.
                TimePieceBean timeSlice = timeSliceMap.get(sliceLabel);

                selectedTimeSlice = timeSlice;

                // Plays the whole slice from its beginning, since playTime equals the start; the
                // seek bar later restarts it at start plus the offset.
                startPlayback(timeSlice.getStartTime(), timeSlice.getEndTime(), timeSlice.getStartTime());
            }
        }
    };

    private void onDatePickerClick(View view) {
        showDatePicker();
    }

    private void openBasicFullScreen(View view) {
        Intent fullScreenIntent = new Intent(this , CameraFullScreenActivity.class);
        fullScreenIntent.putExtra("devId",deviceId);
        fullScreenIntent.putExtra("p2pType",p2pType);
        startActivity(fullScreenIntent);
    }

    /**
     * Passes the connection values read in readIntentExtras, plus the name, online state and admin
     * flag, under the same extra keys this activity reads.
     */
    private void openFullScreen(View view) {
        Intent fullScreenIntent = new Intent(this, CameraFullScreenActivity.class);
        fullScreenIntent.putExtra("devId", deviceId);
        fullScreenIntent.putExtra("p2pId", p2pId);
        fullScreenIntent.putExtra("p2p3Id", p2p3Id);
        fullScreenIntent.putExtra("p2pWd", p2pPassword);
        fullScreenIntent.putExtra("localKey", localKey);
        fullScreenIntent.putExtra("p2pType", p2pType);
        fullScreenIntent.putExtra("p2pKey", p2pKey);
        fullScreenIntent.putExtra("mInitStr", initStr);
        fullScreenIntent.putExtra("token", token);
        fullScreenIntent.putExtra("cameraName", cameraName);
        fullScreenIntent.putExtra("isCameraOnline", onlineState);
        fullScreenIntent.putExtra("isAdmin", isAdmin);

        startActivity(fullScreenIntent);
    }

    /**
     * The firmware query answers later in a callback that shows its own dialog, so this toast
     * appears first.
     */
    private void onCheckFirmwareClick(BottomSheetDialog menuBottomSheetDialog, View view) {
        getCameraFirmwareUpgradeInfo(deviceId);
        menuBottomSheetDialog.dismiss();
        Toast.makeText(CameraDetailsActivity.this, "Checking camera firmware updates. Please Wait!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Only asks for the card status; formatting starts, if at all, from that query's success
     * callback.
     */
    private void onFormatSdCardClick(BottomSheetDialog menuBottomSheetDialog, View view) {
        checkCameraSdCardStatus();
        menuBottomSheetDialog.dismiss();
    }

    private void onGenerateShareLinkClick(BottomSheetDialog menuBottomSheetDialog, View view) {
        generateSharingLink();
        menuBottomSheetDialog.dismiss();
        Toast.makeText(CameraDetailsActivity.this, "Generating Share link", Toast.LENGTH_SHORT).show();
    }

    /**
     * Empty text leaves the sheet open and sends nothing; any non-empty text is sent as the new
     * name.
     */
    private void onRenameConfirmClick(EditText editText, BottomSheetDialog renameBottomSheetDialog, View v) {
        if (editText.getText().length() > 0) {
            renameBottomSheetDialog.dismiss();
            renameDevice2(deviceId, editText.getText().toString());
        }
    }

    /**
     * The menu sheet closes first, so a non-admin sees only the toast with no sheet left open.
     */
    private void onRenameDeviceClick(BottomSheetDialog menuBottomSheetDialog, View view) {
        menuBottomSheetDialog.dismiss();

        if (isAdmin) {
            BottomSheetDialog renameBottomSheetDialog = new BottomSheetDialog(CameraDetailsActivity.this);

            View renameSheetView = getLayoutInflater().inflate(R.layout.rename_bottom_sheet_dialog, null);

            renameBottomSheetDialog.setContentView(renameSheetView);

            EditText editText = renameSheetView.findViewById(R.id.rename_edit_text);

            LinearLayout renameButtonLayout = renameSheetView.findViewById(R.id.rename_button_layout);

            ImageView crossButtonImageView = renameSheetView.findViewById(R.id.cross_button_imageView);

            editText.setText(cameraName);

            renameButtonLayout.setOnClickListener(v -> onRenameConfirmClick(editText, renameBottomSheetDialog, v));

            crossButtonImageView.setOnClickListener(v -> renameBottomSheetDialog.dismiss());

            renameBottomSheetDialog.show();
        } else {
            Toast.makeText(CameraDetailsActivity.this, "Sorry! You don't have sufficient permission", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On confirmation an admin removes the device itself, while any other user removes only the
     * share they received; both end the screen with status 1 on success.
     */
    private void onRemoveDeviceClick(BottomSheetDialog menuBottomSheetDialog, View view) {
        menuBottomSheetDialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(CameraDetailsActivity.this);
        builder.setTitle("Do you really want to remove this device?");
        builder.setNegativeButton("No", (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (isAdmin) {
                    removeDevice2(deviceId);
                } else {
                    removeSharedDevice(deviceId);
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Does no sharing here: it ends the screen with status 3 and leaves the sharing to whatever
     * started this activity.
     */
    private void onShareDeviceClick(BottomSheetDialog menuBottomSheetDialog, View view) {
        if (isAdmin) {
            menuBottomSheetDialog.dismiss();

            finishAfterShare();
        } else {
            Toast.makeText(CameraDetailsActivity.this, "Sorry! You don't have sufficient permission", Toast.LENGTH_SHORT).show();
        }
    }

    private void onBackButtonClick(View view) {
        exitScreen();
    }

    @Override
    public void onBackPressed() {
        exitScreen();
    }

    /**
     * During playback, back stops the recording and stopPlayback brings the live preview back, so
     * a second back is needed to leave. Leaving logs analytics event 0 and returns status 0.
     */
    private void exitScreen() {
        if (isPlaying) {
            stopPlayback();
        } else {
            logAnalyticsEvent(0);

            Intent intent = new Intent();
            intent.putExtra("status", 0);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void onSoundClick(View view) {
        toggleMute();
    }

    private void onScreenshotClick(View view) {
        captureScreenshotWithPermission();
    }

    private void onSpeakClick(View view) {
        toggleTalk();
    }

    // Tapping the video toggles pause/resume while a recording is played back
    private void onCameraViewClick(View view) {
        if (mCurrentPlayMode == PLAYMODE.PLAYBACK) {
            if (isPlaying) {
                pausePlayback();
            } else {
                resumePlayback();
            }
        }
    }

    /**
     * The dialog opens on the shared calendar's date. On confirm it stores the date back, sets
     * selectedYear and a 1-based selectedMonth, and queries that month's recording days; picking a
     * day in the third month gives monthOfYear 2, selectedMonth 3 and the name "March".
     */
    private void showDatePicker() {
        try {
            DatePickerDialog.OnDateSetListener dateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                LogUtil.debug("CameraDetails", "year: " + year + ", monthOfYear: " + monthOfYear + ", dayOfMonth: " + dayOfMonth);

                String theMonth = getMonthName(monthOfYear);


                selectedYear = year;
                // The picker's month is 0-based, while the SDK month query and selectedMonth are
                // 1-based.
                selectedMonth = monthOfYear + 1;

                LogUtil.debug("CameraDetails", "selectedYear: " + selectedYear + ", selectedMonth: " + selectedMonth + ", monthName: " + theMonth);

                // queryRecordDaysByMonth reads selectedYear and selectedMonth, so they must be set
                // before this call; the name only feeds the row labels.
                queryRecordDaysByMonth(theMonth);
            };

            DatePickerDialog datePickerDialog = new DatePickerDialog(CameraDetailsActivity.this,
                    dateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("CameraDetails" + "showCalendarDialog: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Maps a 0-based month index to its English name, matching the names the day-row click handler
     * looks up with DateFormatSymbols. An index outside 0 to 11 returns the calendar's current
     * 0-based month number as text instead of a name.
     */
    private String getMonthName(int monthOfYear) {
        String theMonth;
        switch (monthOfYear) {
            case 0:
                theMonth = "January";
                break;
            case 1:
                theMonth = "February";
                break;
            case 2:
                theMonth = "March";
                break;
            case 3:
                theMonth = "April";
                break;
            case 4:
                theMonth = "May";
                break;
            case 5:
                theMonth = "June";
                break;
            case 6:
                theMonth = "July";
                break;
            case 7:
                theMonth = "August";
                break;
            case 8:
                theMonth = "September";
                break;
            case 9:
                theMonth = "October";
                break;
            case 10:
                theMonth = "November";
                break;
            case 11:
                theMonth = "December";
                break;
            default:
                theMonth = String.valueOf(calendar.get(Calendar.MONTH));
                break;
        }
        return theMonth;
    }

    /**
     * Reached only after write permission is granted, either directly or from
     * onRequestPermissionsResult. The snapshot is taken from the stream in mCurrentPlayMode, and
     * both outcomes report through showMessageOnUi, which posts the toast to the UI thread.
     */
    private void captureScreenshot() {
        LogUtil.debug("CameraDetails", "captureScreenshot Called");

        try {
            String snapshotDir = "";
            // Below KITKAT, snapshotDir stays empty and is passed to snapshot as it is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The folder is created when missing; the path ends with a slash, and the SDK
                // receives the folder path, not a file name.
                snapshotDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Camera/";
                File snapshotFolder = new File(snapshotDir);
                if (!snapshotFolder.exists()) {
                    snapshotFolder.mkdirs();
                }
            }

            p2pCamera.snapshot(snapshotDir, this, mCurrentPlayMode, new OperationDelegateCallBack() {
                @Override
                public void onSuccess(int sessionId, int requestId, String data) {
                    LogUtil.debug("CameraDetails", "captureScreenshot  onSuccess \nsessionId: " + sessionId + "\nrequestId: " + requestId + "\ndata: " + data);

                    showMessageOnUi("Screenshot saved");
                }

                @Override
                public void onFailure(int sessionId, int requestId, int errCode) {
                    LogUtil.debug("CameraDetails", "captureScreenshot  onFailure " + "\nsessionId: " + sessionId + "\nrequestId: " + requestId + "\nerrCode: " + errCode);

                    showMessageOnUi("Sorry! Try again");
                }
            });
        } catch (Exception e) {
            LogUtil.debug("CameraDetails", "captureScreenshot: " + e);
            FirebaseCrashlytics.getInstance().log("CameraDetails" + "captureScreenshot: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Registers a handler for data point "110" before publishing a null value to it, so the
     * handler is in place when the answer arrives. A successful answer other than 5 goes on to
     * formatSdCard, and 5 shows the message that no card exists.
     */
    private void checkCameraSdCardStatus() {
        LogUtil.debug("CameraDetails", "checkCameraSdCardStatus");

        try {
            cameraDevice.registorTuyaCameraDeviceControlCallback("110", new ITuyaCameraDeviceControlCallback() {
                @Override
                public void onFailure(String dpId, DpNotifyModel.ACTION action, DpNotifyModel.SUB_ACTION subAction, String errorCode, String errorMsg) {
                    LogUtil.debug("CameraDetails", "checkCameraSdCardStatus onFailure Called: " + dpId);
                    LogUtil.debug("CameraDetails", "action: " + action);
                    LogUtil.debug("CameraDetails", "sub action: " + subAction);
                    LogUtil.debug("CameraDetails", "errorCode: " + errorCode);
                    LogUtil.debug("CameraDetails", "errorResult: " + errorMsg);
                }

                @Override
                public void onSuccess(String dpId, DpNotifyModel.ACTION action, DpNotifyModel.SUB_ACTION subAction, Object obj) {
                    LogUtil.debug("CameraDetails", "checkCameraSdCardStatus onSuccess Called: " + dpId);
                    LogUtil.debug("CameraDetails", "action: " + action);
                    LogUtil.debug("CameraDetails", "sub action: " + subAction);
                    LogUtil.debug("CameraDetails", "result: " + obj);

                    // equals compares the answer object with the boxed Integer 5.
                    if (!obj.equals(5)) {
                        formatSdCard();
                    } else {
                        Toast.makeText(CameraDetailsActivity.this, "Camera Sd Card does not exist", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            cameraDevice.publishCameraDps("110", null);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("CameraDetails" + "checkCameraSdCardStatus: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Without RECORD_AUDIO it only requests the permission with code 4, and
     * onRequestPermissionsResult starts or stops talk once it is granted; with the permission,
     * isTalking picks stop or start.
     */
    private void toggleTalk() {
        boolean isAudioPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

        if (!isAudioPermissionGranted) {
            boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO);

            if (!shouldShowRequestPermissionRationale) {
                // Request Permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 4);
            } else {
                // Request Permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 4);
            }
        } else if (isTalking) {
            stopTalk();
        } else {
            startTalk();
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Without write permission it requests it with code 3, and onRequestPermissionsResult takes
     * the snapshot once it is granted.
     */
    private void captureScreenshotWithPermission() {
        boolean isWriteStoragePermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (!isWriteStoragePermissionGranted) {
            boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (!shouldShowRequestPermissionRationale) {
                // Request Permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
            } else {
                // Request Permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
            }
        } else {
            captureScreenshot();
        }
    }

    /**
     * initialise UI controls
     */
    private void initViews() {
        // Starts the recording queries on the current month; the date picker changes these values
        // later.
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH) + 1;

        LogUtil.debug("CameraDetails", "selectedYear:" + selectedYear + "\nselectedMonth: " + selectedMonth);

        mVideoView = findViewById(R.id.tuya_camera_view);
        // Sizes the player frame before the rest of the views are wired, using the screen width.
        adjustPlayerLayout();
        mVideoView.setOnClickListener(v -> onCameraViewClick(v));

        mProgressBar = findViewById(R.id.progress_view);

        ImageView backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(v -> onBackButtonClick(v));

        ImageView fullScreenImageView = findViewById(R.id.btn_full_screen);
        fullScreenImageView.setOnClickListener(v -> openBasicFullScreen(v));

        fullScreenImageView.setOnClickListener(v -> openFullScreen(v));

        TextView cameraNameTextView = findViewById(R.id.textView_camera_name);
        cameraNameTextView.setText(cameraName);

        mTvOnline = findViewById(R.id.textView_online);
        onlineImageView = findViewById(R.id.imageView_online);

        // Only the intent value is known here; onStatusChanged and a successful preview update
        // this status later.
        if (onlineState == 1) {
            onlineImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.onlineDeviceColor));
            mTvOnline.setText("online");
        } else {
            onlineImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.offlineDeviceColor));
            mTvOnline.setText("offline");
        }

        ImageView moreImageView = findViewById(R.id.btn_menu);
        if (!isB2c) {
            moreImageView.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is hidden, so showing the button again
        // makes it work without rewiring.
        moreImageView.setOnClickListener(v -> showMenuBottomSheet(v));

        mSoundImageView = findViewById(R.id.image_view_sound);
        LinearLayout soundLayout = findViewById(R.id.btn_sound);
        soundLayout.setOnClickListener(v -> onSoundClick(v));

        LinearLayout screenshotLayout = findViewById(R.id.btn_screenshot);
        screenshotLayout.setOnClickListener(v -> onScreenshotClick(v));

        cameraSpeakImageView = findViewById(R.id.image_view_speak);
        LinearLayout cameraSpeakLayout = findViewById(R.id.btn_speak);
        cameraSpeakLayout.setOnClickListener(v -> onSpeakClick(v));

        ImageButton datePickerImageButton = findViewById(R.id.btn_datePicker);
        datePickerImageButton.setOnClickListener(v -> onDatePickerClick(v));

        daysListView = findViewById(R.id.listView_days);
        // The same listener handles both day rows and time-slice rows.
        daysListView.setOnItemClickListener(itemClickListener);

        // Created empty before any query so startPreview's emptiness check and the day-mode click
        // handler have a list to read.
        recordDays = new ArrayList<>();

        seekBar = findViewById(R.id.seek_bar);
        // Progress is stored on every change, but playback restarts only when the drag ends, which
        // avoids a restart for each intermediate value.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekOffset = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Without a picked slice there is no range to seek in, so releasing the bar does
                // nothing.
                if (selectedTimeSlice != null) {
                    startPlayback(
                            selectedTimeSlice.getStartTime(),
                            selectedTimeSlice.getEndTime(),
                            selectedTimeSlice.getStartTime() + seekOffset
                    );
                }
            }
        });
    }

    /**
     * read intent extras
     */
    private void readIntentExtras() {
        // getStringExtra returns null for an absent key, so each string field takes null, not the
        // empty default, when its extra is missing.
        deviceId = getIntent().getStringExtra("devId");
        cameraName = getIntent().getStringExtra("cameraName");
        onlineState = getIntent().getIntExtra("isCameraOnline", 0);
        isAdmin = getIntent().getBooleanExtra("isAdmin", false);
        // Falls back to type 2 when the extra is absent.
        p2pType = getIntent().getIntExtra("p2pType", 2);
        isB2c = getIntent().getBooleanExtra("isB2c", false);

        p2pId = getIntent().getStringExtra("p2pId");
        p2pPassword = getIntent().getStringExtra("p2pWd");
        localKey = getIntent().getStringExtra("localKey");
        p2pKey = getIntent().getStringExtra("p2pKey");
        initStr = getIntent().getStringExtra("mInitStr");
        token = getIntent().getStringExtra("token");
        p2p3Id = getIntent().getStringExtra("p2p3Id");

        // Unchecked cast of a Serializable extra; the field is null when the extra is absent, and
        // logAnalyticsEvent then ends in its catch without logging an event.
        eventDetails = (HashMap<String, Map<String, Object>>) getIntent().getSerializableExtra("eventDataDetails");

        LogUtil.debug("CameraDetails", "getIntent called with:" +
                "\ndeviceId: " + deviceId +
                "\ncameraName: " + cameraName +
                "\nisCameraOnline: " + onlineState +
                "\nisAdmin: " + isAdmin +
                "\np2pType:: " + p2pType +
                "\nisB2C: " + isB2c);

        // credentials (p2pWd, localKey, p2pKey, token) are not logged
        LogUtil.debug("CameraDetails", "getIntent called with:" +
                "\np2pId: " + p2pId +
                "\ninitStr:: " + initStr +
                "\np2p3Id: " + p2p3Id);

        LogUtil.debug("CameraDetails", "eventData:" + eventDetails);
    }

    /**
     * A null or empty id throws into the method's own catch, which records it to Crashlytics and
     * shows nothing. Otherwise the SDK renames the device; failure shows a toast, and success ends
     * the screen with status 2 and the new name.
     */
    private void renameDevice2(String devId, String name) {
        LogUtil.debug("CameraDetails", "renameDevice called");

        try {
            if (devId == null || devId.isEmpty()) {
                throw new RuntimeException("deviceId is null");
            }

            LogUtil.debug("CameraDetails", "renameDevice called " + devId);

            ITuyaDevice iTuyaDevice = TuyaHomeSdk.newDeviceInstance(devId);

            iTuyaDevice.renameDevice(name, new IResultCallback() {
                @Override
                public void onError(String errorCode, String errorMessage) {
                    LogUtil.debug("CameraDetails", "renameDevice onError called");
                    LogUtil.debug("CameraDetails", "renameDevice errorCode: " + errorCode);
                    LogUtil.debug("CameraDetails", "renameDevice errorMsg: " + errorMessage);

                    Toast.makeText(CameraDetailsActivity.this, "Device renaming failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess() {
                    LogUtil.debug("CameraDetails", "renameDevice onSuccess called");

                    finishAfterRename(name);
                }
            });
        } catch (Exception e) {
            LogUtil.debug("CameraDetails", "renameDevice error:" + e);
            FirebaseCrashlytics.getInstance().log("CameraDetails" + "renameDevice" + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Same id check as the other device calls. Removes only this user's received share, leaving
     * the device with its owner; success ends the screen with status 1.
     */
    private void removeSharedDevice(String devId) {
        LogUtil.debug("CameraDetails", "removeDeviceBySharee called");

        try {
            if (devId == null || devId.isEmpty()) {
                throw new RuntimeException("deviceId is null");
            }

            LogUtil.debug("CameraDetails", "removeDeviceBySharee called " + devId);

            TuyaHomeSdk.getDeviceShareInstance().removeReceivedDevShare(devId, new IResultCallback() {
                @Override
                public void onError(String errorCode, String errorMessage) {
                    LogUtil.debug("CameraDetails", "removeDeviceBySharee onError called");
                    LogUtil.debug("CameraDetails", "removeDeviceBySharee errorCode: " + errorCode);
                    LogUtil.debug("CameraDetails", "removeDeviceBySharee errorMsg: " + errorMessage);

                    Toast.makeText(CameraDetailsActivity.this, "Device removal failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess() {
                    LogUtil.debug("CameraDetails", "removeDeviceBySharee onSuccess called");

                    finishAfterRemove();
                }
            });
        } catch (Exception e) {
            LogUtil.debug("CameraDetails", "removeDeviceBySharee error:" + e);
            FirebaseCrashlytics.getInstance().log("CameraDetails" + "removeDeviceBySharee" + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The result status values are 0 for a plain exit, 1 for removal, 2 for a rename and 3 for
     * sharing.
     */
    private void finishAfterRemove() {
        Intent intent = new Intent();
        intent.putExtra("status", 1);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Also returns the new name under "deviceName" so the caller can show it without querying the
     * device.
     */
    private void finishAfterRename(String name) {
        Intent intent = new Intent();
        intent.putExtra("status", 2);
        intent.putExtra("deviceName", name);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void finishAfterShare() {
        Intent intent = new Intent();
        intent.putExtra("status", 3);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Removes the device itself; the menu reaches it only for admins. Success ends the screen with
     * status 1, and an empty or null id ends in the catch.
     */
    private void removeDevice2(String devId) {
        LogUtil.debug("CameraDetails", "removeDevice called");

        try {
            if (devId == null || devId.isEmpty()) {
                throw new RuntimeException("deviceId is null");
            }

            LogUtil.debug("CameraDetails", "removeDevice called " + devId);

            ITuyaDevice iTuyaDevice = TuyaHomeSdk.newDeviceInstance(devId);
            iTuyaDevice.removeDevice(new IResultCallback() {
                @Override
                public void onError(String errorCode, String errorMessage) {
                    LogUtil.debug("CameraDetails", "removeDevice onError called");
                    LogUtil.debug("CameraDetails", "removeDevice errorCode: " + errorCode);
                    LogUtil.debug("CameraDetails", "removeDevice errorMsg: " + errorMessage);

                    Toast.makeText(CameraDetailsActivity.this, "Device removal failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess() {
                    LogUtil.debug("CameraDetails", "removeDevice onSuccess called");

                    finishAfterRemove();
                }
            });
        } catch (Exception e) {
            LogUtil.debug("CameraDetails", "removeDevice error:" + e);
            FirebaseCrashlytics.getInstance().log("CameraDetails" + "removeDevice" + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Wakes the camera through the device-control instance when one exists, then opens the P2P
     * connection with p2pId, password, local key and token. Success starts the preview; failure
     * hides the spinner and shows a toast on the UI thread.
     */
    private void connectDevice() {
        LogUtil.debug("CameraDetails", "connectDevice Called");

        if (cameraDevice != null) {
            cameraDevice.wirelessWake(localKey, deviceId);
        }

        try {
            p2pCamera.connect(new OperationDelegateCallBack() {
                @Override
                public void onSuccess(int sessionId, int requestId, String data) {
                    LogUtil.debug("CameraDetails", "connectDevice  onSuccess \nsessionId: " + sessionId + "\nrequestId: " + requestId + "\ndata: " + data);

                    startPreview();
                }

                @Override
                public void onFailure(int sessionId, int requestId, int errCode) {
                    LogUtil.debug("CameraDetails", "connectDevice  onFailure " + "\nsessionId: " + sessionId + "\nrequestId: " + requestId + "\nerrCode: " + errCode);

                    runOnUiThread(() -> {
                        showConnectError();
                    });
                }

                private void showConnectError() {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(CameraDetailsActivity.this, "Couldn't connect to camera. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }, p2pId, p2pPassword, localKey, token);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("CameraDetailsActivity connectDevice" + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The listener is set before startOta so no report is missed. Success and onFailure show a
     * toast and release the OTA instance; the other callbacks only log.
     */
    private void upgradeCameraFirmware(String devId) {
        LogUtil.debug("CameraDetails", "upgradeCameraFirmware Called");

        try {
            ITuyaOta iTuyaOta = TuyaHomeSdk.newOTAInstance(devId);

            iTuyaOta.setOtaListener(new IOtaListener() {
                @Override
                public void onFailure(int type, String code, String error) {
                    LogUtil.debug("CameraDetails", "upgradeCameraFirmware onFailure called with: " + type);
                    LogUtil.debug("CameraDetails", "upgradeCameraFirmware onFailure called with: " + code + error);

                    Toast.makeText(CameraDetailsActivity.this, "Camera firmware upgrade failed", Toast.LENGTH_SHORT).show();

                    iTuyaOta.onDestroy();
                }

                @Override
                public void onFailureWithText(int type, String code, OTAErrorMessageBean messageBean) {
                    LogUtil.debug("CameraDetails", "upgradeCameraFirmware onFailureWithText called with otaType: " + type);
                    LogUtil.debug("CameraDetails", "upgradeCameraFirmware onFailureWithText called with code: " + code);
                    LogUtil.debug("CameraDetails", "upgradeCameraFirmware onFailureWithText called with messageBean: " + messageBean.toString());
                }

                @Override
                public void onProgress(int type, int progress) {
                    LogUtil.debug("CameraDetails", "upgradeCameraFirmware onProgress called with: " + type);
                    LogUtil.debug("CameraDetails", "upgradeCameraFirmware onProgress " + progress);
                }

                @Override
                public void onSuccess(int type) {
                    LogUtil.debug("CameraDetails", "upgradeCameraFirmware onSuccess called with: " + type);

                    Toast.makeText(CameraDetailsActivity.this, "Camera firmware upgraded", Toast.LENGTH_SHORT).show();

                    iTuyaOta.onDestroy();
                }

                @Override
                public void onTimeout(int type) {
                    LogUtil.debug("CameraDetails", "upgradeCameraFirmware onTimeout called with: " + type);
                }
            });

            iTuyaOta.startOta();

        } catch (Exception e) {
            LogUtil.debug("CameraDetails", "upgradeCameraFirmware error:" + e);
            FirebaseCrashlytics.getInstance().log("CameraDetails" + "upgradeCameraFirmware:" + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Fetches upgrade info and shows a dialog with the current version of each listed module. The
     * Update button appears only when an update is reported, and it starts upgradeCameraFirmware,
     * which makes a new OTA instance because this one is released once the dialog is shown.
     */
    private void getCameraFirmwareUpgradeInfo(String devId) {
        LogUtil.debug("CameraDetails", "getCameraFirmwareUpgradeInfo called");

        try {
            if (devId == null || devId.isEmpty()) {
                throw new RuntimeException("deviceId is null");
            }

            ITuyaOta iTuyaOta = TuyaHomeSdk.newOTAInstance(devId);

            iTuyaOta.getOtaInfo(new IGetOtaInfoCallback() {
                @Override
                public void onSuccess(List<UpgradeInfoBean> upgradeInfoList) {
                    LogUtil.debug("CameraDetails", "getCameraFirmwareUpgradeInfo onSuccess called");

                    // Index 0 is the main module and index 1, when present, the MCU. An update is
                    // offered when either entry reports upgrade status 1.
                    UpgradeInfoBean upgradeInfoBean = upgradeInfoList.get(0);
                    UpgradeInfoBean mcuBean = upgradeInfoList.size() > 1 ? upgradeInfoList.get(1) : null;

                    String message = "No Updates available";
                    boolean showUpdateButton = false;

                    // With main status 0 and MCU status 1 the else branch runs and shows "Updates
                    // available" with the button; with main 0 and no MCU entry the first branch
                    // keeps "No Updates available".
                    if (upgradeInfoBean.getUpgradeStatus() != 1 && (mcuBean == null || mcuBean.getUpgradeStatus() != 1)) {
                        message = "No Updates available";
                    } else {
                        message = "Updates available";
                        showUpdateButton = true;
                    }

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CameraDetailsActivity.this);
                    alertDialogBuilder.setTitle(message);

                    // One line per module, as type description and current version; the MCU line
                    // is added only when a second entry exists.
                    alertDialogBuilder.setMessage(upgradeInfoBean.getTypeDesc() +
                            ": " +
                            upgradeInfoBean.getCurrentVersion() +
                            (mcuBean == null ? "" : "\n" +
                            mcuBean.getTypeDesc() +
                            ": " +
                            mcuBean.getCurrentVersion()));

                    alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    if (showUpdateButton) {
                        alertDialogBuilder.setPositiveButton("Update", (dialog, which) -> {
                            upgradeCameraFirmware(devId);
                            dialog.dismiss();

                            Toast.makeText(CameraDetailsActivity.this, "Camera update in progress. Please Wait!", Toast.LENGTH_SHORT).show();
                        });
                    }

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    iTuyaOta.onDestroy();
                }

                @Override
                public void onFailure(String code, String error) {
                    LogUtil.debug("CameraDetails", "getCameraFirmwareUpgradeInfo onFailure with: " + code + error);

                    Toast.makeText(CameraDetailsActivity.this, "Couldn't find camera firmware!", Toast.LENGTH_SHORT).show();
                    iTuyaOta.onDestroy();
                }
            });

        } catch (Exception e) {
            LogUtil.debug("CameraDetails", "getCameraFirmwareUpgradeInfo error:" + e);
            FirebaseCrashlytics.getInstance().log("CameraDetails" + "getCameraFirmwareUpgradeInfo" + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Publishes true to data point "111" after registering its handler. A boolean true answer
     * shows that formatting is in progress; the outcome arrives later as data point 117 in the
     * device listener. Failure shows the SDK's error message.
     */
    private void formatSdCard() {
        LogUtil.debug("CameraDetails", "formatSdCardCamera");

        try {
            cameraDevice.registorTuyaCameraDeviceControlCallback("111", new ITuyaCameraDeviceControlCallback() {
                @Override
                public void onFailure(String dpId, DpNotifyModel.ACTION action, DpNotifyModel.SUB_ACTION subAction, String errorCode, String errorMsg) {
                    LogUtil.debug("CameraDetails", "formatSdCardCamera onFailure Called: " + dpId);
                    LogUtil.debug("CameraDetails", "action: " + action);
                    LogUtil.debug("CameraDetails", "sub action: " + subAction);
                    LogUtil.debug("CameraDetails", "error code: " + errorCode);
                    LogUtil.debug("CameraDetails", "error msg: " + errorMsg);

                    Toast.makeText(CameraDetailsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String dpId, DpNotifyModel.ACTION action, DpNotifyModel.SUB_ACTION subAction, Object obj) {
                    LogUtil.debug("CameraDetails", "formatSdCardCamera onSuccess Called: " + dpId);
                    LogUtil.debug("CameraDetails", "action: " + action);
                    LogUtil.debug("CameraDetails", "sub action: " + subAction);
                    LogUtil.debug("CameraDetails", "result: " + obj);

                    // The answer is cast to boolean; a value of another type throws inside the
                    // callback.
                    boolean result = (boolean) obj;

                    if (result) {
                        Toast.makeText(CameraDetailsActivity.this, "Sd card formatting in progress. Please Wait!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            cameraDevice.publishCameraDps("111", true);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("CameraDetails" + "checkCameraSdCardStatus: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Gets the signed-in user's ID token, posts the user, device and token to the share-link
     * endpoint, and on "success" shows a dialog with the returned link. With no signed-in user the
     * call throws inside the try and the catch shows "Something went wrong".
     */
    private void generateSharingLink() {
        LogUtil.debug("CameraDetails", "generateSharingLink ");

        final RequestQueue requestQueue = RequestQueueManager.getInstance(this.getApplicationContext()).getRequestQueue();

        try {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

            // false accepts the cached token and refreshes it only when it has expired.
            user.getIdToken(false)
                    .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                        @Override
                        public void onSuccess(GetTokenResult tokenResult) {
                            String idToken = tokenResult.getToken();

                            Map<String, String> params = new HashMap();
                            params.put("apiKey", "YOUR_API_KEY");
                            params.put("authUid", user.getUid());
                            params.put("authPhoneNumber", user.getPhoneNumber());
                            params.put("deviceId", deviceId);
                            params.put("authToken", idToken);

                            // only the keys are logged, the values hold credentials
                            LogUtil.debug("CameraDetails", "params: " + params.keySet());

                            // Volley sends a request with a JSON body as POST; the request is
                            // added to the app-wide queue from RequestQueueManager.
                            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                                    SharableLinkConfig.sharableLinkUrl,
                                    new JSONObject(params),
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response) {
                                            LogUtil.debug("CameraDetails", "generateSharingLink response:" + response);
                                            try {
                                                if (response != null) {
                                                    // A missing "status", "data" or "message" key throws
                                                    // JSONException, caught below with "Please try
                                                    // again".
                                                    if (response.getString("status").equals("success")) {
                                                        String url = response.getString("data");

                                                        LogUtil.debug("CameraDetails", "generateSharingLink response:" + response);
                                                        LogUtil.debug("CameraDetails", "generateSharingLink url:" + url);

                                                        AlertDialog.Builder builder = new AlertDialog.Builder(CameraDetailsActivity.this);
                                                        View customLayout = getLayoutInflater().inflate(R.layout.share_link_dialog, null);
                                                        builder.setView(customLayout);

                                                        RelativeLayout generateLinkLayout = customLayout.findViewById(R.id.generate_link_layout);
                                                        TextView textWidget = customLayout.findViewById(R.id.text1);
                                                        Button shareLinkButton = customLayout.findViewById(R.id.share_link_button);

                                                        AlertDialog dialog = builder.create();

                                                        textWidget.setText(url);

                                                        // Tapping the link area copies it and the button
                                                        // opens the share sheet; each handler closes the
                                                        // dialog first.
                                                        generateLinkLayout.setOnClickListener(v -> copyLink(dialog, url, v));

                                                        shareLinkButton.setOnClickListener(v -> shareLink(dialog, url, v));

                                                        dialog.show();
                                                    } else {
                                                        Toast.makeText(CameraDetailsActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Toast.makeText(CameraDetailsActivity.this, "Please try again", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    VolleyLog.e("Error: ", error.getMessage());
                                    Toast.makeText(CameraDetailsActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                                }
                            });

                            requestQueue.add(jsonObjectRequest);
                        }
                    });
        } catch (Exception e) {
            Toast.makeText(CameraDetailsActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the link with a fixed lead-in sentence as plain text to the system clipboard.
     */
    private void copyLink(AlertDialog dialog, String url, View v) {
        dialog.dismiss();
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("text", "Please use this link to use app. " + url);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(getApplicationContext(), "link copied successfully", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the same lead-in text and link as text/plain through the system chooser.
     */
    private void shareLink(AlertDialog dialog, String url, View v) {
        dialog.cancel();

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Please use this link to use app. " + url);
        startActivity(Intent.createChooser(sharingIntent, "Share"));
    }

    /**
     * size the player to the screen width with a 16:9 ratio below the app bar
     */
    private void adjustPlayerLayout() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // Multiplying by 1.0 and flooring returns the width unchanged. Height uses integer
        // division, so a 1080 pixel width gives 1080 * 9 / 16 = 607.
        int width = (int) Math.floor(screenWidth * 1.0);
        int height = width * 9 / 16;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.app_bar);
        findViewById(R.id.frame_layout).setLayoutParams(layoutParams);
    }

    /**
     * Starts the live stream on the connected session. Success marks live mode, hides the spinner
     * and shows the online status; while no recording days are loaded it also queries the selected
     * month. Failure clears isPreviewRunning and shows a toast.
     */
    private void startPreview() {
        try {
            p2pCamera.startPreview(p2pType, new OperationDelegateCallBack() {
                @Override
                public void onSuccess(int sessionId, int requestId, String data) {
                    LogUtil.debug("CameraDetails", "startPreview  onSuccess \nsessionId: " + sessionId + "\nrequestId: " + requestId + "\ndata: " + data);
                    // Resetting these on the callback thread makes taps and back press treat the
                    // screen as live again after playback.
                    isPlaying = false;

                    mCurrentPlayMode = PLAYMODE.LIVE;

                    runOnUiThread(() -> {
                        // Once set, later offline reports from the device listener no longer
                        // change the status.
                        isPreviewStarted = true;
                        isPreviewRunning = true;

                        mProgressBar.setVisibility(View.GONE);

                        onlineImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.onlineDeviceColor));
                        mTvOnline.setText("online");
                    });

                    if (recordDays.size() == 0) {
                        // selectedMonth is 1-based and getMonthName 0-based, so month 7 maps to
                        // index 6, "July".
                        queryRecordDaysByMonth(getMonthName(selectedMonth - 1));
                    }
                }

                @Override
                public void onFailure(int sessionId, int requestId, int errCode) {
                    LogUtil.debug("CameraDetails", "startPreview  onFailure " + "\nsessionId: " + sessionId + "\nrequestId: " + requestId + "\nerrCode: " + errCode);

                    runOnUiThread(() -> {
                        showPreviewFailed();
                    });
                }

                private void showPreviewFailed() {
                    isPreviewRunning = false;
                    mProgressBar.setVisibility(View.GONE);

                    Toast.makeText(CameraDetailsActivity.this, "Camera preview failed. Please try again.", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("CameraDetailsActivity startPreview" + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Starts two-way audio; isTalking and the mic icon change only on success, so a failed start
     * leaves the button as it was.
     */
    private void startTalk() {
        LogUtil.debug("CameraDetails", "startTalk Called");

        try {
            p2pCamera.startAudioTalk(new OperationDelegateCallBack() {
                @Override
                public void onSuccess(int sessionId, int requestId, String data) {
                    isTalking = true;

                    runOnUiThread(() -> cameraSpeakImageView.setImageResource(R.drawable.noun_mic));

                    LogUtil.debug("CameraDetails", "startTalk  onSuccess \nsessionId: " + sessionId + "\nrequestId: " + requestId + "\ndata: " + data);
                }

                @Override
                public void onFailure(int sessionId, int requestId, int errCode) {
                    isTalking = false;

                    LogUtil.debug("CameraDetails", "startTalk  onFailure " + "\nsessionId: " + sessionId + "\nrequestId: " + requestId + "\nerrCode: " + errCode);

                    showMessageOnUi("Sorry! Try again");
                }
            });
        } catch (Exception e) {
            LogUtil.debug("CameraDetails", "startTalk: " + e);
            FirebaseCrashlytics.getInstance().log("CameraDetails" + "startTalk: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Stops two-way audio; on failure isTalking stays true, so the next tap tries to stop again.
     */
    private void stopTalk() {
        LogUtil.debug("CameraDetails", "stopTalk called");

        try {
            p2pCamera.stopAudioTalk(new OperationDelegateCallBack() {
                @Override
                public void onSuccess(int sessionId, int requestId, String data) {
                    isTalking = false;

                    runOnUiThread(() -> cameraSpeakImageView.setImageResource(R.drawable.noun_mic1));

                    LogUtil.debug("CameraDetails", "stopTalk  onSuccess \nsessionId: " + sessionId + "\nrequestId: " + requestId + "\ndata: " + data);
                }

                @Override
                public void onFailure(int sessionId, int requestId, int errCode) {
                    LogUtil.debug("CameraDetails", "stopTalk  onFailure " + "\nsessionId: " + sessionId + "\nrequestId: " + requestId + "\nerrCode: " + errCode);

                    showMessageOnUi("Sorry! Try again");
                }
            });
        } catch (Exception e) {
            LogUtil.debug("CameraDetails", "stopTalk: " + e);
            FirebaseCrashlytics.getInstance().log("CameraDetails" + "stopTalk: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * On success, on the UI thread, clears isPlaying, hides the seek bar and restarts the live
     * preview; on failure playback continues and the flags stay as they were.
     */
    private void stopPlayback() {
        LogUtil.debug("CameraDetails", "stopVideoPlayBack Called");

        try {
            p2pCamera.stopPlayBack(new OperationDelegateCallBack() {
                @Override
                public void onSuccess(int sessionId, int requestId, String data) {
                    runOnUiThread(() -> {
                        LogUtil.debug("CameraDetails", "Play back stopped");
                        isPlaying = false;
                        seekBar.setVisibility(View.GONE);
                        startPreview();
                    });
                }

                @Override
                public void onFailure(int sessionId, int requestId, int errCode) {
                    LogUtil.debug("CameraDetails", "Play back stop failed");
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("CameraDetails" + "stopVideoPlayBack: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Pauses without leaving playback mode, so the next tap on the video resumes.
     */
    private void pausePlayback() {
        LogUtil.debug("CameraDetails", "pauseVideoPlayBack Called");

        try {
            p2pCamera.pausePlayBack(new OperationDelegateCallBack() {
                @Override
                public void onSuccess(int sessionId, int requestId, String data) {
                    LogUtil.debug("CameraDetails", "Play back paused");
                    isPlaying = false;
                }

                @Override
                public void onFailure(int sessionId, int requestId, int errCode) {
                    LogUtil.debug("CameraDetails", "Play back pause failed");
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("CameraDetails" + "pauseVideoPlayBack: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * isPlaying becomes true only when the SDK confirms the resume.
     */
    private void resumePlayback() {
        LogUtil.debug("CameraDetails", "resumeVideoPlayBack Called");

        try {
            p2pCamera.resumePlayBack(new OperationDelegateCallBack() {
                @Override
                public void onSuccess(int sessionId, int requestId, String data) {
                    LogUtil.debug("CameraDetails", "Play back resumed");
                    isPlaying = true;
                }

                @Override
                public void onFailure(int sessionId, int requestId, int errCode) {
                    LogUtil.debug("CameraDetails", "Play back resume failed");
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("CameraDetails" + "resumeVideoPlayBack: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Used from onDestroy; its callbacks only log, since the screen is already closing.
     */
    private void disconnectDevice() {
        LogUtil.debug("CameraDetails", "disconnectDevice called");

        try {
            p2pCamera.disconnect(new OperationDelegateCallBack() {
                @Override
                public void onSuccess(int sessionId, int requestId, String data) {
                    LogUtil.debug("CameraDetails", "disconnectDevice  onSuccess \nsessionId: " + sessionId + "\nrequestId: " + requestId + "\ndata: " + data);
                }

                @Override
                public void onFailure(int sessionId, int requestId, int errCode) {
                    LogUtil.debug("CameraDetails", "disconnectDevice  onFailure " + "\nsessionId: " + sessionId + "\nrequestId: " + requestId + "\nerrCode: " + errCode);
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("CameraDetailsActivity disconnectDevice" + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Times are seconds since the epoch. The first callback reports the start, the second the end
     * of the recording. A successful start switches to playback mode, shows the seek bar on the UI
     * thread and logs analytics event 1, which happens again on each seek restart.
     */
    private void startPlayback(int startTime, int stopTime, int playTime) {
        LogUtil.debug("CameraDetails", "startTime: " + startTime);
        LogUtil.debug("CameraDetails", "stopTime: " + stopTime);
        LogUtil.debug("CameraDetails", "playTime: " + playTime);
        try {
            p2pCamera.startPlayBack(startTime, stopTime, playTime, new OperationDelegateCallBack() {
                @Override
                public void onSuccess(int sessionId, int requestId, String data) {
                    LogUtil.debug("CameraDetails", "Play back started");
                    isPlaying = true;
                    mCurrentPlayMode = PLAYMODE.PLAYBACK;
                    runOnUiThread(() -> updateSeekBar());
                    logAnalyticsEvent(1);
                }

                @Override
                public void onFailure(int sessionId, int requestId, int errCode) {
                    LogUtil.debug("CameraDetails", "Play back failed");
                    isPlaying = false;
                }
            }, new OperationDelegateCallBack() {
                @Override
                public void onSuccess(int sessionId, int requestId, String data) {
                    LogUtil.debug("CameraDetails", "Play back finished");
                    isPlaying = false;
                }

                @Override
                public void onFailure(int sessionId, int requestId, int errCode) {
                    LogUtil.debug("CameraDetails", "Finish callback failed");
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("CameraDetails" + "startVideoPlayBack: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void updateSeekBar() {
        try {
            if (selectedTimeSlice != null) {
                // The bar spans the slice length in seconds, so a slice from 1000 to 1600 gives a
                // max of 600.
                seekBar.setMax(selectedTimeSlice.getEndTime() - selectedTimeSlice.getStartTime());
                seekBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("CameraDetails" + "updateSeekBar: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void toggleMute() {
        // Requests the opposite of the current state, 0 from 1 and 1 from 0.
        final int expectedStatus = (muteStatus == 1) ? 0 : 1;

        try {
            p2pCamera.setMute(mCurrentPlayMode, expectedStatus, new OperationDelegateCallBack() {
                @Override
                public void onSuccess(int sessionId, int requestId, String data) {
                    LogUtil.debug("CameraDetails", "updateDeviceMuteStatus  onSuccess \n" + "session: " + sessionId + "\n" + "requestId: " + requestId + "\ndata: " + data);

                    // The state is taken from the data the SDK returns, parsed as an integer, not
                    // from the requested value; the icon follows it on the UI thread.
                    muteStatus = Integer.valueOf(data);
                    if (muteStatus == 1) {
                        runOnUiThread(() -> showMutedIcon());
                    } else {
                        runOnUiThread(() -> showUnmutedIcon());
                    }
                }

                private void showMutedIcon() {
                    mSoundImageView.setImageResource(R.drawable.ic_sound_disabled);
                }

                private void showUnmutedIcon() {
                    mSoundImageView.setImageResource(R.drawable.noun_speaker);
                }

                @Override
                public void onFailure(int sessionId, int requestId, int errCode) {
                    LogUtil.debug("CameraDetails", "updateDeviceMuteStatus  onFailure " + "\nsessionId: " + sessionId + "\nrequestId: " + requestId + "\nerrCode: " + errCode);

                    showMessageOnUi("Sorry! Try again");
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("CameraDetailsActivity updateDeviceMuteStatus" + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * SDK callbacks use this to show a toast on the UI thread.
     */
    private void showMessageOnUi(String msg) {
        runOnUiThread(() -> showToast(msg));
    }

    /**
     * The sheet is shown before its rows are wired. Admins see every action except the PIR switch,
     * which is always hidden; other users see only removal.
     */
    private void showMenuBottomSheet(View v) {
        BottomSheetDialog menuBottomSheetDialog = new BottomSheetDialog(CameraDetailsActivity.this);

        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null);

        menuBottomSheetDialog.setContentView(view);
        menuBottomSheetDialog.show();

        LinearLayout renameDeviceLayout = view.findViewById(R.id.rename_device);
        if (isAdmin) {
            renameDeviceLayout.setVisibility(View.VISIBLE);
        } else {
            renameDeviceLayout.setVisibility(View.GONE);
        }

        renameDeviceLayout.setOnClickListener(clickedView -> onRenameDeviceClick(menuBottomSheetDialog, clickedView));

        LinearLayout removeDeviceLayout = view.findViewById(R.id.remove_device);
        removeDeviceLayout.setOnClickListener(clickedView -> onRemoveDeviceClick(menuBottomSheetDialog, clickedView));

        LinearLayout shareDeviceLayout = view.findViewById(R.id.share_device);
        if (isAdmin) {
            shareDeviceLayout.setVisibility(View.VISIBLE);
        } else {
            shareDeviceLayout.setVisibility(View.GONE);
        }
        shareDeviceLayout.setOnClickListener(clickedView -> onShareDeviceClick(menuBottomSheetDialog, clickedView));

        LinearLayout pirLayout = view.findViewById(R.id.pir_switch);
        pirLayout.setVisibility(View.GONE);

        LinearLayout checkFirmwareUpdateLayout = view.findViewById(R.id.check_firmware_update);
        if (isAdmin) {
            checkFirmwareUpdateLayout.setVisibility(View.VISIBLE);
        } else {
            checkFirmwareUpdateLayout.setVisibility(View.GONE);
        }
        checkFirmwareUpdateLayout.setOnClickListener(clickedView -> onCheckFirmwareClick(menuBottomSheetDialog, clickedView));

        LinearLayout formatSdCardLayout = view.findViewById(R.id.fomat_sd_card);
        if (isAdmin) {
            formatSdCardLayout.setVisibility(View.VISIBLE);
        } else {
            formatSdCardLayout.setVisibility(View.GONE);
        }
        formatSdCardLayout.setOnClickListener(clickedView -> onFormatSdCardClick(menuBottomSheetDialog, clickedView));

        LinearLayout generateShareLinkLayout = view.findViewById(R.id.generate_share_link);
        if (isAdmin) {
            generateShareLinkLayout.setVisibility(View.VISIBLE);
        } else {
            generateShareLinkLayout.setVisibility(View.GONE);
        }

        generateShareLinkLayout.setOnClickListener(clickedView -> onGenerateShareLinkClick(menuBottomSheetDialog, clickedView));
    }

    /**
     * Asks the SDK for one day's recording slices and expects JSON with "count" and an "items"
     * array of startTime/endTime pairs. When slices exist, it sorts them in reverse order, labels
     * each by its start in the device locale, switches the list to slice mode and shows the
     * labels; a count of 0 shows a message instead.
     */
    private void queryRecordTimeSlices(int day, int year, int month) {
        LogUtil.debug("CameraDetails", "day month year" + day + " " + month + " " + year);

        LogUtil.debug("CameraDetails", "day month year" + day + " " + month + " " + year);

        try {
            p2pCamera.queryRecordTimeSliceByDay(year, month, day, new OperationDelegateCallBack() {
                @Override
                public void onSuccess(int sessionId, int requestId, String data) {
                    LogUtil.debug("CameraDetails", "sessionId:" + sessionId + " requestId:" + requestId);
                    LogUtil.debug("CameraDetails", "data: " + data);
                    com.alibaba.fastjson.JSONObject rootObject = JSON.parseObject(data);

                    int count = rootObject.getInteger("count");

                    JSONArray items = rootObject.getJSONArray("items");

                    List<TimePieceBean> parsedTimePieces = new ArrayList<>();

                    if (items.size() > 0) {
                        for (int i = 0; i < items.size(); i++) {
                            TimePieceBean timePiece = new TimePieceBean();
                            timePiece.setStartTime(items.getJSONObject(i).getInteger("startTime"));
                            timePiece.setEndTime(items.getJSONObject(i).getInteger("endTime"));
                            parsedTimePieces.add(timePiece);
                        }
                    }

                    RecordInfoBean recordInfoBean = new RecordInfoBean();
                    recordInfoBean.setCount(count);
                    recordInfoBean.setItems(parsedTimePieces);

                    timeSliceLabels = new ArrayList<>();

                    LogUtil.debug("CameraDetails", "recordInfoBean: " + recordInfoBean.toString());

                    if (recordInfoBean.getCount() != 0) {
                        List<TimePieceBean> recordedTimePieces = recordInfoBean.getItems();

                        // Reverse of TimePieceBean's natural order.
                        Collections.sort(recordedTimePieces, Collections.reverseOrder());

                        if (recordedTimePieces != null && recordedTimePieces.size() != 0) {
                            // Slice mode and the new map are set only when there are slices; a
                            // non-zero count with no items leaves the list as it was.
                            listMode = 1;
                            timeSliceMap = new HashMap<>();
                            for (TimePieceBean timePiece : recordedTimePieces) {
                                long secondsFromEpoch = timePiece.getStartTime();

                                LogUtil.debug("CameraDetails", "epoch " + timePiece.getStartTime());

                                // startTime is in seconds, Date takes milliseconds, hence the
                                // factor 1000.
                                Date date = new Date(secondsFromEpoch * 1000L);

                                LogUtil.debug("CameraDetails", "dateTimeAsString " + date.toString());

                                String dateTimeAsStringLocale = date.toLocaleString();

                                LogUtil.debug("CameraDetails", "dateTimeAsStringLocale " + dateTimeAsStringLocale);

                                String dateTimeAsStringGMT = date.toGMTString();

                                Log.d("CameraDetails", "dateTimeAsStringGMT " + dateTimeAsStringGMT);

                                timeSliceLabels.add(dateTimeAsStringLocale);

                                // The label is the lookup key used by the click handler.
                                timeSliceMap.put(dateTimeAsStringLocale, timePiece);
                            }

                            runOnUiThread(() -> {
                                updateDayListAdapter(timeSliceLabels);
                            });
                        }
                    } else {
                        showMessageOnUi("Recording data not available");
                    }


                }

                @Override
                public void onFailure(int sessionId, int requestId, int errCode) {
                    LogUtil.debug("CameraDetails", "queryRecordTimeSliceByDay  onFailure " + "\nsessionId: " + sessionId + "\nrequestId: " + requestId + "\nerrCode: " + errCode);
                    showMessageOnUi("Couldn't retrieve recording data! Error code " + errCode);
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("CameraDetails" + "queryRecordTimeSliceByDay: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Queries the days with recordings in selectedYear and selectedMonth; the monthName argument
     * is used only in the labels, so callers must pass the name matching selectedMonth. A
     * non-empty answer refills recordDays on the UI thread in reverse sorted order and switches
     * the list to day mode.
     */
    private void queryRecordDaysByMonth(String monthName) {
        try {
            LogUtil.debug("CameraDetails", "queryRecordDaysByMonth called");
            LogUtil.debug("CameraDetails", "selectedYear: " + selectedYear + ", selectedMonth: " + selectedMonth);
            LogUtil.debug("CameraDetails", "queryRecordDaysByMonth monthName: " + monthName);

            p2pCamera.queryRecordDaysByMonth(selectedYear, selectedMonth, new OperationDelegateCallBack() {
                @Override
                public void onSuccess(int sessionId, int requestId, String data) {
                    LogUtil.debug("CameraDetails", "sessionId:" + sessionId + " requestId:" + requestId);

                    LogUtil.debug("CameraDetails", "data:" + data);

                    MonthDays monthDays = JSON.parseObject(data, MonthDays.class);

                    LogUtil.debug("CameraDetails", "monthDays: " + monthDays.toString());

                    LogUtil.debug("CameraDetails", "monthDays getDataDays: " + monthDays.getDataDays());

                    if (monthDays.getDataDays() != null) {
                        LogUtil.debug("CameraDetails", "monthDays " + monthDays.getDataDays().toString());
                    }

                    if (monthDays.getDataDays() != null && monthDays.getDataDays().size() > 0) {
                        // The list behind the adapter is refilled on the UI thread.
                        runOnUiThread(() -> {
                            listMode = 0;
                            recordDays.clear();
                            // Sorts the returned day list in place, in reverse natural order,
                            // before the labels are built.
                            Collections.sort(monthDays.getDataDays(), Collections.reverseOrder());
                            for (int i = 0; i < monthDays.getDataDays().size(); i++) {
                                // Each label is the day, the month name and the year, separated by
                                // single spaces. The list click handler depends on this format: it
                                // splits on spaces and reads the day, month and year from the parts.
                                String dayLabel = monthDays.getDataDays().get(i) + " " + monthName + " " + selectedYear;
                                recordDays.add(dayLabel);
                            }

                            updateDayListAdapter(recordDays);
                        });
                    } else {
                        // An empty or missing day list leaves the current list and listMode as
                        // they were.
                        showMessageOnUi("Recording data not exists");
                    }
                }

                @Override
                public void onFailure(int sessionId, int requestId, int errCode) {
                    LogUtil.debug("CameraDetails", "queryRecordDaysByMonth onFailure called");
                    LogUtil.debug("CameraDetails", "queryRecordDaysByMonth onFailure sessionId: " + sessionId);
                    LogUtil.debug("CameraDetails", "queryRecordDaysByMonth onFailure requestId: " + requestId);
                    LogUtil.debug("CameraDetails", "queryRecordDaysByMonth onFailure errCode: " + errCode);

                    showMessageOnUi("Couldn't retrieve recording data!");
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("CameraDetails" + "queryRecordDaysByMonth: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * A new adapter is built on each call over the given list, which must be called on the UI
     * thread because it replaces the list's adapter.
     */
    private void updateDayListAdapter(ArrayList<String> labels) {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(CameraDetailsActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, labels);
        daysListView.setAdapter(arrayAdapter);
    }

    /**
     * Copies each entry of eventDetails' "eventData" map into a bundle, as an int when the value
     * is an Integer and otherwise as a String, then adds the event code, description and type.
     * Identifier 0 logs the back-navigation event and 1 the past-feed event; any other value sends
     * nothing. A missing map or a value that is neither Integer nor String ends in the catch,
     * which only logs.
     */
    public void logAnalyticsEvent(int identifier) {
        LogUtil.debug("CameraDetails", "logAnalyticsEvent");

        try {
            Bundle bundle = new Bundle();

            LogUtil.debug("CameraDetails", "back pressed:" + eventDetails.get("eventData"));
            for (Map.Entry<String, Object> mapElement : eventDetails.get("eventData").entrySet()) {
                String key = mapElement.getKey();

                LogUtil.debug("CameraDetails", "key:" + key + " ,value:" + mapElement.getValue());

                if (mapElement.getValue() instanceof Integer) {
                    int value = (int) mapElement.getValue();
                    bundle.putInt(key, value);
                } else {
                    String value = (String) mapElement.getValue();
                    bundle.putString(key, value);
                }
            }
            if (identifier == 0) {
                bundle.putString("eventCode", EventCodeMapper.getEventCode("loading_home_screen_from_back_buttons"));
                bundle.putString("eventDescription", "Home screen loading from back buttons");
                bundle.putString("eventType", "loading_home_screen_from_back_buttons");

                FirebaseAnalytics.getInstance(this).logEvent("loading_home_screen_from_back_buttons", bundle);
            } else if (identifier == 1) {
                bundle.putString("eventCode", EventCodeMapper.getEventCode("access_past_feed"));
                bundle.putString("eventDescription", "Access of past feed");
                bundle.putString("eventType", "access_past_feed");

                FirebaseAnalytics.getInstance(this).logEvent("access_past_feed", bundle);
            }

            LogUtil.debug("CameraDetails", "analytics event logged");
        } catch (Exception e) {
            LogUtil.debug("CameraDetails", "logAnalyticsEvent catch:" + e);
        }
    }

    /**
     * Order matters: extras must be read before the views show the name and flags, the views must
     * exist before initCameraView can hide the spinner on failure, and deviceId must be set before
     * the device listener is registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_details);

        readIntentExtras();

        initViews();

        initCameraView();

        initDeviceDataListener(deviceId);
    }

    /**
     * Creates a device instance for this id and listens to its reports. Data-point reports signal
     * the end of SD-card formatting, and online status reports update the status view. A null or
     * empty id throws into the catch, so no listener is registered.
     */
    private void initDeviceDataListener(String devId) {
        LogUtil.debug("CameraDetails", "initCameraDeviceDataListener called");

        try {
            if (devId == null || devId.isEmpty()) {
                LogUtil.debug("CameraDetails", "initCameraDeviceDataListener devId is null");

                throw new RuntimeException("devId is null");
            }

            tuyaDevice = TuyaHomeSdk.newDeviceInstance(devId);
            LogUtil.debug("CameraDetails", "initCameraDeviceDataListener:" + tuyaDevice.toString());

            tuyaDevice.registerDevListener(new IDevListener() {
                @Override
                public void onDevInfoUpdate(String devId) {
                    LogUtil.debug("CameraDetails", "onDevInfoUpdate called for " + devId);
                }

                @Override
                public void onDpUpdate(String devId, String dpStr) {
                    try {
                        LogUtil.debug("CameraDetails", "onDpUpdate called for " + devId + " with dpString: " + dpStr);

                        // dpStr is a JSON object of the reported dps. A format state (dp 117) of
                        // 100 shows the format-success message and -2000 is only logged. Reports
                        // without dp 117 read as 0 and are ignored.
                        int formatState = JSON.parseObject(dpStr).getIntValue("117");

                        // 100 is the value that shows the success toast.
                        if (formatState == 100) {
                            LogUtil.debug("CameraDetails", "onDpUpdate: Sd card formatted successfully");

                            Toast.makeText(CameraDetailsActivity.this, "Sd Card formatted successfully", Toast.LENGTH_SHORT).show();
                        } else if (formatState == -2000) {
                            LogUtil.debug("CameraDetails", "onDpUpdate: sd card is busy in formatting");
                        }
                    } catch (Exception e) {
                        LogUtil.debug("CameraDetails", "onDpUpdate:" + e);
                    }
                }

                @Override
                public void onRemoved(String devId) {
                    LogUtil.debug("CameraDetails", "onRemoved called for " + devId);
                }

                // Online always updates the status; offline updates it only before the first
                // successful preview.
                @Override
                public void onStatusChanged(String devId, boolean online) {
                    LogUtil.debug("CameraDetails", "onStatusChanged called for " + devId + " with online status: " + online);

                    if (online) {
                        onlineImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.onlineDeviceColor));
                        mTvOnline.setText("online");
                    } else {
                        if (isPreviewStarted) {
                            return;
                        }

                        onlineImageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.offlineDeviceColor));
                        mTvOnline.setText("offline");
                    }
                }

                @Override
                public void onNetworkStatusChanged(String devId, boolean status) {
                    LogUtil.debug("CameraDetails", "onNetworkStatusChanged called for " + devId + " with network status: " + status);
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("CameraDetails" + "initCameraDeviceDataListener" + " devId is null");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Checks that connection values and the device id are present, builds the P2P camera and the
     * device-control instance, then creates the device according to p2pType. Creation succeeds
     * into connectDevice, which leads to startPreview; every failure path hides the spinner and
     * shows the same toast.
     */
    private void initCameraView() {
        LogUtil.debug("CameraDetails", "initCameraView called");

        // Aborts only when all six values are empty; any one of them being non-empty lets creation
        // go ahead.
        if (p2pId.equals("") && p2p3Id.equals("") && p2pPassword.equals("") && p2pKey.equals("") && initStr.equals("") && token.equals("")) {
            LogUtil.debug("CameraDetails", "initCameraView camera connecting device data is null");

            mProgressBar.setVisibility(View.GONE);
            Toast.makeText(this, "Couldn't create camera device. Please try again.", Toast.LENGTH_SHORT).show();

            return;
        }

        if (deviceId == null || deviceId.isEmpty()) {
            LogUtil.debug("CameraDetails", "initCameraView camera connecting device data is null");

            mProgressBar.setVisibility(View.GONE);
            Toast.makeText(this, "Couldn't create camera device. Please try again.", Toast.LENGTH_SHORT).show();

            return;
        }

        try {
            // Initialising the p2p camera instance
            p2pCamera = TuyaSmartCameraP2PFactory.generateSyteNoCamera(p2pType);
            LogUtil.debug("CameraDetails", "iCameraP2P:" + p2pCamera);

            String localUserId = "";

            try {
                // localUserId stays empty when no user is signed in or the lookup throws. Only the
                // type 4 branch passes it on.
                if (TuyaHomeSdk.getUserInstance().getUser() != null) {
                    localUserId = TuyaHomeSdk.getUserInstance().getUser().getUid();
                    LogUtil.debug("CameraDetails", "mLocalId is:" + localUserId);

                } else {
                    localUserId = "";
                }
            } catch (Exception e) {
                LogUtil.debug("CameraDetails", "mLocalId is null");
                FirebaseCrashlytics.getInstance().log("CameraDetails initCameraView mLocalId error:" + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            try {
                if (p2pCamera != null && deviceId != null && !deviceId.isEmpty()) {
                    cameraDevice = TuyaCameraDeviceControlSDK.getCameraDeviceInstance(deviceId);

                    // Type 2 creates with p2pId and an empty user id.
                    if (2 == p2pType) {
                        p2pCamera.createDevice(
                                new OperationDelegateCallBack() {
                                    @Override
                                    public void onSuccess(int sessionId, int requestId, String data) {
                                        LogUtil.debug("CameraDetails", "initCameraView onSuccess called");

                                        connectDevice();
                                    }

                                    @Override
                                    public void onFailure(int sessionId,
                                                          int requestId,
                                                          int errCode) {
                                        runOnUiThread(() -> showCreateFailure());
                                    }

                                    private void showCreateFailure() {
                                        mProgressBar.setVisibility(View.GONE);

                                        Toast.makeText(CameraDetailsActivity.this, "Couldn't create camera device. Please try again.", Toast.LENGTH_SHORT).show();
                                    }
                                },
                                p2pType,
                                deviceId,
                                p2pId,
                                initStr,
                                ""
                        );
                    } else if (4 == p2pType) {
                        // Type 4 creates with p2p3Id and the signed-in user's id.
                        p2pCamera.createDevice(
                                new OperationDelegateCallBack() {
                                    @Override
                                    public void onSuccess(int sessionId, int requestId, String data) {
                                        connectDevice();
                                    }

                                    @Override
                                    public void onFailure(int sessionId,
                                                          int requestId,
                                                          int errCode) {
                                        runOnUiThread(() -> showCreateFailure());
                                    }

                                    private void showCreateFailure() {
                                        mProgressBar.setVisibility(View.GONE);

                                        Toast.makeText(CameraDetailsActivity.this, "Couldn't create camera device. Please try again.", Toast.LENGTH_SHORT).show();
                                    }
                                },
                                p2pType,
                                deviceId,
                                p2p3Id,
                                initStr,
                                localUserId
                        );
                    } else {
                        mProgressBar.setVisibility(View.GONE);
                        Toast.makeText(this, "Couldn't create camera device. Please try again.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(this, "Couldn't create camera device. Please try again.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Both catch levels show the same message; the inner one covers device creation,
                // the outer one camera generation and everything after it.
                runOnUiThread(() -> showCreateDeviceError());
                FirebaseCrashlytics.getInstance().log("CameraDetails" + "initCameraView::" + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } catch (Exception e) {
            runOnUiThread(() -> showCameraInitError());
            FirebaseCrashlytics.getInstance().log("CameraDetails" + "initCameraView" + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    private void showCreateDeviceError() {
        mProgressBar.setVisibility(View.GONE);
        Toast.makeText(CameraDetailsActivity.this, "Couldn't create camera device. Please try again.", Toast.LENGTH_SHORT).show();
    }

    private void showCameraInitError() {
        mProgressBar.setVisibility(View.GONE);
        Toast.makeText(CameraDetailsActivity.this, "Couldn't create camera device. Please try again.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs after onCreate as well as after each pause. When the session exists it registers this
     * listener, binds the video view, and then either restarts the preview while the session is
     * connecting or reconnects after a pause disconnect. On first start neither flag holds, so the
     * connect started by device creation is left to run.
     */
    @Override
    protected void onResume() {
        super.onResume();

        LogUtil.debug("CameraDetails", "onResume called");
        try {
            this.mVideoView.onResume();
            LogUtil.debug("CameraDetails", "onResume iCameraP2P:" + this.p2pCamera);
            if (this.p2pCamera != null) {
                AudioUtils.getModel(this);
                this.p2pCamera.registorOnP2PCameraListener(this);
                this.p2pCamera.generateCameraView(this.mVideoView);
                LogUtil.debug("CameraDetails", "isCameraConnecting:" + this.p2pCamera.isConnecting());
                // The preview restarts here when isConnecting() reports true. After onPause has
                // disconnected, the camera is connected again and the preview follows.
                if (this.p2pCamera.isConnecting()) {
                    startPreview();
                } else if (disconnectedOnPause) {
                    connectDevice();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("CameraDetailsActivity onResume: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Stops playback first, then the preview, then disconnects, and finally switches the audio
     * back with AudioUtils.changeToNomal. Each step has its own try, so a failure in one does not
     * skip the next.
     */
    @Override
    protected void onPause() {
        super.onPause();

        LogUtil.debug("CameraDetails", "onPause called");

        try {
            mVideoView.onPause();

            if (isPlaying) {
                isPlaying = false;
                // No callback is passed, so the result of this stop is not observed; the flags and
                // seek bar are reset right away.
                p2pCamera.stopPlayBack(null);
                seekOffset = 0;
                seekBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("CameraDetailsActivity onPause stopPlayback: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        LogUtil.debug("CameraDetails", "isPlay:" + isPreviewRunning + ", isVideoPlaying:" + isPlaying);
        try {
            // isPreviewRunning is set only when a preview start succeeds, and cleared on preview
            // failure or here. The playback block above has already cleared isPlaying, so a screen
            // paused during playback also stops the preview while isPreviewRunning is still true.
            if (isPreviewRunning && !isPlaying) {
                LogUtil.debug("CameraDetails", "onPause Called while live streaming running");

                p2pCamera.stopPreview(new OperationDelegateCallBack() {
                    @Override
                    public void onSuccess(int sessionId, int requestId, String data) {
                        LogUtil.debug("CameraDetails", "stopPreview preview connect success onPause");
                    }

                    @Override
                    public void onFailure(int sessionId, int requestId, int errCode) {
                        LogUtil.debug("CameraDetails", "stopPreview preview connect fail onPause");
                    }
                });

                isPreviewRunning = false;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("CameraDetailsActivity onPause stopPreview: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        try {
            if (p2pCamera != null) {
                // The disconnect runs on every pause, and onResume connects again.
                disconnectedOnPause = true;
                p2pCamera.disconnect(new OperationDelegateCallBack() {
                    @Override
                    public void onSuccess(int sessionId, int requestId, String data) {
                        Log.d("CameraDetails", " disconnect  onSuccess onPause ");
                    }

                    @Override
                    public void onFailure(int sessionId, int requestId, int errCode) {
                        Log.d("CameraDetails", " disconnect onFailure onPause ");
                    }
                });
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("CameraDetails" + "onPause removeP2pCameraListener: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        AudioUtils.changeToNomal(this);
    }


    /**
     * Unregisters the device listener, disconnects, destroys the camera view and P2P session, and
     * then releases the device-control instance and the factory's camera. The groups are in
     * separate try blocks so a failure in one still lets the later ones run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogUtil.debug("CameraDetails", "onDestroy called");

        try {
            if (tuyaDevice != null) {
                tuyaDevice.unRegisterDevListener();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("CameraDetails" + "onDestroy unregisterListener: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        try {
            if (p2pCamera != null) {
                // Disconnects camera device
                disconnectDevice();

                p2pCamera.destroyCameraView();
                p2pCamera.destroyP2P();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("CameraDetails" + "onDestroy disconnect, destroy view and p2p: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        try {
            // Destroying the device instance
            if (cameraDevice != null) {
                cameraDevice.onDestroy();
            }

            // Destroying the tuya smart camera instance
            TuyaSmartCameraP2PFactory.onDestroySyteNoCamera();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("CameraDetails" + "onDestroy destroy tuya camera and device: " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Session and frame callbacks from the registered listener only log; the Monitor view renders
     * the video.
     */
    @Override
    public void onSessionStatusChanged(Object init, int sessionId, int status) {
        LogUtil.debug("CameraDetails", "onSessionStatusChanged");
    }

    @Override
    public void onReceiveFrameYUVData(int sessionId, ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height, int frameRate, int isKeyFrame, long timestamp, long progress, long duration, Object param) {
        LogUtil.debug("CameraDetails", "onReceiveFrameYUVData");
    }

    @Override
    public void onReceiveSpeakerEchoData(ByteBuffer pcm, int sampleRate) {
        LogUtil.debug("CameraDetails", "onReceiveSpeakerEchoData");
    }

    @Override
    public void receiveFrameDataForMediaCodec(int sessionId, byte[] frameData, int width, int height, byte[] extraData, boolean isKeyFrame, int codecId) {
        LogUtil.debug("CameraDetails", "receiveFrameDataForMediaCodec");
    }

    /**
     * Request code 3 is the storage permission for snapshots and 4 the microphone permission for
     * talk. A grant runs the action that asked for it; a denial shows the matching string
     * resource, and other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        String msg = "";

        switch (requestCode) {
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    captureScreenshot();
                } else {
                    msg = getString(R.string.storage_permission);
                    showMessageOnUi(msg);
                }
                break;
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Reads isTalking again, because a talk callback may have changed it while the
                    // permission dialog was open.
                    if (isTalking) {
                        stopTalk();
                    } else {
                        startTalk();
                    }
                } else {
                    msg = getString(R.string.audio_permission);
                    showMessageOnUi(msg);
                }
                break;
            default:
        }
    }
}
