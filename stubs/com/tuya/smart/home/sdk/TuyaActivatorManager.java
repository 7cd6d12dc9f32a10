/* Stand-in for the Tuya home SDK's pairing part: tokens bind waiting world devices to a home. */
package com.tuya.smart.home.sdk;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.home.sdk.builder.TuyaCameraActivatorBuilder;
import com.tuya.smart.sdk.TuyaCloud;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaCameraDevActivator;

public class TuyaActivatorManager {
  /** A pairing token for a home of the logged-in user. */
  public void getActivatorToken(long homeId, ITuyaActivatorGetToken callback) {
    TuyaCloud cloud = TuyaCloud.get();
    String uid = TuyaHomeSdk.sessionUid();
    JSONObject home = cloud.homes.get(homeId);
    if (home == null || !home.getString("admin").equals(uid)) {
      cloud.post(() -> callback.onFailure("HOME_NOT_EXIST", "no home " + homeId));
      return;
    }
    // Tokens are numbered locally in order (token1, token2, ...), not issued by the Tuya cloud.
    String token = "token" + (cloud.tokens.size() + 1);
    cloud.tokens.put(token, homeId);
    cloud.post(() -> callback.onSuccess(token));
  }

  public ITuyaActivator newMultiActivator(ActivatorBuilder builder) {
    return new TuyaActivator(builder.getToken(), builder.getListener(), null);
  }

  public ITuyaCameraDevActivator newCameraDevActivator(TuyaCameraActivatorBuilder builder) {
    return new TuyaActivator(builder.getToken(), null, builder);
  }
}
