/* Stand-in for the Tuya SDK's timer task callback. */
package com.tuya.smart.sdk.api;

import com.tuya.smart.sdk.bean.TimerTask;

public interface IGetTimerWithTaskCallback {
  void onSuccess(TimerTask timerTask);

  void onError(String errorCode, String errorMsg);
}
