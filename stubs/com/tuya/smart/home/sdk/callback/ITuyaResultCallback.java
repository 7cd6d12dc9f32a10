/* Stand-in for the Tuya home SDK's callback carrying one result. */
package com.tuya.smart.home.sdk.callback;

public interface ITuyaResultCallback<T> {
  void onSuccess(T result);

  void onError(String errorCode, String errorMessage);
}
