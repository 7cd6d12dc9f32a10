/* Stand-in for the Tuya camera SDK's camera config bean, as the cloud's tuya.m.ipc.config.get answers it. */
package com.tuya.smart.camera.ipccamerasdk.bean;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class CameraInfoBean {
  public String p2pId;
  public String password;
  public String id;
  public int p2pSpecifiedType;
  public P2pConfig p2pConfig;

  public String getP2pId() {
    return p2pId;
  }

  public String getPassword() {
    return password;
  }

  public String getId() {
    return id;
  }

  public int getP2pSpecifiedType() {
    return p2pSpecifiedType;
  }

  public P2pConfig getP2pConfig() {
    return p2pConfig;
  }

  @Override
  public String toString() {
    return JSON.toJSONString(this);
  }

  public static class P2pConfig {
    public String initStr;
    public String p2pKey;
    public List<Object> ices;

    public String getInitStr() {
      return initStr;
    }

    public String getP2pKey() {
      return p2pKey;
    }

    public List<Object> getIces() {
      return ices;
    }
  }
}
