/* Stand-in for the Flutter embedding's plugin registry, which GeneratedPluginRegistrant fills. */
package io.flutter.plugin.common;

/**
 * Declares none of Flutter's registry methods.
 */
public interface PluginRegistry {
}
