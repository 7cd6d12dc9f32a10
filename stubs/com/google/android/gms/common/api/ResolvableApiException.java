/* Stand-in for Play services ResolvableApiException. */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ResolvableApiException extends ApiException {
  private final PendingIntent resolution;

  public ResolvableApiException(int statusCode, String message, PendingIntent resolution) {
    super(statusCode, message);
    this.resolution = resolution;
  }

  /** The answer comes back in the activity's onActivityResult. */
  public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    // A null resolution throws here, whereas Play services skips the launch when the status has no
    // resolution.
    activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
  }
}
