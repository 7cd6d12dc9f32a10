/* Stand-in for Firebase Auth: the signed-in user is the one the host signs in (as the Dart side does);
   none leaves getCurrentUser() null. */
package com.google.firebase.auth;

import java.util.UUID;

public class FirebaseAuth {
  private static final FirebaseAuth INSTANCE = new FirebaseAuth();

  private FirebaseUser currentUser;

  public static FirebaseAuth getInstance() {
    return INSTANCE;
  }

  public FirebaseUser getCurrentUser() {
    return currentUser;
  }

  /** Signs the user in with a fresh id token. */
  public void signIn(String uid, String phoneNumber) {
    currentUser = new FirebaseUser(uid, phoneNumber, UUID.randomUUID().toString());
  }

  public void signOut() {
    currentUser = null;
  }
}
