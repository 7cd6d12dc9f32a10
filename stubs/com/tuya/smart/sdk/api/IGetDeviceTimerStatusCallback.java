/* Stand-in for the Tuya SDK's callback listing the timer task states of a device. */
package com.tuya.smart.sdk.api;

import com.tuya.smart.sdk.bean.TimerTaskStatus;

import java.util.ArrayList;

public interface IGetDeviceTimerStatusCallback {
  void onSuccess(ArrayList<TimerTaskStatus> timerTaskStatusArrayList);

  void onError(String errorCode, String errorMsg);
}
