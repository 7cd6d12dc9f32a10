/* Stand-in for Play services ApiException (obfuscated name kept as MainActivity calls it). */
package com.google.android.gms.common.api;

public class b_2 extends Exception {
  private final int statusCode;

  public b_2(int statusCode, String message) {
    super(statusCode + ": " + message);
    this.statusCode = statusCode;
  }

  /** getStatusCode */
  public int b() {
    return statusCode;
  }
}
