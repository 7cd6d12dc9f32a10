/*
 * Exercises the main channel's account, home, pairing, control, listener, sharing, timer,
 * firmware, message and raw API jobs against the simulated Tuya cloud started from WORLD. Each
 * test calls start, usually logs in and pairs with loginAndPair(n), then checks each call's Reply
 * value or error; listener jobs push onto named streams gathered in events. Devices pair in a
 * fixed order, plug01, cam01, bell01, lock01, which is why tests needing the doorbell or lock pass
 * larger counts. Jobs differ in how they report failure: some answer an error, others a status or
 * flag inside the value, and the assertions follow each one.
 */
package com.melvibex.melvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.sdk.TuyaCloud;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The main channel's user, home, pairing and device jobs, through the Tuya cloud. */
public class MainChannelDeviceTest extends AppTestBase {

  @Test
  public void loginRenameAndLogout() throws Exception {
    start(WORLD);
    // Renaming before login answers an error.
    assertNotNull(call("updateNickName", "name", "Asha").error);
    assertEquals(true, call("loginOrRegisterWithUID", "countryCode", "91", "uid", "u1", "passwd", "pw").value);
    assertEquals(true, call("isLogin").value);
    assertEquals(true, call("updateNickName", "name", "Asha").value);
    assertEquals(true, call("logOut").value);
    assertEquals(false, call("isLogin").value);
    // A wrong password for an existing uid answers an error and leaves the user logged out.
    assertNotNull(call("loginOrRegisterWithUID", "countryCode", "91", "uid", "u1", "passwd", "wrong").error);
    assertEquals(false, call("isLogin").value);
  }

  @Test
  public void createHomeListsAndDetailsIt() throws Exception {
    start(WORLD);
    call("loginOrRegisterWithUID", "countryCode", "91", "uid", "u1", "passwd", "pw");
    // getHomeList answers a boolean: false while the user has no home, true once createHome has
    // run.
    assertEquals(false, call("getHomeList").value);
    Map<?, ?> home = (Map<?, ?>) call("createHome", "name", "Home", "lon", 1.5, "lat", 2.5, "geoName", "here",
        "rooms", Arrays.asList("Hall")).value;
    assertEquals("Home", home.get("name"));
    assertEquals(true, home.get("admin"));
    assertEquals(true, call("getHomeList").value);
    // homeId comes back as a Number and is turned into an int before being passed back.
    assertEquals(true, call("getHomeDetails", "homeId", ((Number) home.get("homeId")).intValue()).value);
    // An unknown home answers an error.
    assertNotNull(call("getHomeDetails", "homeId", 999).error);
  }

  @Test
  public void configureDevicePairsTheWaitingDevicesInTurn() throws Exception {
    start(WORLD);
    int homeId = loginAndPair(0);
    // A blank ssid is refused with status "405" in the value, not an error; an unknown home does
    // answer an error.
    assertEquals("405", ((Map<?, ?>) call("configureDevice", "homeId", homeId, "ssid", " ", "passwd", "x").value).get("status"));
    assertNotNull(call("configureDevice", "homeId", 999, "ssid", "Home", "passwd", "secret").error);
    Map<?, ?> plug = (Map<?, ?>) call("configureDevice", "homeId", homeId, "ssid", "Home", "passwd", "secret").value;
    assertEquals("200", plug.get("status"));
    assertEquals("plug01", plug.get("devId"));
    assertNotNull(plug.get("localKey"));
    // The second pairing is the camera, reported with p2pType 4.
    assertEquals(4, ((Map<?, ?>) call("configureDevice", "homeId", homeId, "ssid", "Home", "passwd", "secret").value).get("p2pType"));
    // The third and fourth calls pair the remaining waiting devices, so the fifth finds none and
    // answers "404".
    call("configureDevice", "homeId", homeId, "ssid", "Home", "passwd", "secret");
    call("configureDevice", "homeId", homeId, "ssid", "Home", "passwd", "secret");
    assertEquals("404", ((Map<?, ?>) call("configureDevice", "homeId", homeId, "ssid", "Home", "passwd", "secret").value).get("status"));
    // Paired devices can be looked up by id; an unknown id answers "404" in the value.
    Map<?, ?> beans = (Map<?, ?>) call("getDeviceBeans", "deviceID", "cam01").value;
    assertEquals("200", beans.get("status"));
    assertEquals("Camera", beans.get("name"));
    assertEquals("404", ((Map<?, ?>) call("getDeviceBeans", "deviceID", "nope").value).get("status"));
  }

  @Test
  public void configureDeviceQrSendsTheCodeThenTheCameraOnItsStream() throws Exception {
    start(WORLD);
    int homeId = loginAndPair(0);
    // The QR stream gets two events: first a code holding the ssid and password, then the paired
    // camera.
    call("configureDeviceQR", "homeId", homeId, "ssid", "Home", "passwd", "secret");
    List<Object> qr = events.get("configDeviceQrStream");
    assertEquals(2, qr.size());
    String code = (String) ((Map<?, ?>) qr.get(0)).get("qrCodes");
    assertTrue(code.contains("Home") && code.contains("secret"));
    assertEquals("cam01", ((Map<?, ?>) qr.get(1)).get("devId"));
    assertNotNull(call("configureDeviceQR", "homeId", 999, "ssid", "Home", "passwd", "secret").error);
  }

  @Test
  public void controlDeviceChangesItsDpsAndStatus() throws Exception {
    start(WORLD);
    loginAndPair(1);
    // Setting dp "1" shows up in both getDeviceDPS and getDeviceStatus; an unknown device errors
    // on both control and reads.
    assertEquals(true, call("controlDevice", "deviceID", "plug01", "deviceDps", map("1", true)).value);
    assertEquals(true, ((Map<?, ?>) call("getDeviceDPS", "deviceID", "plug01").value).get("1"));
    assertEquals(true, ((Map<?, ?>) call("getDeviceStatus", "deviceID", "plug01").value).get("1"));
    assertNotNull(call("getDeviceDPS", "deviceID", "nope").error);
    assertNotNull(call("controlDevice", "deviceID", "nope", "deviceDps", map("1", true)).error);
  }

  @Test
  public void getDeviceStatusOfAnUnknownDeviceAnswersAnError() throws Exception {
    start(WORLD);
    // No login or pairing: the call must still be answered, with an error, and not left pending.
    Reply reply = call("getDeviceStatus", "deviceID", "nope");
    assertTrue(reply.answered);
    assertNotNull(reply.error);
  }

  @Test
  public void onlineStatusAnswersAndStreamsChanges() throws Exception {
    start(WORLD);
    loginAndPair(3);
    // Online status is 1 or 0; the doorbell starts offline.
    assertEquals(1, call("getDeviceOnlineStatus", "deviceID", "plug01").value);
    assertEquals(0, call("getDeviceOnlineStatus", "deviceID", "bell01").value);
    // After registering, a change streams a {deviceId: 0} map; once the listener is removed the
    // next change adds nothing, so the size stays 1.
    call("deviceOnlineStatusListener", "deviceID", "plug01");
    TuyaCloud.get().setOnline("plug01", false);
    settle();
    assertEquals(Collections.singletonList(map("plug01", 0)), events.get("deviceonlinestatusstream"));
    call("removeDeviceOnlineStatusListener", "deviceID", "plug01");
    TuyaCloud.get().setOnline("plug01", true);
    settle();
    assertEquals(1, events.get("deviceonlinestatusstream").size());
  }

  @Test
  public void securityAndDoorLockListenersStreamTheirDps() throws Exception {
    start(WORLD);
    loginAndPair(1);
    // dp "116" feeds securitystream and dp "9" feeds doorLockRemoteAccessStatusStream. The remove
    // jobs take no device id, and re-adding resumes appending to the same lists.
    call("addSecurityDeviceDataListener", "deviceID", "plug01");
    call("addDoorLockRemoteAccessStatusListener", "deviceID", "plug01");
    call("controlDevice", "deviceID", "plug01", "deviceDps", map("116", "home"));
    call("controlDevice", "deviceID", "plug01", "deviceDps", map("9", 120));
    assertEquals(Collections.singletonList("home"), events.get("securitystream"));
    assertEquals(Collections.singletonList(120), events.get("doorLockRemoteAccessStatusStream"));
    call("removeSecurityDeviceDataListener");
    call("removeDoorLockRemoteAccessStatusListener");
    call("controlDevice", "deviceID", "plug01", "deviceDps", map("116", "away"));
    call("controlDevice", "deviceID", "plug01", "deviceDps", map("9", 60));
    assertEquals(1, events.get("securitystream").size());
    assertEquals(1, events.get("doorLockRemoteAccessStatusStream").size());
    call("addSecurityDeviceDataListener", "deviceID", "plug01");
    call("addDoorLockRemoteAccessStatusListener", "deviceID", "plug01");
    call("controlDevice", "deviceID", "plug01", "deviceDps", map("116", "away"));
    call("controlDevice", "deviceID", "plug01", "deviceDps", map("9", 60));
    assertEquals(Arrays.asList("home", "away"), events.get("securitystream"));
    assertEquals(Arrays.asList(120, 60), events.get("doorLockRemoteAccessStatusStream"));
  }

  @Test
  public void renameAndRemoveDevice() throws Exception {
    start(WORLD);
    loginAndPair(1);
    // Rename and remove succeed once; removing again, or renaming the removed device, answers an
    // error.
    assertEquals(true, call("renameDevice", "deviceID", "plug01", "deviceName", "Lamp").value);
    assertEquals("Lamp", ((Map<?, ?>) call("getDeviceBeans", "deviceID", "plug01").value).get("name"));
    assertEquals(true, call("removeDevice", "deviceID", "plug01").value);
    assertNotNull(call("removeDevice", "deviceID", "plug01").error);
    assertNotNull(call("renameDevice", "deviceID", "plug01", "deviceName", "Lamp").error);
  }

  @Test
  public void sharingAddsAndRemovesMembers() throws Exception {
    start(WORLD);
    // u2 is registered and named Ravi before the owner logs in, so sharing to u2 reports that
    // nickname; an unregistered phone answers an error.
    call("loginOrRegisterWithUID", "countryCode", "91", "uid", "u2", "passwd", "pw2");
    call("updateNickName", "name", "Ravi");
    call("logOut");
    int homeId = loginAndPair(2);
    assertNotNull(call("addDeviceSharing", "homeId", homeId, "shareeCountryCode", "91", "shareePhone", "ghost", "deviceId", "plug01").error);
    Map<?, ?> shared = (Map<?, ?>) call("addDeviceSharing", "homeId", homeId, "shareeCountryCode", "91", "shareePhone", "u2", "deviceId", "plug01").value;
    assertEquals("Ravi", shared.get("tuyaUserName"));
    // Removing the same member twice answers an error the second time.
    assertEquals(true, call("removeDeviceSharing", "deviceId", "plug01", "memberId", ((Number) shared.get("memberId")).intValue()).value);
    assertNotNull(call("removeDeviceSharing", "deviceId", "plug01", "memberId", ((Number) shared.get("memberId")).intValue()).error);
    // A multiple share returns one memberId for both devices. Removing both ends that sharing, so
    // any later removal under that member errors.
    Map<?, ?> multiple = (Map<?, ?>) call("addMultipleDeviceSharing", "homeId", homeId, "shareeCountryCode", "91", "shareePhone", "u2",
        "deviceIds", Arrays.asList("plug01", "cam01")).value;
    int memberId = ((Number) multiple.get("memberId")).intValue();
    assertEquals(true, call("removeMultipleDeviceSharing", "deviceIds", Arrays.asList("plug01", "cam01"), "memberId", memberId).value);
    assertNotNull(call("removeDeviceSharing", "deviceId", "cam01", "memberId", memberId).error);
    assertNotNull(call("removeMultipleDeviceSharing", "deviceIds", Arrays.asList("cam01"), "memberId", memberId).error);
    // cam01 is shared again so u2 can leave it: the first leave succeeds, the second errors.
    call("addDeviceSharing", "homeId", homeId, "shareeCountryCode", "91", "shareePhone", "u2", "deviceId", "cam01");
    call("logOut");
    call("loginOrRegisterWithUID", "countryCode", "91", "uid", "u2", "passwd", "pw2");
    assertEquals(true, call("removeDeviceBySharee", "deviceId", "cam01").value);
    assertNotNull(call("removeDeviceBySharee", "deviceId", "cam01").error);
  }

  @Test
  public void timersAreAddedReadUpdatedAndRemoved() throws Exception {
    start(WORLD);
    loginAndPair(1);
    // loops is a seven-character day string and time is "HH:mm"; the timer's dpStatus reflects the
    // value set for dp "1".
    assertEquals(true, call("addTimerWithTask", "taskName", "plug", "devId", "plug01", "loops", "1111111",
        "dps", map("1", true), "time", "08:30").value);
    List<?> timers = (List<?>) call("getTimersWithTask", "taskName", "plug", "devId", "plug01").value;
    Map<?, ?> timer = (Map<?, ?>) timers.get(0);
    assertEquals("08:30", timer.get("time"));
    assertEquals(true, timer.get("dpStatus"));
    // timerId is taken as a string whatever type the map holds, since the update and remove jobs
    // are given a string.
    String timerId = String.valueOf(timer.get("timerId"));
    assertEquals(true, call("updateTimerWithTask", "taskName", "plug", "loops", "0000011", "devId", "plug01",
        "timerId", timerId, "time", "09:00", "dps", map("1", false)).value);
    timer = (Map<?, ?>) ((List<?>) call("getTimersWithTask", "taskName", "plug", "devId", "plug01").value).get(0);
    assertEquals("09:00", timer.get("time"));
    assertEquals(false, timer.get("dpStatus"));
    // Disabling one timer reads back as status 0, and setting all timers' status to 0 reads back
    // as isOpen false.
    assertEquals(true, call("updateTimerStatusWithTask", "taskName", "plug", "devId", "plug01", "timerId", timerId, "isOpen", false).value);
    assertEquals(0, ((Map<?, ?>) ((List<?>) call("getTimersWithTask", "taskName", "plug", "devId", "plug01").value).get(0)).get("status"));
    assertEquals(true, call("updateTimersStatusWithTask", "taskName", "plug", "devId", "plug01", "status", 0).value);
    assertEquals(false, ((Map<?, ?>) ((List<?>) call("getTimersWithTask", "taskName", "plug", "devId", "plug01").value).get(0)).get("isOpen"));
    // These two jobs answer true rather than lists; an unknown device errors.
    assertEquals(true, call("getAllTimerWithDeviceId", "devId", "plug01").value);
    assertEquals(true, call("getTimerTaskStatusWithDeviceId", "devId", "plug01").value);
    assertEquals(true, call("removeTimerWithTask", "taskName", "plug", "devId", "plug01", "timerId", timerId).value);
    assertNotNull(call("removeTimerWithTask", "taskName", "plug", "devId", "plug01", "timerId", timerId).error);
    assertNotNull(call("getAllTimerWithDeviceId", "devId", "nope").error);
    // addTimerTask on an unknown device answers an error.
    assertNotNull(call("addTimerTask", "taskName", "plug", "devId", "nope", "loops", "1", "dps", map("1", true), "time", "1:00").error);
  }

  @Test
  public void firmwareInfoAndUpgrade() throws Exception {
    start(WORLD);
    loginAndPair(1);
    // An upgrade to 1.1.0 is offered. After upgrading none is offered, and a second upgrade
    // reports status false.
    Map<?, ?> info = (Map<?, ?>) call("getFirmwareUpgradeInfo", "deviceID", "plug01").value;
    assertEquals(true, info.get("status"));
    assertEquals("1.1.0", info.get("upgradeVersion"));
    assertEquals(true, ((Map<?, ?>) call("upgradeFirmware", "deviceID", "plug01").value).get("status"));
    assertEquals(false, ((Map<?, ?>) call("getFirmwareUpgradeInfo", "deviceID", "plug01").value).get("status"));
    assertEquals(false, ((Map<?, ?>) call("upgradeFirmware", "deviceID", "plug01").value).get("status"));
    // Removing the second firmware entry from the device's cloud record must also leave no upgrade
    // to report.
    TuyaCloud.get().record("plug01").getJSONArray("firmware").remove(1);
    assertEquals(false, ((Map<?, ?>) call("getFirmwareUpgradeInfo", "deviceID", "plug01").value).get("status"));
  }

  @Test
  public void notificationMessagesComeFromTheCloud() throws Exception {
    start(WORLD);
    loginAndPair(0);
    // Messages come back as a list of maps, read here from the first entry.
    List<?> messages = (List<?>) call("getNotificationMessagesList").value;
    Map<?, ?> message = (Map<?, ?>) messages.get(0);
    assertEquals("Motion detected", message.get("msgContent"));
    assertEquals("v.mp4", message.get("messageAttach_url"));
  }

  @Test
  public void requestApiMapStoresAndListsTemporaryPasswords() throws Exception {
    start(WORLD);
    loginAndPair(4);
    // The times and password go as strings. A create answers isError false, and the list then
    // includes the named password.
    Map<?, ?> created = (Map<?, ?>) call("requestAPIMap", "apiName", "tuya.m.device.lock.temppwd.create", "devId", "lock01",
        "passwordName", "guest", "effectiveTime", "1765792800", "invalidTime", "1765879200", "password", "1234567").value;
    assertEquals(false, created.get("isError"));
    Map<?, ?> listed = (Map<?, ?>) call("requestAPIMap", "apiName", "tuya.m.device.lock.temppwd.list", "devId", "lock01").value;
    assertTrue(JSON.toJSONString(listed.get("passwordList")).contains("guest"));
    // An unknown API name is reported through isError true in the value, not as an error reply.
    Map<?, ?> unknown = (Map<?, ?>) call("requestAPIMap", "apiName", "tuya.m.no.such.api", "devId", "lock01").value;
    assertEquals(true, unknown.get("isError"));
  }
}
