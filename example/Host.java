/*
 * Drives the app's Android side under Robolectric from a JSON script, standing in for both the
 * Android system and the Dart caller. play starts the share-link server, launches MainActivity,
 * listens on every event stream and then runs the script's steps in order. After each step, and
 * after each screen action, settle runs the looper and launchStarted opens whatever screens the
 * app started. launchStarted and act call each other, so nested screens are played before control
 * returns. Replies and events are printed, and devices found in them are stored in devices so
 * later calls can fill arguments from them.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;
import com.melvibex.melvibex.MainActivity;
import com.melvibex.melvibex.analytics.SharableLinkConfig;
import com.melvibex.melvibex.services.NotificationService;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import sharelink.ShareLinkServer;

/**
 * The start. Android starts MainActivity and the Dart side calls it: under Robolectric this host
 * plays both. It listens on the five event channels, plays the method calls of an input file in
 * order, prints every reply and event, launches each screen the app starts, plays the input's
 * actions on it and hands its result back, and delivers the input's pushes to
 * NotificationService. Usage: Host input.json (the world file is -Dtuya.world).
 */
public class Host {
  /**
   * Every channel name is this prefix plus a suffix: the five stream names below, and
   * "methodchannel" for calls.
   */
  private static final String PREFIX = "com.zunpulse/";
  /**
   * One EventSink is attached to each of these, and all of them are attached before the first step
   * runs.
   */
  private static final String[] STREAMS = {"securitystream", "configDeviceQrStream",
      "deviceonlinestatusstream", "doorLockRemoteAccessStatusStream", "notificationDataStream"};
  /**
   * args[0] is the script path, and it must be present or an ArrayIndexOutOfBoundsException is
   * thrown here.
   */
  public static void main(String[] args) {
    // Robolectric loads the host again in its own class loader, so the path goes by property.
    System.setProperty("host.input", args[0]);
    // Only the single test method Run.play is run, so JUnit supplies the Robolectric environment
    // around one pass of the script.
    org.junit.runner.Result result = new JUnitCore().run(Request.method(Run.class, "play"));
    for (Failure failure : result.getFailures()) {
      System.out.println("host failed: " + failure.getTrace());
    }
    // The exit status is 0 only when play finished without a failure, so callers can check the
    // process result.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  /** Robolectric's runner is the phone the host runs the app on. */
  @RunWith(RobolectricTestRunner.class)
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public static class Run {
    @Test
    public void play() throws Exception {
      // The whole script file is read as UTF-8 and parsed into one fastjson object before anything
      // is launched.
      new Host().play(JSON.parseObject(new String(Files.readAllBytes(Paths.get(System.getProperty("host.input"))), StandardCharsets.UTF_8)));
    }
  }

  /**
   * The Robolectric application, whose shadow records granted permissions, started activities and
   * posted notifications.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * The launcher screen's controller. Script steps act on it, notification taps reach it as new
   * intents, and it is the first parent passed to launchStarted.
   */
  private ActivityController<MainActivity> mainController;
  private MainActivity main;
  /**
   * Device maps keyed by devId, taken from replies and events. A later report for the same id
   * replaces the earlier map.
   */
  private final Map<String, Map<?, ?>> devices = new java.util.HashMap<>();
  /**
   * Text of the last toast that was seen, so settle prints each new toast only once. The same text
   * shown twice in a row is printed once.
   */
  private String lastToast;

  /** What the channel's codec hands the app: plain maps and lists, ints, doubles. */
  private static Object plain(Object value) {
    // fastjson's JSONObject and JSONArray are rebuilt as plain HashMap and ArrayList, recursively.
    // Keys are cast to String, so any other key type would throw.
    if (value instanceof Map) {
      Map<String, Object> map = new java.util.HashMap<>();
      ((Map<?, ?>) value).forEach((key, item) -> map.put((String) key, plain(item)));
      return map;
    }
    if (value instanceof java.util.List) {
      java.util.List<Object> list = new java.util.ArrayList<>();
      ((java.util.List<?>) value).forEach(item -> list.add(plain(item)));
      return list;
    }
    // Decimals arrive from fastjson as BigDecimal and become double, so {"x":1.5} turns into a map
    // holding 1.5d. Other scalars pass through unchanged.
    return value instanceof java.math.BigDecimal ? ((java.math.BigDecimal) value).doubleValue() : value;
  }

  /** Keeps each device the app reported, by id, so later calls can name its local key. */
  private void remember(Object value) {
    // Only a top-level map with a devId key is stored. Lists, and devices nested inside other
    // values, are ignored.
    if (value instanceof Map && ((Map<?, ?>) value).containsKey("devId")) {
      devices.put((String) ((Map<?, ?>) value).get("devId"), (Map<?, ?>) value);
    }
  }

  @SuppressWarnings("unchecked")
  void play(JSONObject script) throws Exception {
    ShareLinkServer server = new ShareLinkServer();
    // The server's address is assigned before MainActivity is built, so code that reads
    // sharableLinkUrl during startup sees it.
    SharableLinkConfig.sharableLinkUrl = server.start();
    // The optional "grant" array lists permission names that are granted before the app starts.
    JSONArray grants = script.getJSONArray("grant");
    if (grants != null) {
      shadowOf(app).grantPermissions(grants.toArray(new String[0]));
    }
    // setup() takes MainActivity through create, start and resume in one call.
    mainController = Robolectric.buildActivity(MainActivity.class).setup();
    main = mainController.get();
    FlutterView flutter = main.getFlutterView();
    for (String stream : STREAMS) {
      flutter.listen(PREFIX + stream, new EventChannel.EventSink() {
        public void success(Object event) {
          System.out.println("event " + stream + ": " + JSON.toJSONString(event));
          remember(event);
        }

        public void error(String code, String message, Object details) {
          System.out.println("event " + stream + " error: " + code + " " + message);
        }

        public void endOfStream() {
        }
      });
    }
    // Lets startup work finish, and lets its events print, before the first step runs.
    settle();
    for (Object item : script.getJSONArray("steps")) {
      JSONObject step = (JSONObject) item;
      // A step is handled by the first key it has, in this order: signIn, call, push, tap. A step
      // with none of these keys still settles and launches screens.
      if (step.containsKey("signIn")) {
        JSONObject user = step.getJSONObject("signIn");
        FirebaseAuth.getInstance().signIn(user.getString("uid"), user.getString("phone"));
        System.out.println("signed in " + user.getString("uid"));
      } else if (step.containsKey("call")) {
        String method = step.getString("call");
        System.out.println("call " + method + " " + JSON.toJSONString(step.get("args")));
        // With no "args" the method gets an empty map, never null.
        Map<String, Object> args = step.containsKey("args") ? (Map<String, Object>) plain(step.get("args")) : new java.util.HashMap<>();
        JSONObject fill = step.getJSONObject("fill");
        for (String key : fill == null ? java.util.Collections.<String>emptySet() : fill.keySet()) {
          // Each fill value has the form "devId.field". For example, "d1.localKey" sets args[key]
          // to devices.get("d1").get("localKey"). A devId that was never reported throws a
          // NullPointerException.
          String[] source = fill.getString(key).split("\\.");
          args.put(key, devices.get(source[0]).get(source[1]));
        }
        // The reply arrives through reply(method), which prints it and stores any device it
        // contains.
        flutter.invokeMethod(PREFIX + "methodchannel", method, args, reply(method));
      } else if (step.containsKey("push")) {
        Map<String, String> data = step.getJSONObject("push").toJavaObject(Map.class);
        System.out.println("push " + JSON.toJSONString(data));
        // A new NotificationService is created for each push, so no service state carries over
        // between pushes.
        Robolectric.buildService(NotificationService.class).create().get().onMessageReceived(new RemoteMessage(data));
      } else if (step.containsKey("tap")) {
        System.out.println("notification tapped");
        // The tap is delivered to MainActivity as a new intent built from the latest notification,
        // as if it were brought to the front again.
        mainController.newIntent(tappedNotification());
      }
      settle();
      // Screens started by this step are launched after settling, and they play the step's own
      // "screen" actions.
      launchStarted(mainController, step);
    }
    server.stop();
  }

  /** The intent behind the latest notification the app posted. */
  private Intent tappedNotification() {
    java.util.List<android.app.Notification> posted =
        shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications();
    // The last notification posted is used. If none has been posted, an IndexOutOfBoundsException
    // is thrown.
    return shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent();
  }

  private MethodChannel.Result reply(String method) {
    return new MethodChannel.Result() {
      public void success(Object result) {
        System.out.println("reply " + method + ": " + JSON.toJSONString(result));
        // Replies are checked for devices too, so a fill can name a device that arrived in a
        // method reply.
        remember(result);
      }

      public void error(String code, String message, Object details) {
        System.out.println("reply " + method + " error: " + code + " | " + message + " | " + details);
      }

      public void notImplemented() {
        System.out.println("reply " + method + ": not implemented");
      }
    };
  }

  /**
   * Launches what the app started, as Android would, and plays the step's actions on it: the
   * screen beneath pauses, and resumes when the launched one closes.
   */
  private void launchStarted(ActivityController<? extends Activity> parentController, JSONObject step) throws Exception {
    Activity parent = parentController.get();
    Intent started;
    // Every pending start is taken from the application shadow, so each one is handled once, in
    // the order the starts happened.
    while ((started = shadowOf(app).getNextStartedActivity()) != null) {
      ShadowActivity.IntentForResult forResult = shadowOf(parent).peekNextStartedActivityForResult();
      // The start counts as for-result only when the parent's next for-result entry is the same
      // Intent object. Otherwise the entry is left in place and no result is delivered.
      if (forResult != null && forResult.intent == started) {
        shadowOf(parent).getNextStartedActivityForResult();
      } else {
        forResult = null;
      }
      // Implicit intents have no component, so they are named by their action instead.
      String name = started.getComponent() == null ? started.getAction() : started.getComponent().getClassName();
      System.out.println("started " + name);
      // Implicit intents and classes outside the app's package are only printed, not launched.
      if (started.getComponent() == null || !name.startsWith("com.melvibex.")) {
        continue;
      }
      // The parent pauses before the child is created, as it would under Android.
      parentController.pause();
      ActivityController<? extends Activity> controller =
          Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), started).setup();
      settle();
      // Every screen started in this step gets the same "screen" action list, from the beginning.
      JSONArray actions = step.getJSONArray("screen");
      for (int i = 0; actions != null && i < actions.size(); i++) {
        act(controller, actions.getJSONObject(i));
      }
      Activity screen = controller.get();
      // A screen that is not finishing stays open, and its parent is left paused.
      if (screen.isFinishing()) {
        Intent data = shadowOf(screen).getResultIntent();
        // Assumes that a result intent carries extras, and prints the value stored under "status".
        System.out.println("closed " + name + (data == null ? "" : " with status " + data.getExtras().get("status")));
        Dialog left = ShadowDialog.getLatestDialog();
        // A dialog left open is dismissed so the next act does not aim its actions at it.
        if (left != null && left.isShowing()) {
          left.dismiss();
        }
        if (forResult != null) {
          // The result code and data go back to the parent as onActivityResult would deliver them.
          shadowOf(parent).receiveResult(started, shadowOf(screen).getResultCode(), data);
        }
        // Child pause, parent resume, then child stop and destroy: the same order Android uses
        // when a screen closes.
        controller.pause();
        parentController.resume();
        controller.stop().destroy();
        settle();
      }
    }
  }

  private void act(ActivityController<? extends Activity> controller, JSONObject action) throws Exception {
    Activity screen = controller.get();
    System.out.println("  " + action.toJSONString());
    // A dialog counts only while it is showing. click, text and shot then look in it first.
    Dialog dialog = ShadowDialog.getLatestDialog();
    boolean onDialog = dialog != null && dialog.isShowing();
    if (action.containsKey("click")) {
      // find looks in the dialog first and falls back to the screen, so ids outside the dialog
      // still work.
      find(screen, onDialog ? dialog : null, action.getString("click")).performClick();
    } else if (action.containsKey("text")) {
      ((EditText) find(screen, onDialog ? dialog : null, action.getString("text"))).setText(action.getString("value"));
    } else if (action.containsKey("item")) {
      // List items are always looked up on the screen, never in a dialog.
      ListView list = (ListView) find(screen, null, action.getString("item"));
      int position = action.getIntValue("position");
      // The row view comes from the adapter, and the position is also passed as the item id.
      list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    } else if (action.containsKey("date")) {
      // "date" is [year, month, day] with a zero-based month, as DatePickerDialog.updateDate
      // expects. The latest dialog must be a DatePickerDialog.
      JSONArray date = action.getJSONArray("date");
      ((DatePickerDialog) dialog).updateDate(date.getIntValue(0), date.getIntValue(1), date.getIntValue(2));
      ((DatePickerDialog) dialog).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
    } else if (action.containsKey("button")) {
      ((AlertDialog) dialog).getButton("positive".equals(action.getString("button"))
          ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
    } else if (action.containsKey("permit")) {
      // Answers the screen's last permission request. Every requested permission gets the same
      // answer.
      ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
      int answer = action.getBooleanValue("permit") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
      if (answer == PackageManager.PERMISSION_GRANTED) {
        // A grant is also recorded on the application, so later permission checks pass.
        shadowOf(app).grantPermissions(request.requestedPermissions);
      }
      int[] results = new int[request.requestedPermissions.length];
      java.util.Arrays.fill(results, answer);
      screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    } else if (action.containsKey("back")) {
      screen.onBackPressed();
    } else if (action.containsKey("shot")) {
      // The picture is of the dialog when one is showing, otherwise of the whole screen.
      shot(onDialog ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView(), action.getString("shot"));
    }
    settle();
    // Screens started by this action play the action's own "screen" list, so screens nest as deep
    // as the script does.
    launchStarted(controller, action);
  }

  private View find(Activity screen, Dialog dialog, String idName) {
    // Views are found by resource name in the screen's own package, for example "button_ok"
    // becomes R.id.button_ok.
    int id = screen.getResources().getIdentifier(idName, "id", screen.getPackageName());
    View view = dialog != null ? dialog.findViewById(id) : null;
    return view != null ? view : screen.findViewById(id);
  }

  private void shot(View view, String name) throws Exception {
    // A view that has not been laid out has zero width or height, and createBitmap throws on that.
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    // Files go under target/shots relative to the working directory, and an earlier shot with the
    // same name is overwritten.
    File file = new File("target/shots/" + name + ".png");
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality value has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("  saved " + file);
  }

  /** Lets the main looper, the SDK stand-ins and the share-link server finish what was started. */
  private void settle() throws InterruptedException {
    // Thirty rounds of 50 ms advance the looper by 1.5 s in total. The 5 ms real sleeps add about
    // 150 ms of wall time for background threads.
    for (int i = 0; i < 30; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(5);
    }
    // Only the latest toast is checked, so a toast that was replaced during the same settle is
    // never printed.
    String toast = ShadowToast.getTextOfLatestToast();
    if (toast != null && !toast.equals(lastToast)) {
      System.out.println("  toast: " + toast);
    }
    lastToast = toast;
  }
}
