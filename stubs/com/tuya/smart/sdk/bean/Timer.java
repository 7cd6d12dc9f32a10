/* Stand-in for the Tuya SDK's timer: at time, on the days loops marks, it sets the dps in value. */
package com.tuya.smart.sdk.bean;

public class Timer {
  public String timerId;
  public String date;
  public String dpId;
  public String loops;
  public int status;
  public String time;
  public String value;

  public String getTimerId() {
    return timerId;
  }

  public String getDate() {
    return date;
  }

  public String getDpId() {
    return dpId;
  }

  public String getLoops() {
    return loops;
  }

  public int getStatus() {
    return status;
  }

  public String getTime() {
    return time;
  }

  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    return "Timer{timerId=" + timerId + ", loops=" + loops + ", time=" + time + ", value=" + value + ", status=" + status + "}";
  }
}
