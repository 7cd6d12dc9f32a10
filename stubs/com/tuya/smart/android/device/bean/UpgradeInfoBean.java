/*
 * Stand-in for the Tuya SDK's firmware state of one device module (type 0 Wi-Fi, 1 MCU):
 * upgradeStatus 1 when a version is on offer, 0 when none.
 */
package com.tuya.smart.android.device.bean;

public class UpgradeInfoBean {
  public int type;
  public String typeDesc;
  public String currentVersion;
  public String version;
  public int upgradeStatus;
  public int upgradeType;

  public int getUpgradeStatus() {
    return upgradeStatus;
  }

  public String getVersion() {
    return version;
  }

  public int getUpgradeType() {
    return upgradeType;
  }

  public String getTypeDesc() {
    return typeDesc;
  }

  public String getCurrentVersion() {
    return currentVersion;
  }

  @Override
  public String toString() {
    return "UpgradeInfoBean{type=" + type + ", currentVersion=" + currentVersion + ", version=" + version
        + ", upgradeStatus=" + upgradeStatus + "}";
  }
}
