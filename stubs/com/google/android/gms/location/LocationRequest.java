/* Stand-in for Play services LocationRequest (obfuscated member names kept as MainActivity calls them).
   The settings check (j) looks only at the providers, so the values are not kept. */
package com.google.android.gms.location;

public class LocationRequest {
  /** create */
  public static LocationRequest L0() {
    return new LocationRequest();
  }

  /** setPriority */
  public LocationRequest P0(int priority) {
    return this;
  }

  /** setInterval */
  public LocationRequest O0(long interval) {
    return this;
  }

  /** setFastestInterval */
  public LocationRequest N0(long fastestInterval) {
    return this;
  }
}
