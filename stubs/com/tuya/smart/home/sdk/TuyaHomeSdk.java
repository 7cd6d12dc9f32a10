/*
 * Stand-in for the Tuya home SDK's entry point. Every part works on the in-memory cloud of this
 * process (com.tuya.smart.sdk.TuyaCloud; TuyaCloud.reset() starts a fresh one).
 */
package com.tuya.smart.home.sdk;

import android.app.Application;
import android.content.Context;

import com.tuya.smart.sdk.TuyaCloud;
import com.tuya.smart.sdk.api.INeedLoginListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.ITuyaOta;

public final class TuyaHomeSdk {
  private static Context context;
  private static INeedLoginListener needLoginListener;

  private TuyaHomeSdk() {
  }

  /**
   * Only keeps the application as the context for need-login calls, unlike the Tuya SDK, whose
   * init also sets the SDK up with the app key and secret from the manifest.
   */
  public static void init(Application application) {
    context = application;
  }

  public static void setOnNeedLoginListener(INeedLoginListener listener) {
    needLoginListener = listener;
  }

  public static TuyaUser getUserInstance() {
    return new TuyaUser();
  }

  public static TuyaHomeManager getHomeManagerInstance() {
    return new TuyaHomeManager();
  }

  public static TuyaHome newHomeInstance(long homeId) {
    return new TuyaHome(homeId);
  }

  public static TuyaActivatorManager getActivatorInstance() {
    return new TuyaActivatorManager();
  }

  public static ITuyaDevice newDeviceInstance(String devId) {
    return new TuyaDevice(devId);
  }

  public static TuyaData getDataInstance() {
    return new TuyaData();
  }

  public static TuyaTimerManager getTimerManagerInstance() {
    return new TuyaTimerManager();
  }

  public static TuyaDeviceShare getDeviceShareInstance() {
    return new TuyaDeviceShare();
  }

  public static ITuyaOta newOTAInstance(String devId) {
    return new TuyaOta(devId);
  }

  public static TuyaMessage getMessageInstance() {
    return new TuyaMessage();
  }

  public static TuyaPush getPushInstance() {
    return new TuyaPush();
  }

  public static TuyaRequest getRequestInstance() {
    return new TuyaRequest();
  }

  /** The uid logged in; when nobody is, null, and the need-login listener hears of it. */
  static String sessionUid() {
    String uid = TuyaCloud.get().uid;
    INeedLoginListener listener = needLoginListener;
    if (uid == null && listener != null) {
      TuyaCloud.get().post(() -> listener.onNeedLogin(context));
    }
    return uid;
  }
}
