/*
 * Drives the camera screens end to end. Each test starts the app with WORLD or a variant of it,
 * logs in and pairs, then opens CameraDetailsActivity through the method channel and works it by
 * clicks, dialogs and delivered permission results. The controlCameraDevice reply is filled only
 * when handBack returns the finished screen's result to MainActivity. In these tests its status is
 * 0 after back, 1 after remove, 2 with the new deviceName after rename, and 3 after share. The
 * last test calls the device control SDK directly and checks the callbacks per dp id.
 */
package com.melvibex.melvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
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

import androidx.appcompat.widget.AppCompatSeekBar;

import com.google.firebase.auth.FirebaseAuth;
import com.melvibex.melvibex.analytics.SharableLinkConfig;
import com.syteno.camera.devicecontrol.ITuyaCameraDevice;
import com.syteno.camera.devicecontrol.TuyaCameraDeviceControlSDK;
import com.syteno.camera.devicecontrol.api.ITuyaCameraDeviceControlCallback;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;
import com.tuya.smart.camera.ipccamerasdk.monitor.Monitor;
import com.tuya.smart.sdk.TuyaCloud;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The camera screens, opened from the main channel as the Dart side opens them. */
public class CameraScreensTest extends AppTestBase {
  /**
   * Toast text the tests expect whenever no camera device can be built from the extras the screen
   * received.
   */
  private static final String NO_DEVICE = "Couldn't create camera device. Please try again.";

  /**
   * The details screen last opened by open or launched in a test; handBack and menu act on it.
   */
  private Activity screen;

  /** Opens CameraDetailsActivity through controlCameraDevice; the reply comes when the screen is handed back. */
  private Reply open(String devId, boolean admin) throws Exception {
    // The localKey is read from the paired cloud device, so devId must already be paired, or
    // device(devId) is null and this throws. isAdmin decides which menu entries are shown.
    Reply reply = call("controlCameraDevice", "devId", devId, "localKey", TuyaCloud.get().device(devId).localKey, "p2pType", 4,
        "deviceName", "Camera", "isCameraOnline", 1, "isAdmin", admin, "eventCommonData", new HashMap<>());
    // Consumes the intent queued by the call, so a second open needs a second controlControlDevice
    // call to have started a screen.
    screen = launch(CameraDetailsActivity.class).get();
    // Usually not answered yet; the value arrives after handBack.
    return reply;
  }

  /** Hands the finished screen's result back to MainActivity, as Android does. */
  private void handBack() throws Exception {
    // Only a finished screen has a result, so this assertion catches actions that forgot to finish
    // it.
    assertTrue(screen.isFinishing());
    // Delivers the result against the screen's own intent as the request, which is how
    // MainActivity matches it to the pending channel reply.
    shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    settle();
  }

  /**
   * The menu entry lives in the dialog the button opens, so click falls back to the latest dialog
   * for it.
   */
  private void menu(int entry) throws Exception {
    click(screen, R.id.btn_menu);
    click(screen, entry);
  }

  @Test
  public void businessScreenOpensWithP2pDetailsAndGoesLiveThenFullScreen() throws Exception {
    start(WORLD);
    // Pairs the plug, then the camera, so cam01 exists with its p2p block.
    loginAndPair(2);
    call("openBusinessCameraScreen", "deviceId", "cam01", "deviceName", "Camera", "deviceOnlineStatus", 0,
        "localKey", TuyaCloud.get().device("cam01").localKey, "p2pType", 4);
    ActivityController<CameraDetailsActivity> details = launch(CameraDetailsActivity.class);
    screen = details.get();
    // Checks that every id the screen looks up exists with the type it is cast to.
    assertViews(screen.getWindow().getDecorView(), R.id.tuya_camera_view, Monitor.class, R.id.progress_view, ProgressBar.class,
        R.id.btn_back, ImageView.class, R.id.btn_full_screen, ImageView.class, R.id.textView_camera_name, TextView.class,
        R.id.textView_online, TextView.class, R.id.imageView_online, ImageView.class, R.id.btn_menu, ImageView.class,
        R.id.image_view_sound, ImageView.class, R.id.btn_sound, LinearLayout.class, R.id.btn_screenshot, LinearLayout.class,
        R.id.image_view_speak, ImageView.class, R.id.btn_speak, LinearLayout.class, R.id.btn_datePicker, ImageButton.class,
        R.id.listView_days, ListView.class, R.id.seek_bar, AppCompatSeekBar.class, R.id.app_bar, View.class,
        R.id.frame_layout, View.class);
    Intent intent = screen.getIntent();
    // The world's p2pId "P2P-cam01,alt" arrives as "P2P-cam01", so only the text before the comma
    // is passed on.
    assertEquals("P2P-cam01", intent.getStringExtra("p2pId"));
    assertEquals("p3-cam01", intent.getStringExtra("p2p3Id"));
    // initStr and p2pKey are joined with a colon: INIT01 and KEY01 give INIT01:KEY01.
    assertEquals("INIT01:KEY01", intent.getStringExtra("mInitStr"));
    assertEquals(View.GONE, screen.findViewById(R.id.progress_view).getVisibility());
    assertEquals("online", ((TextView) screen.findViewById(R.id.textView_online)).getText().toString());
    assertTrue(streaming(screen));
    // The business screen hides the menu, so its entries can't be reached from here.
    assertEquals(View.GONE, screen.findViewById(R.id.btn_menu).getVisibility());

    click(screen, R.id.btn_full_screen);
    // Pausing the details screen before the full screen starts follows Android's order, and the
    // assertions below expect the paused view to have stopped streaming.
    details.pause();
    ActivityController<CameraFullScreenActivity> fullScreen = launch(CameraFullScreenActivity.class);
    Activity full = fullScreen.get();
    assertViews(full.getWindow().getDecorView(), R.id.tuya_camera_view, Monitor.class, R.id.progress_view, ProgressBar.class);
    assertEquals(View.GONE, full.findViewById(R.id.progress_view).getVisibility());
    assertTrue(streaming(full));
    assertFalse(streaming(screen));

    // Back from full screen, in Android's order: the live view beneath comes back, the closed one stops.
    full.onBackPressed();
    // Android's back order: the top screen pauses, the one beneath resumes, then the top stops and
    // is destroyed; the assertions expect streaming to move back accordingly.
    fullScreen.pause();
    details.resume();
    fullScreen.stop().destroy();
    settle();
    assertTrue(streaming(screen));
    assertFalse(streaming(full));
  }

  @Test
  public void fullScreenWithoutConnectionDetailsShowsTheError() throws Exception {
    start(WORLD);
    loginAndPair(2);
    // Only devId and p2pType are set, with no p2p extras, so the screen cannot build a device and
    // should show the NO_DEVICE toast.
    Intent intent = new Intent(app, CameraFullScreenActivity.class).putExtra("devId", "cam01").putExtra("p2pType", 4);
    Activity full = Robolectric.buildActivity(CameraFullScreenActivity.class, intent).setup().get();
    assertEquals(NO_DEVICE, ShadowToast.getTextOfLatestToast());
    assertEquals(View.GONE, full.findViewById(R.id.progress_view).getVisibility());
  }

  @Test
  public void aDeviceWithoutCameraDetailsOpensWithEmptyDetails() throws Exception {
    start(WORLD);
    loginAndPair(1);
    open("plug01", true);
    // The plug has no p2p block, and the extra comes through as an empty string rather than null.
    assertEquals("", screen.getIntent().getStringExtra("p2pId"));
    assertEquals(NO_DEVICE, ShadowToast.getTextOfLatestToast());
    assertEquals(View.GONE, screen.findViewById(R.id.progress_view).getVisibility());
    assertFalse(streaming(screen));
  }

  @Test
  public void recordingsOfTheMonthAndOfAPickedDatePlayPauseSeekAndReturnToLive() throws Exception {
    // Builds a moment on day 1 of the current month at hour 10, local time, in seconds, matching
    // the second-based times in the world.
    Calendar first = Calendar.getInstance();
    first.set(Calendar.DAY_OF_MONTH, 1);
    first.set(Calendar.HOUR_OF_DAY, 10);
    long time = first.getTimeInMillis() / 1000;
    // Prepends a 600-second recording to cam01's list; the replace works because "recordings:["
    // occurs once in WORLD.
    start(WORLD.replace("recordings:[", "recordings:[{startTime:" + time + ",endTime:" + (time + 600) + "},"));
    loginAndPair(2);
    Reply reply = open("cam01", true);
    ListView days = screen.findViewById(R.id.listView_days);
    assertEquals(1, days.getAdapter().getCount());
    // Days are shown as a zero-padded day, the full English month name and the year, so day 1
    // shows as "01".
    assertEquals("01 " + first.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + " " + first.get(Calendar.YEAR),
        days.getAdapter().getItem(0));

    click(screen, R.id.btn_datePicker);
    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // The month argument is zero-based, so 11 picks the last month of the year. The list then
    // shows that month's recording days, and both world recordings fall on one day.
    picker.updateDate(2025, 11, 20);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    settle();
    assertEquals("15 December 2025", days.getAdapter().getItem(0));
    // Clicking a day replaces the list with that day's recordings, giving the two from the world.
    days.performItemClick(null, 0, 0);
    settle();
    assertEquals(2, days.getAdapter().getCount());

    days.performItemClick(null, 0, 0);
    settle();
    SeekBar seekBar = screen.findViewById(R.id.seek_bar);
    assertEquals(View.VISIBLE, seekBar.getVisibility());
    // The max is endTime minus startTime in seconds: 300 matches the 300-second recording, so
    // entry 0 is that one, not the 600-second one.
    assertEquals(300, seekBar.getMax());
    click(screen, R.id.tuya_camera_view);
    // Six minutes of looper time is longer than the 300-second recording, yet the view is still
    // expected to be streaming.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
    assertTrue(streaming(screen));
    click(screen, R.id.tuya_camera_view);
    // Back during playback does not finish the screen; it hides the seek bar and returns to live.
    screen.onBackPressed();
    settle();
    assertFalse(screen.isFinishing());
    assertEquals(View.GONE, seekBar.getVisibility());
    assertTrue(streaming(screen));

    days.performItemClick(null, 0, 0);
    settle();
    // 299 of a 300-second max is one second before the end, so 2 seconds later playback has ended
    // and the view no longer streams.
    seekBar.setProgress(299);
    // setProgress does not fire onStopTrackingTouch, so the listener is called directly to act as
    // the user lifting a finger.
    shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    settle();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertFalse(streaming(screen));

    click(screen, R.id.btn_back);
    handBack();
    // The back button ends the screen with status 0.
    assertEquals(map("status", 0), reply.value);
  }

  @Test
  public void muteTalkAndScreenshotAskTheirPermissions() throws Exception {
    start(WORLD);
    loginAndPair(2);
    open("cam01", false);
    // The first click shows the speaker icon and the second shows the disabled one, so the sound
    // button toggles.
    click(screen, R.id.btn_sound);
    assertEquals(R.drawable.noun_speaker, imageOf(screen, R.id.image_view_sound));
    click(screen, R.id.btn_sound);
    assertEquals(R.drawable.ic_sound_disabled, imageOf(screen, R.id.image_view_sound));

    click(screen, R.id.btn_speak);
    // Talking asks for the microphone with request code 4; the grant is set in the shadow and the
    // result delivered by hand, because Robolectric does not call onRequestPermissionsResult
    // itself.
    assertEquals(4, shadowOf(screen).getLastRequestedPermission().requestCode);
    assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    screen.onRequestPermissionsResult(4, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_GRANTED});
    settle();
    assertEquals(R.drawable.noun_mic, imageOf(screen, R.id.image_view_speak));
    click(screen, R.id.btn_speak);
    assertEquals(R.drawable.noun_mic1, imageOf(screen, R.id.image_view_speak));

    click(screen, R.id.btn_screenshot);
    // The screenshot uses request code 3 for storage and follows the same grant-then-deliver
    // steps.
    assertEquals(3, shadowOf(screen).getLastRequestedPermission().requestCode);
    assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    screen.onRequestPermissionsResult(3, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
    settle();
    assertEquals("Screenshot saved", ShadowToast.getTextOfLatestToast());
    // The saved image is expected to be the only file in the Camera folder of external storage.
    assertEquals(1, new File(Environment.getExternalStorageDirectory(), "Camera").listFiles().length);
  }

  @Test
  public void adminMenuSharesRenamesAndRemoves() throws Exception {
    start(WORLD);
    loginAndPair(2);
    Reply reply = open("cam01", true);
    click(screen, R.id.btn_menu);
    assertViews(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.rename_device, LinearLayout.class,
        R.id.remove_device, LinearLayout.class, R.id.share_device, LinearLayout.class, R.id.pir_switch, LinearLayout.class,
        R.id.check_firmware_update, LinearLayout.class, R.id.fomat_sd_card, LinearLayout.class,
        R.id.generate_share_link, LinearLayout.class);
    // Share needs no confirmation; the entry itself finishes the screen with status 3.
    click(screen, R.id.share_device);
    handBack();
    assertEquals(map("status", 3), reply.value);

    // Each action ends the screen, so the test reopens it and gets a fresh reply to check.
    reply = open("cam01", true);
    menu(R.id.rename_device);
    View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    assertViews(sheet, R.id.rename_edit_text, EditText.class, R.id.rename_button_layout, LinearLayout.class,
        R.id.cross_button_imageView, ImageView.class);
    ((EditText) sheet.findViewById(R.id.rename_edit_text)).setText("Porch");
    click(screen, R.id.rename_button_layout);
    handBack();
    assertEquals(map("status", 2, "deviceName", "Porch"), reply.value);
    assertEquals("Porch", TuyaCloud.get().device("cam01").name);

    reply = open("cam01", true);
    menu(R.id.remove_device);
    // Removal waits for the confirm dialog's positive button; it then replies status 1 and the
    // device is gone from the cloud.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    settle();
    handBack();
    assertEquals(map("status", 1), reply.value);
    assertNull(TuyaCloud.get().device("cam01"));
  }

  @Test
  public void aSharedCameraIsLeftFromTheMenu() throws Exception {
    start(WORLD);
    // Registers u2 first so that the share target exists, then logs out so u1 can own the devices.
    call("loginOrRegisterWithUID", "countryCode", "91", "uid", "u2", "passwd", "pw2");
    call("logOut");
    int homeId = loginAndPair(2);
    // shareePhone carries the uid u2 here; the world's users are named by uid.
    call("addDeviceSharing", "homeId", homeId, "shareeCountryCode", "91", "shareePhone", "u2", "deviceId", "cam01");
    call("logOut");
    call("loginOrRegisterWithUID", "countryCode", "91", "uid", "u2", "passwd", "pw2");
    // isAdmin is false, so rename is hidden while remove stays usable.
    Reply reply = open("cam01", false);
    click(screen, R.id.btn_menu);
    assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.rename_device).getVisibility());
    click(screen, R.id.remove_device);
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    settle();
    handBack();
    assertEquals(map("status", 1), reply.value);
    // Once the camera has been left through the menu, removing it again as sharee answers with an
    // error.
    assertNotNull(call("removeDeviceBySharee", "deviceId", "cam01").error);
  }

  @Test
  public void firmwareCheckOffersTheUpgradeAndInstallsIt() throws Exception {
    start(WORLD);
    loginAndPair(2);
    open("cam01", true);
    menu(R.id.check_firmware_update);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Updates available", shadowOf(dialog).getTitle().toString());
    // Each line is a module's typeDesc and currentVersion from the firmware list, in list order,
    // joined by newlines.
    assertEquals("Wi-Fi module: 1.0.0\nMCU module: 1.0.0", shadowOf(dialog).getMessage().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    settle();
    // showedToast checks every toast shown so far, so the progress toast is found even though the
    // done toast came later.
    assertTrue(ShadowToast.showedToast("Camera update in progress. Please Wait!"));
    assertEquals("Camera firmware upgraded", ShadowToast.getTextOfLatestToast());
    menu(R.id.check_firmware_update);
    // After the upgrade the same check reports nothing to install.
    assertEquals("No Updates available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

    // Removing index 1, the MCU entry, from the stored record leaves one module, and the line then
    // shows the Wi-Fi module's version after the upgrade.
    TuyaCloud.get().record("cam01").getJSONArray("firmware").remove(1);
    menu(R.id.check_firmware_update);
    assertEquals("Wi-Fi module: 1.2.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
  }

  @Test
  public void formatSdCardNeedsACardAndReportsTheDeviceDone() throws Exception {
    start(WORLD);
    loginAndPair(2);
    open("cam01", true);
    menu(R.id.fomat_sd_card);
    // Formatting publishes dp 111 as true to the cloud.
    assertEquals(true, TuyaCloud.get().device("cam01").dps.get("111"));
    assertTrue(ShadowToast.showedToast("Sd card formatting in progress. Please Wait!"));
    assertEquals("Sd Card formatted successfully", ShadowToast.getTextOfLatestToast());

    // With dp 110 reported as 5 and dp 111 reset, the next format is refused with the missing-card
    // toast and dp 111 stays false.
    TuyaCloud.get().reportDps("cam01", map("110", 5, "111", false));
    settle();
    menu(R.id.fomat_sd_card);
    assertEquals("Camera Sd Card does not exist", ShadowToast.getTextOfLatestToast());
    assertEquals(false, TuyaCloud.get().device("cam01").dps.get("111"));
  }

  @Test
  public void shareLinkIsShownCopiedAndShared() throws Exception {
    start(WORLD);
    loginAndPair(2);
    // Signs in with uid u1; the expected link ends with the device id and this uid.
    FirebaseAuth.getInstance().signIn("u1", "+919800000001");
    sharelink.ShareLinkServer server = new sharelink.ShareLinkServer();
    // The server's base URL goes into a static field, so it outlives this test; the server is
    // always stopped in finally.
    SharableLinkConfig.sharableLinkUrl = server.start();
    try {
      open("cam01", true);
      menu(R.id.generate_share_link);
      assertEquals("Generating Share link", ShadowToast.getTextOfLatestToast());
      // The link comes back from the server asynchronously, so this polls up to 100 settles, about
      // 100 s of looper time, until the dialog appears.
      for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
        settle();
      }
      View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
      assertViews(dialog, R.id.generate_link_layout, RelativeLayout.class, R.id.text1, TextView.class,
          R.id.share_link_button, Button.class);
      String link = ((TextView) dialog.findViewById(R.id.text1)).getText().toString();
      assertTrue(link, link.startsWith("http://127.0.0.1:") && link.endsWith("/s/cam01/u1"));

      // Clicking the link area copies the link with the fixed prefix to the clipboard.
      dialog.findViewById(R.id.generate_link_layout).performClick();
      ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
      assertEquals("Please use this link to use app. " + link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
      // The share button starts a chooser that wraps an ACTION_SEND intent carrying the same
      // prefixed text.
      dialog.findViewById(R.id.share_link_button).performClick();
      Intent chooser = shadowOf(app).getNextStartedActivity();
      assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
      Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_SEND, send.getAction());
      assertEquals("Please use this link to use app. " + link, send.getStringExtra(Intent.EXTRA_TEXT));
    } finally {
      server.stop();
    }
  }

  @Test
  public void cameraDeviceControlRules() throws Exception {
    start(WORLD);
    loginAndPair(2);
    // An unknown device id yields null rather than a device.
    assertNull(TuyaCameraDeviceControlSDK.getCameraDeviceInstance("nope"));
    ITuyaCameraDevice camera = TuyaCameraDeviceControlSDK.getCameraDeviceInstance("cam01");
    List<String> heard = new ArrayList<>();
    ITuyaCameraDeviceControlCallback callback = new ITuyaCameraDeviceControlCallback() {
      public void onSuccess(String dpId, DpNotifyModel.ACTION action, DpNotifyModel.SUB_ACTION subAction, Object obj) {
        heard.add(dpId + "=" + obj);
      }

      public void onFailure(String dpId, DpNotifyModel.ACTION action, DpNotifyModel.SUB_ACTION subAction, String errorCode, String errorMsg) {
        heard.add(dpId + " " + errorCode);
      }
    };
    // Callbacks are kept per dp id. cam01's schema has only 110, 111 and 117, so publishing 101
    // fails with NOT_SUPPORT, while 111 echoes its value.
    camera.registorTuyaCameraDeviceControlCallback("101", callback);
    camera.registorTuyaCameraDeviceControlCallback("111", callback);
    camera.publishCameraDps("101", true);
    camera.publishCameraDps("111", true);
    settle();
    // The order matches the publishes, with the failure first.
    assertEquals(Arrays.asList("101 NOT_SUPPORT", "111=true"), heard);
    // After dp 111 was published, dp 117 reads 100 rather than the world's 0.
    assertEquals(100, camera.queryObjectCameraDps("117"));

    // Registering null for 111 removes its callback, so the next publish adds nothing.
    camera.registorTuyaCameraDeviceControlCallback("111", null);
    camera.publishCameraDps("111", false);
    settle();
    camera.registorTuyaCameraDeviceControlCallback("110", callback);
    // After onDestroy, the callback just registered for 110 is never called, so heard stays at 2.
    camera.onDestroy();
    camera.publishCameraDps("110", null);
    settle();
    assertEquals(2, heard.size());
  }
}
