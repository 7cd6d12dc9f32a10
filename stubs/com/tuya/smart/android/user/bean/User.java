/* Stand-in for the Tuya user SDK's logged-in user. */
package com.tuya.smart.android.user.bean;

public class User {
  private final String uid;
  private final Domain domain;

  public User(String uid, Domain domain) {
    this.uid = uid;
    this.domain = domain;
  }

  public String getUid() {
    return uid;
  }

  public Domain getDomain() {
    return domain;
  }
}
