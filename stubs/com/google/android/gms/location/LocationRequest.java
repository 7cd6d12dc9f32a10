/* Stand-in for Play services LocationRequest. The settings check (SettingsClient) looks only at the
   providers, so the values are not kept. */
package com.google.android.gms.location;

public class LocationRequest {
  public static final int PRIORITY_HIGH_ACCURACY = 100;

  public static LocationRequest create() {
    return new LocationRequest();
  }

  public LocationRequest setPriority(int priority) {
    return this;
  }

  public LocationRequest setInterval(long interval) {
    return this;
  }

  public LocationRequest setFastestInterval(long fastestInterval) {
    return this;
  }
}
