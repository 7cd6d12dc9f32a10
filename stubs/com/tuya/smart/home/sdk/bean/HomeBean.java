/* Stand-in for the Tuya home SDK's home, as seen by the logged-in user. */
package com.tuya.smart.home.sdk.bean;

import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.List;

/**
 * Rooms are not carried here but stay in TuyaCloud's home record, unlike the SDK's HomeBean, which
 * lists them.
 */
public class HomeBean {
  public long homeId;
  public String name;
  public String background;
  public double lon;
  public double lat;
  public String geoName;
  public boolean admin;
  public String inviteName;
  public List<DeviceBean> deviceList;

  public long getHomeId() {
    return homeId;
  }

  public String getName() {
    return name;
  }

  public String getBackground() {
    return background;
  }

  public double getLon() {
    return lon;
  }

  public double getLat() {
    return lat;
  }

  public String getGeoName() {
    return geoName;
  }

  public boolean isAdmin() {
    return admin;
  }

  public String getInviteName() {
    return inviteName;
  }

  public List<DeviceBean> getDeviceList() {
    return deviceList;
  }

  @Override
  public String toString() {
    return "HomeBean{homeId=" + homeId + ", name=" + name + ", admin=" + admin + ", deviceList=" + deviceList + "}";
  }
}
