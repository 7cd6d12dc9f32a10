/* Stand-in for the Tuya user SDK's nickname change callback. */
package com.tuya.smart.android.user.api;

public interface IReNickNameCallback {
  void onSuccess();

  void onError(String code, String error);
}
