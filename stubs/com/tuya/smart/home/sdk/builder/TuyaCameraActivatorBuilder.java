/* Stand-in for the Tuya home SDK's camera (QR code) pairing settings. */
package com.tuya.smart.home.sdk.builder;

import com.tuya.smart.sdk.api.ITuyaSmartCameraActivatorListener;

/**
 * Holds no context or pairing timeout, unlike the SDK's builder, which also takes both.
 */
public class TuyaCameraActivatorBuilder {
  private String token;
  private String ssid;
  private String password;
  private ITuyaSmartCameraActivatorListener listener;

  public TuyaCameraActivatorBuilder setToken(String token) {
    this.token = token;
    return this;
  }

  public TuyaCameraActivatorBuilder setSsid(String ssid) {
    this.ssid = ssid;
    return this;
  }

  public TuyaCameraActivatorBuilder setPassword(String password) {
    this.password = password;
    return this;
  }

  public TuyaCameraActivatorBuilder setListener(ITuyaSmartCameraActivatorListener listener) {
    this.listener = listener;
    return this;
  }

  public String getToken() {
    return token;
  }

  public String getSsid() {
    return ssid;
  }

  public String getPassword() {
    return password;
  }

  public ITuyaSmartCameraActivatorListener getListener() {
    return listener;
  }
}
