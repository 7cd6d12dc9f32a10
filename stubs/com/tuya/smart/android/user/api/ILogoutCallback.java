/* Stand-in for the Tuya user SDK's logout callback. */
package com.tuya.smart.android.user.api;

public interface ILogoutCallback {
  void onSuccess();

  void onError(String code, String error);
}
