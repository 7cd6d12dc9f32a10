/* Stand-in for Play services SettingsClient (obfuscated name kept as MainActivity calls it). The check
   passes when the GPS or network provider is on; with both off it fails with a resolvable error (6)
   that opens the system location settings, and on a device with neither provider it fails with 8502. */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import c.h.a.c.m.i;

import com.google.android.gms.common.api.b_2;

import java.util.List;

public class j {
  private final Context context;

  j(Context context) {
    this.context = context;
  }

  /** checkLocationSettings */
  public i<f_2> u(e_2 request) {
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
      return i.forResult(new f_2());
    }
    List<String> providers = locationManager.getAllProviders();
    if (!providers.contains(LocationManager.GPS_PROVIDER) && !providers.contains(LocationManager.NETWORK_PROVIDER)) {
      return i.forException(new b_2(8502, "SETTINGS_CHANGE_UNAVAILABLE"));
    }
    PendingIntent resolution = PendingIntent.getActivity(context, 0,
        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
    return i.forException(new com.google.android.gms.common.api.j(6, "RESOLUTION_REQUIRED", resolution));
  }
}
