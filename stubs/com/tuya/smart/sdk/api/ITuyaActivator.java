/* Stand-in for the Tuya SDK's Wi-Fi (EZ) pairing session. */
package com.tuya.smart.sdk.api;

public interface ITuyaActivator {
  void start();

  void stop();

  void onDestroy();
}
