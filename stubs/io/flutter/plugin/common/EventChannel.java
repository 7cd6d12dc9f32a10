/* Stand-in for the Flutter embedding's EventChannel: registers the app's stream handler on the hub. */
package io.flutter.plugin.common;

import io.flutter.view.FlutterView;

public final class EventChannel {
  private final FlutterView messenger;
  private final String name;

  public EventChannel(FlutterView messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setStreamHandler(StreamHandler handler) {
    // Events go to the sink as plain Java objects, without Flutter's codec.
    messenger.setStreamHandler(name, handler);
  }

  public interface StreamHandler {
    void onListen(Object arguments, EventSink events);

    void onCancel(Object arguments);
  }

  public interface EventSink {
    void success(Object event);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void endOfStream();
  }
}
