/* Stand-in for the Tuya home SDK's home list part, on the homes kept in TuyaCloud. */
package com.tuya.smart.home.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.TuyaCloud;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

public class TuyaHomeManager {
  /** Creates a home with the logged-in user as its admin. */
  public void createHome(String name, double lon, double lat, String geoName, List<String> rooms,
      ITuyaHomeResultCallback callback) {
    TuyaCloud cloud = TuyaCloud.get();
    String uid = TuyaHomeSdk.sessionUid();
    if (uid == null) {
      cloud.post(() -> callback.onError("USER_SESSION_LOSS", "not logged in"));
      return;
    }
    long homeId = cloud.nextId();
    JSONObject home = new JSONObject();
    home.put("name", name);
    home.put("lon", lon);
    home.put("lat", lat);
    home.put("geoName", geoName);
    home.put("rooms", rooms);
    home.put("admin", uid);
    cloud.homes.put(homeId, home);
    HomeBean bean = view(homeId, uid);
    cloud.post(() -> callback.onSuccess(bean));
  }

  /** The user's own homes, and the homes other users shared devices from. */
  public void queryHomeList(ITuyaGetHomeListCallback callback) {
    TuyaCloud cloud = TuyaCloud.get();
    String uid = TuyaHomeSdk.sessionUid();
    if (uid == null) {
      cloud.post(() -> callback.onError("USER_SESSION_LOSS", "not logged in"));
      return;
    }
    List<HomeBean> list = new ArrayList<>();
    for (long homeId : cloud.homes.keySet()) {
      HomeBean bean = view(homeId, uid);
      if (bean.admin || !bean.deviceList.isEmpty()) {
        list.add(bean);
      }
    }
    cloud.post(() -> callback.onSuccess(list));
  }

  /**
   * The home as the user sees it: its admin sees all its devices; anyone else only the devices
   * shared with them, marked isShare.
   */
  static HomeBean view(long homeId, String uid) {
    TuyaCloud cloud = TuyaCloud.get();
    JSONObject home = cloud.homes.get(homeId);
    HomeBean bean = new HomeBean();
    bean.homeId = homeId;
    bean.name = home.getString("name");
    bean.lon = home.getDoubleValue("lon");
    bean.lat = home.getDoubleValue("lat");
    bean.geoName = home.getString("geoName");
    bean.admin = home.getString("admin").equals(uid);
    if (bean.admin) {
      bean.deviceList = cloud.devicesOfHome(homeId);
      return bean;
    }
    bean.inviteName = TuyaDeviceShare.userName(home.getString("admin"));
    bean.deviceList = new ArrayList<>();
    JSONObject share = TuyaDeviceShare.share(homeId, uid);
    for (Object devId : share == null ? new ArrayList<>() : share.getJSONArray("devIds")) {
      DeviceBean device = cloud.device((String) devId);
      if (device != null) {
        DeviceBean copy = JSON.parseObject(JSON.toJSONString(device), DeviceBean.class);
        copy.isShare = true;
        bean.deviceList.add(copy);
      }
    }
    return bean;
  }
}
