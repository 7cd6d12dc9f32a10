/* Stand-in for the Tuya SDK's named timer task of a device and its timers. */
package com.tuya.smart.sdk.bean;

import java.util.ArrayList;
import java.util.List;

public class TimerTask {
  public final TimerTaskStatus timerTaskStatus = new TimerTaskStatus();
  public final List<Timer> timerList = new ArrayList<>();

  public TimerTaskStatus getTimerTaskStatus() {
    return timerTaskStatus;
  }

  public List<Timer> getTimerList() {
    return timerList;
  }

  @Override
  public String toString() {
    return "TimerTask{" + timerTaskStatus + ", timerList=" + timerList + "}";
  }
}
