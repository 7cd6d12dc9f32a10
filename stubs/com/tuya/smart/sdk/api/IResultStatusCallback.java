/* Stand-in for the Tuya SDK's plain timer result callback. */
package com.tuya.smart.sdk.api;

public interface IResultStatusCallback {
  void onSuccess();

  void onError(String errorCode, String errorMsg);
}
