/* Stand-in for Flutter's generated plugin registrant: the Dart side is not part of this project,
 * so there are no plugins to register. */
package io.flutter.plugins;

import io.flutter.plugin.common.PluginRegistry;

public final class GeneratedPluginRegistrant {
  public static void registerWith(PluginRegistry registry) {
  }
}
