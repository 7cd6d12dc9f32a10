/* Stand-in for the Tuya user SDK's account region (the cloud data centre of the user). */
package com.tuya.smart.android.user.bean;

public class Domain {
  private final String regionCode;

  public Domain(String regionCode) {
    this.regionCode = regionCode;
  }

  public String getRegionCode() {
    return regionCode;
  }
}
