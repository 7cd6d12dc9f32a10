/* Stand-in for the Firebase Auth user. */
package com.google.firebase.auth;

import c.h.a.c.m.i;

public class FirebaseUser {
  private final String uid;
  private final String phoneNumber;
  private final String idToken;

  FirebaseUser(String uid, String phoneNumber, String idToken) {
    this.uid = uid;
    this.phoneNumber = phoneNumber;
    this.idToken = idToken;
  }

  public String getUid() {
    return uid;
  }

  public String getPhoneNumber() {
    return phoneNumber;
  }

  public i<GetTokenResult> getIdToken(boolean forceRefresh) {
    return i.forResult(new GetTokenResult(idToken));
  }
}
