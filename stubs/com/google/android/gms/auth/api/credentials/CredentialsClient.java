/* Stand-in for the Play services Credentials client. The hint picker is an activity the host
   answers: RESULT_OK with a Credential, as the real picker does. */
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class CredentialsClient {
  public static final String ACTION_PICKER = "com.google.android.gms.auth.api.credentials.PICKER";

  private final Context context;

  CredentialsClient(Context context) {
    this.context = context;
  }

  public PendingIntent getHintPickerIntent(HintRequest request) {
    Intent intent = new Intent(ACTION_PICKER)
        .putExtra("phoneNumberIdentifierSupported", request.phoneNumberIdentifierSupported);
    return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
  }
}
