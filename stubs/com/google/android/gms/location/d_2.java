/* Stand-in for Play services LocationServices (obfuscated name kept as MainActivity calls it). */
package com.google.android.gms.location;

import android.app.Activity;

public class d_2 {
  /** getSettingsClient */
  public static j b(Activity activity) {
    return new j(activity);
  }
}
