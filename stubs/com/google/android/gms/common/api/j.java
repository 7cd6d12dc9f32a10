/* Stand-in for Play services ResolvableApiException (obfuscated name kept as MainActivity calls it). */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class j extends b_2 {
  private final PendingIntent resolution;

  public j(int statusCode, String message, PendingIntent resolution) {
    super(statusCode, message);
    this.resolution = resolution;
  }

  /** startResolutionForResult: the answer comes back in the activity's onActivityResult. */
  public void c(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
  }
}
