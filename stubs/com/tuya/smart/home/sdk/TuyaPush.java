/* Stand-in for the Tuya home SDK's push registration: the token is kept with the logged-in account. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.sdk.TuyaCloud;
import com.tuya.smart.sdk.api.IResultCallback;

public class TuyaPush {
  public void registerDevice(String token, String pushProvider, IResultCallback callback) {
    TuyaCloud cloud = TuyaCloud.get();
    String uid = TuyaHomeSdk.sessionUid();
    if (uid == null) {
      cloud.post(() -> callback.onError("USER_SESSION_LOSS", "not logged in"));
      return;
    }
    cloud.users.get(uid).put("pushToken", token);
    cloud.users.get(uid).put("pushProvider", pushProvider);
    cloud.post(callback::onSuccess);
  }
}
