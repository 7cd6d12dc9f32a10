/* Stand-in for the Tuya SDK's "session lost" listener. */
package com.tuya.smart.sdk.api;

import android.content.Context;

public interface INeedLoginListener {
  void onNeedLogin(Context context);
}
