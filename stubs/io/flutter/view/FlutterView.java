/*
 * Stand-in for the Flutter embedding's FlutterView: a plain view that is the message hub between
 * the app's channels and the host playing Dart's side. The host calls a method on a named channel
 * and gets the reply, and listens on a named event channel.
 */
package io.flutter.view;

import android.content.Context;
import android.view.View;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * A plain View that draws nothing, unlike Flutter's FlutterView, which is a SurfaceView that
 * renders the Dart UI.
 */
public class FlutterView extends View {
  private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
  private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();

  public FlutterView(Context context) {
    super(context);
  }

  public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
    methodHandlers.put(channel, handler);
  }

  public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
    streamHandlers.put(channel, handler);
  }

  /** Dart's side calls a method; an exception thrown by the handler is answered as an error. */
  public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
    MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
    if (handler == null) {
      result.notImplemented();
      return;
    }
    try {
      handler.onMethodCall(new MethodCall(method, arguments), result);
    } catch (RuntimeException e) {
      result.error("error", e.getMessage(), e.toString());
    }
  }

  /** Dart's side listens on an event channel; false when the app set no handler on it. */
  public boolean listen(String channel, EventChannel.EventSink sink) {
    EventChannel.StreamHandler handler = streamHandlers.get(channel);
    if (handler != null) {
      // Arguments are always null here, while Flutter hands onListen whatever Dart's side passed
      // when it began listening.
      handler.onListen(null, sink);
    }
    return handler != null;
  }
}
