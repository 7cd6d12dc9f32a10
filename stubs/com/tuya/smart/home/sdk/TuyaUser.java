/* Stand-in for the Tuya home SDK's user account part: accounts and the session live in TuyaCloud. */
package com.tuya.smart.home.sdk;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IReNickNameCallback;
import com.tuya.smart.android.user.bean.Domain;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.TuyaCloud;

public class TuyaUser {
  /** Registers an unknown uid with the password, then logs the uid in if the password matches. */
  public void loginOrRegisterWithUid(String countryCode, String uid, String password, ILoginCallback callback) {
    TuyaCloud cloud = TuyaCloud.get();
    JSONObject account = cloud.users.computeIfAbsent(uid, k -> new JSONObject());
    if (account.isEmpty()) {
      account.put("password", password);
      account.put("countryCode", countryCode);
    }
    if (!password.equals(account.getString("password"))) {
      cloud.post(() -> callback.onError("USER_PASSWD_WRONG", "wrong password for " + uid));
      return;
    }
    cloud.uid = uid;
    User user = getUser();
    cloud.post(() -> callback.onSuccess(user));
  }

  public boolean isLogin() {
    return TuyaCloud.get().uid != null;
  }

  public User getUser() {
    TuyaCloud cloud = TuyaCloud.get();
    if (cloud.uid == null) {
      return null;
    }
    return new User(cloud.uid, new Domain(region(cloud.users.get(cloud.uid).getString("countryCode"))));
  }

  public void logout(ILogoutCallback callback) {
    TuyaCloud cloud = TuyaCloud.get();
    if (TuyaHomeSdk.sessionUid() == null) {
      cloud.post(() -> callback.onError("USER_SESSION_LOSS", "not logged in"));
      return;
    }
    cloud.uid = null;
    cloud.post(callback::onSuccess);
  }

  public void reRickName(String name, IReNickNameCallback callback) {
    TuyaCloud cloud = TuyaCloud.get();
    String uid = TuyaHomeSdk.sessionUid();
    if (uid == null) {
      cloud.post(() -> callback.onError("USER_SESSION_LOSS", "not logged in"));
      return;
    }
    cloud.users.get(uid).put("nickName", name);
    cloud.post(callback::onSuccess);
  }

  /** The data centre serving a country: China AY, America AZ, India IN, elsewhere EU. */
  private static String region(String countryCode) {
    switch (countryCode) {
      case "86":
        return "AY";
      case "1":
        return "AZ";
      case "91":
        return "IN";
      default:
        return "EU";
    }
  }
}
