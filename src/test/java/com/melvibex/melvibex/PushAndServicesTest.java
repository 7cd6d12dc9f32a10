/*
 * Robolectric tests of the location-settings check, the phone-number hint picker, push-token
 * registration, incoming pushes and notification taps. The two pickers are answered by replaying
 * activity results for request codes 6 and 7, after checking the intent-sender request the app
 * made. Pushes go directly to a NotificationService built by Robolectric, and taps arrive as new
 * intents through controller. Launches are checked with getNextStartedActivity, which consumes
 * them one at a time.
 */
package com.melvibex.melvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.LocationManager;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.melvibex.melvibex.services.NotificationService;
import com.tuya.smart.sdk.TuyaCloud;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Location settings, the phone-number hint, push registration, pushes and notification taps. */
public class PushAndServicesTest extends AppTestBase {

  @Test
  public void gpsPermissionIsTrueWithAProviderOnElseAsksThroughTheSettingsDialog() throws Exception {
    start(WORLD);
    LocationManager location = app.getSystemService(LocationManager.class);
    shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    // The network provider on its own is enough for true. With both providers off, the settings
    // check fails with a resolution that the app starts under request code 6.
    assertEquals(true, call("gpsPermission").value);
    shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    for (int answer : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
      Reply reply = call("gpsPermission");
      assertEquals(6, shadowOf(main).getLastIntentSenderRequest().requestCode);
      // The reply stays unanswered until the result for code 6 arrives: OK gives true and cancel
      // gives false.
      assertFalse(reply.answered);
      shadowOf(main).callOnActivityResult(6, answer, null);
      assertEquals(answer == Activity.RESULT_OK, reply.value);
    }
    // When the intent sender cannot be started, the reply is an error beginning
    // SERVICE_STATUS_ERROR.
    shadowOf(main).setThrowIntentSenderException(true);
    assertTrue(call("gpsPermission").error.startsWith("SERVICE_STATUS_ERROR"));
  }

  /**
   * Answers the hint picker opened under code 7. A null number cancels with no data, and any other
   * number returns OK with a Credential under the Play services extra key. The reply is answered
   * at once, without settle().
   */
  private Object pickNumber(String number) throws Exception {
    Reply reply = call("autoContactPicker");
    assertEquals(7, shadowOf(main).getLastIntentSenderRequest().requestCode);
    shadowOf(main).callOnActivityResult(7, number == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
        number == null ? null : new Intent().putExtra("com.google.android.gms.credentials.Credential", new Credential(number)));
    assertTrue(reply.answered);
    return reply.value;
  }

  @Test
  public void autoContactPickerAnswersTenDigitsOrNull() throws Exception {
    start(WORLD);
    // The +91 prefix is dropped to leave ten digits, and ten digits pass unchanged. A five-digit
    // number or a cancel answers null.
    assertEquals("1234567890", pickNumber("+911234567890"));
    assertEquals("9876543210", pickNumber("9876543210"));
    assertNull(pickNumber("12345"));
    assertNull(pickNumber(null));
    shadowOf(main).setThrowIntentSenderException(true);
    assertTrue(call("autoContactPicker").error.startsWith("SERVICE_ERROR"));
  }

  @Test
  public void appStartRegistersThePushTokenWhenLoggedIn() throws Exception {
    start(WORLD);
    call("loginOrRegisterWithUID", "countryCode", "91", "uid", "u1", "passwd", "pw");
    // Login alone stores no push token; only the next MainActivity start, while signed in, stores
    // the instance token with provider fcm.
    assertNull(TuyaCloud.get().users.get("u1").get("pushToken"));
    Robolectric.buildActivity(MainActivity.class).setup();
    settle();
    String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
    assertEquals(token, TuyaCloud.get().users.get("u1").getString("pushToken"));
    assertEquals("fcm", TuyaCloud.get().users.get("u1").getString("pushProvider"));
  }

  /**
   * Takes the next launched activity and checks that it is the doorbell call for devId, carrying
   * the camera ids and that device's current local key.
   */
  private void assertDoorbellCall(String devId) {
    Intent call = shadowOf(app).getNextStartedActivity();
    assertEquals(DoorbellCallActivity.class.getName(), call.getComponent().getClassName());
    assertEquals(devId, call.getStringExtra("devId"));
    assertEquals("P2P-cam01", call.getStringExtra("p2pId"));
    assertEquals("pw01", call.getStringExtra("p2pWd"));
    assertEquals("INIT01:KEY01", call.getStringExtra("mInitStr"));
    assertEquals(TuyaCloud.get().device(devId).getLocalKey(), call.getStringExtra("localKey"));
  }

  @Test
  public void pushShowsAnAttentionNotificationOrOpensTheDoorbellCall() throws Exception {
    start(WORLD);
    loginAndPair(2);
    NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
    Map<String, String> data = new HashMap<>();
    data.put("msgType", "sensor");
    data.put("link", "app://x?a=1&cc=Door opened&p=1");
    service.onMessageReceived(new RemoteMessage(data, "Door opened"));
    settle();
    Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    // A non-doorbell push posts notification 1, titled Attention! with the message body as its
    // text, and launches nothing.
    assertEquals("Attention!", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Door opened", notification.extras.getString(Notification.EXTRA_TEXT));
    assertNull(shadowOf(app).getNextStartedActivity());
    data.clear();
    data.put("msgType", "doorbell");
    data.put("devId", "cam01");
    service.onMessageReceived(new RemoteMessage(data));
    settle();
    assertDoorbellCall("cam01");
    // Neither the camera password nor its key may appear in any log line.
    assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("pw01") || log.msg.contains("KEY01")));
  }

  @Test
  public void notificationTapOpensTheDoorbellCallOrFeedsTheNotificationStream() throws Exception {
    start(WORLD);
    loginAndPair(2);
    // A tap of type doorbell with a devId opens the call directly.
    controller.newIntent(new Intent().putExtra("type", "doorbell").putExtra("devId", "cam01"));
    settle();
    assertDoorbellCall("cam01");
    // A link whose ct reports movement opens the call as well.
    controller.newIntent(new Intent().putExtra("link", "x&ct=Movement detected at door&cc=Door&p=1").putExtra("devId", "cam01"));
    settle();
    assertDoorbellCall("cam01");
    assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("pw01") || log.msg.contains("KEY01")));
    // A link whose ct is Door opened launches nothing.
    controller.newIntent(new Intent().putExtra("link", "x&ct=Door opened&cc=Door&p=1").putExtra("devId", "cam01"));
    settle();
    assertNull(shadowOf(app).getNextStartedActivity());
    controller.newIntent(new Intent().putExtra("url", "https://example.com/n").putExtra("notificationType", "offer"));
    settle();
    // A url tap is sent once on notificationDataStream, and calling notificationDataStreamListener
    // sends the same payload again.
    List<Object> stream = events.get("notificationDataStream");
    assertEquals(1, stream.size());
    assertEquals("https://example.com/n", ((Map<?, ?>) stream.get(0)).get("url"));
    call("notificationDataStreamListener");
    assertEquals(2, stream.size());
    assertEquals(stream.get(0), stream.get(1));
  }
}
