/*
 * Robolectric tests that drive the app's main method channel with call(...) and then answer, on
 * the shadowed platform, the request that call raised. Permission dialogs are answered by
 * replaying the activity's last request, and Wi-Fi queries read a WifiManager that the wifi helper
 * fills. The contact picker is answered through the activity started for result, backed by the
 * Contacts provider. Each test starts with start(WORLD), and a Reply taken before the answer is
 * read only after it. Permissions granted through the shadow app stay held for the rest of that
 * test.
 */
package com.melvibex.melvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.ContactsContract;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The start and the main-channel jobs that run on the Android platform alone. */
public class MainChannelPlatformTest extends AppTestBase {

  @Test
  public void appStartsAndAnswersIsLoginAndNotImplemented() throws Exception {
    start(WORLD);
    // With nobody signed in, isLogin is false, and an unknown method name gets the not-implemented
    // answer, not an error.
    assertEquals(false, call("isLogin").value);
    assertTrue(call("noSuchMethod").notImplemented);
  }

  /**
   * Replays the latest permission request with a single result, so it fits single-permission
   * requests only, and then settles before any Reply is read.
   */
  private void answerPermission(int grant) throws Exception {
    ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
    main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {grant});
    settle();
  }

  @Test
  public void locationPermissionAnswersGrantedDeniedAndDeniedForGood() throws Exception {
    start(WORLD);
    // Location answers 0 for granted and 1 for a denial while the rationale flag is on, meaning
    // the app may ask again. A denial with the flag off is taken as final and answers 2.
    Reply granted = call("locationPermission");
    answerPermission(PackageManager.PERMISSION_GRANTED);
    assertEquals(0, granted.value);
    Reply denied = call("locationPermission");
    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
    answerPermission(PackageManager.PERMISSION_DENIED);
    assertEquals(1, denied.value);
    Reply deniedForGood = call("locationPermission");
    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
    answerPermission(PackageManager.PERMISSION_DENIED);
    assertEquals(2, deniedForGood.value);
    // Once the permission is held, the call answers 0 with no dialog to answer.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    assertEquals(0, call("locationPermission").value);
  }

  @Test
  public void storageAndContactsPermissionsAnswerOneOrZero() throws Exception {
    start(WORLD);
    // These two answer on the opposite scale to location: 1 for granted, 0 for denied.
    Reply storage = call("storagePermission");
    answerPermission(PackageManager.PERMISSION_DENIED);
    assertEquals(0, storage.value);
    Reply contacts = call("readContacts");
    answerPermission(PackageManager.PERMISSION_GRANTED);
    assertEquals(1, contacts.value);
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    assertEquals(1, call("storagePermission").value);
  }

  /**
   * Sets Wi-Fi on or off, a connection to Home at 2437 MHz that is COMPLETED only when connected,
   * and one scan per frequency named net plus that frequency. For example, wifi(true, true, 2412,
   * 5180) gives net2412 and net5180, and no frequencies give an empty scan list.
   */
  private WifiManager wifi(boolean on, boolean connected, int... scanFrequencies) {
    WifiManager manager = app.getSystemService(WifiManager.class);
    manager.setWifiEnabled(on);
    WifiInfo info = ShadowWifiInfo.newInstance();
    shadowOf(info).setSSID("Home");
    shadowOf(info).setBSSID("aa:bb");
    shadowOf(info).setFrequency(2437);
    shadowOf(info).setSupplicantState(connected ? SupplicantState.COMPLETED : SupplicantState.DISCONNECTED);
    shadowOf(manager).setConnectionInfo(info);
    ScanResult[] results = new ScanResult[scanFrequencies.length];
    for (int i = 0; i < results.length; i++) {
      results[i] = new ScanResult();
      results[i].SSID = "net" + scanFrequencies[i];
      results[i].BSSID = "b" + i;
      results[i].frequency = scanFrequencies[i];
      results[i].level = -50;
    }
    shadowOf(manager).setScanResults(Arrays.asList(results));
    return manager;
  }

  @Test
  public void wifiLocationPermissionNeedsWifiOnAndFineLocation() throws Exception {
    start(WORLD);
    wifi(true, true);
    // True needs both Wi-Fi on and fine location, and missing either gives false.
    assertEquals(false, call("wifiLocationPermission").value);
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    assertEquals(true, call("wifiLocationPermission").value);
    wifi(false, true);
    assertEquals(false, call("wifiLocationPermission").value);
  }

  @Test
  public void wifiSsidListAnswersEachStatus() throws Exception {
    start(WORLD);
    wifi(true, false);
    // Statuses as traced here: 300 without fine location, 400 with it but disconnected and no
    // scans, 200 once connected with scans, and 500 with Wi-Fi off.
    assertEquals("300", ((Map<?, ?>) call("wifiSsidList").value).get("status"));
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    assertEquals("400", ((Map<?, ?>) call("wifiSsidList").value).get("status"));
    wifi(true, true, 2412, 5180);
    Map<?, ?> list = (Map<?, ?>) call("wifiSsidList").value;
    assertEquals("200", list.get("status"));
    assertEquals("Home", list.get("connectedWifiSSID"));
    List<?> networks = (List<?>) list.get("wifiSSIDsList");
    // Of the 2412 and 5180 MHz scans, only the 2412 one is listed, as a map keyed by its SSID.
    assertEquals(1, networks.size());
    assertTrue(((Map<?, ?>) networks.get(0)).containsKey("net2412"));
    wifi(false, true);
    assertEquals("500", ((Map<?, ?>) call("wifiSsidList").value).get("status"));
  }

  /** The phone's contacts: one phone row, id 42. */
  public static class Contacts extends ContentProvider {
    public boolean onCreate() {
      return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
      MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER,
          ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.Data.DISPLAY_NAME});
      if ("42".equals(args[0])) {
        cursor.addRow(new Object[] {"5550100", 2, "Asha"});
      }
      return cursor;
    }

    public String getType(Uri uri) {
      return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  @Test
  public void openContactPickerAnswersThePickedRowOrCancel() throws Exception {
    // Registered before start so that the app's contact lookups reach this provider.
    Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    start(WORLD);
    Reply picked = call("openContactPicker");
    Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_PICK, picker.getAction());
    // The picked uri ends in 42, the only id the provider has a row for, and that row's number
    // comes back as a one-item list.
    shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
        new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "42")));
    assertEquals("Asha", ((Map<?, ?>) picked.value).get("displayName"));
    assertEquals(Arrays.asList("5550100"), ((Map<?, ?>) picked.value).get("number"));
    Reply unreadable = call("openContactPicker");
    // An OK result carrying no data cannot be read, so the reply is an error with a text detail
    // instead of a contact.
    shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
    assertTrue(unreadable.error.startsWith("Contact Picker"));
    assertTrue(unreadable.details instanceof String);
    Reply canceled = call("openContactPicker");
    // Each call opens a new picker, which getNextStartedActivityForResult takes in order, and a
    // cancel gives the user-canceled error.
    shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
    assertTrue(canceled.error.contains("USER_CANCELED_THIS_OPERATION"));
  }
}
