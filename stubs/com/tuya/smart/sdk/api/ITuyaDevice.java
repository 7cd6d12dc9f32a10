/* Stand-in for the Tuya SDK's handle on one device: commands, renaming, removal, listening. */
package com.tuya.smart.sdk.api;

/**
 * Tuya's ITuyaDevice declares many more methods.
 */
public interface ITuyaDevice {
  void publishDps(String dps, IResultCallback callback);

  void registerDevListener(IDevListener listener);

  void unRegisterDevListener();

  void renameDevice(String name, IResultCallback callback);

  void removeDevice(IResultCallback callback);
}
