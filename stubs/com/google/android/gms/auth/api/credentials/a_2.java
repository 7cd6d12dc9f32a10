/* Stand-in for Play services Credentials and its client (obfuscated names kept as MainActivity calls
   them). The hint picker is an activity the host answers: RESULT_OK with a Credential, as the real
   picker does. */
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class a_2 {
  public static final String ACTION_PICKER = "com.google.android.gms.auth.api.credentials.PICKER";

  private final Context context;

  private a_2(Context context) {
    this.context = context;
  }

  /** getClient */
  public static a_2 a(Context context) {
    return new a_2(context);
  }

  /** getHintPickerIntent */
  public PendingIntent u(HintRequest request) {
    Intent intent = new Intent(ACTION_PICKER)
        .putExtra("phoneNumberIdentifierSupported", request.phoneNumberIdentifierSupported);
    return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
  }
}
