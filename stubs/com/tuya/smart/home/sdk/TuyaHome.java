/* Stand-in for the Tuya home SDK's handle on one home. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.TuyaCloud;

public class TuyaHome {
  private final long homeId;

  TuyaHome(long homeId) {
    this.homeId = homeId;
  }

  /** Fails unless the home exists and the logged-in user is its admin or has devices shared from it. */
  public void getHomeDetail(ITuyaHomeResultCallback callback) {
    TuyaCloud cloud = TuyaCloud.get();
    String uid = TuyaHomeSdk.sessionUid();
    HomeBean bean = uid == null || !cloud.homes.containsKey(homeId) ? null : TuyaHomeManager.view(homeId, uid);
    if (bean == null || !bean.admin && TuyaDeviceShare.share(homeId, uid) == null) {
      cloud.post(() -> callback.onError("HOME_NOT_EXIST", "no home " + homeId));
      return;
    }
    cloud.post(() -> callback.onSuccess(bean));
  }
}
