/*
 * Drives the doorbell screens end to end under Robolectric. Each test starts the simulated world,
 * pairs devices through the main channel, calls openDoorBellScreen and launches the
 * DoorBellActivity that call requested. The helpers share state within a test: pairBell stores the
 * doorbell's pairing answer in paired, openBell reads it and records the pending reply and the
 * started intent, and reply feeds the finished screen's result back to main so that pending reply
 * is answered. pairBell must therefore run before openBell, and openBell before reply. Each screen
 * action is checked by the status map it answers: 0 back, 1 removed, 2 renamed, 3 share, 4
 * timeline.
 */
package com.melvibex.melvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.melvibex.melvibex.analytics.SharableLinkConfig;
import com.tuya.smart.camera.ipccamerasdk.monitor.Monitor;
import com.tuya.smart.sdk.TuyaCloud;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import sharelink.ShareLinkServer;

/** The doorbell screens, opened through the main channel's openDoorBellScreen as the Dart side does. */
public class DoorbellScreensTest extends AppTestBase {
  /**
   * The doorbell's configureDevice answer. openBell reads localKey, p2pType and dps from it, so it
   * must be set by pairBell first.
   */
  private Map<?, ?> paired;
  /**
   * Reply of the latest openDoorBellScreen call; its value is read only after reply has passed the
   * screen's result back.
   */
  private Reply opened;
  /**
   * Intent the latest openDoorBellScreen call started. It is peeked, so it stays queued, and reply
   * gives it to receiveResult so the result matches main's request.
   */
  private Intent openIntent;

  /** Pairs the plug, the camera and the doorbell, keeping what configureDevice answered for the doorbell. */
  private int pairBell() throws Exception {
    // Devices pair in a fixed order, so after the two paired here this configureDevice call pairs
    // the doorbell.
    int homeId = loginAndPair(2);
    paired = (Map<?, ?>) call("configureDevice", "homeId", homeId, "ssid", "Home", "passwd", "secret").value;
    return homeId;
  }

  /** Opens bell01 with what pairing answered (or a wrong local key) and launches its screen. */
  private ActivityController<DoorBellActivity> openBell(boolean admin, boolean rightKey) throws Exception {
    // A rightKey of false sends "wrong" in place of the paired key, so waking the doorbell fails.
    // isDoorBellOnline 0 leaves the screen to wake it itself.
    opened = call("openDoorBellScreen", "deviceId", "bell01", "localKey", rightKey ? paired.get("localKey") : "wrong",
        "p2pType", paired.get("p2pType"), "deviceName", "Doorbell", "isDoorBellOnline", 0, "isAdmin", admin,
        "dps", paired.get("dps"), "eventCommonData", map("userId", "u1"));
    // Taken before launch, while the intent from this call is still next in the queue.
    openIntent = shadowOf(app).peekNextStartedActivity();
    return launch(DoorBellActivity.class);
  }

  /** Closes the finished screen and hands its result to MainActivity; answers the call's reply. */
  private Object reply(ActivityController<DoorBellActivity> bell) throws InterruptedException {
    // Only a screen that has already finished itself has a result to hand over, so a button that
    // fails to close the screen fails here.
    assertTrue(bell.get().isFinishing());
    // Takes the finished screen through the rest of its lifecycle before its result reaches main.
    bell.pause().stop().destroy();
    // Delivers the result code and intent the screen set with setResult against the same intent
    // main started.
    shadowOf(main).receiveResult(openIntent, shadowOf(bell.get()).getResultCode(), shadowOf(bell.get()).getResultIntent());
    // Lets main's result handling run on the looper so the pending reply gets its value.
    settle();
    return opened.value;
  }

  /**
   * Clicking call mode starts DoorbellCallActivity; the doorbell screen is paused as it would be
   * beneath the call screen, which the call test relies on when it resumes it.
   */
  private ActivityController<DoorbellCallActivity> openCall(ActivityController<DoorBellActivity> bell) throws Exception {
    click(bell.get(), R.id.btn_call_mode);
    bell.pause();
    return launch(DoorbellCallActivity.class);
  }

  /**
   * The view must be a TextView or a subclass (a Chronometer qualifies), or the cast throws.
   */
  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** Chooses "Generate share link" from the menu and waits (bounded) for Volley's answer. */
  private AlertDialog shareLink(DoorBellActivity screen) throws Exception {
    // The current dialog is remembered so the wait below ends only on a different instance.
    AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
    click(screen, R.id.btn_menu);
    click(screen, R.id.generate_share_link);
    assertEquals("Generating Share link", ShadowToast.getTextOfLatestToast());
    // At most 50 settle rounds. If no new dialog appears, the old one (possibly null) is returned
    // and the caller's assertions fail instead of the test hanging.
    for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
      settle();
    }
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  /**
   * Opening wakes the doorbell and fills the header, the sound button toggles, screenshot goes
   * through the storage permission, and timeline and back each close the screen with their status.
   */
  @Test
  public void openDoorBellScreenWakesTheDoorbellAndAnswersTimelineAndBack() throws Exception {
    start(WORLD);
    pairBell();
    // The world starts the doorbell offline, matching the isDoorBellOnline 0 that openBell passes,
    // so coming online below is the screen's doing.
    assertFalse(TuyaCloud.get().isOnline("bell01"));
    ActivityController<DoorBellActivity> bell = openBell(true, true);
    DoorBellActivity screen = bell.get();
    assertViews(screen.getWindow().getDecorView(), R.id.tuya_camera_view, Monitor.class, R.id.progress_view, ProgressBar.class,
        R.id.img_view_battery, ImageView.class, R.id.btn_back, ImageView.class, R.id.tv_device_name, TextView.class,
        R.id.tv_online, TextView.class, R.id.imageView_online, ImageView.class, R.id.btn_menu, ImageView.class,
        R.id.btn_sound, LinearLayout.class, R.id.btn_screenshot, LinearLayout.class, R.id.btn_call_mode, LinearLayout.class,
        R.id.btn_timeline, LinearLayout.class);
    assertTrue(TuyaCloud.get().isOnline("bell01"));
    assertEquals(View.GONE, screen.findViewById(R.id.progress_view).getVisibility());
    assertEquals("online", text(screen, R.id.tv_online));
    assertEquals("Doorbell", text(screen, R.id.tv_device_name));
    // The battery level in the doorbell's dps selects this drawable.
    assertEquals(R.drawable.battery_75, imageOf(screen, R.id.img_view_battery));

    // Sound starts off, so the first click enables it and the second disables it.
    click(screen, R.id.btn_sound);
    assertEquals("Device sound enabled", ShadowToast.getTextOfLatestToast());
    click(screen, R.id.btn_sound);
    assertEquals("Device sound disabled", ShadowToast.getTextOfLatestToast());

    click(screen, R.id.btn_screenshot);
    // Screenshot asks for storage permission first; the test answers that request by hand with the
    // recorded request code.
    String[] storage = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
    int code = shadowOf(screen).getLastRequestedPermission().requestCode;
    assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, storage[0]);
    // A denial shows the storage_permission toast and saves nothing.
    screen.onRequestPermissionsResult(code, storage, new int[] {PackageManager.PERMISSION_DENIED});
    settle();
    assertEquals(screen.getString(R.string.storage_permission), ShadowToast.getTextOfLatestToast());
    screen.onRequestPermissionsResult(code, storage, new int[] {PackageManager.PERMISSION_GRANTED});
    settle();
    assertEquals("Screenshot saved", ShadowToast.getTextOfLatestToast());
    // Exactly one file proves the denial saved nothing and the grant saved once.
    assertEquals(1, new File(Environment.getExternalStorageDirectory(), "Camera").list().length);

    click(screen, R.id.btn_timeline);
    assertEquals(map("status", 4), reply(bell));
    // Reopening needs only paired, and each openBell makes a fresh pending reply for the next
    // reply call.
    bell = openBell(true, true);
    click(bell.get(), R.id.btn_back);
    assertEquals(map("status", 0), reply(bell));
  }

  @Test
  public void aWrongLocalKeyLeavesTheDoorbellAsleep() throws Exception {
    start(WORLD);
    pairBell();
    DoorBellActivity screen = openBell(true, false).get();
    assertFalse(TuyaCloud.get().isOnline("bell01"));
    assertEquals("Couldn't connect to doorbell. Please try again.", ShadowToast.getTextOfLatestToast());
    assertEquals(View.GONE, screen.findViewById(R.id.progress_view).getVisibility());
    assertEquals("offline", text(screen, R.id.tv_online));
  }

  @Test
  public void aDoorbellWithoutCameraDetailsShowsTheErrors() throws Exception {
    start(WORLD);
    loginAndPair(1);
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    call("openDoorBellScreen", "deviceId", "plug01", "localKey", "k", "p2pType", 4, "deviceName", "Plug",
        "isDoorBellOnline", 1, "isAdmin", true, "dps", map(), "eventCommonData", map());
    // No reply is read in this test, so the screen is launched without recording the intent.
    DoorBellActivity screen = launch(DoorBellActivity.class).get();
    assertEquals("Couldn't create camera device. Please try again.", ShadowToast.getTextOfLatestToast());
    click(screen, R.id.btn_screenshot);
    assertEquals("Sorry! Try again", ShadowToast.getTextOfLatestToast());
  }

  /** Real graphics marks the window visible, so the call timer ticks. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void callModeAcceptsTalksAndEndsOrRejectsTheCall() throws Exception {
    // Setting dp 146 to '1' in the world makes the screen show the charging battery, as checked
    // below.
    start(WORLD.replace("'146':'0'", "'146':'1'"));
    pairBell();
    // Audio permission is granted ahead so the call screen raises no permission request during the
    // test.
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    ActivityController<DoorBellActivity> bell = openBell(true, true);
    assertEquals(R.drawable.battery_charging, imageOf(bell.get(), R.id.img_view_battery));
    ActivityController<DoorbellCallActivity> call = openCall(bell);
    DoorbellCallActivity screen = call.get();
    assertViews(screen.getWindow().getDecorView(), R.id.tuya_camera_view, Monitor.class, R.id.progress_view, ProgressBar.class,
        R.id.frame_layout_call_incoming, FrameLayout.class, R.id.accept_call, RelativeLayout.class,
        R.id.reject_call, RelativeLayout.class, R.id.frame_layout_call_start_view, FrameLayout.class,
        R.id.call_end, FrameLayout.class, R.id.layout_mic, LinearLayout.class, R.id.icon_mute, ImageView.class,
        R.id.layout_speaker, LinearLayout.class, R.id.icon_speak, ImageView.class, R.id.text_timer, Chronometer.class);
    assertEquals(View.GONE, screen.findViewById(R.id.progress_view).getVisibility());

    click(screen, R.id.accept_call);
    // Accepting only makes the incoming layout INVISIBLE, not GONE, and shows the started-call
    // layout with the mic unmuted.
    assertEquals(View.INVISIBLE, screen.findViewById(R.id.frame_layout_call_incoming).getVisibility());
    assertEquals(View.VISIBLE, screen.findViewById(R.id.frame_layout_call_start_view).getVisibility());
    assertEquals(R.drawable.unmute, imageOf(screen, R.id.icon_mute));
    String time = text(screen, R.id.text_timer);
    // Three seconds of looper time must move the timer's text on from its value at acceptance.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertNotEquals(time, text(screen, R.id.text_timer));
    assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
        .anyMatch(log -> log.msg.startsWith("event received_call_from_doorbell ")));

    // The mic toggles from unmute to mute, and the speaker goes off then back on with its icon
    // following.
    click(screen, R.id.layout_mic);
    assertEquals(R.drawable.mute, imageOf(screen, R.id.icon_mute));
    click(screen, R.id.layout_speaker);
    assertEquals(R.drawable.ic_speaker_off, imageOf(screen, R.id.icon_speak));
    click(screen, R.id.layout_speaker);
    assertEquals(R.drawable.ic_speaker_on, imageOf(screen, R.id.icon_speak));
    // Ending the call finishes the call screen while the doorbell's stream is stopped; the stream
    // must restart once the doorbell screen resumes.
    click(screen, R.id.call_end);
    assertTrue(screen.isFinishing());
    assertFalse(streaming(bell.get()));
    // Pause the call screen, resume the doorbell screen, then stop and destroy the call screen,
    // the order Android uses when a top activity finishes.
    call.pause();
    bell.resume();
    call.stop().destroy();
    settle();
    assertTrue(streaming(bell.get()));

    // A second call, rejected this time, must also finish its screen.
    screen = openCall(bell).get();
    click(screen, R.id.reject_call);
    assertTrue(screen.isFinishing());
  }

  @Test
  public void menuSetsTheMotionDetectorAndRenamesSharesOrRemoves() throws Exception {
    start(WORLD);
    pairBell();
    ActivityController<DoorBellActivity> bell = openBell(true, true);
    click(bell.get(), R.id.btn_menu);
    Dialog menu = ShadowDialog.getLatestDialog();
    assertViews(menu.getWindow().getDecorView(), R.id.check_firmware_update, LinearLayout.class, R.id.fomat_sd_card, LinearLayout.class,
        R.id.rename_device, LinearLayout.class, R.id.remove_device, LinearLayout.class, R.id.share_device, LinearLayout.class,
        R.id.pir_switch, LinearLayout.class, R.id.generate_share_link, LinearLayout.class);
    // Firmware update stays hidden while the admin's share-link item shows.
    assertEquals(View.GONE, menu.findViewById(R.id.check_firmware_update).getVisibility());
    assertEquals(View.VISIBLE, menu.findViewById(R.id.generate_share_link).getVisibility());

    click(bell.get(), R.id.pir_switch);
    Dialog pir = ShadowDialog.getLatestDialog();
    assertViews(pir.getWindow().getDecorView(), R.id.off, RelativeLayout.class, R.id.low, RelativeLayout.class, R.id.medium, RelativeLayout.class,
        R.id.high, RelativeLayout.class, R.id.off_done, ImageView.class, R.id.low_done, ImageView.class,
        R.id.meduim_done, ImageView.class, R.id.high_done, ImageView.class);
    // Ticks are listed off, low, medium, high; only index 2 (medium) shows at first, which is the
    // world's starting setting.
    int[] ticks = {R.id.off_done, R.id.low_done, R.id.meduim_done, R.id.high_done};
    for (int i = 0; i < ticks.length; i++) {
      assertEquals(i == 2 ? View.VISIBLE : View.GONE, pir.findViewById(ticks[i]).getVisibility());
    }
    // Choosing high writes "3" to dp 152 on the cloud device and toasts.
    click(bell.get(), R.id.high);
    assertEquals("3", TuyaCloud.get().device("bell01").dps.get("152"));
    assertEquals("motion detector settings updated", ShadowToast.getTextOfLatestToast());
    // Reopening the dialog must tick high, so the dialog reads the updated dps and not its
    // starting state.
    click(bell.get(), R.id.btn_menu);
    click(bell.get(), R.id.pir_switch);
    assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.high_done).getVisibility());
    ShadowDialog.getLatestDialog().dismiss();

    click(bell.get(), R.id.btn_menu);
    click(bell.get(), R.id.rename_device);
    Dialog rename = ShadowDialog.getLatestDialog();
    assertViews(rename.getWindow().getDecorView(), R.id.rename_edit_text, EditText.class, R.id.rename_button_layout, LinearLayout.class,
        R.id.cross_button_imageView, ImageView.class);
    EditText name = rename.findViewById(R.id.rename_edit_text);
    assertEquals("Doorbell", name.getText().toString());
    // An empty name makes the rename button do nothing, leaving the screen open.
    name.setText("");
    click(bell.get(), R.id.rename_button_layout);
    assertFalse(bell.get().isFinishing());
    name.setText("Front door");
    click(bell.get(), R.id.rename_button_layout);
    // A real name closes the screen with status 2 and the new name, and the cloud record carries
    // it.
    assertEquals(map("status", 2, "deviceName", "Front door"), reply(bell));
    assertEquals("Front door", ((Map<?, ?>) call("getDeviceBeans", "deviceID", "bell01").value).get("name"));

    bell = openBell(true, true);
    click(bell.get(), R.id.btn_menu);
    click(bell.get(), R.id.share_device);
    // Share answers status 3 at once, with no dialog of its own.
    assertEquals(map("status", 3), reply(bell));

    bell = openBell(true, true);
    click(bell.get(), R.id.btn_menu);
    click(bell.get(), R.id.remove_device);
    // Remove asks for confirmation first; only the positive button removes, after which the cloud
    // answers 404 for the device.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    settle();
    assertEquals(map("status", 1), reply(bell));
    assertEquals("404", ((Map<?, ?>) call("getDeviceBeans", "deviceID", "bell01").value).get("status"));
  }

  @Test
  public void aShareeCanOnlyLeaveTheSharedDoorbell() throws Exception {
    start(WORLD);
    call("loginOrRegisterWithUID", "countryCode", "91", "uid", "u2", "passwd", "pw2");
    call("logOut");
    int homeId = pairBell();
    call("addDeviceSharing", "homeId", homeId, "shareeCountryCode", "91", "shareePhone", "u2", "deviceId", "bell01");
    call("logOut");
    call("loginOrRegisterWithUID", "countryCode", "91", "uid", "u2", "passwd", "pw2");
    ActivityController<DoorBellActivity> bell = openBell(false, true);
    click(bell.get(), R.id.btn_menu);
    // Every admin-only menu item is hidden for a sharee.
    for (int id : new int[] {R.id.rename_device, R.id.share_device, R.id.pir_switch, R.id.generate_share_link}) {
      assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(id).getVisibility());
    }
    // A sharee's remove closes the screen with status 1 but the device stays in the cloud.
    click(bell.get(), R.id.remove_device);
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    settle();
    assertEquals(map("status", 1), reply(bell));
    assertNotNull(TuyaCloud.get().device("bell01"));
    // A second leave through the channel answers an error, as it does after a successful
    // removeDeviceBySharee.
    assertNotNull(call("removeDeviceBySharee", "deviceId", "bell01").error);
  }

  @Test
  public void generateShareLinkShowsCopiesAndSharesTheLink() throws Exception {
    start(WORLD);
    pairBell();
    FirebaseAuth.getInstance().signIn("u1", "+919876543210");
    ShareLinkServer server = new ShareLinkServer();
    // The URL must be set before the screen opens; the static field keeps it after this test.
    SharableLinkConfig.sharableLinkUrl = server.start();
    DoorBellActivity screen = openBell(true, true).get();
    // The finally stops the server even when an assertion fails.
    try {
      AlertDialog dialog = shareLink(screen);
      assertViews(dialog.getWindow().getDecorView(), R.id.generate_link_layout, RelativeLayout.class, R.id.text1, TextView.class,
          R.id.share_link_button, Button.class);
      String url = ((TextView) dialog.findViewById(R.id.text1)).getText().toString();
      // The link is built on the local server's address and ends in the device id then the user
      // id.
      assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith("/bell01/u1"));
      // Clicking the link layout copies it with a fixed prefix and closes the dialog.
      dialog.findViewById(R.id.generate_link_layout).performClick();
      assertFalse(dialog.isShowing());
      assertEquals("link copied successfully", ShadowToast.getTextOfLatestToast());
      ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
      assertEquals("Please use this link to use app. " + url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

      // A second link is generated; its share button starts a chooser wrapping an ACTION_SEND with
      // the same prefixed text.
      shareLink(screen).findViewById(R.id.share_link_button).performClick();
      Intent chooser = shadowOf(app).getNextStartedActivity();
      assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
      Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
      assertEquals(Intent.ACTION_SEND, send.getAction());
      assertEquals("Please use this link to use app. " + url, send.getStringExtra(Intent.EXTRA_TEXT));
    } finally {
      server.stop();
    }
    // With the server stopped the request fails; the bounded loop waits for the error toast
    // instead of a dialog.
    click(screen, R.id.btn_menu);
    click(screen, R.id.generate_share_link);
    for (int i = 0; i < 50 && !"Something went wrong".equals(ShadowToast.getTextOfLatestToast()); i++) {
      settle();
    }
    assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
  }
}
