/*
 * Stand-in for the Tuya camera SDK's entry point: hands out the one P2P camera of this process and
 * sends the wake message that brings a sleeping low-power camera online.
 */
package com.tuya.smart.camera.middleware.p2p;

import com.tuya.smart.camera.ipccamerasdk.p2p.ICameraP2P;
import com.tuya.smart.sdk.TuyaCloud;
import com.tuya.smart.sdk.bean.DeviceBean;

public class TuyaSmartCameraP2PFactory {
  private static SyteNoCamera camera;

  public static synchronized ICameraP2P generateSyteNoCamera(int p2pType) {
    if (camera == null) {
      camera = new SyteNoCamera();
    }
    return camera;
  }

  public static synchronized void onDestroySyteNoCamera() {
    camera = null;
  }

  /** A sleeping camera wakes (comes online) when the message carries its current local key. */
  public static void wirelessWake(String localKey, String devId) {
    DeviceBean bean = TuyaCloud.get().device(devId);
    if (bean != null && bean.localKey.equals(localKey)) {
      TuyaCloud.get().setOnline(devId, true);
    }
  }
}
