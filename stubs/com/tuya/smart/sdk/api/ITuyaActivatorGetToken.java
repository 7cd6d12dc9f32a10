/* Stand-in for the Tuya SDK's pairing token callback. */
package com.tuya.smart.sdk.api;

public interface ITuyaActivatorGetToken {
  void onSuccess(String token);

  void onFailure(String errorCode, String errorMsg);
}
