/* Stand-in for the Tuya SDK's timer task state: its name and whether it is switched on. */
package com.tuya.smart.sdk.bean;

public class TimerTaskStatus {
  public String timerName;
  public boolean open;

  public String getTimerName() {
    return timerName;
  }

  public boolean isOpen() {
    return open;
  }

  @Override
  public String toString() {
    return "TimerTaskStatus{timerName=" + timerName + ", open=" + open + "}";
  }
}
