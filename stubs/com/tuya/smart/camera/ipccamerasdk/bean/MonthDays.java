/* Stand-in for the Tuya camera SDK's bean of the days of a month that have SD-card recordings. */
package com.tuya.smart.camera.ipccamerasdk.bean;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class MonthDays {
  public List<String> dataDays;

  public List<String> getDataDays() {
    return dataDays;
  }

  @Override
  public String toString() {
    return JSON.toJSONString(this);
  }
}
