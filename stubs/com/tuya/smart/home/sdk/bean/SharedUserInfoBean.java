/* Stand-in for the Tuya home SDK's answer to a device share: the member the devices went to. */
package com.tuya.smart.home.sdk.bean;

public class SharedUserInfoBean {
  private final long memeberId;
  private final String userName;

  public SharedUserInfoBean(long memeberId, String userName) {
    this.memeberId = memeberId;
    this.userName = userName;
  }

  public long getMemeberId() {
    return memeberId;
  }

  public String getUserName() {
    return userName;
  }

  @Override
  public String toString() {
    return "SharedUserInfoBean{memeberId=" + memeberId + ", userName=" + userName + "}";
  }
}
