/* Stand-in for the Tuya home SDK's device data cache, answered from the in-memory TuyaCloud. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.sdk.TuyaCloud;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

public class TuyaData {
  /** The paired device, or null when unknown. */
  public DeviceBean getDeviceBean(String devId) {
    return TuyaCloud.get().device(devId);
  }

  public void queryDev(String devId, ITuyaDataCallback<DeviceBean> callback) {
    DeviceBean bean = getDeviceBean(devId);
    TuyaCloud.get().post(() -> {
      if (bean == null) {
        callback.onError("DEVICE_NOT_EXIST", "no device " + devId);
      } else {
        callback.onSuccess(bean);
      }
    });
  }
}
