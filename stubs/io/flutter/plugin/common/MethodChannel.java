/* Stand-in for the Flutter embedding's MethodChannel: registers the app's handler on the hub. */
package io.flutter.plugin.common;

import io.flutter.view.FlutterView;

public final class MethodChannel {
  private final FlutterView messenger;
  private final String name;

  public MethodChannel(FlutterView messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setMethodCallHandler(MethodCallHandler handler) {
    // Calls reach the handler as plain Java objects with no codec, so values Flutter's standard
    // codec would reject still pass here.
    messenger.setMethodCallHandler(name, handler);
  }

  public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
  }

  public interface Result {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
  }
}
