/*
 * Stand-in for the Tuya camera SDK's entry point: hands out a P2P camera for each screen that asks,
 * and sends the wake message that brings a sleeping low-power camera online. Each camera holds
 * its own session, so a screen that closes its camera leaves the one beneath it alone.
 */
package com.tuya.smart.camera.middleware.p2p;

import com.tuya.smart.camera.ipccamerasdk.p2p.ICameraP2P;
import com.tuya.smart.sdk.TuyaCloud;
import com.tuya.smart.sdk.bean.DeviceBean;

public class TuyaSmartCameraP2PFactory {
  public static ICameraP2P generateSyteNoCamera(int p2pType) {
    return new SyteNoCamera();
  }

  /** Each camera is released by its own destroyP2P; no state is shared across them here. */
  public static void onDestroySyteNoCamera() {
  }

  /** A sleeping camera wakes (comes online) when the message carries its current local key. */
  public static void wirelessWake(String localKey, String devId) {
    DeviceBean bean = TuyaCloud.get().device(devId);
    if (bean != null && bean.localKey.equals(localKey)) {
      TuyaCloud.get().setOnline(devId, true);
    }
  }
}
