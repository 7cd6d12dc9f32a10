/* Stand-in for the Tuya home SDK's device sharing part, on the shares kept in TuyaCloud. */
package com.tuya.smart.home.sdk;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.TuyaCloud;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.List;

public class TuyaDeviceShare {
  /**
   * Shares devices of the user's home with another registered user. Sharing again with the same
   * user adds to the same member.
   */
  public void addShareWithHomeId(long homeId, String countryCode, String uid, List<String> devIds,
      ITuyaResultCallback<SharedUserInfoBean> callback) {
    TuyaCloud cloud = TuyaCloud.get();
    String owner = TuyaHomeSdk.sessionUid();
    JSONObject home = cloud.homes.get(homeId);
    // countryCode is ignored; the user is found by uid alone, whereas the SDK looks up the account
    // together with its country code.
    String error = owner == null ? "not logged in"
        : home == null || !owner.equals(home.getString("admin")) ? "no home " + homeId
        : !cloud.users.containsKey(uid) ? "no user " + uid : null;
    for (String devId : devIds) {
      if (error == null && !Long.valueOf(homeId).equals(cloud.homeOf(devId))) {
        error = "no device " + devId + " in home " + homeId;
      }
    }
    if (error != null) {
      String message = error;
      cloud.post(() -> callback.onError("SHARE_FAILED", message));
      return;
    }
    JSONObject share = share(homeId, uid);
    if (share == null) {
      share = new JSONObject();
      share.put("memberId", (long) cloud.nextId());
      share.put("homeId", homeId);
      share.put("uid", uid);
      share.put("devIds", new JSONArray());
      cloud.shares.put(share.getLong("memberId"), share);
    }
    for (String devId : devIds) {
      if (!share.getJSONArray("devIds").contains(devId)) {
        share.getJSONArray("devIds").add(devId);
      }
    }
    SharedUserInfoBean info = new SharedUserInfoBean(share.getLongValue("memberId"), userName(uid));
    cloud.post(() -> callback.onSuccess(info));
  }

  /** Stops sharing a device with a member. */
  public void disableDevShare(String devId, long memberId, IResultCallback callback) {
    JSONObject share = TuyaCloud.get().shares.get(memberId);
    answer(share != null && share.getJSONArray("devIds").remove(devId), devId, callback);
  }

  /** The logged-in user gives back a device shared with them. */
  public void removeReceivedDevShare(String devId, IResultCallback callback) {
    String uid = TuyaHomeSdk.sessionUid();
    boolean removed = false;
    for (JSONObject share : TuyaCloud.get().shares.values()) {
      removed |= share.getString("uid").equals(uid) && share.getJSONArray("devIds").remove(devId);
    }
    answer(removed, devId, callback);
  }

  private static void answer(boolean done, String devId, IResultCallback callback) {
    TuyaCloud.get().post(() -> {
      if (done) {
        callback.onSuccess();
      } else {
        callback.onError("SHARE_NOT_EXIST", "no share of " + devId);
      }
    });
  }

  /** The share of a home's devices with a user, or null. */
  static JSONObject share(long homeId, String uid) {
    for (JSONObject share : TuyaCloud.get().shares.values()) {
      if (share.getLongValue("homeId") == homeId && share.getString("uid").equals(uid)) {
        return share;
      }
    }
    return null;
  }

  /** A user's nickname, or the uid while none is set. */
  static String userName(String uid) {
    String nickName = TuyaCloud.get().users.get(uid).getString("nickName");
    return nickName == null ? uid : nickName;
  }
}
