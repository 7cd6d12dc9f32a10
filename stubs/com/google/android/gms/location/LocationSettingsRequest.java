/* Stand-in for Play services LocationSettingsRequest and its Builder. The settings check
   (SettingsClient) looks only at the providers, so nothing is kept. */
package com.google.android.gms.location;

public class LocationSettingsRequest {
  public static class Builder {
    public Builder addLocationRequest(LocationRequest request) {
      return this;
    }

    public LocationSettingsRequest build() {
      return new LocationSettingsRequest();
    }

    public Builder setAlwaysShow(boolean alwaysShow) {
      return this;
    }
  }
}
