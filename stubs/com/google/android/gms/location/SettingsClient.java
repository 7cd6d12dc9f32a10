/* Stand-in for Play services SettingsClient. The check passes when the GPS or network provider is
   on; with both off it fails with a resolvable error (6) that opens the system location settings,
   and on a device with neither provider it fails with 8502. */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

import java.util.List;

public class SettingsClient {
  private final Context context;

  SettingsClient(Context context) {
    this.context = context;
  }

  public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
      return Task.forResult(new LocationSettingsResponse());
    }
    List<String> providers = locationManager.getAllProviders();
    if (!providers.contains(LocationManager.GPS_PROVIDER) && !providers.contains(LocationManager.NETWORK_PROVIDER)) {
      return Task.forException(new ApiException(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE, "SETTINGS_CHANGE_UNAVAILABLE"));
    }
    PendingIntent resolution = PendingIntent.getActivity(context, 0,
        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
    return Task.forException(new ResolvableApiException(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "RESOLUTION_REQUIRED", resolution));
  }
}
