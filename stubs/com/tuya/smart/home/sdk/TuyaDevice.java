/* Stand-in for the Tuya home SDK's device handle, working on the in-memory TuyaCloud. */
package com.tuya.smart.home.sdk;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.sdk.TuyaCloud;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

class TuyaDevice implements ITuyaDevice {
  private final String devId;
  private IDevListener listener;

  TuyaDevice(String devId) {
    this.devId = devId;
  }

  @Override
  public void publishDps(String dps, IResultCallback callback) {
    if (answerUnknown(callback)) {
      return;
    }
    TuyaCloud.get().publish(devId, JSON.parseObject(dps));
    TuyaCloud.get().post(callback::onSuccess);
  }

  @Override
  public void registerDevListener(IDevListener listener) {
    unRegisterDevListener();
    this.listener = listener;
    TuyaCloud.get().addListener(devId, listener);
  }

  @Override
  public void unRegisterDevListener() {
    if (listener != null) {
      TuyaCloud.get().removeListener(devId, listener);
      listener = null;
    }
  }

  @Override
  public void renameDevice(String name, IResultCallback callback) {
    if (answerUnknown(callback)) {
      return;
    }
    TuyaCloud.get().device(devId).name = name;
    TuyaCloud.get().post(callback::onSuccess);
  }

  @Override
  public void removeDevice(IResultCallback callback) {
    if (answerUnknown(callback)) {
      return;
    }
    TuyaCloud.get().remove(devId);
    TuyaCloud.get().post(callback::onSuccess);
  }

  private boolean answerUnknown(IResultCallback callback) {
    DeviceBean bean = TuyaCloud.get().device(devId);
    if (bean == null) {
      TuyaCloud.get().post(() -> callback.onError("DEVICE_NOT_EXIST", "no device " + devId));
    }
    return bean == null;
  }
}
