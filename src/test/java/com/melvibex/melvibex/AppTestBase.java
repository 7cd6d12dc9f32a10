/*
 * Boots the app's main activity under Robolectric against a device world that is written as JSON
 * to a temp file and named by a system property, then drives it as the Dart side would. start must
 * run first: it resets the cloud, builds MainActivity and subscribes to five event streams,
 * collecting each stream's events in events. call turns key/value pairs into a map, invokes the
 * method channel and settles, so replies that arrive on the looper land in a Reply. loginAndPair,
 * launch, click and the view checks all build on call and settle, and signOut clears the Firebase
 * sign-in after every test.
 */
package com.melvibex.melvibex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.auth.FirebaseAuth;
import com.tuya.smart.sdk.TuyaCloud;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Starts MainActivity over a world and plays the Dart side: method calls and event streams. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
  /** A plug, a camera with a card and recordings, a sleeping doorbell and a lock, paired in this order. */
  protected static final String WORLD = "{devices:["
      + "{devId:'plug01',name:'Plug',productId:'plug',schema:[{id:'1',code:'switch',type:'bool',mode:'rw',property:'{\"type\":\"bool\"}'}],dps:{'1':false},"
      + "firmware:[{type:0,typeDesc:'Wi-Fi module',currentVersion:'1.0.0',version:'1.1.0'},{type:1,typeDesc:'MCU module',currentVersion:'2.0.0',version:''}]},"
      + "{devId:'cam01',name:'Camera',productId:'ipc',skills:{p2pType:4},"
      + "schema:[{id:'110',code:'sd_status',type:'value',mode:'ro',property:'{\"type\":\"value\"}'},{id:'111',code:'sd_format',type:'bool',mode:'rw',property:'{\"type\":\"bool\"}'},"
      + "{id:'117',code:'sd_format_state',type:'value',mode:'ro',property:'{\"type\":\"value\"}'}],dps:{'110':1,'111':false,'117':0},"
      + "p2p:{p2pId:'P2P-cam01,alt',password:'pw01',id:'p3-cam01',p2pSpecifiedType:4,initStr:'INIT01',p2pKey:'KEY01',ices:[{urls:'stun:127.0.0.1:3478'}]},"
      + "recordings:[{startTime:1765792800,endTime:1765793400},{startTime:1765800000,endTime:1765800300}],"
      + "firmware:[{type:0,typeDesc:'Wi-Fi module',currentVersion:'1.0.0',version:'1.2.0'},{type:1,typeDesc:'MCU module',currentVersion:'1.0.0',version:''}]},"
      + "{devId:'bell01',name:'Doorbell',productId:'bell',online:false,skills:{p2pType:4},"
      + "schema:[{id:'145',code:'wireless_electricity',type:'value',mode:'ro',property:'{\"type\":\"value\"}'},{id:'146',code:'wireless_powermode',type:'enum',mode:'ro',property:'{\"type\":\"enum\",\"range\":[\"0\",\"1\"]}'},"
      + "{id:'152',code:'pir_switch',type:'enum',mode:'rw',property:'{\"type\":\"enum\",\"range\":[\"0\",\"1\",\"2\",\"3\"]}'}],dps:{'145':60,'146':'0','152':'2'},"
      + "p2p:{p2pId:'P2P-bell01',password:'pw02',id:'p3-bell01',p2pSpecifiedType:4,initStr:'INIT02',p2pKey:'KEY02',ices:[]}},"
      + "{devId:'lock01',name:'Lock',productId:'lock',dps:{'9':0},lock:{dynamicPassword:'123456'}}],"
      + "messages:[{time:1765792800,msgContent:'Motion detected',msgType:1,attachPics:'',msgSrcId:'cam01',icon:'',messageAttach:{isVideo:true,url:'v.mp4',thumbUrl:'t.jpg'}}]}";

  /**
   * The Robolectric application; launch reads queued intents from its shadow, and tests use it for
   * system services and permission grants.
   */
  protected final Application app = RuntimeEnvironment.getApplication();
  /**
   * Set only by start; call, click and the stream setup all go through main, so they throw
   * NullPointerException if start has not run.
   */
  protected ActivityController<MainActivity> controller;
  protected MainActivity main;
  /**
   * Keyed by bare stream name without the channel prefix. Each list holds success payloads in
   * arrival order, plus strings of the form "error <code>" for errors. start replaces the lists on
   * every run.
   */
  protected final Map<String, List<Object>> events = new HashMap<>();

  /** A channel reply: its value, or the error code and message, or not implemented. */
  protected static class Reply {
    public Object value;
    /**
     * Filled as "code | message", so one string carries both for assertions; details are kept
     * separately.
     */
    public String error;
    public Object details;
    /**
     * Stays false when nothing answered within the settle after the call, which lets a test tell a
     * missing reply from a reply whose value is null.
     */
    public boolean answered;
    public boolean notImplemented;
  }

  /**
   * The world text is written to a fresh temp file in UTF-8. Its path is published before
   * TuyaCloud.reset and before the activity is built, so both run with this world's path already
   * set.
   */
  protected void start(String world) throws Exception {
    File file = File.createTempFile("world", ".json");
    Files.write(file.toPath(), world.getBytes(StandardCharsets.UTF_8));
    // A JVM-wide property, so each start overwrites the world used by the previous test.
    System.setProperty("tuya.world", file.getPath());
    TuyaCloud.reset();
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    main = controller.get();
    // Listeners are attached after setup(), so only events sent from this point on are guaranteed
    // to be caught before the closing settle.
    for (String stream : new String[] {"securitystream", "configDeviceQrStream", "deviceonlinestatusstream",
        "doorLockRemoteAccessStatusStream", "notificationDataStream"}) {
      List<Object> list = new ArrayList<>();
      events.put(stream, list);
      // Stream names are joined to the shared channel prefix here; a name missing from this array
      // is never listened to and gets no list in events.
      main.getFlutterView().listen("com.zunpulse/" + stream, new EventChannel.EventSink() {
        public void success(Object event) {
          list.add(event);
        }

        public void error(String code, String message, Object details) {
          // The message and details are dropped; keeping only the code lets errors be compared
          // with plain events in the same list.
          list.add("error " + code);
        }

        public void endOfStream() {
        }
      });
    }
    // Lets work queued during startup finish, so a test begins from an idle app.
    settle();
  }

  @After
  public void signOut() {
    // FirebaseAuth.getInstance() is a process-wide singleton, so without this a sign-in from one
    // test would carry into the next.
    FirebaseAuth.getInstance().signOut();
  }

  /**
   * Pairs alternating keys and values; keys must be Strings or the cast throws. An odd count
   * throws on the last key, and a repeated key keeps its last value. For example, map("status", 2,
   * "deviceName", "Porch") gives {status=2, deviceName=Porch}.
   */
  protected static Map<String, Object> map(Object... keyValues) {
    Map<String, Object> map = new HashMap<>();
    for (int i = 0; i < keyValues.length; i += 2) {
      map.put((String) keyValues[i], keyValues[i + 1]);
    }
    return map;
  }

  /** Calls a method as Dart does, with key/value arguments, and lets the answer arrive. */
  protected Reply call(String method, Object... keyValues) throws Exception {
    Map<String, Object> args = map(keyValues);
    Reply reply = new Reply();
    // The result callbacks may fire later on the main looper, so the Reply is filled in only
    // during the settle below.
    main.getFlutterView().invokeMethod("com.zunpulse/methodchannel", method, args, new MethodChannel.Result() {
      public void success(Object result) {
        reply.answered = true;
        reply.value = result;
      }

      public void error(String code, String message, Object details) {
        reply.answered = true;
        reply.error = code + " | " + message;
        reply.details = details;
      }

      public void notImplemented() {
        reply.answered = true;
        reply.notImplemented = true;
      }
    });
    // Without this settle, the Reply would usually come back before answered is set.
    settle();
    return reply;
  }

  /** Logs in, creates a home and pairs the world's devices in order; answers the home id. */
  protected int loginAndPair(int devices) throws Exception {
    // The login reply is not checked, so a failed login only shows up at the casts below.
    call("loginOrRegisterWithUID", "countryCode", "91", "uid", "u1", "passwd", "pw");
    // A failed createHome leaves value null, and home.get then throws NullPointerException instead
    // of giving a clear assertion.
    Map<?, ?> home = (Map<?, ?>) call("createHome", "name", "Home", "lon", 0.0, "lat", 0.0, "geoName", "here",
        "rooms", new ArrayList<>()).value;
    int homeId = ((Number) home.get("homeId")).intValue();
    // Each configureDevice pairs the next world device. For example, devices = 2 pairs the plug
    // and the camera, which is why camera tests pass 2.
    for (int i = 0; i < devices; i++) {
      call("configureDevice", "homeId", homeId, "ssid", "Home", "passwd", "secret");
    }
    return homeId;
  }

  /** Lets the main looper, the stand-ins and the share server finish what was started. */
  protected void settle() throws InterruptedException {
    // Twenty rounds advance 1 second of looper time in total (20 × 50 ms). The 2 ms real sleep per
    // round gives background threads about 40 ms to post their results back.
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(2);
    }
  }

  /** Launches the next screen the app started, as Android would. */
  protected <T extends Activity> ActivityController<T> launch(Class<T> screen) throws InterruptedException {
    // getNextStartedActivity removes the intent from the queue, so each launch takes the next
    // started screen. The caller must pass the class the intent targets, because it is not read
    // from the intent.
    Intent intent = shadowOf(app).getNextStartedActivity();
    ActivityController<T> launched = Robolectric.buildActivity(screen, intent).setup();
    settle();
    return launched;
  }

  /** The video view stand-in turns this colour while a stream plays. */
  protected static boolean streaming(Activity activity) {
    // Throws ClassCastException if the view's background is not a ColorDrawable.
    return ((ColorDrawable) activity.findViewById(R.id.tuya_camera_view).getBackground()).getColor() == 0xFF37474F;
  }

  protected static int imageOf(Activity activity, int id) {
    // The ImageView's drawable is compared by the resource id it was created from, which lets
    // tests check icon swaps by R.drawable constant.
    return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
  }

  /** The ids the code looks up are in the layout with the types it casts them to. */
  protected static void assertViews(View root, Object... idsAndTypes) {
    // Takes pairs of view id and Class. A missing view yields null, and isInstance(null) is false,
    // so absent views fail too, with the resource entry name as the message.
    for (int i = 0; i < idsAndTypes.length; i += 2) {
      View view = root.findViewById((Integer) idsAndTypes[i]);
      assertTrue(root.getResources().getResourceEntryName((Integer) idsAndTypes[i]), ((Class<?>) idsAndTypes[i + 1]).isInstance(view));
    }
  }

  protected void click(Activity activity, int id) throws InterruptedException {
    View view = activity.findViewById(id);
    // Ids found only in an open menu or sheet are looked up in the latest dialog; if neither has
    // the id, performClick throws NullPointerException.
    if (view == null) {
      view = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id);
    }
    view.performClick();
    settle();
  }
}
