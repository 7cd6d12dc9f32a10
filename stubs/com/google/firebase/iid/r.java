/* Stand-in for Firebase InstanceIdResult (obfuscated name kept as MainActivity calls it). */
package com.google.firebase.iid;

public class r {
  private final String token;

  r(String token) {
    this.token = token;
  }

  /** getToken */
  public String a() {
    return token;
  }
}
