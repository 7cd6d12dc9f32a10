/* Stand-in for the Tuya SDK's dp schema entry (one dp of a device's schema). */
package com.tuya.smart.android.device.bean;

public class SchemaBean {
  public String id;
  public String code;
  public String type;
  public String mode;
  public String property;

  public String getProperty() {
    return property;
  }
}
