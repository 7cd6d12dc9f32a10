/* Stand-in for the Tuya camera SDK's video view: a plain placeholder, dark when idle, blue-grey while a stream plays. */
package com.tuya.smart.camera.ipccamerasdk.monitor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Monitor extends View {
  private static final int IDLE = 0xFF202124;
  private static final int STREAMING = 0xFF37474F;

  public Monitor(Context context, AttributeSet attrs) {
    super(context, attrs);
    setBackgroundColor(IDLE);
  }

  public void showStream(boolean streaming) {
    setBackgroundColor(streaming ? STREAMING : IDLE);
  }

  public void onResume() {
  }

  public void onPause() {
  }
}
