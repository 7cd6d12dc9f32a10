/*
 * Stand-in for the Flutter embedding's FlutterActivity: an Activity whose content is its
 * FlutterView, the hub through which the host (Dart's side) calls the app's channels.
 */
package io.flutter.app;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.FlutterView;

public class FlutterActivity extends Activity implements PluginRegistry {
  private FlutterView flutterView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only creates an empty view; no Dart code is loaded or run, unlike Flutter's FlutterActivity.
    flutterView = new FlutterView(this);
    setContentView(flutterView);
  }

  public FlutterView getFlutterView() {
    return flutterView;
  }
}
