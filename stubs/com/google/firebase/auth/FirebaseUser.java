/* Stand-in for the Firebase Auth user. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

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

  /**
   * forceRefresh is ignored, while Firebase refreshes the token when it is true.
   */
  public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
    return Task.forResult(new GetTokenResult(idToken));
  }
}
