/*
 * Turns incoming push messages into an "Attention!" notification and, for doorbell messages, also
 * opens a doorbell call screen. Each message flows from onMessageReceived to
 * createSecurityNotificationChannel and then to processMessage, which branches on the "msgType"
 * data field. Both branches go through parseSecurityDeviceMessage, which pulls alert text out of
 * the "link" field and hands it to showAttentionNotification. The doorbell branch also requests
 * the camera's P2P config through the Tuya SDK and, on success, packs it into extras for
 * DoorbellCallActivity.
 */
package com.melvibex.melvibex.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSON;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tuya.smart.camera.ipccamerasdk.bean.CameraInfoBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IRequestCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.melvibex.melvibex.DoorbellCallActivity;
import com.melvibex.melvibex.MainActivity;
import com.melvibex.melvibex.R;
import com.melvibex.melvibex.logging.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationService extends FirebaseMessagingService {
    public NotificationService() {
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(
                "NotificationService",
                "onMessageReceived called with: " + remoteMessage.getData().toString()
        );
        // The channel is created before any notification is posted, because on Android O and later
        // a notification sent to a channel that does not exist is not shown. Repeating the call on
        // every message leaves an existing channel's sound, light and vibration settings as they
        // were.
        createSecurityNotificationChannel();
        this.processMessage(remoteMessage);
    }

    @Override
    public void onNewToken(String token) {
        // The new token is only logged here.
        super.onNewToken(token);
        Log.d(
                "NotificationService",
                "onNewToken called with: " + token
        );
    }

    /**
     * Posts a high-priority notification whose body is the extracted alert text and whose tap
     * opens the given intent. Every call uses notification ID 1, so a newer alert replaces the one
     * still showing instead of stacking.
     */
    private void showAttentionNotification(String ccString, Intent homeIntent) {
        String title = "Attention!";
        Log.d(
                "NotificationService",
                "parseSecurityDeviceNotificationMessage match found: " + ccString
        );

        // Every call uses request code 0 and a MainActivity intent, so each call reuses one
        // PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with the latest intent's
        // "type" and "devId".
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent homePendingIntent = PendingIntent.getActivity(
                this,
                0,
                homeIntent,
                flag
        );

        // PRIORITY_MAX and DEFAULT_ALL decide sound and vibration only below Android O; on newer
        // versions the channel's importance and settings apply instead.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
                .setSmallIcon(R.drawable.ic_notification_small)
                .setContentTitle(title)
                .setContentText(ccString)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(homePendingIntent)
                .setAutoCancel(true);
        NotificationManagerCompat.from(this).notify(1, notificationBuilder.build());

    }

    /**
     * Registers the channel named by R.string.notification_channel_id with high importance, a red
     * light, vibration, the default notification sound and public lock-screen visibility. Below
     * Android O there are no channels, so nothing happens.
     */
    private void createSecurityNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(getString(R.string.notification_channel_id), "Security device", importance);
            channel.setDescription("Notification for security device");
            channel.setShowBadge(true);
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setLightColor(Color.RED);
            channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, attributes);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

    }

    /**
     * Posts the attention notification first, then requests "tuya.m.ipc.config.get" for the device
     * and, on success, opens DoorbellCallActivity with the connection details as extras. A failed
     * request is only logged, so the user gets the notification but no call screen.
     */
    private void openDoorbellCallActivity(final String devId, Intent intent, RemoteMessage remoteMessage) {
        LogUtil.debug("NotificationService", "openDoorBellCallActivity called devId: " + devId);
        Map<String, Object> params = new HashMap<>();
        params.put("devId", devId);

        try {
            // The intent passed in from processMessage carries type "doorbell" and the devId, so
            // tapping this notification reopens MainActivity for that device.
            this.parseSecurityDeviceMessage(remoteMessage, intent);
            TuyaHomeSdk.getRequestInstance().requestWithApiName("tuya.m.ipc.config.get", "2.0", params, new IRequestCallback() {
                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    LogUtil.debug("NotificationService", "openDoorBellCallActivity onFailure called with: " + errorCode + " " + errorMessage);
                }

                @Override
                public void onSuccess(Object result) {
                    LogUtil.debug("NotificationService", "openDoorBellCallActivity onSuccess");

                    // The result is a JSON string, so convert to CameraInfoBean class
                    CameraInfoBean cameraInfoBean = JSON.parseObject(result.toString(), CameraInfoBean.class);
                    // The config holds the camera's password and keys, so only its P2P id is logged.
                    LogUtil.debug("NotificationService", "cameraInfoBean p2pId: " + cameraInfoBean.getP2pId());
                    // The P2P id field can hold comma-separated ids, and only the first is kept;
                    // for example, "a1,b2" gives "a1".
                    String p2pId = cameraInfoBean.getP2pId().split(",")[0];
                    String p2p3Id = cameraInfoBean.getId();
                    String p2pWd = cameraInfoBean.getPassword();
                    int p2pType = cameraInfoBean.getP2pSpecifiedType();
                    String p2pKey = cameraInfoBean.getP2pConfig().getP2pKey();
                    // The init string and P2P key are joined with a colon; for example, "init" and
                    // "key" give "init:key".
                    String mInitStr = cameraInfoBean.getP2pConfig().getInitStr() + ":" + p2pKey;
                    String token = null;
                    // The token stays null when the config has no ICE entry; otherwise it is that
                    // object's toString.
                    if (cameraInfoBean.getP2pConfig().getIces() != null) {
                        token = cameraInfoBean.getP2pConfig().getIces().toString();
                    }

                    // The local key comes from the SDK's cached device list. If devId is not in
                    // that list, the key is passed as an empty string.
                    DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
                    String localKey = "";
                    if (deviceBean != null) {
                        localKey = deviceBean.getLocalKey();
                        LogUtil.debug("NotificationService", "localKey retrieved");
                    }


                    // Starting new activity from Service so set flag FLAG_ACTIVITY_NEW_TASK
                    Intent doorbellCallIntent = new Intent(
                            getApplicationContext(),
                            DoorbellCallActivity.class
                    ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    doorbellCallIntent.putExtra("devId", devId);
                    doorbellCallIntent.putExtra("p2pId", p2pId);
                    doorbellCallIntent.putExtra("p2p3Id", p2p3Id);
                    doorbellCallIntent.putExtra("p2pWd", p2pWd);
                    doorbellCallIntent.putExtra("localKey", localKey);
                    doorbellCallIntent.putExtra("p2pType", p2pType);
                    doorbellCallIntent.putExtra("p2pKey", p2pKey);
                    doorbellCallIntent.putExtra("mInitStr", mInitStr);
                    doorbellCallIntent.putExtra("token", token);
                    doorbellCallIntent.putExtra("cameraName", "Doorbell");

                    // The online flag passed here is the constant 0, not a value read from the
                    // device.
                    doorbellCallIntent.putExtra("isCameraOnline", 0);

                    // Default to be non-admin
                    doorbellCallIntent.putExtra("isAdmin", false);
                    // Empty sensitivity and event details
                    doorbellCallIntent.putExtra("sensitivityData", new HashMap<String, Object>());
                    doorbellCallIntent.putExtra("eventDataDetails", new HashMap<String, Object>());

                    startActivity(doorbellCallIntent);
                }
            });
        } catch (Exception e) {
            LogUtil.debug("NotificationService", "openDoorBellCallActivity catch Called: " + e.toString());
        }
    }

    /**
     * Extracts the alert text from the "link" data field and posts it. The lazy group captures the
     * text between the first "&cc=" and the next "&p="; for example, "x&cc=Motion&p=2" yields
     * "Motion". With no match, only a log line is written. A missing link makes the matcher throw,
     * which the catch block logs, so no notification is shown in either case.
     */
    private void parseSecurityDeviceMessage(RemoteMessage remoteMessage, Intent intent) {
        try {
            Log.d(
                    "NotificationService",

                    "parseSecurityDeviceNotificationMessage called with message: " + remoteMessage.getData().get("link")
            );
            String link = remoteMessage.getData().get("link");

            Pattern pattern = Pattern.compile("&cc=(.*?)&p=");
            Matcher matcher = pattern.matcher(link);

            if (matcher.find()) {
                this.showAttentionNotification(matcher.group(1), intent);
            } else {
                Log.d(
                        "NotificationService",
                        "parseSecurityDeviceNotificationMessage else block called"
                );
            }


        } catch (Exception e) {
            Log.d(
                    "NotificationService",
                    "parseSecurityDeviceNotificationMessage catch block called with error: " + e.toString()
            );
        }
    }

    /**
     * Routes a message by "msgType". "doorbell" and "ac_doorbell" take the call path, and every
     * other value gets only the attention notification, whose intent is tagged type "other".
     */
    private void processMessage(RemoteMessage remoteMessage) {
        try {
            String msgType = remoteMessage.getData().get("msgType");
            String deviceId = remoteMessage.getData().get("devId");
            Log.d("NotificationService", "msgType: " + msgType);
            Log.d("NotificationService", "deviceId: " + deviceId);
            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                Log.d("NotificationService", "Message data payload: " + remoteMessage.getData());
            }

            // Check if message contains a notification payload.
            if (remoteMessage.getNotification() != null) {
                Log.d("NotificationService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            }

            // A missing "msgType" makes equals throw NullPointerException here. The catch block
            // below then handles the message as the "other" type.
            if (!msgType.equals("doorbell") && !msgType.equals("ac_doorbell")) {
                // If not doorbell notification, create simple notification bar to launch app
                Log.d("NotificationService", "processMessage: other type called");
                Intent mainActivityIntent = new Intent(this, MainActivity.class);
                mainActivityIntent.putExtra("type", "other");
                this.parseSecurityDeviceMessage(remoteMessage, mainActivityIntent);

            } else {
                Log.d("NotificationService", "processMessage: doorbell called");
                Intent mainActivityIntent = new Intent(this, MainActivity.class);
                // With SINGLE_TOP and CLEAR_TOP, tapping reuses an existing MainActivity and
                // removes the activities above it instead of stacking a new copy.
                mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainActivityIntent.putExtra("type", "doorbell");
                mainActivityIntent.putExtra("devId", deviceId);
                this.openDoorbellCallActivity(deviceId, mainActivityIntent, remoteMessage);
            }

        } catch (Exception e) {
            Log.d(
                    "NotificationService",
                    "processMessage catch block called with error: " + e.toString()
            );
            // Any exception above falls back to the plain "other" notification, so the alert text
            // in the link is still shown when routing fails.
            Intent mainActivityIntent = new Intent(this, MainActivity.class);
            mainActivityIntent.putExtra("type", "other");
            this.parseSecurityDeviceMessage(remoteMessage, mainActivityIntent);
        }
    }
}
