/* Stand-in for Firebase Instance ID (obfuscated member names kept as MainActivity calls them): one
   random push token per install, made on first ask and dropped by g(). */
package com.google.firebase.iid;

import c.h.a.c.m.i;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
  private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

  private String token;

  /** getInstance */
  public static FirebaseInstanceId l() {
    return INSTANCE;
  }

  /** getInstanceId */
  public synchronized i<r> m() {
    if (token == null) {
      token = UUID.randomUUID().toString();
    }
    return i.forResult(new r(token));
  }

  /** deleteInstanceId */
  public synchronized void g() throws IOException {
    token = null;
  }
}
