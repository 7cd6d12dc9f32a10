/* Stand-in for the Tuya SDK's device bean: the fields and getters the app reads. */
package com.tuya.smart.sdk.bean;

import com.tuya.smart.android.device.bean.SchemaBean;

import java.util.List;
import java.util.Map;

/**
 * Online state is not kept on this bean but in TuyaCloud's device record (isOnline there), unlike
 * the SDK's bean, which carries it.
 */
public class DeviceBean {
  public String iconUrl;
  public String devId;
  public String name;
  public String schema;
  public String ui;
  public String verSw;
  public String uiType;
  public String productId;
  public String appRnVersion;
  public String uiPhase;
  public boolean rnFind;
  public boolean supportGroup;
  public long time;
  public String pv;
  public String bv;
  public Map<String, SchemaBean> schemaMap;
  public Map<String, Object> dps;
  public Map<String, Object> uiConfig;
  public Map<String, Object> panelConfig;
  public Boolean isShare;
  public String runtimeEnv;
  public String gwType;
  public boolean virtual;
  public String lon;
  public int ability;
  public Map<String, Object> displayMsgs;
  public List<String> displayDps;
  public List<String> quickOpDps;
  public long i18nTime;
  public String localKey;
  public String uuid;
  public Map<String, Object> skills;

  public Map<String, Object> getDps() {
    return dps;
  }

  public Map<String, Object> getSkills() {
    return skills;
  }

  public String getLocalKey() {
    return localKey;
  }

  public Map<String, SchemaBean> getSchemaMap() {
    return schemaMap;
  }

  @Override
  public String toString() {
    return "DeviceBean{devId=" + devId + ", name=" + name + ", dps=" + dps + "}";
  }
}
