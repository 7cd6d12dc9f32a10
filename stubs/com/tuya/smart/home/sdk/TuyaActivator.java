/*
 * Stand-in for a Tuya pairing session, EZ or camera QR code: start binds the next waiting device
 * (camera) of the world to the token's home. A stopped session answers nothing more.
 */
package com.tuya.smart.home.sdk;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.home.sdk.builder.TuyaCameraActivatorBuilder;
import com.tuya.smart.sdk.TuyaCloud;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaCameraDevActivator;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.bean.DeviceBean;

class TuyaActivator implements ITuyaActivator, ITuyaCameraDevActivator {
  private final String token;
  private final ITuyaSmartActivatorListener listener;
  private final TuyaCameraActivatorBuilder camera;
  private boolean stopped;

  TuyaActivator(String token, ITuyaSmartActivatorListener listener, TuyaCameraActivatorBuilder camera) {
    this.token = token;
    this.listener = listener;
    this.camera = camera;
  }

  /** The QR code text the camera reads: Wi-Fi name, password and token. */
  @Override
  public void createQRCode() {
    JSONObject qr = new JSONObject(true);
    qr.put("s", camera.getSsid());
    qr.put("p", camera.getPassword());
    qr.put("t", token);
    TuyaCloud.get().post(() -> {
      if (!stopped) {
        camera.getListener().onQRCodeSuccess(qr.toJSONString());
      }
    });
  }

  @Override
  public void start() {
    TuyaCloud cloud = TuyaCloud.get();
    cloud.post(() -> {
      if (stopped) {
        return;
      }
      Long homeId = cloud.tokens.get(token);
      DeviceBean bean = homeId == null ? null : cloud.pair(homeId, camera != null);
      // Answers once on the cloud's queue without sending any Wi-Fi details; with nothing waiting
      // it reports TIMEOUT at once, unlike the SDK, which keeps searching for the device.
      String code = homeId == null ? "TOKEN_INVALID" : "TIMEOUT";
      String message = homeId == null ? "unknown token " + token : "no device waiting to pair";
      if (camera != null && bean != null) {
        camera.getListener().onActiveSuccess(bean);
      } else if (camera != null) {
        camera.getListener().onError(code, message);
      } else if (bean != null) {
        listener.onActiveSuccess(bean);
      } else {
        listener.onError(code, message);
      }
    });
  }

  @Override
  public void stop() {
    stopped = true;
  }

  @Override
  public void onDestroy() {
    stopped = true;
  }
}
