/* Stand-in for the Tuya SDK's cloud API request callback. */
package com.tuya.smart.sdk.api;

public interface IRequestCallback {
  void onSuccess(Object result);

  void onFailure(String errorCode, String errorMessage);
}
