/* Stand-in for the Tuya home SDK's Wi-Fi (EZ) pairing settings. */
package com.tuya.smart.home.sdk.builder;

import android.content.Context;

import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;

public class ActivatorBuilder {
  private String token;
  private ITuyaSmartActivatorListener listener;

  /**
   * This setter and the ssid, password and model setters drop their argument in this stub, unlike
   * the Tuya SDK's builder, which keeps them for pairing.
   */
  public ActivatorBuilder setContext(Context context) {
    return this;
  }

  public ActivatorBuilder setSsid(String ssid) {
    return this;
  }

  public ActivatorBuilder setPassword(String password) {
    return this;
  }

  public ActivatorBuilder setActivatorModel(ActivatorModelEnum model) {
    return this;
  }

  public ActivatorBuilder setToken(String token) {
    this.token = token;
    return this;
  }

  public ActivatorBuilder setListener(ITuyaSmartActivatorListener listener) {
    this.listener = listener;
    return this;
  }

  public String getToken() {
    return token;
  }

  public ITuyaSmartActivatorListener getListener() {
    return listener;
  }
}
