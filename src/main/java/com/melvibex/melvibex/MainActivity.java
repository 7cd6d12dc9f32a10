/*
 * Bridges a Flutter UI to the Tuya home SDK, Firebase and Android services from one activity. Dart
 * calls come in on one method channel, whose handler is set up in setupMethodChannel and
 * dispatches by method name to private helpers. Most helpers pass the Result into an SDK callback
 * and reply from there. Data that Dart did not ask for goes back over five event channels, whose
 * sinks onCreate captures into fields. Flows that leave the activity park their Result in a field
 * and answer later from onActivityResult or onRequestPermissionsResult, and onCreate initialises
 * the SDK before the channel handler and token fetch can use it.
 */
package com.melvibex.melvibex;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.tuya.smart.android.device.bean.UpgradeInfoBean;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IReNickNameCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.camera.ipccamerasdk.bean.CameraInfoBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean;
import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.home.sdk.builder.TuyaCameraActivatorBuilder;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IGetAllTimerWithDevIdCallback;
import com.tuya.smart.sdk.api.IGetDeviceTimerStatusCallback;
import com.tuya.smart.sdk.api.IGetOtaInfoCallback;
import com.tuya.smart.sdk.api.IGetTimerWithTaskCallback;
import com.tuya.smart.sdk.api.INeedLoginListener;
import com.tuya.smart.sdk.api.IOtaListener;
import com.tuya.smart.sdk.api.IRequestCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.IResultStatusCallback;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaCameraDevActivator;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.ITuyaOta;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.api.ITuyaSmartCameraActivatorListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.OTAErrorMessageBean;
import com.tuya.smart.sdk.bean.TimerTask;
import com.tuya.smart.sdk.bean.TimerTaskStatus;
import com.tuya.smart.sdk.bean.message.MessageBean;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;
import com.melvibex.melvibex.logging.LogUtil;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps all cross-call state in instance fields: parked Results, pairing sessions, device listener
 * handles and event sinks. A parked Result is overwritten by the next call of the same kind. If
 * Dart starts the same flow twice before the first one answers, the answer goes to the later
 * Result.
 */
public class MainActivity extends FlutterActivity {

  private static final String TAG = "MainActivity";
  /**
   * The request codes route answers back to the right parked Result. Codes 1, 2, 6 and 7 come back
   * through onActivityResult, and 3, 5 and 1001 through onRequestPermissionsResult. Each of those
   * switches compares only against its own codes.
   */
  private static final int REQUEST_CODE_CONTACT_PICKER = 1;
  private static final int REQUEST_CODE_CONNECT_DEVICE = 2;
  private static final int REQUEST_CODE_READ_CONTACTS = 1001;
  private static final int REQUEST_CODE_STORAGE_PERMISSION = 3;
  private static final int REQUEST_CHECK_LOCATION_SETTINGS = 6;
  private static final int REQUEST_CODE_AUTO_PICK_NUMBER = 7;
  private static final int REQUEST_CODE_LOCATION_PERMISSION = 5;
  /**
   * Parked Results are set by the channel handler, or by the method it calls, just before a flow
   * that answers asynchronously; the matching callback then replies on them. Nothing in this class
   * resets them, so they still hold the last Result after it has been answered.
   */
  private MethodChannel.Result readContactsResult;
  /**
   * Written by the camera and doorbell openers, which all start their screen with
   * REQUEST_CODE_CONNECT_DEVICE. onActivityResult answers that code on whichever Result was stored
   * last. requestAPIMap also writes this field, although it replies through its own parameter.
   */
  private MethodChannel.Result activityResult;
  private MethodChannel.Result contactPickerResult;
  private MethodChannel.Result storagePermissionResult;
  private MethodChannel.Result locationPermissionResult;
  private MethodChannel.Result gpsResult;
  private MethodChannel.Result autoContactResult;
  /**
   * Rebuilt on every checkGpsPermission call and read by the settings check that method starts.
   */
  private LocationSettingsRequest locationSettingsRequest;
  private SettingsClient locationClient;
  private LocationRequest locationRequest;
  /**
   * Wi-Fi pairing session created by configureNetwork and replaced on every pairing attempt. Its
   * listener stops it after success or error, and onDestroy releases it.
   */
  protected ITuyaActivator activator;
  /**
   * QR pairing session. createQrCode stops and releases the previous one before assigning a new
   * one, and onDestroy releases the last one.
   */
  private ITuyaCameraDevActivator cameraActivator;
  /**
   * Device handles whose online listeners feed deviceOnlineSink. They are keyed by device id so
   * removeDeviceOnlineStatusListener can find the same handle that registered the listener.
   */
  protected HashMap<String, ITuyaDevice> devicesById = new HashMap<>();
  /**
   * Single-slot handle for the security device listener. Non-null means a listener is registered;
   * the remove case in setupMethodChannel sets it back to null.
   */
  protected ITuyaDevice securityDevice;
  /**
   * Follows the same single-slot rule as securityDevice, for the door lock listener that feeds
   * doorLockSink.
   */
  protected ITuyaDevice doorLockDevice;
  /**
   * Extras of the last tapped notification that carried url or notificationType.
   * sendNotificationData reads them when Dart asks, which covers a tap that arrived before Dart
   * had subscribed to notificationSink.
   */
  Bundle notificationExtras;
  /**
   * Each sink is assigned in its onListen callback registered in onCreate and stays null until
   * Dart subscribes. onCancel only logs, so a cancelled sink stays in its field.
   */
  EventChannel.EventSink notificationSink;
  EventChannel.EventSink deviceOnlineSink;
  EventChannel.EventSink doorLockSink;
  EventChannel.EventSink securitySink;
  EventChannel.EventSink configDeviceQrSink;

  /**
   * Replies true once the SDK returns the device's timer tasks; the timers themselves are only
   * logged and are not sent to Dart. Flutter's Result.error takes code, message and details in
   * that order. So here, and in most helpers, Dart sees the fixed "... onError called" text as the
   * code and the SDK's code as the message.
   */
  private void getAllTimerWithDeviceId(String deviceId, final MethodChannel.Result result) {
    TuyaHomeSdk.getTimerManagerInstance().getAllTimerWithDeviceId(deviceId, new IGetAllTimerWithDevIdCallback() {
      @Override
      public void onError(String errorCode, String errorMessage) {
        LogUtil.debug(TAG, "getAllTimerWithDeviceId onError called");
        LogUtil.debug(TAG, "getAllTimerWithDeviceId errorCode: " + errorCode);
        LogUtil.debug(TAG, "getAllTimerWithDeviceId errorMsg: " + errorMessage);
        result.error("getAllTimerWithDeviceId onError called", errorCode, errorMessage);
      }

      @Override
      public void onSuccess(ArrayList<TimerTask> taskArrayList) {
        LogUtil.debug(TAG, "getAllTimerWithDeviceId onSuccess called");
        LogUtil.debug(TAG, "getAllTimerWithDeviceId taskArrayList: " + taskArrayList);

        // An empty task list skips the loop and still replies true.
        for (TimerTask timerTask : taskArrayList) {
          LogUtil.debug(TAG, "Timer Task timer list: " + timerTask.getTimerList().toString());
        }
        result.success(true);
      }
    });
  }

  /**
   * Publishes data-point values to one device, using a fresh device instance for each call rather
   * than one from devicesById. The map from Dart is serialised with fastjson first, so {"1": true}
   * becomes the string {"1":true}. Dart gets true once the SDK confirms the send, or the SDK's
   * error.
   */
  private void controlDevice(String deviceId, Map<Object,Object> deviceDps, final MethodChannel.Result result) {
    ITuyaDevice tuyaDevice = TuyaHomeSdk.newDeviceInstance(deviceId);
    LogUtil.debug(TAG, "json sent" + JSON.toJSONString(deviceDps));
    tuyaDevice.publishDps(JSON.toJSONString(deviceDps), new IResultCallback() {
      @Override
      public void onError(String code, String error) {
        LogUtil.debug(TAG, "controlDevice onError called");
        LogUtil.debug(TAG, "controlDevice errorCode: " + code);
        LogUtil.debug(TAG, "controlDevice errorMsg: " + error);
        result.error("controlDevice onError called", code, error);
      }

      @Override
      public void onSuccess() {
        LogUtil.debug(TAG, "controlDevice onSuccess called");
        result.success(true);
      }
    });
  }

  /**
   * Rewrites one existing timer of a task. The SDK takes the actions as a JSON array string, so
   * dps and time are packed into one object inside a one-element array. For example, dps {"1":
   * true} with time "08:00" becomes an array holding {"dps":{"1":true},"time":"08:00"}, though key
   * order may differ.
   */
  void updateTimerWithTask(String taskName, String loops, String deviceId, String timerId,
      String time, Map<String, Object> dps, final MethodChannel.Result result) {
    LogUtil.debug(TAG, "taskName: " + taskName + "loops: " + loops + "devId: " + deviceId + "timerId: " + timerId
        + "time: " + time + "dps: " + dps);

    JSONObject jsonObject = new JSONObject();
    jsonObject.put("dps", dps);
    jsonObject.put("time", time);
    JSONArray jsonArray = new JSONArray();
    jsonArray.add(jsonObject);
    TuyaHomeSdk.getTimerManagerInstance().updateTimerWithTask(taskName,  loops,  deviceId,  timerId, jsonArray.toString(),
    new IResultStatusCallback() {
      @Override
      public void onError(String code, String error) {
        LogUtil.debug(TAG, "updateTimerWithTask onError called");
        LogUtil.debug(TAG, "updateTimerWithTask errorCode: " + code);
        LogUtil.debug(TAG, "updateTimerWithTask errorMsg: " + error);
        result.error("updateTimerWithTask onError called", code, error);
      }

      @Override
      public void onSuccess() {
        LogUtil.debug(TAG, "updateTimerWithTask onSuccess called");
        result.success(true);
      }
    });
  }

  /**
   * Starts Wi-Fi pairing in EZ mode. It checks the credentials, asks the SDK for a pairing token
   * bound to homeId, and on success hands the token to configureNetwork and starts the session
   * that method creates. Invalid input is not sent through result.error but as a success map with
   * status "405", the same status-map style configureNetwork uses for its outcomes.
   */
  private void configureDevice(int homeId, final String ssid, final String passwd, final MethodChannel.Result result) {
    LogUtil.debug(TAG, "getNetworkConfigurationToken called");
    try {
      // A null, empty or whitespace-only value such as "  " is rejected here; the throw moves
      // control straight to the catch below.
      if (ssid == null || ssid.trim().isEmpty()) {
        throw new RuntimeException("ssid can't be empty");
      }
      if (passwd == null || passwd.trim().isEmpty()) {
        throw new RuntimeException("pasword can't be empty");
      }

      // The token request is asynchronous, so this method returns before any reply. The reply
      // comes later, either from configureNetwork's listener or from onFailure below.
      TuyaHomeSdk.getActivatorInstance().getActivatorToken(homeId, new ITuyaActivatorGetToken() {
        @Override
        public void onSuccess(String token) {
          LogUtil.debug(TAG, "getNetworkConfigurationToken onSuccess");
          LogUtil.debug(TAG, "Token : " + token);
          // configureNetwork has to run first because it assigns the new session to activator. The
          // null check then starts that new session, not an older one.
          configureNetwork(ssid, passwd, ActivatorModelEnum.TY_EZ, token, result);
          if (activator != null) {
            activator.start();
          }
        }

        @Override
        public void onFailure(String code, String error) {
          LogUtil.debug(TAG, "getNetworkConfigurationToken onError called");
          LogUtil.debug(TAG, "getNetworkConfigurationToken errorCode: " + code);
          LogUtil.debug(TAG, "getNetworkConfigurationToken errorMsg: " + error);
          result.error("getNetworkConfigurationToken onError called", code, error);
          // On token failure no new session exists, so this stops whatever session an earlier
          // pairing left in activator.
          if(activator != null){
            activator.stop();
          }
        }
      });
    } catch (Exception e) {
      // Any exception thrown in the try block lands here, not only the two checks above, and is
      // answered as a success whose status is "405". Dart has to read the status field rather than
      // expect an error.
      LogUtil.debug(TAG, "getNetworkConfigurationToken onError called");

        Map<String, Object> statusMap = new HashMap<>();
        statusMap.put("status", "405");
        statusMap.put("errorCode", "wifi ssid is empty or wifi password is empty");
        statusMap.put("errorMsg", "wifi ssid is empty or wifi password is empty:" + e);
        result.success(statusMap);
    }
  }

  /**
   * Creates the multi-device activator for the given mode and token and stores it in activator;
   * the caller starts it. onActiveSuccess replies a status "200" map describing the new device.
   * onError replies a status "404" map with the SDK's code and message. Both then stop the
   * session, while onStep only logs progress.
   */
  private void configureNetwork(String ssid, String passwd, ActivatorModelEnum activatorModelEnum, String token,
      final MethodChannel.Result result) {

  // ActivatorBuilder needs this activity as context together with SSID, password, mode and token.
  // The listener set here is the path by which pairing outcomes reach Dart.
  activator = TuyaHomeSdk.getActivatorInstance().newMultiActivator(new ActivatorBuilder().setContext(this)
          .setSsid(ssid).setPassword(passwd).setActivatorModel(activatorModelEnum)
          .setToken(token).setListener(new ITuyaSmartActivatorListener() {
            @Override
            public void onStep(String step, Object data) {
              LogUtil.debug(TAG, "configureNetwork onStep called with step: " + step);
            }

            @Override
            public void onActiveSuccess(DeviceBean deviceBean) {
              LogUtil.debug(TAG, "configureNetwork onActiveSuccess called");
              LogUtil.debug(TAG, "DeviceBean id: " + deviceBean.devId);
              LogUtil.debug(TAG, "DeviceBean dp: " + deviceBean.dps);

              // The map copies DeviceBean's public fields one to one under the same names.
              // createQrCode builds the same shape with an extra dataTag, and getDeviceBeans
              // builds it without p2pType.
              Map<String, Object> statusMap = new HashMap<>();
              statusMap.put("status", "200");
                statusMap.put("iconUrl", deviceBean.iconUrl);
                statusMap.put("devId", deviceBean.devId);
                statusMap.put("name", deviceBean.name);
                statusMap.put("schema", deviceBean.schema);
                statusMap.put("ui", deviceBean.ui);
                statusMap.put("verSw", deviceBean.verSw);
                statusMap.put("uiType", deviceBean.uiType);
                statusMap.put("productId", deviceBean.productId);
                statusMap.put("appRnVersion", deviceBean.appRnVersion);
                statusMap.put("uiPhase", deviceBean.uiPhase);
                statusMap.put("rnFind", deviceBean.rnFind);
                statusMap.put("supportGroup", deviceBean.supportGroup);
                statusMap.put("time", deviceBean.time);
                statusMap.put("pv", deviceBean.pv);
                statusMap.put("bv", deviceBean.bv);
                statusMap.put("schemaMap", deviceBean.schemaMap);
                statusMap.put("dps", deviceBean.dps);
                statusMap.put("uiConfig", deviceBean.uiConfig);
                statusMap.put("panelConfig", deviceBean.panelConfig);
                statusMap.put("isShare", deviceBean.isShare);
                statusMap.put("runtimeEnv", deviceBean.runtimeEnv);
                statusMap.put("gwType", deviceBean.gwType);
                statusMap.put("virtual", deviceBean.virtual);
                statusMap.put("lon", deviceBean.lon);
                statusMap.put("ability", deviceBean.ability);
                statusMap.put("displayMsgs", deviceBean.displayMsgs);
                statusMap.put("displayDps", deviceBean.displayDps);
                statusMap.put("quickOpDps", deviceBean.quickOpDps);
                statusMap.put("i18nTime", deviceBean.i18nTime);
                statusMap.put("localKey",deviceBean.localKey);
                statusMap.put("uuid", deviceBean.uuid);
                // p2pType comes from the device's skills map. When getSkills is null the key is
                // left out; an empty map gives -1; a map such as {"p2pType": 4} gives 4.
                if(deviceBean.getSkills() != null) {
                Map<String, Object> skillsMap=deviceBean.getSkills();
                if (skillsMap !=null && skillsMap.size() != 0)
                {
                  statusMap.put("p2pType",((Integer) skillsMap.get("p2pType")).intValue());
                }
                else {
                   statusMap.put("p2pType",-1);
                 }
              }

              result.success(statusMap);
              if (activator != null) {
                activator.stop();
              }
            }

            @Override
            public void onError(String code, String error) {
              LogUtil.debug(TAG, "configureNetwork onError called");
              LogUtil.debug(TAG, "configureNetwork errorCode: " + code);
              LogUtil.debug(TAG, "configureNetwork errorMsg: " + error);
               // Errors are sent as a success, not through result.error. Dart tells them apart
               // from a paired device by status "404" versus "200".
               Map<String, Object> statusMap = new HashMap<>();
              statusMap.put("status", "404");
              statusMap.put("errorCode", code);
              statusMap.put("errorMsg", error);
              result.success(statusMap);

              if (activator != null) {
                activator.stop();
              }
            }
          }));
  }
  /**
   * Opens the Google Play services phone-number hint picker. The chosen number comes back in
   * onActivityResult under REQUEST_CODE_AUTO_PICK_NUMBER and is replied on autoContactResult,
   * which the channel handler sets before calling this. If the picker cannot be launched, an error
   * with code SERVICE_ERROR is replied at once.
   */
  private void requestAutoContactPicker() {
    HintRequest.Builder hintRequestBuilder = new HintRequest.Builder();
    // Asks for phone numbers as the credential identifier, which onActivityResult reads back
    // through credential.getId().
    hintRequestBuilder.setPhoneNumberIdentifierSupported(true);
    HintRequest hintRequest = hintRequestBuilder.build();
    PendingIntent hintPickerIntent = Credentials.getClient(this).getHintPickerIntent(hintRequest);
    try {
      startIntentSenderForResult(hintPickerIntent.getIntentSender(), REQUEST_CODE_AUTO_PICK_NUMBER, null, 0, 0, 0, new Bundle());
    } catch (IntentSender.SendIntentException exception) {
      LogUtil.debug(TAG, "getAutoContactPickerResult catch Called: " + exception.toString());
      autoContactResult.error("SERVICE_ERROR", "Failed to get number", null);
    }
  }
  /**
   * Opens the doorbell call screen from a notification tap by chaining two SDK requests. The first
   * fetches the camera's P2P configuration through the "tuya.m.ipc.config.get" API (version 2.0).
   * The second uses queryDev to get the device's local key, and only then is the intent built. No
   * Dart call is waiting, so a failure at either step is only logged and no screen opens.
   */
  private void openDoorBellCallOnNotificationClick(final String devId) {
    LogUtil.debug(TAG, "openDoorBellCallActivityOnNotificationClick called devId: " + devId);
    Map<String, Object> postData = new HashMap();
    postData.put("devId", devId);

    try {
      TuyaHomeSdk.getRequestInstance().requestWithApiName("tuya.m.ipc.config.get", "2.0", postData,
              new IRequestCallback() {
                @Override
                public void onSuccess(Object response) {
                  LogUtil.debug(TAG, "openDoorBellCallActivityOnNotificationClick onSuccess");
                  // fastjson re-parses the raw response text into CameraInfoBean, whose getters
                  // supply the connection extras below.
                  CameraInfoBean cameraInfoBean = JSON.parseObject(response.toString(), CameraInfoBean.class);
                  LogUtil.debug(TAG, "cameraInfoBean p2pId: " + cameraInfoBean.getP2pId());

                  // The P2P id may list several ids separated by commas; only the first is kept,
                  // so "a,b" becomes "a".
                  String p2pId = cameraInfoBean.getP2pId().split(",")[0];
                  String p2p3Id = cameraInfoBean.getId();
                  String password = cameraInfoBean.getPassword();
                  int p2pSpecifiedType = cameraInfoBean.getP2pSpecifiedType();
                  String p2pKey = cameraInfoBean.getP2pConfig().getP2pKey();

                  TuyaHomeSdk.getDataInstance().queryDev(devId, new ITuyaDataCallback<DeviceBean>() {

                          @Override
                          public void onSuccess(DeviceBean deviceBean) {
                                  LogUtil.debug(TAG, "onSuccess deviceBean: " + deviceBean.toString());

                          // The connection init string is the configured init string and the P2P
                          // key joined by a colon, so "X" and "K" give "X:K". The camera screens
                          // build it the same way.
                          String initStr = cameraInfoBean.getP2pConfig().getInitStr() + ":" + p2pKey;

                          // Stays null when the configuration has no ices entry; otherwise it is
                          // that entry's toString.
                          String token = null;
                          if (cameraInfoBean.getP2pConfig().getIces() != null) {
                              token = cameraInfoBean.getP2pConfig().getIces().toString();
                          }

                          Intent intent = new Intent(getApplicationContext(), DoorbellCallActivity.class);
                          intent.putExtra("devId", devId);
                          intent.putExtra("p2pId", p2pId);
                          intent.putExtra("p2p3Id", p2p3Id);
                          intent.putExtra("p2pWd", password);
                          intent.putExtra("localKey", deviceBean.getLocalKey());
                          intent.putExtra("p2pType", p2pSpecifiedType);
                          intent.putExtra("p2pKey", p2pKey);
                          intent.putExtra("mInitStr", initStr);
                          intent.putExtra("token", token);
                          // These extras are fixed here instead of coming from Dart: name
                          // "Doorbell", online flag 1, isAdmin false, and empty maps for
                          // sensitivity and event data.
                          intent.putExtra("cameraName", "Doorbell");
                          intent.putExtra("isCameraOnline", 1);
                          intent.putExtra("isAdmin", false);
                          intent.putExtra("sensitivityData", new HashMap<>());
                          intent.putExtra("eventDataDetails", new HashMap<>());
                          // Started with startActivity rather than for a result, so nothing from
                          // this screen comes back through onActivityResult.
                          startActivity(intent);
                      }

                      @Override
                      public void onError(String errorCode, String errorMessage) {
                        LogUtil.debug(TAG, "openDoorBellCallActivityOnNotificationClick onError called with: " + errorCode + " " + errorMessage);
                      }
                  });
                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {
                  LogUtil.debug(TAG, "openDoorBellCallActivityOnNotificationClick onFailure called with: " + errorCode + " " + errorMessage);
                }
              });
    } catch (Exception e) {
      // Only exceptions thrown while issuing the first request are caught here. The callbacks run
      // later, outside this try.
      LogUtil.debug(TAG, "openDoorBellCallActivityOnNotificationClick catch Called: " + e.toString());
    }

  }
  /**
   * Lists the timers of one named task on one device as a list of maps, one per timer. Each map
   * repeats the task-level name and open flag next to the timer's own id, date, dp id, loops,
   * status, time and value, plus a derived dpStatus. An exception while building the list is
   * replied as an error with "500" in the message slot.
   */
  private void getTimersWithTask(String taskName, String devId, final MethodChannel.Result result) {
    final List<Map<String, Object>> timerData = new ArrayList();
    TuyaHomeSdk.getTimerManagerInstance().getTimerWithTask(taskName, devId, new IGetTimerWithTaskCallback() {
      @Override
      public void onError(String errorCode, String errorMessage) {
        LogUtil.debug(TAG, "getTimersWithTask onError called");
        LogUtil.debug(TAG, "getTimersWithTask " + "errorCode: " + errorCode);
        LogUtil.debug(TAG, "getTimersWithTask " + "errorMsg: " + errorMessage);

        result.error("getTimersWithTask onError called", errorCode, errorMessage);
      }

      @Override
      public void onSuccess(TimerTask timerTask) {
        LogUtil.debug(TAG, "getTimersWithTask onSuccess called");
        LogUtil.debug(TAG, "getTimersWithTask timerTask: " + timerTask.toString());
        try {

          for (int i = 0; i < timerTask.getTimerList().size(); i++) {
            Map<String, Object> eachTimerData = new HashMap();
            eachTimerData.put("timerName", timerTask.getTimerTaskStatus().getTimerName());
            eachTimerData.put("isOpen", timerTask.getTimerTaskStatus().isOpen());

            eachTimerData.put("timerId", timerTask.getTimerList().get(i).getTimerId());

            eachTimerData.put("date", timerTask.getTimerList().get(i).getDate());
            eachTimerData.put("dpId", timerTask.getTimerList().get(i).getDpId());
            eachTimerData.put("loops", timerTask.getTimerList().get(i).getLoops());
            eachTimerData.put("status", timerTask.getTimerList().get(i).getStatus());

            eachTimerData.put("time", timerTask.getTimerList().get(i).getTime());

            eachTimerData.put("value", timerTask.getTimerList().get(i).getValue());

            // dpStatus is a plain substring test on the value text. A value like {"1":true} gives
            // true and {"1":false} gives false; any value containing "true" anywhere counts as
            // true.
            eachTimerData.put("dpStatus", (timerTask.getTimerList().get(i).getValue()).contains("true") ? true : false);

            LogUtil.debug(TAG, "getTimersWithTask map data:" + eachTimerData.toString());
            timerData.add(eachTimerData);
          }

          result.success(timerData);

        } catch (Exception e) {
          LogUtil.debug(TAG, "getTimersWithTask error while returning data: " + e.toString());
          result.error("getTimersWithTask onError called", "500", e.toString());
        }

      }
    });
  }
  /**
   * Turns one timer of a task on or off by its timerId. The channel passes the Dart "isOpen"
   * argument as taskStatus. Replies true or the SDK error.
   */
  private void updateTimerStatusWithTask(String taskName, String devId, String timerId, boolean taskStatus, final MethodChannel.Result result) {
    TuyaHomeSdk.getTimerManagerInstance().updateTimerStatusWithTask(taskName, devId, timerId, taskStatus, new IResultStatusCallback() {
      @Override
      public void onError(String code, String error) {
        LogUtil.debug(TAG, "updateTimerStatusWithTask onError called");
        LogUtil.debug(TAG, "updateTimerStatusWithTask errorCode: " + code);
        LogUtil.debug(TAG, "updateTimerStatusWithTask errorMsg: " + error);
        result.error("updateTimerStatusWithTask onError called", code, error);
      }

      @Override
      public void onSuccess() {
        LogUtil.debug(TAG, "updateTimerStatusWithTask onSuccess called");
        result.success(true);
      }
    });


  }
  /**
   * Switches a whole task on a device at once, using the integer status from Dart.
   * updateTimerStatusWithTask, by contrast, toggles a single timer.
   */
  private void updateTimersStatusWithTask(String taskName, String devId, int status, final MethodChannel.Result result) {
    TuyaHomeSdk.getTimerManagerInstance().updateTimerTaskStatusWithTask(taskName, devId, status, new IResultStatusCallback() {
      @Override
      public void onError(String code, String error) {
        LogUtil.debug(TAG, "updateTimersStatusWithTask onError called");
        LogUtil.debug(TAG, "updateTimersStatusWithTask errorCode: " + code);
        LogUtil.debug(TAG, "updateTimersStatusWithTask errorMsg: " + error);
        result.error("updateTimersStatusWithTask onError called", code, error);
      }

      @Override
      public void onSuccess() {
        LogUtil.debug(TAG, "updateTimersStatusWithTask onSuccess called");
        result.success(true);
      }
    });

  }

  /**
   * Deletes one timer of a task by timerId and replies true once the SDK confirms.
   */
  private void removeTimerWithTask(String taskName, String devId, String timerId, final MethodChannel.Result result) {
    TuyaHomeSdk.getTimerManagerInstance().removeTimerWithTask(taskName, devId, timerId, new IResultStatusCallback() {
      @Override
      public void onError(String code, String error) {
        LogUtil.debug(TAG, "removeTimerWithTask onError called");
        LogUtil.debug(TAG, "removeTimerWithTask errorCode: " + code);
        LogUtil.debug(TAG, "removeTimerWithTask errorMsg: " + error);
        result.error("removeTimerWithTask onError called", code, error);
      }

      @Override
      public void onSuccess() {
        LogUtil.debug(TAG, "removeTimerWithTask onSuccess called");
        result.success(true);
      }
    });

  }

  /**
   * Creates a timer under the named task. The channel routes both "addTimerWithTask" and
   * "addTimerTask" here.
   */
  private void addTimerWithTask(String taskName, String devId, String loops, Map<String, Object> dps, String time, final MethodChannel.Result result) {
    LogUtil.debug(TAG, "taskName: " + taskName + "devId: " + devId + "loops: " + loops + "dps: " + dps + "time: " + time);
    // Here dps is handed to the SDK as a map, while updateTimerWithTask wraps it in a JSON
    // string.
    TuyaHomeSdk.getTimerManagerInstance().addTimerWithTask(taskName, devId, loops, dps, time, new IResultStatusCallback() {
      @Override
      public void onError(String code, String error) {
        LogUtil.debug(TAG, "addTimerWithTask onError called");
        LogUtil.debug(TAG, "addTimerWithTask errorCode: " + code);
        LogUtil.debug(TAG, "addTimerWithTask errorMsg: " + error);
        result.error("addTimerWithTask onError called", code, error);
      }

      @Override
      public void onSuccess() {
        LogUtil.debug(TAG, "addTimerWithTask onSuccess called");

        result.success(true);
      }
    });

  }

  /**
   * Sends a named cloud API request. For each listed lock or scale API it picks a default version
   * when Dart gives none and builds the body from the call's arguments. An unlisted name is still
   * sent, with an empty body and the version exactly as Dart gave it. Create, list and del
   * responses are wrapped in an {isError, ...} map, other responses go back raw, and failures are
   * answered as a success with isError true.
   */
  private void requestAPIMap(MethodCall methodCall, MethodChannel.Result result) {
    String apiVersion = methodCall.argument("apiVersion");
    String apiName = methodCall.argument("apiName");

    LogUtil.debug(TAG, "requestAPIMap called  apiName " + apiName + " ,apiVersion " + apiVersion);
    final String finalApiName = apiName;
    Map<String, Object> postData = new HashMap<>();
    if (apiName.equals("tuya.m.device.lock.dynapwd.get")) {
      // A version supplied by Dart wins. The defaults below (3.0, 2.0 or 1.0 depending on the API)
      // apply only when that argument is absent.
      if (apiVersion == null) {
        apiVersion = "3.0";
      }

      postData.put("devId", methodCall.argument("devId"));
    }
    else if (apiName.equals("tuya.m.device.lock.temppwd.create")) {
      if (apiVersion == null) {
        apiVersion = "3.0";
      }

      // Times arrive as strings and are parsed to long, so "120" becomes 120L. A non-numeric
      // string throws NumberFormatException here, before any request is made.
      long effectiveTime = Long.valueOf((String) methodCall.argument("effectiveTime"));
      long invalidTime = Long.valueOf((String) methodCall.argument("invalidTime"));
      String password = methodCall.argument("password");

      postData.put("devId", methodCall.argument("devId"));
      postData.put("name", methodCall.argument("passwordName"));
      // The sharee's country code and phone are added only as a pair; if either is missing,
      // neither goes into the body.
      if (methodCall.argument("countryCode") != null && methodCall.argument("phone") != null) {
        postData.put("countryCode", methodCall.argument("countryCode"));
        postData.put("phone", methodCall.argument("phone"));
      }
      postData.put("effectiveTime", effectiveTime);
      postData.put("invalidTime", invalidTime);
      postData.put("password", password);
      postData.put("availTime", methodCall.argument("availTime"));

    }
    else if (apiName.equals("tuya.m.device.lock.temppwd.list")) {
      if (apiVersion == null) {
        apiVersion = "3.0";
      }

      postData.put("devId", methodCall.argument("devId"));
    }
    else if (apiName.equals("tuya.m.device.lock.temppwd.del")) {
      // del and real.del parse the serial number to long. msg.resend below forwards the argument
      // unconverted under the same "id" key.
      long passwordSerialNumber = Long.valueOf((String) methodCall.argument("passwordSerialNumber"));
      if (apiVersion == null) {
        apiVersion = "2.0";
      }

      postData.put("devId", methodCall.argument("devId"));
      postData.put("id", passwordSerialNumber);
    }
    else if (apiName.equals("tuya.m.device.lock.temppwd.real.del")) {
      long passwordSerialNumber = Long.valueOf((String) methodCall.argument("passwordSerialNumber"));
      if (apiVersion == null) {
        apiVersion = "2.0";
      }
      postData.put("devId", methodCall.argument("devId"));
      postData.put("id", passwordSerialNumber);
    }
    else if (apiName.equals("tuya.m.device.lock.msg.resend")) {
      if (apiVersion == null) {
        apiVersion = "1.0";
      }

      postData.put("devId", methodCall.argument("devId"));
      postData.put("id", methodCall.argument("passwordSerialNumber"));
      postData.put("countryCode", methodCall.argument("countryCode"));

    } else if (apiName.equals("tuya.m.smart.scale.history.get.list")) {
      if (apiVersion == null) {
        apiVersion = "1.0";
      }

      postData.put("devId", methodCall.argument("devId"));

    } else if (apiName.equals("tuya.m.scale.history.get.hijacking")) {
      if (apiVersion == null) {
        apiVersion = "1.0";
      }

      postData.put("devId", methodCall.argument("devId"));

    } else if (apiName.equals("tuya.m.smart.scale.history.get.list")) {
      if (apiVersion == null) {
        apiVersion = "1.0";
      }

      postData.put("devId", methodCall.argument("devId"));

    } else if (apiName.equals("tuya.m.device.unlock.waitassign")) {
      if (apiVersion == null) {
        apiVersion = "1.0";
      }

      postData.put("devId", methodCall.argument("devId"));

    } else {
      LogUtil.debug(TAG, "requestAPIMap invalid apiName " + apiName);
    }

    LogUtil.debug(TAG, "requestAPIMap called  apiVersion " + apiVersion);
    LogUtil.debug(TAG, "requestAPIMap called  postData " + postData);
    // activityResult is answered by onActivityResult only for REQUEST_CODE_CONNECT_DEVICE; the
    // replies below use the result parameter directly.
    activityResult = result;

    TuyaHomeSdk.getRequestInstance().requestWithApiName(finalApiName, apiVersion, postData,
        new IRequestCallback() {
          @Override
          public void onSuccess(Object response) {
            LogUtil.debug(TAG, "requestAPIMap onSuccess");
            LogUtil.debug(TAG, "requestAPIMap object" + response.toString());
            Map<String, Object> statusMap = new HashMap<>();
            // The SDK's response object goes into the map unchanged: under "status" for create and
            // del, and under "passwordList" for list.
            if (finalApiName.equals("tuya.m.device.lock.temppwd.create")) {
              statusMap.put("isError", false);
              statusMap.put("status", response);
              result.success(statusMap);
            }
            else if (finalApiName.equals("tuya.m.device.lock.temppwd.list")) {
              statusMap.put("isError", false);
              statusMap.put("passwordList", response);
              result.success(statusMap);
            }
            else if (finalApiName.equals("tuya.m.device.lock.temppwd.del")) {
              statusMap.put("isError", false);
              statusMap.put("status", response);
              result.success(statusMap);
            }
            else{
              // Every other API, including the other lock, scale and unlock calls above, gets the
              // SDK response unwrapped.
              result.success(response);
            }
          }

          @Override
          public void onFailure(String errorCode, String errorMessage) {
            LogUtil.debug(TAG, "requestAPIMap onFailure s " + errorCode + "  , s1 " + errorMessage);
            // Failure is replied as a success: isError is true, and the SDK's code and message sit
            // under the keys "s" and "s1".
            Map<String, Object> statusMap = new HashMap<>();
            statusMap.put("isError", true);
            statusMap.put("s", errorCode);
            statusMap.put("s1", errorMessage);
            result.success(statusMap);
          }
        });
  }

  /**
   * Inspects the extras of a launch or new intent that may come from a notification tap; the
   * branches are tried in order and at most one runs. A "type" extra equal to "doorbell" opens the
   * call screen. Otherwise, a "link" extra whose &ct=…&cc= segment mentions movement opens it too.
   * Otherwise, an intent with "url" or "notificationType" has all its extras forwarded to Dart as
   * a string map. A "type" extra with another value ends the check without trying the later
   * branches.
   */
  private void detectDoorBellNotificationClick(Intent intent) {
    LogUtil.debug(TAG, "detectDoorBellNotificationsClick Called");
    try {
      final Bundle bundle = intent.getExtras();
      LogUtil.debug(TAG, "bundle:" + bundle);

      LogUtil.debug(TAG, "link1234:" + intent.getStringExtra("link"));

      if (intent.hasExtra("type")) {
        String notificationType = intent.getStringExtra("type");
        LogUtil.debug(TAG, "notification type:" + notificationType);
        if (notificationType.equals("doorbell")) {
          LogUtil.debug(TAG, "doorbell notification clicked");
          String devId = intent.getStringExtra("devId");
          openDoorBellCallOnNotificationClick(devId);
        }
      }

      else if (intent.hasExtra("link")) {
        String doorbellNotification = intent.getStringExtra("link");
        LogUtil.debug(TAG, "doorbell notification: " +doorbellNotification);
        // The lazy group captures the text between "&ct=" and the next "&cc=". For a link
        // containing "&ct=Movement Detected at gate&cc=x", the group is "Movement Detected at
        // gate", which lowercases to a match for "movement detected".
        Pattern startPattern = Pattern.compile("&ct=(.*?)&cc=");
        Matcher startMatcher = startPattern.matcher(doorbellNotification);
        if (startMatcher.find() == true) {
          LogUtil.debug(TAG, "matcher find1:" + startMatcher.group(1).trim().toLowerCase());
          String bodyText = startMatcher.group(1).toLowerCase();
          if (bodyText.contains("movement detected")) {
            LogUtil.debug(TAG, "doorbell notification clicked");
            String devId = intent.getStringExtra("devId");
            openDoorBellCallOnNotificationClick(devId);
          }
        }
      } else if (intent.hasExtra("url")||intent.hasExtra("notificationType")) {

        // Stored even when notificationSink is still null, so sendNotificationData can forward the
        // same extras once Dart subscribes.
        notificationExtras = intent.getExtras();
       Map<String,String> notificationMap=new HashMap();
       // bundle and notificationExtras both come from this intent's getExtras, so checking bundle
       // guards the loop over notificationExtras.
       if (!(bundle == null)) {
         for(String key: notificationExtras.keySet()) {
           // Every value is flattened to its toString, so an Integer 5 arrives as "5" and a null
           // value as the text "null". Dart therefore receives only strings.
           String extraValue = notificationExtras.get(key) != null ? notificationExtras.get(key).toString() : "null";
           if(key != null)
           {
             notificationMap.put(key, extraValue);
           }
         }
       }
       if(notificationSink != null)
       {
         notificationSink.success(notificationMap);
       }
      }

    } catch (Exception e) {
      LogUtil.debug(TAG, "detectDoorBellNotificationsClick catch called: " + e.toString());
      // Clearing the stored extras keeps a tap that failed part way through from being forwarded
      // again by sendNotificationData.
      if (notificationExtras != null) {
        notificationExtras.clear();
      }
    }
  }

  /**
   * Opens the camera details screen and answers Dart when it closes. The intent is filled with the
   * Dart-supplied fields first; then the camera's P2P configuration is fetched and added. The
   * screen is started for REQUEST_CODE_CONNECT_DEVICE, and onActivityResult replies on
   * activityResult with its status. If the configuration request fails, the screen still opens
   * with the connection extras set to empty strings.
   */
  private void openCameraDetails(String devId, String deviceName, int isCameraOnline, String localKey, int p2pType, boolean isFromForceShareFlow, boolean isAdmin,
      final MethodChannel.Result result) {
    activityResult = result; // Save it to be used in onActivityResult

    final Intent intent = new Intent(this, CameraDetailsActivity.class);
    intent.putExtra("devId", devId);
    intent.putExtra("localKey", localKey);
    intent.putExtra("p2pType", p2pType);
    intent.putExtra("cameraName", deviceName);
    intent.putExtra("isCameraOnline", isCameraOnline);
    intent.putExtra("isAdmin", isAdmin);
    intent.putExtra("isB2c", isFromForceShareFlow);

    LogUtil.debug(TAG, "openCameraDetailsScreen called  devId " + devId);

    Map<String, Object> postData = new HashMap();
    postData.put("devId", devId);
    // Empty strings used as connection extras when the request fails. They are final so the
    // anonymous callback can read them; the onSuccess locals of the same names shadow them.
    final String p2pId = "";
    final String id = "";
    final String password = "";
    final String initStr = "";
    final String p2pKey = "";
    final String token = "";
    TuyaHomeSdk.getRequestInstance().requestWithApiName("tuya.m.ipc.config.get", "2.0", postData,
            new IRequestCallback() {
      @Override
      public void onSuccess(Object response) {
        LogUtil.debug(TAG, "openCameraActivity onSuccess called");

        CameraInfoBean cameraDetailsBean = JSON.parseObject(response.toString(), CameraInfoBean.class);

        String p2pId = cameraDetailsBean.getP2pId().split(",")[0];
        String p2p3Id = cameraDetailsBean.getId();
        String password = cameraDetailsBean.getPassword();
        String initStr = cameraDetailsBean.getP2pConfig().getInitStr();
        String p2pKey = cameraDetailsBean.getP2pConfig().getP2pKey();
        // The key is appended after a colon, as in openDoorBellCallOnNotificationClick.
        initStr = initStr + ":" + p2pKey;
        // On success the token is null when the configuration has no ices entry, whereas the
        // failure path sends an empty string.
        String token = null;
        if (cameraDetailsBean.getP2pConfig().getIces() != null) {
          token = cameraDetailsBean.getP2pConfig().getIces().toString();
        }

        intent.putExtra("p2pId", p2pId);
        intent.putExtra("p2p3Id", p2p3Id);
        intent.putExtra("p2pWd", password);
        intent.putExtra("p2pKey", p2pKey);
        intent.putExtra("mInitStr", initStr);
        intent.putExtra("token", token);

        startActivityForResult(intent, REQUEST_CODE_CONNECT_DEVICE);
      }

      @Override
      public void onFailure(String errorCode, String errorMessage) {
        LogUtil.debug(TAG, "openCameraActivity onFailure called with: " + errorCode + " " + errorMessage);
        // Still open the camera screen, with empty connection details
        intent.putExtra("p2pId", p2pId);
        intent.putExtra("p2p3Id", id);
        intent.putExtra("p2pWd", password);
        intent.putExtra("p2pKey", p2pKey);
        intent.putExtra("mInitStr", initStr);
        intent.putExtra("token", token);

        startActivityForResult(intent, REQUEST_CODE_CONNECT_DEVICE);
      }
    });

  }
  /**
   * Follows the same flow as openCameraDetails, with an added eventDataDetails extra: the event
   * map from Dart is wrapped under the single key "eventData", so {id: 7} becomes {eventData: {id:
   * 7}}. The parameter order differs from openCameraDetails: localKey and p2pType come before the
   * name, and isAdmin comes before isFromForceShareFlow. The channel's controlCameraDevice case
   * passes true for isFromForceShareFlow.
   */
  private void openCameraDetailsWithEvent(String devId, String localKey, int p2pType, String deviceName, int isCameraOnline, boolean isAdmin, boolean isFromForceShareFlow, Map<String, Object> eventCommonData,
    final MethodChannel.Result result) {
  activityResult = result; // Save it to be used in onActivityResult

  final Intent intent = new Intent(this, CameraDetailsActivity.class);
  intent.putExtra("devId", devId);
  intent.putExtra("localKey", localKey);
  intent.putExtra("p2pType", p2pType);
  intent.putExtra("cameraName", deviceName);
  intent.putExtra("isCameraOnline", isCameraOnline);
  intent.putExtra("isAdmin", isAdmin);
  intent.putExtra("isB2c", isFromForceShareFlow);
LogUtil.debug(TAG, "openCameraDetailsScreen called  devId " + devId);
      LogUtil.debug(TAG, "openCameraDetailsScreen called  eventCommonData " + eventCommonData.toString());
      HashMap<String, Object> eventDataMap = new HashMap<>();
      // The event map is placed in a HashMap before being passed as an extra. putExtra's
      // Serializable overload needs a static type that is Serializable, which the Map interface is
      // not.
      eventDataMap.put("eventData", eventCommonData);
      intent.putExtra("eventDataDetails", eventDataMap);
      LogUtil.debug(TAG, "eventData " + eventDataMap.toString());

  Map<String, Object> postData = new HashMap();
  postData.put("devId", devId);
  final String p2pId = "";
  final String id = "";
  final String password = "";
  final String initStr = "";
  final String p2pKey = "";
  final String token = "";
  TuyaHomeSdk.getRequestInstance().requestWithApiName("tuya.m.ipc.config.get", "2.0", postData,
          new IRequestCallback() {
    @Override
    public void onSuccess(Object response) {
      LogUtil.debug(TAG, "openCameraActivity onSuccess called");

      CameraInfoBean cameraDetailsBean = JSON.parseObject(response.toString(), CameraInfoBean.class);

      String p2pId = cameraDetailsBean.getP2pId().split(",")[0];
      String p2p3Id = cameraDetailsBean.getId();
      String password = cameraDetailsBean.getPassword();
      String initStr = cameraDetailsBean.getP2pConfig().getInitStr();
      String p2pKey = cameraDetailsBean.getP2pConfig().getP2pKey();
      initStr = initStr + ":" + p2pKey;
      String token = null;
      if (cameraDetailsBean.getP2pConfig().getIces() != null) {
        token = cameraDetailsBean.getP2pConfig().getIces().toString();
      }

      intent.putExtra("p2pId", p2pId);
      intent.putExtra("p2p3Id", p2p3Id);
      intent.putExtra("p2pWd", password);
      intent.putExtra("p2pKey", p2pKey);
      intent.putExtra("mInitStr", initStr);
      intent.putExtra("token", token);

      startActivityForResult(intent, REQUEST_CODE_CONNECT_DEVICE);
    }

    @Override
    public void onFailure(String errorCode, String errorMessage) {
      LogUtil.debug(TAG, "openCameraActivity onFailure called with: " + errorCode + " " + errorMessage);
      // Still open the camera screen, with empty connection details
      intent.putExtra("p2pId", p2pId);
      intent.putExtra("p2p3Id", id);
      intent.putExtra("p2pWd", password);
      intent.putExtra("p2pKey", p2pKey);
      intent.putExtra("mInitStr", initStr);
      intent.putExtra("token", token);

      startActivityForResult(intent, REQUEST_CODE_CONNECT_DEVICE);
    }
  });


}

  /**
   * Opens DoorBellActivity for REQUEST_CODE_CONNECT_DEVICE, so its close is answered through
   * activityResult like the camera screens. Besides the device fields, it carries the Dart "dps"
   * map as sensitivityData and the event data wrapped under "eventData". The P2P configuration is
   * fetched the same way; on failure the screen opens with empty connection extras.
   */
  private void openDoorBellDetails(String devId, String localKey, int p2pType, String deviceName, int isCameraOnline, boolean isAdmin, HashMap sensitivityData, Map<String, Object> eventCommonData, final MethodChannel.Result result) {

    activityResult = result;
    final Intent intent = new Intent(this, DoorBellActivity.class);
    intent.putExtra("devId", devId);
    intent.putExtra("cameraName", deviceName);
    intent.putExtra("isCameraOnline", isCameraOnline);
    intent.putExtra("isAdmin", isAdmin);
    intent.putExtra("p2pType", p2pType);
    intent.putExtra("localKey", localKey);
    intent.putExtra("sensitivityData", sensitivityData);

      LogUtil.debug(TAG, "openCameraDetailsScreen called  eventCommonData " + eventCommonData.toString());

      HashMap<String, Object> eventDataMap = new HashMap<>();
      eventDataMap.put("eventData", eventCommonData);
      intent.putExtra("eventDataDetails", eventDataMap);
      LogUtil.debug(TAG, "eventData " + eventDataMap.toString());
      Map<String, Object> postData = new HashMap();
      postData.put("devId", devId);
      final String p2pId = "";
      final String password = "";
      final String p2pKey = "";
      final String initStr = "";
      final String token = "";
      final String id = "";

      activityResult = result; // Save it to be used in onActivityResult
      TuyaHomeSdk.getRequestInstance().requestWithApiName("tuya.m.ipc.config.get", "2.0", postData,
              new IRequestCallback() {
                @Override
                public void onSuccess(Object response) {

                  LogUtil.debug(TAG, "openDoorBellDetailsActivity onSuccess");

                  CameraInfoBean cameraDetailsBean = JSON.parseObject(response.toString(), CameraInfoBean.class);
                  LogUtil.debug(TAG, "cameraInfoBean p2pId: " + cameraDetailsBean.getP2pId());

                  String p2pId = cameraDetailsBean.getP2pId().split(",")[0];
                  String p2p3Id = cameraDetailsBean.getId();
                  String password = cameraDetailsBean.getPassword();
                  // The specified P2P type from the configuration is only logged; the p2pType
                  // extra keeps the value Dart supplied.
                  int p2pSpecifiedType = cameraDetailsBean.getP2pSpecifiedType();

                  String p2pKey = cameraDetailsBean.getP2pConfig().getP2pKey();
                  String initStr = cameraDetailsBean.getP2pConfig().getInitStr() + ":" + p2pKey;
                  String token = null;
                  if (cameraDetailsBean.getP2pConfig().getIces() != null) {
                    token = cameraDetailsBean.getP2pConfig().getIces().toString();
                  }

                  intent.putExtra("p2pId", p2pId);
                  intent.putExtra("p2pWd", password);
                  intent.putExtra("p2pKey", p2pKey);
                  intent.putExtra("mInitStr", initStr);
                  intent.putExtra("token", token);
                  intent.putExtra("p2p3Id", p2p3Id);

                  LogUtil.debug(TAG, "doorbell cameraInfoBean devId: "+devId);
                  LogUtil.debug(TAG, "doorbell cameraInfoBean deviceName: "+deviceName);
                  LogUtil.debug(TAG, "doorbell cameraInfoBean isCameraOnline: "+isCameraOnline);
                  LogUtil.debug(TAG, "doorbell cameraInfoBean isAdmin: "+isAdmin);
                  LogUtil.debug(TAG, "doorbell cameraInfoBean p2pType: "+p2pType);
                  LogUtil.debug(TAG, "doorbell cameraInfoBean doorBellSensitivityData: "+sensitivityData);
                  LogUtil.debug(TAG, "doorbell cameraInfoBean p2pId: "+p2pId);
                  LogUtil.debug(TAG, "doorbell cameraInfoBean token: "+token);
                  LogUtil.debug(TAG, "doorbell cameraInfoBean p2p3Id: "+p2p3Id);
                  LogUtil.debug(TAG, "doorbell cameraInfoBean p2pType1: "+p2pSpecifiedType);

                  startActivityForResult(intent, REQUEST_CODE_CONNECT_DEVICE);

                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {
                  LogUtil.debug(TAG, "openDoorBellDetailsActivity onFailure called with: " + errorCode + " " + errorMessage);
                  intent.putExtra("p2pId", p2pId);
                  intent.putExtra("p2pWd", password);
                  intent.putExtra("p2pKey", p2pKey);
                  intent.putExtra("mInitStr", initStr);
                  intent.putExtra("token", token);
                  intent.putExtra("p2p3Id", id);

                  startActivityForResult(intent, REQUEST_CODE_CONNECT_DEVICE);
                }
              });
    }

  /**
   * Picks a phone entry with the system picker. onActivityResult handles the answer under
   * REQUEST_CODE_CONTACT_PICKER: it parses the entry in handleContactPickerResult, or replies an
   * error on cancel or missing data.
   */
  private void openContactPicker(final MethodChannel.Result result) {
    contactPickerResult = result;
    startActivityForResult(new Intent(Intent.ACTION_PICK,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI),
            REQUEST_CODE_CONTACT_PICKER);
  }

  /**
   * Online changes are sent as {devId: 1} or {devId: 0}. deviceOnlineSink must be set by a Dart
   * listener before the first change, or the listener throws. Registering the same id again
   * removes the earlier listener and replaces the stored instance.
   */
  private void registerDeviceOnlineListener(final String devId) {
    // Kept by id so the listener can be removed later
    ITuyaDevice tuyaDevice = TuyaHomeSdk.newDeviceInstance(devId);
    // HashMap.put returns the handle it displaced, which is how an earlier listener for the same
    // id is found and unregistered.
    ITuyaDevice previous = devicesById.put(devId, tuyaDevice);
    if (previous != null) {
      previous.unRegisterDevListener();
    }

    tuyaDevice.registerDevListener(new IDevListener() {
      @Override
      public void onDevInfoUpdate(String devId) {
        LogUtil.debug(TAG, "onDevInfoUpdate called for " + devId);
      }

      @Override
      public void onStatusChanged(String devId, boolean online) {
        LogUtil.debug(TAG, "onStatusChanged called for " + devId + " with online status: " + online);

        Map<String, Object> deviceStatus = new HashMap<>();
        if (online) {
          deviceStatus.put(devId, 1);
        } else {
          deviceStatus.put(devId, 0);
        }

        // Listeners for all registered devices share this one sink, so Dart separates devices by
        // the map's single key.
        deviceOnlineSink.success(deviceStatus);
      }

      @Override
      public void onNetworkStatusChanged(String devId, boolean status) {
        LogUtil.debug(TAG, "onNetworkStatusChanged called for " + devId + " with network status: " + status);
      }

      @Override
      public void onRemoved(String devId) {
        LogUtil.debug(TAG, "onRemoved called for " + devId);
      }

      @Override
      public void onDpUpdate(String devId, String dpStr) {
        LogUtil.debug(TAG, "onDpUpdate called for " + devId + " with dpString: " + dpStr);
      }
    });
  }
  /**
   * Stops sharing one device with the member identified by memberId. Dart gets true or the SDK
   * error.
   */
  private void removeDeviceSharing(String deviceId,int memberId,  final MethodChannel.Result result) {
    TuyaHomeSdk.getDeviceShareInstance().disableDevShare(deviceId,memberId, new IResultCallback() {
      @Override
      public void onError(String code, String error) {
        LogUtil.debug(TAG, "removeDeviceSharing onError called");
        LogUtil.debug(TAG, "removeDeviceSharing errorCode: " + code);
        LogUtil.debug(TAG, "removeDeviceSharing errorMsg: " + error);
        result.error("removeDeviceSharing onError called", code, error);
      }

      @Override
      public void onSuccess() {
        result.success(true);
      }
    });
  }
  /**
   * Shares a single device by wrapping its id in a one-element list and handing it to the same SDK
   * call addMultipleDeviceSharing uses. The channel passes the "shareePhone" argument as tuyaUid.
   * On success Dart receives the new member's id and user name.
   */
  private void addDeviceSharing(int homeId, String countryCode, String tuyaUid, String deviceId,
                final MethodChannel.Result result) {

    List deviceIds = new ArrayList();
    deviceIds.add(deviceId);
    Log.d(TAG,"homeId:"+homeId+"shareeCountryCode:"+countryCode+"shareePhone:"+tuyaUid+"deviceIds:"+deviceIds);


    TuyaHomeSdk.getDeviceShareInstance().addShareWithHomeId(homeId, countryCode, tuyaUid, deviceIds, new ITuyaResultCallback<SharedUserInfoBean>() {
      @Override
      public void onSuccess(SharedUserInfoBean sharedUserInfo) {
        LogUtil.debug(TAG, "addDeviceSharing onSuccess called with: " + sharedUserInfo.toString());
        Map<String, Object> statusMap = new HashMap<>();
        statusMap.put("memberId", sharedUserInfo.getMemeberId());
        statusMap.put("tuyaUserName", sharedUserInfo.getUserName());
        result.success(statusMap);

      }

      @Override
      public void onError(String code, String error) {
        LogUtil.debug(TAG, "addDeviceSharing onError called");
        LogUtil.debug(TAG, "addDeviceSharing errorCode: " + code);
        LogUtil.debug(TAG, "addDeviceSharing errorMsg: " + error);
        result.error("addDeviceSharing onError called", code, error);
      }
    });
  }

  /**
   * The shares are removed one device after another; the first failure is replied and stops the
   * rest.
   */
  private void removeMultipleDeviceSharing(List deviceIds, int memberId, final MethodChannel.Result result) {
    TuyaHomeSdk.getDeviceShareInstance().disableDevShare((String) deviceIds.get(0),  memberId, new IResultCallback() {
      @Override
      public void onError(String errorCode, String errorMessage) {
        LogUtil.debug(TAG, "removeMultipleDeviceSharing onError called");

        LogUtil.debug(TAG, "removeMultipleDeviceSharing errorCode: " + errorCode);
        LogUtil.debug(TAG, "removeMultipleDeviceSharing errorMsg: " + errorMessage);

        result.error("removeMultipleDeviceSharing onError called", errorCode, errorMessage);
      }

      @Override
      public void onSuccess() {
        // For example, ["a","b","c"] disables "a", then recurses with ["b","c"], then ["c"], and
        // only that last success replies true. Every step passes the same result along, so each
        // chain sends one reply. subList is a view of the original list, not a copy.
        if (deviceIds.size() > 1) {
          removeMultipleDeviceSharing(deviceIds.subList(1, deviceIds.size()), memberId, result);
          return;
        }
        result.success(true);

      }
    });
  }

  /**
   * Shares all listed devices with one SDK call, so one success or one error covers the whole
   * list. The reply has the same shape as addDeviceSharing's.
   */
  private void addMultipleDeviceSharing(int homeId, String countryCode, String tuyaUid, List deviceIds,
                    final MethodChannel.Result result) {

    TuyaHomeSdk.getDeviceShareInstance().addShareWithHomeId(homeId, countryCode, tuyaUid, deviceIds,
            new ITuyaResultCallback<SharedUserInfoBean>() {
              @Override
              public void onSuccess(SharedUserInfoBean sharedUserInfo) {
                LogUtil.debug(TAG, "addMultipleDeviceSharing onSuccess called with: " + sharedUserInfo.toString());
        Map<String, Object> statusMap = new HashMap<>();
        statusMap.put("memberId", sharedUserInfo.getMemeberId());
        statusMap.put("tuyaUserName", sharedUserInfo.getUserName());
        result.success(statusMap);

              }

              @Override
              public void onError(String errorCode, String errorMessage) {
                LogUtil.debug(TAG, "addMultipleDeviceSharing onError called");

                LogUtil.debug(TAG, "addMultipleDeviceSharing errorCode: " + errorCode);
                LogUtil.debug(TAG, "addMultipleDeviceSharing errorMsg: " + errorMessage);
                result.error("addMultipleDeviceSharing onError called", errorCode, errorMessage);
              }
            });
  }
  /**
   * Changes the logged-in user's nickname through the SDK method as it is named. Dart gets true or
   * the SDK error.
   */
  private void updateNickName(String newNickName, final MethodChannel.Result result) {
    TuyaHomeSdk.getUserInstance().reRickName(newNickName, new IReNickNameCallback() {
      @Override
      public void onError(String code, String error) {
        LogUtil.debug(TAG, "updateNickName onError called");
        LogUtil.debug(TAG, "updateNickName errorCode: " + code);
        LogUtil.debug(TAG, "updateNickName errorMsg: " + error);
        result.error("updateNickName onError called", code, error);
      }

      @Override
      public void onSuccess() {
        LogUtil.debug(TAG, "updateNickName onSuccess called");
        result.success(true);
      }
    });
  }

  //gps and location permission

  private void checkGpsPermission() {
    // Answers on gpsResult whether location can be used. If the GPS or the network provider is
    // already on, it replies true at once. If both are off, it runs a Play services settings
    // check, which replies true when satisfied or shows a system dialog whose answer returns
    // through onActivityResult under REQUEST_CHECK_LOCATION_SETTINGS. A failed provider lookup
    // replies false; other failures reply an error.
    boolean gpsEnabled = false;
    boolean networkEnabled = false;

    LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
    locationClient = LocationServices.getSettingsClient(this);


    // Sets high accuracy with a 10 s interval and a 2 s fastest interval. The request only
    // describes the needed settings to the check; no location updates are requested with it.
    locationRequest = LocationRequest.create();
    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    locationRequest.setInterval(10000);
    locationRequest.setFastestInterval(2000);

    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
    builder.addLocationRequest(locationRequest);
    locationSettingsRequest = builder.build();
    builder.setAlwaysShow(true);
    try
    {
      gpsEnabled=locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
      networkEnabled=locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
    catch(Exception ex)
    {
      // The exception is logged and recorded in Crashlytics before false is replied, so a failed
      // provider lookup shows up in crash reports without crashing the app.
      FirebaseCrashlytics.getInstance().log("checkServiceEnabled catch exception: " +ex);
      FirebaseCrashlytics.getInstance().recordException(ex);
      LogUtil.debug(TAG,"checkServiceEnabled SERVICE_STATUS_ERROR : " +ex);
      gpsResult.success(false);
      return;
    }
    LogUtil.debug(TAG,"gpsEnabled: " +gpsEnabled+",networkEnabled: "+networkEnabled);
    try
    {
      // Either provider being on is enough; GPS off with network location on replies true without
      // any check.
      if (!gpsEnabled && !networkEnabled) {
        locationClient.checkLocationSettings(this.locationSettingsRequest).addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
          @Override
          public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
            LogUtil.debug(MainActivity.TAG,"locationSettingsResponse:"+locationSettingsResponse.toString());
            gpsResult.success(true);
          }
        })
                .addOnFailureListener(this, new OnFailureListener() {
                  @Override
                  public void onFailure(Exception e) {
                    // 6: settings can be fixed through a dialog; 8502: settings cannot be changed
                    switch (((ApiException) e).getStatusCode()) {
                      case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                          // Shows the dialog; the answer arrives in onActivityResult().
                          ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                          resolvableApiException.startResolutionForResult(MainActivity.this,
                                  REQUEST_CHECK_LOCATION_SETTINGS);
                        }
                        catch (IntentSender.SendIntentException sendEx) {

                          gpsResult.error("SERVICE_STATUS_ERROR", "Could not resolve location request",null);
                        }
                        break;
                      case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        gpsResult.error("SERVICE_STATUS_DISABLED", "Failed to get location. Location services disabled",null);
                    }
                  }
                });
      }
      else
      {
        gpsResult.success(true);
      }
    }
    catch (Exception e)
    {
      // Anything thrown while starting the check is recorded in Crashlytics and replied as an
      // error whose message and details carry the exception.
      FirebaseCrashlytics.getInstance().log("checkGpsPermission catchException: " + e);
      FirebaseCrashlytics.getInstance().recordException(e);
      gpsResult.error("Gps permission catch exception",e.getMessage(),e.toString());
    }

  }

  /**
   * Replies PackageManager.PERMISSION_GRANTED, which is 0, on locationPermissionResult when fine
   * location is already held; otherwise it asks for the permission. The later answer in
   * onRequestPermissionsResult also uses 0 for granted, 1 for denied and 2 for denied permanently.
   * Both rationale branches issue the same request and differ only in their log text.
   */
  private void checkLocationPermission() {

    LogUtil.debug(TAG,"checkLocationPermission");
    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      LogUtil.debug(TAG,"checkLocationPermission permission not granted");

      if (ActivityCompat.shouldShowRequestPermissionRationale(this,
              Manifest.permission.ACCESS_FINE_LOCATION)) {
        LogUtil.debug(TAG,"checkLocationPermission :shouldShowRequestPermissionRationale");
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_CODE_LOCATION_PERMISSION);
        LogUtil.debug(TAG,"checkLocationPermission :shouldShowRequestPermissionRationale,if requestPermissions ");

      } else {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_CODE_LOCATION_PERMISSION);
        LogUtil.debug(TAG,"checkLocationPermission :shouldShowRequestPermissionRationale,else requestPermissions ");

        // The answer arrives in onRequestPermissionsResult
      }
    } else {
      locationPermissionResult.success(PackageManager.PERMISSION_GRANTED);
    }

  }

  /**
   * Asks for WRITE_EXTERNAL_STORAGE; unlike checkLocationPermission, 1 means granted here. An
   * already granted permission replies 1 at once. Otherwise the prompt's answer comes back through
   * onRequestPermissionsResult as 1 or 0. Both rationale branches issue the same request.
   */
  private void requestStoragePermission() {
    if(ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

      final String[] PERMISSION_STORAGE = {
              Manifest.permission.WRITE_EXTERNAL_STORAGE
      };
      if(shouldShowRationale) {
        ActivityCompat.requestPermissions(this, PERMISSION_STORAGE, REQUEST_CODE_STORAGE_PERMISSION);
      } else {
        ActivityCompat.requestPermissions(this, PERMISSION_STORAGE, REQUEST_CODE_STORAGE_PERMISSION);
      }
    } else {
      storagePermissionResult.success(1);
    }
  }
  /**
   * Replies true only when the Wi-Fi radio is on and fine location is granted. It does not check
   * the location providers or whether any network is connected.
   */
  private void checkWifiAndLocation(final MethodChannel.Result result) {
    Boolean isWifiAndLocationEnabled = false;
    LogUtil.debug(MainActivity.TAG,"checkLocationPermissionAndWifiEnabled called");
    WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    boolean isWifiEnabled = manager.isWifiEnabled();
    if(isWifiEnabled && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
    {
      LogUtil.debug(MainActivity.TAG,"checkLocationPermissionAndWifiEnabled wifi enabled and location permission are granted");
      isWifiAndLocationEnabled=true;
    }
    else
    {
      LogUtil.debug(MainActivity.TAG,"checkLocationPermissionAndWifiEnabled wifi not enabled or  location permission are granted");
      isWifiAndLocationEnabled=false;
    }
    result.success(isWifiAndLocationEnabled);
  }

  /**
   * Collects Wi-Fi networks for pairing and always replies a status map. "500" means Wi-Fi is off
   * or something threw. Otherwise any connected network is listed first. Without location
   * permission, no connection gives "300". With it, 2.4 GHz scan results replace the list, and
   * neither a connection nor a result gives "400". Each list item is a one-key map from an SSID to
   * its details.
   */
  private void getWifiSsidList(final MethodChannel.Result result) {
    Map<String, Object> statusMap = new HashMap<>();
    WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    try
    {
      if(manager.isWifiEnabled()) {
        List<HashMap<String,Object>> wifiSSIDsList = new ArrayList();
        String wifiSsid = null;
        String wifiBSSID = null;

        WifiInfo wifiInfo = manager.getConnectionInfo();
        if (wifiInfo == null) {

          LogUtil.debug(TAG,"getWifiSSIDsList wifiInfo null");
        }
        else {
          NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
          // CONNECTED and OBTAINING_IPADDR both count as connected, so a network still waiting for
          // an address is reported as the current one.
          if (state == NetworkInfo.DetailedState.CONNECTED || state==NetworkInfo.DetailedState.OBTAINING_IPADDR) {
          String ssid = wifiInfo.getSSID()+"";
          String bssid=wifiInfo.getBSSID()+"";
          // getSSID returns the name in double quotes, so "\"Home\"" becomes Home once the first
          // and last characters are cut.
          wifiSsid = ssid.substring(1, ssid.length()-1);
          wifiBSSID  = bssid;
          LogUtil.debug(TAG,"getWifiSSIDsList connected wifissid : "+wifiSsid);

          LogUtil.debug(TAG,"getWifiSSIDsList connected wifiBSSID : "+wifiBSSID);

          LogUtil.debug(TAG,"getWifiSSIDsList connected wifiInfo : "+wifiInfo.toString());

          // calculateSignalLevel with 5 levels maps an RSSI onto 0 to 4, the same scale used for
          // the scan results below.
          LogUtil.debug(TAG,"getWifiSSIDsList connected wifi signal level : "+manager.calculateSignalLevel(wifiInfo.getRssi(), 5));

          HashMap<String,Object> ssidEntry = new HashMap();
          HashMap<String,Object> wifiDetails = new HashMap<String,Object>();
          wifiDetails.put("ssid",wifiSsid);
          wifiDetails.put("bssid",wifiBSSID);
          // getFrequency needs API level 21, so older devices omit the frequency keys.
          if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
           wifiDetails.put("frequency",wifiInfo.getFrequency());
          }
          wifiDetails.put("signalStrengthLevel",manager.calculateSignalLevel(wifiInfo.getRssi(), 5));
          ssidEntry.put(wifiSsid,wifiDetails);
          wifiSSIDsList.add(ssidEntry);
          statusMap.put("status", "200");
          statusMap.put("wifiSSIDsList", wifiSSIDsList);
          statusMap.put("connectedWifiSSID",wifiSsid);
          statusMap.put("connectedWifiBSSID",wifiBSSID);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
              statusMap.put("connectedWifiFrequency",wifiInfo.getFrequency());
            }
          statusMap.put("connectedWifiStrengthLevel",manager.calculateSignalLevel(wifiInfo.getRssi(), 5));
          }
          else {
            LogUtil.debug(TAG,"getWifiSSIDsList DetailedState not connected, and DetailedState.OBTAINING_IPADDR");
          }
        }

        // Without fine location the scan is skipped. A connected network keeps its status "200"
        // and list from above and only gains errorMsg; no connection turns the status into "300".
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
          LogUtil.debug(TAG,"Wifi enabled but Location Permission are not given");
          if(wifiSsid==null) {
            statusMap.put("status","300");

          }
          statusMap.put("errorMsg","Location Permission are not given");
        } else {
          LogUtil.debug(TAG,"Location Permission are given");
          List<ScanResult> scanResults = manager.getScanResults();
          // The scan list replaces the connected-network list, while the connectedWifi* keys set
          // above stay in the map.
          wifiSSIDsList = new ArrayList();
          for (ScanResult scanResult : scanResults) {

            LogUtil.debug(TAG, "scanResult:" + scanResult + "\n");
            LogUtil.debug(TAG, "wifi signal level of scan results: " + manager.calculateSignalLevel(scanResult.level, 5));

            // The range 2401 to 2495 MHz covers the 2.4 GHz channels: a network at 2437 is kept
            // and one at 5180 is dropped.
            if(scanResult.frequency >= 2401 && scanResult.frequency <= 2495)// to support only 2.4 ghz wifi
             {
              HashMap<String,Object> ssidEntry = new HashMap();
              HashMap<String,Object> wifiDetails = new HashMap<String,Object>();
              wifiDetails.put("ssid",scanResult.SSID);
              wifiDetails.put("bssid",scanResult.BSSID);
              wifiDetails.put("frequency",scanResult.frequency);
              wifiDetails.put("signalStrengthLevel",manager.calculateSignalLevel(scanResult.level, 5));
              ssidEntry.put(scanResult.SSID,wifiDetails);
              wifiSSIDsList.add(ssidEntry);
            }
          }
          // Status "400" requires both no connected network and no 2.4 GHz scan result.
          if ((wifiSsid==null) && wifiSSIDsList.size()<=0) {
            statusMap.put("status","400");

            statusMap.put("errorMsg","Wifi are not connected,and also Location Permission are not given");
          }
          else
          {
            // With no 2.4 GHz result but a connected network, a single entry is added whose value
            // is the BSSID string rather than a details map, so Dart sees a different shape in
            // this case.
            if(wifiSSIDsList.size()==0) {
              HashMap<String,Object> ssidEntry = new HashMap();
              ssidEntry.put(wifiSsid,wifiBSSID);
              wifiSSIDsList.add(ssidEntry);
            }
            statusMap.put("status", "200");
            statusMap.put("wifiSSIDsList", wifiSSIDsList);
          }
        }
        LogUtil.debug(MainActivity.TAG, "wifiSSIDsList: " + wifiSSIDsList);
      }
      else {
        LogUtil.debug(MainActivity.TAG,"getWifiSSIDsList wifi not enabled");
        statusMap.put("status", "500");
        statusMap.put("errorMsg","wifi not enabled");
      }
      result.success(statusMap);
    }
    catch (Exception e)
    {
      LogUtil.debug(MainActivity.TAG,"getWifiSSIDsList exception: " +e);
      statusMap.put("status", "500");
      statusMap.put("errorMsg","exception"+e);
      result.success(statusMap);
    }
  }

  /**
   * Starts QR-code pairing for a camera; the builder carries token, SSID and password. Its
   * listener pushes each outcome to configDeviceQrSink, tagged by dataTag: "qrCodes" with the code
   * text, "error" with the SDK's code and message, or "deviceBean" with the device map
   * configureNetwork also builds, once the camera joins. Dart's subscription must have set the
   * sink before the listener fires.
   */
  private void createQrCode(String token, final String wifiPwd, final String wifiSSId, final MethodChannel.Result result){
   LogUtil.debug(TAG,"createQrCode  token "+token+" ,wifiSSId "+wifiSSId);
    TuyaCameraActivatorBuilder builder = new TuyaCameraActivatorBuilder()
            .setToken(token)
            .setPassword(wifiPwd)
            .setSsid(wifiSSId)
            .setListener(new ITuyaSmartCameraActivatorListener() {
              @Override
              public void onQRCodeSuccess(String qrCode) {
                LogUtil.debug(TAG, "onQRCodeSuccess s " + qrCode);
                Map<String, Object> statusMap = new HashMap<>();
                statusMap.put("status", "200");
                statusMap.put("dataTag", "qrCodes");
                statusMap.put("qrCodes", qrCode);
                LogUtil.debug(TAG, "onQRCodeSuccess map " + statusMap.toString());
                configDeviceQrSink.success(statusMap);

              }
              @Override
              public void onError(String errorCode, String errorMessage) {
                LogUtil.debug(TAG, "onError s " + errorCode + " ,s1 " + errorMessage);
                Map<String, Object> statusMap = new HashMap<>();
                statusMap.put("status", "400");
                statusMap.put("dataTag", "error");
                statusMap.put("errorCode", errorCode);
                statusMap.put("errorMsg", errorMessage);
                // The error code is also copied into qrCodes, so a reader of that key alone still
                // gets a value on error.
                statusMap.put("qrCodes", errorCode);
                LogUtil.debug(TAG, "onQRCodeSuccess map " + statusMap.toString());

                configDeviceQrSink.success(statusMap);
              }
              @Override
              public void onActiveSuccess(DeviceBean deviceBean) {
                LogUtil.debug(TAG, "configureNetwork onActiveSuccess called");
                LogUtil.debug(TAG, "DeviceBean id: " + deviceBean.devId);
                LogUtil.debug(TAG, "DeviceBean dp: " + deviceBean.dps);
                Map<String, Object> statusMap = new HashMap<>();
                statusMap.put("status", "200");
                statusMap.put("dataTag", "deviceBean");

                statusMap.put("iconUrl", deviceBean.iconUrl);
                statusMap.put("devId", deviceBean.devId);
                statusMap.put("name", deviceBean.name);
                statusMap.put("schema", deviceBean.schema);
                statusMap.put("ui", deviceBean.ui);
                statusMap.put("verSw", deviceBean.verSw);
                statusMap.put("uiType", deviceBean.uiType);
                statusMap.put("productId", deviceBean.productId);
                statusMap.put("appRnVersion", deviceBean.appRnVersion);
                statusMap.put("uiPhase", deviceBean.uiPhase);
                statusMap.put("rnFind", deviceBean.rnFind);
                statusMap.put("supportGroup", deviceBean.supportGroup);
                statusMap.put("time", deviceBean.time);
                statusMap.put("pv", deviceBean.pv);
                statusMap.put("bv", deviceBean.bv);
                statusMap.put("schemaMap", deviceBean.schemaMap);
                statusMap.put("dps", deviceBean.dps);
                statusMap.put("uiConfig", deviceBean.uiConfig);
                statusMap.put("panelConfig", deviceBean.panelConfig);
                statusMap.put("isShare", deviceBean.isShare);
                statusMap.put("runtimeEnv", deviceBean.runtimeEnv);
                statusMap.put("gwType", deviceBean.gwType);
                statusMap.put("virtual", deviceBean.virtual);
                statusMap.put("lon", deviceBean.lon);
                statusMap.put("ability", deviceBean.ability);
                statusMap.put("displayMsgs", deviceBean.displayMsgs);
                statusMap.put("displayDps", deviceBean.displayDps);
                statusMap.put("quickOpDps", deviceBean.quickOpDps);
                statusMap.put("i18nTime", deviceBean.i18nTime);
                statusMap.put("localKey", deviceBean.localKey);
                statusMap.put("uuid", deviceBean.uuid);
                if(deviceBean.getSkills() != null) {
                  Map<String, Object> skillsMap=deviceBean.getSkills();
                  if (skillsMap !=null && skillsMap.size() != 0)
                  {
                    statusMap.put("p2pType",((Integer) skillsMap.get("p2pType")).intValue());
                  }
                  else {
                    statusMap.put("p2pType",-1);
                  }
                }
                LogUtil.debug(TAG, "deviceBean map " + statusMap.toString());
                configDeviceQrSink.success(statusMap);
              }
            });

    // A session left by an earlier QR configuration is stopped and released first.
    if (cameraActivator != null) {
      cameraActivator.stop();
      cameraActivator.onDestroy();
    }
    // The order here is fixed: the new session is created, asked for the QR code (delivered
    // through onQRCodeSuccess), and then started.
    cameraActivator = TuyaHomeSdk.getActivatorInstance().newCameraDevActivator(builder);
    cameraActivator.createQRCode();
    cameraActivator.start();
  }


  /**
   * Asks the cloud API "tuya.m.device.get" (version 1.0) for the device and replies 1 when
   * isOnline is true and 0 otherwise. Errors never reach Dart as errors. An SDK failure, a missing
   * isOnline (getBoolean returns null, whose unboxing throws) or any other exception in the
   * callback all reply 0.
   */
  private void getDeviceOnlineStatus(String deviceId, final MethodChannel.Result result) {

    Map<String, Object> postData = new HashMap();
    postData.put("devId", deviceId);

    TuyaHomeSdk.getRequestInstance().requestWithApiName("tuya.m.device.get", "1.0",  postData, JSONObject.class,
            new ITuyaDataCallback<JSONObject>() {

              @Override
              public void onSuccess(JSONObject jsonObject) {
                try {
                  LogUtil.debug(TAG, "getDeviceOnlineStatus onSuccess called with: " + jsonObject.toJSONString());
                  LogUtil.debug(TAG, "Device online status: " + jsonObject.getBoolean("isOnline"));
                  if (jsonObject.getBoolean("isOnline")) {
                    result.success(1);
                  } else {
                    result.success(0);

                  }
                } catch (Exception e) {
                  LogUtil.debug(TAG, "getDeviceOnlineStatus catch called with: " + e.toString());
                  result.success(0);
                }

              }

              @Override
              public void onError(String errorCode, String errorMessage) {
                LogUtil.debug(TAG, "getDeviceOnlineStatus onError called with: " + errorCode + errorMessage);
                result.success(0);
              }
            });
  }

  /**
   * Looks up the device synchronously through the SDK's data instance and replies its data points
   * at once. An unknown id gives a null bean and an error reply with an empty code.
   */
  private void getDeviceDps(final String devId, final MethodChannel.Result result) {
    try {

      DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
      if (deviceBean != null) {
        LogUtil.debug(TAG, "getDeviceDps called with: " + deviceBean.getDps());
        result.success(deviceBean.getDps());

      } else {
        LogUtil.debug(TAG, "getDeviceDps called with: deviceBean is null");
        result.error("getDeviceDps ", "", "deviceBean is null");
      }
    } catch (Error e) {

      LogUtil.debug(TAG, "getDeviceDps catch called");

      LogUtil.debug(TAG, "getDeviceDps errorMsg: " + e.toString());

      result.error("getDeviceDps onError called", "", e.toString());
    }
  }

  /**
   * Finds one device by id across all of the user's homes and replies its fields as a status map.
   * The status starts as "404" and becomes "200" when a matching device is found; with several
   * matches, the last one overwrites the earlier fields. An empty home list gives "404" with an
   * errorMsg, while homes without the device give "404" with no other keys. This map has no
   * p2pType key.
   */
  private void getDeviceBeans(final String devId, final MethodChannel.Result result) {
    TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {

      @Override
      public void onSuccess(List<HomeBean> homeList) {
        LogUtil.debug(TAG, "getDeviceBeans onSuccess");
        LogUtil.debug(TAG, "getDeviceBeans Home List: " + homeList.toString());

        LogUtil.debug(TAG, "getDeviceBeans Home size: " + homeList.size());
        if (homeList.isEmpty()) {
          Map<String, Object> statusMap = new HashMap<>();
          statusMap.put("status", "404");
          statusMap.put("errorMsg", "Error in getting the Device Beans: " + devId);
          result.success(statusMap);
        } else {

          Map<String, Object> statusMap = new HashMap<>();
          statusMap.put("status", "404");
          for (HomeBean homeBean :
                  homeList) {
            List<DeviceBean> deviceBeanList = homeBean.getDeviceList();
            LogUtil.debug(TAG, "getDeviceBeans deviceBeanList size: " + deviceBeanList.size());
            for (int i = 0; i < deviceBeanList.size(); i++) {
              LogUtil.debug(TAG, "getDeviceBeans getDeviceStatus deviceId: " + deviceBeanList.get(i).devId);

              if (devId.equals(deviceBeanList.get(i).devId)) {
                DeviceBean bean = deviceBeanList.get(i);
                statusMap.put("status", "200");
                statusMap.put("iconUrl", bean.iconUrl);
                statusMap.put("devId", bean.devId);
                statusMap.put("name", bean.name);
                statusMap.put("schema", bean.schema);
                statusMap.put("ui", bean.ui);
                statusMap.put("verSw", bean.verSw);
                statusMap.put("uiType", bean.uiType);
                statusMap.put("productId", bean.productId);
                statusMap.put("appRnVersion", bean.appRnVersion);
                statusMap.put("uiPhase", bean.uiPhase);
                statusMap.put("rnFind", bean.rnFind);
                statusMap.put("supportGroup", bean.supportGroup);
                statusMap.put("time", bean.time);
                statusMap.put("pv", bean.pv);
                statusMap.put("bv", bean.bv);
                statusMap.put("schemaMap", bean.schemaMap);
                statusMap.put("dps", bean.dps);
                statusMap.put("uiConfig", bean.uiConfig);
                statusMap.put("panelConfig", bean.panelConfig);
                statusMap.put("isShare", bean.isShare);
                statusMap.put("runtimeEnv", bean.runtimeEnv);
                statusMap.put("gwType", bean.gwType);
                statusMap.put("virtual", bean.virtual);
                statusMap.put("lon", bean.lon);
                statusMap.put("ability", bean.ability);
                statusMap.put("displayMsgs", bean.displayMsgs);
                statusMap.put("displayDps", bean.displayDps);
                statusMap.put("quickOpDps", bean.quickOpDps);
                statusMap.put("i18nTime", bean.i18nTime);
                statusMap.put("localKey", bean.localKey);
                statusMap.put("uuid", bean.uuid);
              }
            }
          }

          result.success(statusMap);

        }
      }

      @Override
      public void onError(String errorCode, String errorMsg) {
        LogUtil.debug(TAG, "getDeviceStatus onError called");
        LogUtil.debug(TAG, "getDeviceStatus errorCode: " + errorCode);
        LogUtil.debug(TAG, "getDeviceStatus errorMsg: " + errorMsg);
        result.error("getDeviceStatus onError called", errorCode, errorMsg);
      }
    });


  }

  /**
   * Fetches the timer task statuses of a device but only logs them. Dart gets true on success, or
   * the SDK error.
   */
  private void getTimerTaskStatus(String devId, final MethodChannel.Result result) {

    TuyaHomeSdk.getTimerManagerInstance().getTimerTaskStatusWithDeviceId(devId, new IGetDeviceTimerStatusCallback() {
      @Override
      public void onError(String errorCode, String errorMessage) {
        LogUtil.debug(TAG, "getTimerTaskStatusWithDeviceId onError called");
        LogUtil.debug(TAG, "getTimerTaskStatusWithDeviceId " + "errorCode: " + errorCode);
        LogUtil.debug(TAG, "getTimerTaskStatusWithDeviceId " + "errorMsg: " + errorMessage);

        result.error("getTimerTaskStatusWithDeviceId onError called", errorCode, errorMessage);
      }

      @Override
      public void onSuccess(ArrayList<TimerTaskStatus> timerTaskStatusArrayList) {
        LogUtil.debug(TAG, "getTimerTaskStatusWithDeviceId onSuccess called");
        LogUtil.debug(TAG, "TimerTaskStatus list:" + timerTaskStatusArrayList.toString());
        result.success(true);
      }


    });
  }

  /**
   * Logs the user out in two independent steps. The Firebase instance id is deleted on a separate
   * thread, because deleteInstanceId blocks, and the SDK logout starts at once without waiting for
   * it. The reply depends only on the SDK logout, and here the SDK's code goes in the error-code
   * slot, unlike most helpers.
   */
  private void logOut(final MethodChannel.Result result) {
    LogUtil.debug(TAG, "logOut called");
    try {
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            // Clear registered auth token
            FirebaseInstanceId.getInstance().deleteInstanceId();
            LogUtil.debug(TAG, "firebase delete instance ID success:");
          } catch (IOException e) {
            e.printStackTrace();
            LogUtil.debug(TAG, "logout Ist exception:"+e);
          }
        }
      }).start();
    } catch (Exception e) {
      LogUtil.debug(TAG, "logout 2nd exception:"+e);
      e.printStackTrace();
    }

    TuyaHomeSdk.getUserInstance().logout(new ILogoutCallback() {
      @Override
      public void onError(String code, String error) {
        LogUtil.debug(TAG, "logOut onError called");
        LogUtil.debug(TAG, "logOut errorCode: " + code);
        LogUtil.debug(TAG, "logOut errorMsg: " + error);
        result.error(code, "logOut onError called", error);
      }

      @Override
      public void onSuccess() {
        LogUtil.debug(TAG, "logOut onSuccess called");
        result.success(true);
      }
    });
  }

  /**
   * Drops a share that this user received for devId. Replies true or the SDK error.
   */
  private void removeDeviceBySharee(String devId,  final MethodChannel.Result result) {
    TuyaHomeSdk.getDeviceShareInstance().removeReceivedDevShare(devId, new IResultCallback() {
      @Override
      public void onError(String code, String error) {
        LogUtil.debug(TAG, "removeDeviceBySharee onError called");
        LogUtil.debug(TAG, "removeDeviceBySharee errorCode: " + code);
        LogUtil.debug(TAG, "removeDeviceBySharee errorMsg: " + error);
        result.error("removeDeviceBySharee onError called", code, error);
      }

      @Override
      public void onSuccess() {
        result.success(true);
      }
    });
  }

  /**
   * Removes the device through a fresh device instance. Replies true or the SDK error.
   */
  private void removeDevice(String devId, final MethodChannel.Result result) {
    LogUtil.debug(TAG, "removeDevice called " + devId);
    TuyaHomeSdk.newDeviceInstance(devId).removeDevice(new IResultCallback() {
      @Override
      public void onError(String code, String error) {
        LogUtil.debug(TAG, "removeDevice onError called");
        LogUtil.debug(TAG, "removeDevice errorCode: " + code);
        LogUtil.debug(TAG, "removeDevice errorMsg: " + error);
        result.error("removeDevice onError called", code, error);

      }

      @Override
      public void onSuccess() {
        LogUtil.debug(TAG, "removeDevice onSuccess called");
        result.success(true);
      }
    });
  }

  /**
   * Renames the device on the SDK side; the new name comes from the channel's "deviceName"
   * argument.
   */
  private void renameDevice(String devId, String newName, final MethodChannel.Result result) {
    LogUtil.debug(TAG, "renameDevice called " + devId);

    TuyaHomeSdk.newDeviceInstance(devId).renameDevice(newName, new IResultCallback() {
      @Override
      public void onError(String code, String error) {
        LogUtil.debug(TAG, "renameDevice onError called");
        LogUtil.debug(TAG, "renameDevice errorCode: " + code);
        LogUtil.debug(TAG, "renameDevice errorMsg: " + error);
        result.error("renameDevice onError called", code, error);
      }

      @Override
      public void onSuccess() {
        LogUtil.debug(TAG, "renameDevice onSuccess called");
        result.success(true);
      }
    });
  }

  /**
   * Works like getDeviceDps but without a null check. An unknown id makes getDps throw on the null
   * bean, and the catch, which takes both exceptions and errors, replies it as an error carrying
   * the exception text.
   */
  private void getDeviceStatus(String devId, final MethodChannel.Result result) {
    try {
      LogUtil.debug(TAG, "getDeviceStatus called");

      DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
      result.success(deviceBean.getDps());
    } catch (Exception | Error e) {

      LogUtil.debug(TAG, "getDeviceStatus catch called");

      LogUtil.debug(TAG, "getDeviceStatus errorMsg: " + e.toString());

      result.error("getDeviceStatus onError called", "", e.toString());
    }
  }

  /**
   * Replies true when the user has at least one home and false for an empty list; only the first
   * home's id is logged. Its error reply puts the SDK code in the code slot.
   */
  private void getHomeList(final MethodChannel.Result result) {
    // Fetch family list
    TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {

      @Override
      public void onSuccess(List<HomeBean> homeList) {
        LogUtil.debug(TAG, "queryHomeList onSuccess");
        LogUtil.debug(TAG, "Home List: " + homeList.toString());
        if (homeList.isEmpty()) {
          result.success(false);
        } else {

          LogUtil.debug(TAG, "Home id: " + homeList.get(0).getHomeId());
          result.success(true);
        }
      }

      @Override
      public void onError(String errorCode, String error) {
        LogUtil.debug(TAG, "queryHomeList onError called");
        LogUtil.debug(TAG, "queryHomeList errorCode: " + errorCode);
        LogUtil.debug(TAG, "queryHomeList errorMsg: " + error);
        result.error(errorCode, "queryHomeList onError called", error);
      }
    });
  }


  /**
   * Loads one home's details and replies true; the details are only logged. The error reply is
   * posted with runOnUiThread because a Flutter Result has to be answered on the platform's main
   * thread.
   */
  private void getHomeDetails(int homeId, final MethodChannel.Result result) {

    TuyaHomeSdk.newHomeInstance(homeId).getHomeDetail(new ITuyaHomeResultCallback() {
      @Override
      public void onSuccess(HomeBean bean) {
        LogUtil.debug(TAG, "getHomeDetails onSuccess");
        LogUtil.debug(TAG, "HomeBean : " + bean.toString());
        result.success(true);
      }

      @Override
      public void onError(final String errorCode, final String errorMsg) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            LogUtil.debug(TAG, "getHomeDetails onError called");
            LogUtil.debug(TAG, "getHomeDetails errorCode: " + errorCode);
            LogUtil.debug(TAG, "getHomeDetails errorMsg: " + errorMsg);
            result.error(errorCode, "getHomeDetails onError called", errorMsg);

          }
        });

      }
    });

  }

  /**
   * Initialises the SDK with the Application context. onCreate runs this before the method channel
   * exists, so no channel call can reach the SDK first. The need-login listener is empty, so the
   * SDK's need-login callback has no effect here.
   */
  private void initTuyaSdk() {
    TuyaHomeSdk.init(getApplication());
    TuyaHomeSdk.setOnNeedLoginListener(new INeedLoginListener() {
      @Override
      public void onNeedLogin(Context context) {
      }
    });
  }

  /**
   * Asks the SDK synchronously whether a user session exists and replies the boolean at once.
   */
  private void isUserLoggedIn(final MethodChannel.Result result) {
    final boolean isLogin = TuyaHomeSdk.getUserInstance().isLogin();
    LogUtil.debug(TAG, "isUserLoggedIn called with: " + isLogin);
    result.success(isLogin);
  }

  /**
   * Registers the Firebase token with the SDK's push service under the "fcm" provider name. Both
   * outcomes are only logged, because no Dart call waits for this.
   */
  private void registerFcmTokenWithTuya(String deviceToken) {
    TuyaHomeSdk.getPushInstance().registerDevice(deviceToken, "fcm", new IResultCallback() {
      @Override
      public void onError(String errorCode, String errorMessage) {
        Log.d(TAG, "registerFcmTokenWithTuya onError called");
        Log.d(TAG, "registerFcmTokenWithTuya errorCode: " + errorCode);
        Log.d(TAG, "registerFcmTokenWithTuya errorMsg: " + errorMessage);
      }

      @Override
      public void onSuccess() {
        Log.d(TAG, "registerFcmTokenWithTuya onSuccess called");
      }
    });
  }

  /**
   * Fetches the current Firebase instance token and registers it with the SDK only if a user is
   * already logged in. onCreate is its only caller, so this runs once per activity creation. A
   * failed or cancelled fetch is logged and nothing else happens.
   */
  private void fetchFirebaseToken() {
    FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
      @Override
      public void onComplete(Task<InstanceIdResult> task) {
        Log.d(TAG, " getFirebaseCurrentToken onComplete called");
        if (!task.isSuccessful()) {
          Log.d(TAG, "getInstanceId failed: " + task.getException());
          return;
        }
        String token = task.getResult().getToken();
        Log.d(TAG, "getFirebaseCurrentToken token: " + token);
        if (TuyaHomeSdk.getUserInstance().isLogin()) {
          registerFcmTokenWithTuya(token);
        }
      }
    }).addOnCanceledListener(new OnCanceledListener() {
      @Override
      public void onCanceled() {
        Log.d(TAG, "getFirebaseCurrentToken onCanceled called");
      }
    });
  }

  /**
   * Logs in with a country code, user id and password. On success the user's region code is logged
   * and Dart gets true; otherwise Dart gets the SDK error.
   */
  private void loginOrRegisterWithUid(String countryCode, final String tuyaUid, final String password,
                     final MethodChannel.Result result) {
    TuyaHomeSdk.getUserInstance().loginOrRegisterWithUid(countryCode, tuyaUid, password, new ILoginCallback() {
      @Override
      public void onSuccess(User user) {
        LogUtil.debug(TAG, "loginOrRegisterWithUid onSuccess called");
        LogUtil.debug(TAG, "user object" + user.toString());
        LogUtil.debug(TAG, "user region code" + user.getDomain().getRegionCode());
        result.success(true);
      }

      @Override
      public void onError(String code, String error) {
        LogUtil.debug(TAG, "loginOrRegisterWithUid onError called");
        LogUtil.debug(TAG, "loginOrRegisterWithUid errorCode: " + code);
        LogUtil.debug(TAG, "loginOrRegisterWithUid errorMsg: " + error);
        result.error("loginOrRegisterWithUid onError called", code, error);
      }
    });

  }

  /**
   * First step of QR pairing: fetches a pairing token for homeId and passes it to createQrCode. A
   * token failure is replied on result as an error. After a successful token, the outcomes travel
   * over configDeviceQrSink.
   */
  private void fetchQrActivatorToken(int homeId, final String ssid, final String passwd, final MethodChannel.Result result) {
    LogUtil.debug(TAG, "getNetworkConfigurationTokenThroughQR called \n ,homeID "+homeId+" ssid "+ssid);

      TuyaHomeSdk.getActivatorInstance().getActivatorToken(homeId, new ITuyaActivatorGetToken() {
        @Override
        public void onSuccess(String token) {
          LogUtil.debug(TAG, "getNetworkConfigurationToken onSuccess");
          LogUtil.debug(TAG, "Token : " + token);
          createQrCode(token, passwd, ssid, result);
        }

        @Override
        public void onFailure(String code, String error) {
          LogUtil.debug(TAG, "getNetworkConfigurationToken onError called");
          LogUtil.debug(TAG, "getNetworkConfigurationToken errorCode: " + code);
          LogUtil.debug(TAG, "getNetworkConfigurationToken errorMsg: " + error);
          result.error("getNetworkConfigurationToken onError called", code, error);
        }
      });
  }
  /**
   * Fetches the user's message list and replies a list of maps, one per message, with time,
   * content, type, picture URLs, source id and icon. The messageAttach_* keys appear only for
   * messages that have an attachment, so Dart has to treat them as optional.
   */
  private void getNotificationMessages(final MethodChannel.Result result) {
    final List<Map<String, Object>> notificationData = new ArrayList();

    TuyaHomeSdk.getMessageInstance().getMessageList(new ITuyaDataCallback<List<MessageBean>>() {

      @Override
      public void onSuccess(List<MessageBean> messageBeanList) {
        LogUtil.debug(TAG, "getNotificationMessageList");

        LogUtil.debug(TAG, "getNotificationMessageList notification list size: " + messageBeanList.size());

        try {

          for (int i = 0; i < messageBeanList.size(); i++) {
            Map<String, Object> eachNotificationData = new HashMap();
            eachNotificationData.put("time", messageBeanList.get(i).getTime());
            eachNotificationData.put("msgContent", messageBeanList.get(i).getMsgContent());
            eachNotificationData.put("msgType", messageBeanList.get(i).getMsgType());
            eachNotificationData.put("attachPicsUrl", messageBeanList.get(i).getAttachPics());
            eachNotificationData.put("msgSrcId", messageBeanList.get(i).getMsgSrcId());
            eachNotificationData.put("icon", messageBeanList.get(i).getIcon());

            if (messageBeanList.get(i).getMessageAttach() != null) {
              eachNotificationData.put("messageAttach_isVideo", messageBeanList.get(i).getMessageAttach().isVideo());
              eachNotificationData.put("messageAttach_url", messageBeanList.get(i).getMessageAttach().getUrl());
              eachNotificationData.put("messageAttach_thumbUrl", messageBeanList.get(i).getMessageAttach().getThumbUrl());
            }
            LogUtil.debug(TAG, "eachNotificationData i = " + i + "  map data: " + eachNotificationData.toString());

            notificationData.add(eachNotificationData);
          }

          result.success(notificationData);
        } catch (Exception e) {
          LogUtil.debug(TAG, "getNotificationMessageList error while returning data: " + e.toString());
          result.error("getNotificationMessageList onError called", "500", e);
        }
      }

      @Override
      public void onError(String errorCode, String errorMessage) {
        LogUtil.debug(TAG, "getNotificationMessageList onError called");
        LogUtil.debug(TAG, "getNotificationMessageList errorCode: " + errorCode);
        LogUtil.debug(TAG, "getNotificationMessageList errorMsg: " + errorMessage);
        result.error("getNotificationMessageList onError called", errorCode, errorMessage);
      }

    });

  }

  /**
   * Creates a home with the given name, coordinates, place name and rooms list, then replies a map
   * of the created home's fields, including the new homeId.
   */
  private void createHome(String homeName, double longitude, double latitude, String geoName, List rooms,
               final MethodChannel.Result result) {
    TuyaHomeSdk.getHomeManagerInstance().createHome(homeName, longitude, latitude, geoName, rooms, new ITuyaHomeResultCallback() {

      @Override
      public void onSuccess(HomeBean bean) {
        LogUtil.debug(MainActivity.TAG, "createHome onSuccess");
        LogUtil.debug(MainActivity.TAG, "HomeId: " + bean.getHomeId());

        Map<String, Object> createdHomeData = new HashMap<>();
        createdHomeData.put("name", bean.getName());
        //Background image URL of home.
        createdHomeData.put("background", bean.getBackground());
        createdHomeData.put("lon", bean.getLon());
        createdHomeData.put("lat", bean.getLat());
        createdHomeData.put("geoName", bean.getGeoName());
        createdHomeData.put("homeId", bean.getHomeId());
        //Whether the user is the admin of home.
        createdHomeData.put("admin", bean.isAdmin());
        //Name of the creator if the user is not the admin of home.
        createdHomeData.put("inviteName", bean.getInviteName());

        result.success(createdHomeData);

      }

      @Override
      public void onError(String errorCode, String errorMessage) {
        LogUtil.debug(MainActivity.TAG, "createHome onError called");
        LogUtil.debug(MainActivity.TAG, "createHome errorCode: " + errorCode);
        LogUtil.debug(MainActivity.TAG, "createHome errorMsg: " + errorMessage);

        result.error("createHome onError called", errorCode, errorMessage);
      }
    });


  }
  /**
   * Only the first id passed is registered. While securityDevice is set, later calls with any id
   * do nothing; removing the listener clears the field, so the next call registers again.
   */
  private void registerSecurityDeviceListener(String deviceId) {
    if (securityDevice == null) {
      securityDevice = TuyaHomeSdk.newDeviceInstance(deviceId);
      securityDevice.registerDevListener(new IDevListener() {
        @Override
        public void onDevInfoUpdate(String devId) {
          LogUtil.debug(TAG, "onDevInfoUpdate called for " + devId);
        }
        @Override
        public void onStatusChanged(String devId, boolean online) {
          LogUtil.debug(TAG, "onStatusChanged called for " + devId + " with online status: " + online);
        }


        @Override
        public void onNetworkStatusChanged(String devId, boolean status) {
          LogUtil.debug(TAG, "onNetworkStatusChanged called for " + devId + " with network status: " + status);
        }

        @Override
        public void onRemoved(String devId) {
          LogUtil.debug(TAG, "onRemoved called for " + devId);
        }

        @Override
        public void onDpUpdate(String devId, String dpStr) {
          LogUtil.debug(TAG, "onDpUpdate called for " + devId + " with dpString: " + dpStr);
          // Mode updates arrive on dp 116
          if (dpStr.contains("116")) {
            // The mode is cut out by position. For a dp string shaped like {"116":"away"} (14
            // characters), substring(8, 12) gives away. The test above is a plain substring match,
            // so any dp string containing 116 takes this path.
            LogUtil.debug(TAG, "mode" + dpStr.substring(8, (dpStr.length() - 2)));
            securitySink.success(dpStr.substring(8, (dpStr.length() - 2)));
          }
        }
      });
    }
  }
  /**
   * Only the first id passed is registered. While doorLockDevice is set, later calls with any id
   * do nothing; removing the listener clears the field, so the next call registers again.
   */
  private void registerDoorLockListener(String deviceID) {
    if (doorLockDevice == null) {
      doorLockDevice = TuyaHomeSdk.newDeviceInstance(deviceID);
      doorLockDevice.registerDevListener(new IDevListener() {
        @Override
        public void onDevInfoUpdate(String devId) {
          LogUtil.debug(TAG, "onDevInfoUpdate called for " + devId);
        }
        @Override
        public void onStatusChanged(String devId, boolean online) {
          LogUtil.debug(TAG, "onStatusChanged called for " + devId + " with online status: " + online);
        }


        @Override
        public void onNetworkStatusChanged(String devId, boolean status) {
          LogUtil.debug(TAG, "onNetworkStatusChanged called for " + devId + " with network status: " + status);
        }

        @Override
        public void onRemoved(String devId) {
          LogUtil.debug(TAG, "onRemoved called for " + devId);
        }

        @Override
        public void onDpUpdate(String devId, String dpStr) {
          LogUtil.debug(TAG, "onDpUpdate called for " + devId + " with dpString: " + dpStr);
          // Remote-access updates are recognised by a plain substring test: the text must contain
          // 9 and must not contain 15.
          if (dpStr.contains("9") && !dpStr.contains("15")) {
            String dp = dpStr.replaceAll(" ", "");
            // With spaces removed, cutting from index 5 to length-1 turns {"9":3} into "3" and
            // {"9":12} into "12". parseInt makes that the integer sent to doorLockSink; a
            // non-numeric value throws here.
            dp = dp.substring(5, (dp.length() - 1));
            LogUtil.debug(TAG, "dp:" + dp);
            doorLockSink.success(Integer.parseInt(dp));
          }

        }
      });
    }
  }

  /**
   * Registers the single method-channel handler. Every case either replies at once or hands result
   * to a helper that replies later, and unknown names get notImplemented. call.argument is an
   * unchecked generic, so the helper's parameter type decides the cast. A Dart value of another
   * type, such as a string where an int homeId is expected, fails with a ClassCastException at the
   * call site.
   */
  private void setupMethodChannel() {
        new MethodChannel(getFlutterView(), "com.zunpulse/methodchannel")
                .setMethodCallHandler((call, result) -> {
          String method = call.method;
          switch (method) {
            // Replays extras from a notification tap stored before Dart subscribed;
            // sendNotificationData always replies true.
            case "notificationDataStreamListener":
              sendNotificationData(result);
              break;
            case "deviceOnlineStatusListener":
              // Replies true as soon as the listener is registered; status changes arrive later on
              // deviceOnlineSink.
              registerDeviceOnlineListener(call.argument("deviceID"));
              result.success(true);
              break;
                  case "addSecurityDeviceDataListener" :
                      registerSecurityDeviceListener(call.argument("deviceID"));
                      result.success(true);
                      break;
                  case "openDoorBellScreen" :
                      // The Dart "dps" argument becomes sensitivityData and "isDoorBellOnline"
                      // becomes the online flag. The reply comes when the doorbell screen closes.
                      openDoorBellDetails(call.argument("deviceId"), call.argument("localKey"), call.argument("p2pType"), call.argument("deviceName"), call.argument("isDoorBellOnline"), call.argument("isAdmin"), call.argument("dps"), call.argument("eventCommonData"), result);
                      break;
                  case "removeDoorLockRemoteAccessStatusListener" :
                      // Clearing the field lets registerDoorLockListener register again, since it
                      // only registers while the field is null.
                      if(doorLockDevice != null) {
                          doorLockDevice.unRegisterDevListener();
                          doorLockDevice = null;
                          LogUtil.debug(TAG, "mDoorLockDevice unRegisterDevListener called");
                      }
                      result.success(true);
                      break;
                  case "addDoorLockRemoteAccessStatusListener" :
                      registerDoorLockListener(call.argument("deviceID"));
                      result.success(true);
                      break;
                  case "removeSecurityDeviceDataListener" :
                      if(securityDevice != null) {
                          securityDevice.unRegisterDevListener();
                          securityDevice = null;
                          LogUtil.debug(TAG, "tuyaDevice unRegisterDevListener called");
                      }
                      result.success(true);
                      break;
                  case "removeDeviceOnlineStatusListener" :
                      String deviceId = call.argument("deviceID");
                      // Looks up the handle registered for this id; an id that was never
                      // registered is skipped and still answered true.
                      ITuyaDevice tuyaDevice = devicesById.get(deviceId);
                      if (tuyaDevice != null) {
                          tuyaDevice.unRegisterDevListener();

                          LogUtil.debug(TAG, "tuyaDevice unRegisterDevListener called for device: " + deviceId);
                      }
                      result.success(true);
                      break;
                  case "locationPermission" :
                      // The Result is parked before the check because the answer may come later
                      // from onRequestPermissionsResult.
                      locationPermissionResult = result;
                      checkLocationPermission();
                      break;


                  case "storagePermission" :
                      storagePermissionResult = result;
                      requestStoragePermission();
                      break;
                  case "gpsPermission" :
                      gpsResult = result; // Save it to be used in onActivityResult
                      checkGpsPermission();
                      break;
                  case "autoContactPicker":
                      // Parked before the picker opens; the number comes back through
                      // onActivityResult.
                      autoContactResult = result;
                      requestAutoContactPicker();
                      break;



                  case "wifiLocationPermission" :
                      checkWifiAndLocation(result);
                      break;
                  case "wifiSsidList":
                      getWifiSsidList(result);
                      break;
                  case "configureDeviceQR":
                      // Only a token failure is replied on this call; QR codes and the paired
                      // device come over configDeviceQrSink.
                      fetchQrActivatorToken(call.argument("homeId"),  call.argument("ssid"), call.argument("passwd"), result);
                      break;

                  case "upgradeFirmware" :
                      upgradeFirmware(call.argument("deviceID"), result);
                      break;
                  case "getFirmwareUpgradeInfo" :
                      getFirmwareUpgradeInfo(call.argument("deviceID"), result);
                      break;
                  case "configureDevice":
                      configureDevice( call.argument("homeId"),  call.argument("ssid"), call.argument("passwd"), result);
                      break;
                  case "updateTimerWithTask":
                      updateTimerWithTask(call.argument("taskName"), call.argument("loops"), call.argument("devId"), call.argument("timerId"), call.argument("time"), call.argument("dps"), result);
                      break;
                  case "updateTimerStatusWithTask":
                      updateTimerStatusWithTask(call.argument("taskName"), call.argument("devId"), call.argument("timerId"), call.argument("isOpen"), result);
                      break;
                  case "getTimersWithTask":
                      getTimersWithTask(call.argument("taskName"), call.argument("devId"), result);
                      break;

                  case "removeTimerWithTask":
                      removeTimerWithTask(call.argument("taskName"), call.argument("devId"), call.argument("timerId"), result);
                      break;
                  case "addTimerWithTask":
                  // Both method names reach the same helper.
                  case "addTimerTask":
                      LogUtil.debug(TAG, "addTimerWithTask case block called");
                      addTimerWithTask(call.argument("taskName"), call.argument("devId"), call.argument("loops"), call.argument("dps"), call.argument("time"), result);
                      break;
                  case "updateTimersStatusWithTask":
                      updateTimersStatusWithTask(call.argument("taskName"), call.argument("devId"), call.argument("status"), result);
                      break;
                  case "getDeviceDPS":
                      getDeviceDps(call.argument("deviceID"), result);
                      break;
                  case "getDeviceOnlineStatus":
                      getDeviceOnlineStatus(call.argument("deviceID"), result);
                      break;
                  case "getNotificationMessagesList" :
                      getNotificationMessages(result);
                      break;

                  case "getDeviceBeans" :
                      getDeviceBeans(call.argument("deviceID"), result);
                      break;

                  case "controlDevice":
                      controlDevice( call.argument("deviceID"), call.argument("deviceDps"), result);
                      break;

                  case "logOut" :
                      logOut(result);
                      break;
                  case "getTimerTaskStatusWithDeviceId" :
                      getTimerTaskStatus(call.argument("devId"),result);
                      break;
                  case "removeDeviceBySharee" :
                      removeDeviceBySharee(call.argument("deviceId"), result);
                      break;
                  case "removeDevice" :
                      removeDevice(call.argument("deviceID"), result);
                      break;
                  case "renameDevice" :
                      renameDevice(call.argument("deviceID"), call.argument("deviceName"), result);
                      break;
                  case "getAllTimerWithDeviceId" :
                      getAllTimerWithDeviceId(call.argument("devId"), result);
                      break;

                  case "getDeviceStatus" :
                      getDeviceStatus(call.argument("deviceID"), result);
                      break;

                  case "getHomeList" :
                      getHomeList(result);
                      break;
                  case "getHomeDetails" :
                      getHomeDetails(call.argument("homeId"), result);
                      break;
                  case "updateNickName" :
                      updateNickName(call.argument("name"),result);
                      break;
                  case "addDeviceSharing" :
                      addDeviceSharing(call.argument("homeId"),call.argument("shareeCountryCode"), call.argument("shareePhone"), call.argument("deviceId"), result);
                      break;
                  case "addMultipleDeviceSharing" :
                      addMultipleDeviceSharing(call.argument("homeId"),call.argument("shareeCountryCode"), call.argument("shareePhone"), call.argument("deviceIds"), result);
                      break;

                  case "removeMultipleDeviceSharing" :
                      removeMultipleDeviceSharing(call.argument("deviceIds"), call.argument("memberId"), result);
                      break;
                  case "removeDeviceSharing" :
                      removeDeviceSharing(call.argument("deviceId"), call.argument("memberId"), result);
                      break;
                  case "createHome" :
                      createHome(call.argument("name"), call.argument("lon"), call.argument("lat"), call.argument("geoName"), call.argument("rooms"), result);
                      break;


                  case "isLogin" :
                      isUserLoggedIn(result);
                      break;



                  case "loginOrRegisterWithUID" :
                      loginOrRegisterWithUid(call.argument("countryCode"), call.argument("uid"), call.argument("passwd"), result);
                      break;
                  case "openBusinessCameraScreen" :
                      // This screen is opened with isFromForceShareFlow and isAdmin both false;
                      // the online flag comes from "deviceOnlineStatus".
                      openCameraDetails(call.argument("deviceId"), call.argument("deviceName"), call.argument("deviceOnlineStatus"), call.argument("localKey"), call.argument("p2pType"), false, false, result);
                      break;

                  case "requestAPIMap" :
                      requestAPIMap(call, result);
                      break;
                  case "readContacts" :
                      // Parked before the permission check and answered with 1 or 0, either at
                      // once or from onRequestPermissionsResult.
                      readContactsResult = result;
                      requestContactsPermission();
                      break;
                  case "openContactPicker" :
                      openContactPicker(result);
                      break;
                  case "controlCameraDevice" :
                    // Passes true for isFromForceShareFlow, together with the Dart event data and
                    // the "isCameraOnline" flag.
                    openCameraDetailsWithEvent(call.argument("devId"), call.argument("localKey"), call.argument("p2pType"), call.argument("deviceName"), call.argument("isCameraOnline"), call.argument("isAdmin"), true, call.argument("eventCommonData"), result);
                    break;
                  default :
                      // Any method name not listed above is reported back to Dart as not
                      // implemented.
                      result.notImplemented();
          }
        });
    }

  /**
   * Index 0 is read as the Wi-Fi module and index 1, when present, as the MCU. Wi-Fi wins when
   * both report status 1, which is treated as an update being available.
   */
  private void getFirmwareUpgradeInfo(String deviceId, final MethodChannel.Result result) {
    // The map is filled inside the callbacks; a failure replies status false with no other keys.
    Map<String, Object> statusMap = new HashMap<>();

    ITuyaOta iTuyaOta = TuyaHomeSdk.newOTAInstance(deviceId);
    iTuyaOta.getOtaInfo(new IGetOtaInfoCallback() {
      @Override public void onFailure(String errorCode, String errorMessage) {
        LogUtil.debug(TAG, "getFirmwareUpgradeInfo onFailure with: " + errorCode + errorMessage);
        statusMap.put("status", false);
        result.success(statusMap);
      }

      @Override public void onSuccess(List<UpgradeInfoBean> upgradeInfoBeans) {
        LogUtil.debug(TAG, "getFirmwareUpgradeInfo onSuccess called with: " + upgradeInfoBeans.toString());
        // Worked cases: statuses 1 and 1 report the Wi-Fi entry's version and type; 0 and 1 report
        // the MCU's; a single entry with status 0 replies status false.
        UpgradeInfoBean wifiUpgradeInfoBean = upgradeInfoBeans.get(0);
        UpgradeInfoBean mcuModuleUpgradeInfoBean = upgradeInfoBeans.size() > 1 ? upgradeInfoBeans.get(1) : null;

        LogUtil.debug(TAG, "getFirmwareUpgradeInfo wifiUpgradeInfoBean: " + upgradeInfoBeans.get(0).getUpgradeStatus());
        LogUtil.debug(TAG, "getFirmwareUpgradeInfo mcuModuleUpgradeInfoBean: " + (mcuModuleUpgradeInfoBean == null ? null : mcuModuleUpgradeInfoBean.getUpgradeStatus()));

        if (wifiUpgradeInfoBean.getUpgradeStatus() == 1) {
          LogUtil.debug(TAG, "getFirmwareUpgradeInfo updates available");

          statusMap.put("status", true);
          statusMap.put("upgradeVersion", wifiUpgradeInfoBean.getVersion());
          statusMap.put("upgradeType", wifiUpgradeInfoBean.getUpgradeType());
        } else if (mcuModuleUpgradeInfoBean != null && mcuModuleUpgradeInfoBean.getUpgradeStatus() == 1) {
          LogUtil.debug(TAG, "getFirmwareUpgradeInfo updates available");

          statusMap.put("status", true);
          statusMap.put("upgradeVersion", mcuModuleUpgradeInfoBean.getVersion());
          statusMap.put("upgradeType", mcuModuleUpgradeInfoBean.getUpgradeType());
        } else {
          LogUtil.debug(TAG, "getFirmwareUpgradeInfo updates not available");
          statusMap.put("status", false);
        }
        result.success(statusMap);
      }
    });
  }
  /**
   * Starts an over-the-air upgrade and replies once the SDK reports the end. Success gives status
   * true. Plain failure, failure with text, or timeout give status false with an errorMsg.
   * Progress is only logged. The listener is attached before startOta is called.
   */
  private void upgradeFirmware(String deviceId, final MethodChannel.Result result) {
    try {
      LogUtil.debug(TAG, "upgradeFirmware Called deviceId:"+deviceId.toString());
      ITuyaOta iTuyaOta = TuyaHomeSdk.newOTAInstance(deviceId);
      LogUtil.debug(TAG, "iTuyaOta:" + iTuyaOta.toString());
      final Map<String, Object> statusMap = new HashMap<>();
      iTuyaOta.setOtaListener(new IOtaListener() {
        @Override
        public void onFailure(int otaType, String errorCode, String errorMessage) {
          LogUtil.debug(TAG, "upgradeFirmware onFailure called with: " + otaType);
          LogUtil.debug(TAG, "upgradeFirmware onFailure called with: " + errorCode + errorMessage);

          iTuyaOta.onDestroy();

          statusMap.put("status", false);
          statusMap.put("errorMsg", "upgrade failure, errorCode = " + errorCode + ",errorMessage = " + errorMessage);

          result.success(statusMap);

        }

        @Override
        public void onFailureWithText(int otaType, String code, OTAErrorMessageBean messageBean) {
          LogUtil.debug(TAG, "upgradeFirmware onFailureWithText called with otaType: "+otaType);
          LogUtil.debug(TAG, "upgradeFirmware onFailureWithText called with code: "+code);
          LogUtil.debug(TAG, "upgradeFirmware onFailureWithText called with messageBean: "+messageBean.toString());

          statusMap.put("status", false);
          // messageBean.text supplies the readable failure text that goes into errorMsg.
          statusMap.put("errorMsg", "upgrade failure, errorCode = " + code + ",errorMessage = " + messageBean.text);

          result.success(statusMap);
        }

        @Override
        public void onProgress(int otaType, int progress) {
          LogUtil.debug(TAG, "upgradeFirmware onProgress called with: " + otaType);
          LogUtil.debug(TAG, "upgradeFirmware onProgress " + progress);
        }
        @Override
        public void onSuccess(int otaType) {
          LogUtil.debug(TAG, "upgradeFirmware onSuccess called with: " + otaType);

          iTuyaOta.onDestroy();

          statusMap.put("status", true);
          statusMap.put("errorMsg", "");
          result.success(statusMap);
        }

        @Override
        public void onTimeout(int otaType) {
          LogUtil.debug(TAG, "upgradeFirmware onTimeout called with: " + otaType);
          statusMap.put("status", false);
          statusMap.put("errorMsg", "timeout occurred");
          result.success(statusMap);
        }
      });
      iTuyaOta.startOta();
    } catch (Exception e) {
      LogUtil.debug(TAG,"upgradeCameraFirmware error:" + e);
    }
  }

  /**
   * Forwards the stored notification extras to notificationSink as a string map when both exist,
   * and replies true in every case. The extras are kept afterwards, so another call forwards them
   * again.
   */
  private void sendNotificationData(final MethodChannel.Result result) {
    LogUtil.debug(TAG, "initNotificationDataListener: " + notificationExtras);
Map<String,String> notificationMap=new HashMap();
    if (!(notificationExtras == null || notificationExtras.isEmpty())) {
        if(notificationSink != null) {
            for(String key: notificationExtras.keySet())
          {
            String extraValue = notificationExtras.get(key) != null ? notificationExtras.get(key).toString() : "null";
            if(key != null)
            {
              notificationMap.put(key, extraValue);
            }
          }
          notificationSink.success(notificationMap);
        }
    }
    result.success(true);
}

  /**
   * Sets up in a fixed order: plugins, SDK init, method channel, token fetch, then the
   * launch-intent check. No event sink is set at the time of that check, so a url or
   * notificationType tap is only stored in notificationExtras until Dart asks for it.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    GeneratedPluginRegistrant.registerWith(this);
    initTuyaSdk();
    setupMethodChannel();
    fetchFirebaseToken();
    detectDoorBellNotificationClick(getIntent());

    // Runs once after the first layout pass: the listener removes itself, then clears
    // FLAG_FULLSCREEN from the window.
    getFlutterView().getViewTreeObserver().addOnGlobalLayoutListener(
      new ViewTreeObserver.OnGlobalLayoutListener() {

          @Override
          public void onGlobalLayout() {
      getFlutterView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
          }
      });

    // Each event channel records its sink in onListen; Dart must subscribe before the matching
    // listener fires. onCancel leaves the stored sink in place.
    new EventChannel(getFlutterView(), "com.zunpulse/securitystream").setStreamHandler(new EventChannel.StreamHandler() {
      @Override
      public void onListen(Object arguments, EventChannel.EventSink eventSink) {
        LogUtil.debug(TAG, "Adding event listener");
        securitySink = eventSink;
      }

      @Override
      public void onCancel(Object arguments) {
        LogUtil.debug(TAG, "Cancelling event listener");
      }
    });
    new EventChannel(getFlutterView(), "com.zunpulse/configDeviceQrStream").setStreamHandler(new EventChannel.StreamHandler() {
              @Override
              public void onListen(Object arguments, EventChannel.EventSink eventSink) {
                LogUtil.debug(TAG, "mEventSinkConfigDeviceQR Adding event listener");
                configDeviceQrSink = eventSink;
              }

              @Override
              public void onCancel(Object arguments) {
                LogUtil.debug(TAG, "mEventSinkConfigDeviceQR Cancelling event listener");
              }
            });
    new EventChannel(getFlutterView(), "com.zunpulse/deviceonlinestatusstream").setStreamHandler(new EventChannel.StreamHandler() {
      @Override
      public void onListen(Object arguments, EventChannel.EventSink eventSink) {
        LogUtil.debug(TAG, "Adding devices online status event listener");
        deviceOnlineSink = eventSink;
      }

      @Override
      public void onCancel(Object arguments) {
        LogUtil.debug(TAG, "Cancelling devices online status event listener");
      }
    });
    new EventChannel(getFlutterView(), "com.zunpulse/doorLockRemoteAccessStatusStream").setStreamHandler(new EventChannel.StreamHandler() {
      @Override
      public void onListen(Object arguments, EventChannel.EventSink eventSink) {
        LogUtil.debug(TAG, "Adding door lock remote access status event listener");
        doorLockSink = eventSink;
      }

      @Override
      public void onCancel(Object arguments) {
        LogUtil.debug(TAG, "Cancelling notification data stream event listener");
      }
    });
    new EventChannel(getFlutterView(), "com.zunpulse/notificationDataStream").setStreamHandler(new EventChannel.StreamHandler() {
      @Override
      public void onListen(Object arguments, EventChannel.EventSink eventSink) {
        LogUtil.debug(TAG, "Adding notification data stream event listener");
        LogUtil.debug(TAG, "notificationDataEventSink: "+notificationSink);
        notificationSink = eventSink;
      }
      @Override
      public void onCancel(Object arguments) {
        LogUtil.debug(TAG, "Cancelling notification data stream event listener");
      }
    });
  }

  /**
   * setIntent makes getIntent return the new intent, so a tap while the activity is already
   * running goes through the same check as a launch.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    LogUtil.debug(TAG,"onNewIntent called");
    super.onNewIntent(intent);
    setIntent(intent);
    LogUtil.debug(TAG,"onNewIntent called 2");
    detectDoorBellNotificationClick(getIntent());
  }

  /**
   * Routes finished screens and dialogs back to their parked Results: contact picker, camera and
   * doorbell screens, phone-number hint and location-settings dialog. Other request codes are only
   * logged.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case REQUEST_CODE_CONTACT_PICKER:
        if (resultCode == Activity.RESULT_OK) {
          if (data != null) {
            handleContactPickerResult(data);
          } else {
            contactPickerResult.error("Contact Picker", "Data is null", null);
          }
        } else {
          contactPickerResult.error("Contact Picker", "USER_CANCELED_THIS_OPERATION", null);
        }
        break;
      case REQUEST_CODE_CONNECT_DEVICE:
        if (resultCode == Activity.RESULT_OK) {
          if (data != null) {
            // The screen's status defaults to 0 when absent; only status 2 also carries a
            // deviceName, giving for example {status: 2, deviceName: "Porch"}.
            int status = data.getIntExtra("status", 0);
            LogUtil.debug(TAG, "status is: " + status);
            Map<String, Object> statusMap = new HashMap<>();
            statusMap.put("status", status);
            if (status == 2) {
              statusMap.put("deviceName", data.getStringExtra("deviceName"));
            }
            activityResult.success(statusMap);
          } else {
            activityResult.error("ACTIVITY_FAILURE", "Failed while launching activity", "Data is null");
          }
        } else {
          activityResult.error("ACTIVITY_FAILURE", "Failed while launching activity", null);
        }

        break;
      case REQUEST_CODE_AUTO_PICK_NUMBER:
        if (resultCode == Activity.RESULT_OK) {
          Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
          LogUtil.debug(TAG, "auto pick number credentials data: " + credential.toString());
          String phoneNumber = credential.getId();
          LogUtil.debug(TAG, "selected phone number: " + phoneNumber);
          // A 13-character number such as "+441234567890" is replied as "1234567890", and a
          // 10-character number as is. Any other length, and a cancelled picker, reply null rather
          // than an error.
          if (phoneNumber.length() == 13) {
            // drop the three-character country code prefix
            String mob = phoneNumber.substring(3);
            autoContactResult.success(mob);
          } else if (phoneNumber.length() == 10) {
            autoContactResult.success(phoneNumber);
          } else {
            autoContactResult.success(null);
          }
        } else {
          autoContactResult.success(null);
        }
        break;

      case REQUEST_CHECK_LOCATION_SETTINGS:
        // The reply is true only for RESULT_OK, so dismissing the dialog replies false.
        gpsResult.success(resultCode == Activity.RESULT_OK);
        break;
      default:
        LogUtil.debug(TAG, "default onActivityResult called");
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    LogUtil.debug(TAG, "onDestroy called");
    // Releases the Wi-Fi and QR activators only if a configuration ever created them.
    if (activator != null) {
      activator.onDestroy();
    }
    if (cameraActivator != null) {
      cameraActivator.onDestroy();
    }
  }

  /**
   * Follows the same pattern as requestStoragePermission, for READ_CONTACTS. It replies 1 at once
   * when the permission is already granted; otherwise the prompt's answer comes back as 1 or 0.
   */
  private void requestContactsPermission() {
    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
      final boolean shouldShowRationale = ActivityCompat
              .shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS);
      final String[] PERMISSION_CONTACTS = {
              Manifest.permission.READ_CONTACTS
      };
      if (shouldShowRationale) {
        ActivityCompat.requestPermissions(this, PERMISSION_CONTACTS, REQUEST_CODE_READ_CONTACTS);
      } else {
        ActivityCompat.requestPermissions(this, PERMISSION_CONTACTS, REQUEST_CODE_READ_CONTACTS);
      }
    } else {
      readContactsResult.success(1);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Each case answers the Result parked by the matching request. An empty grantResults, which
    // Android delivers when the request is interrupted, counts as denied.
    switch (requestCode) {
      case REQUEST_CODE_STORAGE_PERMISSION:
        Integer permissionAllowed = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ? 1 : 0;
        storagePermissionResult.success(permissionAllowed);
        break;
      case REQUEST_CODE_READ_CONTACTS:
        Integer contactsPermissionAllowed = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ? 1 : 0;
        readContactsResult.success(contactsPermissionAllowed);
        break;
      case REQUEST_CODE_LOCATION_PERMISSION:
        // Location uses its own encoding: 0 granted, 1 denied, 2 denied with no further prompts
        // allowed.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          locationPermissionResult.success(0);
        } else {
          LogUtil.debug(TAG, "onRequestPermissionsResult flag:" + ActivityCompat.shouldShowRequestPermissionRationale(this,
                  Manifest.permission.ACCESS_FINE_LOCATION));

          if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                  Manifest.permission.ACCESS_FINE_LOCATION)) {
            // user denied and chose not to be asked again
            LogUtil.debug(TAG, "location permission denied permanently");
            locationPermissionResult.success(2);
          } else {
            LogUtil.debug(TAG, "location permission denied by user but not permanently");
            locationPermissionResult.success(1);
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Resolves the picked entry by querying the phone table for the _ID in the picked URI's last
   * path segment, such as 42. With one row, Dart receives {displayName, number: [one number]}; an
   * empty result replies "Empty selected contact".
   */
  private void handleContactPickerResult(Intent data) {
    try {
      LogUtil.debug(TAG, "Contact picker result data is: " + data.getData());

      Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                      null, ContactsContract.CommonDataKinds.Phone._ID + "=?",
                      new String[]{data.getData().getLastPathSegment()}, null);
      int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
      int typeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
      if (cursor.getCount() > 1) {
        String[] multiplePhoneNumbers = new String[cursor.getCount()];
        if (cursor.moveToFirst()) {
          LogUtil.debug(TAG, "Contact picker cursor: " + cursor);
          int i = 0;
          while (!cursor.isAfterLast()) {
            // Each entry joins the type label and the number, for example "Mobile: 12345".
            multiplePhoneNumbers[i++] = ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), cursor.getInt(typeIndex), "")
                            + ": " + cursor.getString(numberIndex);
            cursor.moveToNext();
          }
          //Name
          Map<String, Object> contactMap = new HashMap<>();
          contactMap.put("displayName", "" + "multiple case");
          //Numbers
          contactMap.put("number", new ArrayList<>(Arrays.asList(multiplePhoneNumbers)));
          LogUtil.debug(TAG, "Contact picker contact data is: " + contactMap.toString());
          cursor.close();
          return;
        } else {
          cursor.close();
          contactPickerResult.error("Contact Picker", "Empty selected contact", null);
          return;
        }

      } else {
        if (cursor.moveToFirst()) {
          String phonePickedNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
          String phonePickedName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
          cursor.close();
          //Name
          Map<String, Object> contactMap = new HashMap<>();
          contactMap.put("displayName", phonePickedName);
          //Numbers
          contactMap.put("number", new ArrayList<>(Arrays.asList(phonePickedNumber)));

          contactPickerResult.success(contactMap);
        } else {
          cursor.close();
          contactPickerResult.error("Contact Picker", "Empty selected contact", null);
        }
      }
    } catch (Exception exp) {
      // Any failure, including a null cursor or URI, replies an error carrying the exception text.
      contactPickerResult.error("Contact Picker", "Error while parsing selected contact", exp.toString());
    }
  }
}
