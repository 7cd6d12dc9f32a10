/* Stand-in for the Tuya SDK's firmware upgrade failure text. */
package com.tuya.smart.sdk.bean;

public class OTAErrorMessageBean {
  public String text;

  @Override
  public String toString() {
    return "OTAErrorMessageBean{text=" + text + "}";
  }
}
