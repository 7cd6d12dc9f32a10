/* Stand-in for the Tuya SDK's callback listing all timer tasks of a device. */
package com.tuya.smart.sdk.api;

import com.tuya.smart.sdk.bean.TimerTask;

import java.util.ArrayList;

public interface IGetAllTimerWithDevIdCallback {
  void onSuccess(ArrayList<TimerTask> taskArrayList);

  void onError(String errorCode, String errorMsg);
}
