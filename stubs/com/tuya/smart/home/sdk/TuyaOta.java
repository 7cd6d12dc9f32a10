/*
 * Stand-in for the Tuya firmware upgrade of one device, from the "firmware" modules of its world
 * record (Wi-Fi first, MCU second). An upgrade installs every version on offer.
 */
package com.tuya.smart.home.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.device.bean.UpgradeInfoBean;
import com.tuya.smart.sdk.TuyaCloud;
import com.tuya.smart.sdk.api.IGetOtaInfoCallback;
import com.tuya.smart.sdk.api.IOtaListener;
import com.tuya.smart.sdk.api.ITuyaOta;
import com.tuya.smart.sdk.bean.OTAErrorMessageBean;

import java.util.List;
import java.util.function.Consumer;

class TuyaOta implements ITuyaOta {
  private final String devId;
  private IOtaListener listener;
  private boolean destroyed;

  TuyaOta(String devId) {
    this.devId = devId;
  }

  @Override
  public void getOtaInfo(IGetOtaInfoCallback callback) {
    JSONArray firmware = firmware();
    List<UpgradeInfoBean> list = firmware == null ? null : JSON.parseArray(firmware.toJSONString(), UpgradeInfoBean.class);
    if (list != null) {
      for (UpgradeInfoBean bean : list) {
        bean.upgradeStatus = offered(bean.version, bean.currentVersion) ? 1 : 0;
      }
    }
    TuyaCloud.get().post(() -> {
      if (list == null) {
        callback.onFailure("DEVICE_NOT_EXIST", "no firmware of " + devId);
      } else {
        callback.onSuccess(list);
      }
    });
  }

  @Override
  public void setOtaListener(IOtaListener listener) {
    this.listener = listener;
  }

  /** Offline devices time out; with nothing on offer the upgrade fails with a text. */
  @Override
  public void startOta() {
    JSONArray firmware = firmware();
    if (firmware == null) {
      tell(l -> l.onFailure(0, "DEVICE_NOT_EXIST", "no firmware of " + devId));
      return;
    }
    if (!TuyaCloud.get().isOnline(devId)) {
      tell(l -> l.onTimeout(0));
      return;
    }
    boolean any = false;
    for (int i = 0; i < firmware.size(); i++) {
      JSONObject module = firmware.getJSONObject(i);
      if (offered(module.getString("version"), module.getString("currentVersion"))) {
        int type = module.getIntValue("type");
        module.put("currentVersion", module.getString("version"));
        // This stub reports progress only as 50 and then 100, while the real SDK passes on the
        // device's own progress as the upgrade runs.
        tell(l -> l.onProgress(type, 50));
        tell(l -> l.onProgress(type, 100));
        tell(l -> l.onSuccess(type));
        any = true;
      }
    }
    if (!any) {
      OTAErrorMessageBean message = new OTAErrorMessageBean();
      message.text = "no firmware upgrade on offer";
      tell(l -> l.onFailureWithText(0, "NO_UPGRADE", message));
    }
  }

  @Override
  public void onDestroy() {
    destroyed = true;
  }

  private JSONArray firmware() {
    JSONObject record = TuyaCloud.get().record(devId);
    return record == null ? null : record.getJSONArray("firmware");
  }

  private static boolean offered(String version, String currentVersion) {
    return version != null && !version.isEmpty() && !version.equals(currentVersion);
  }

  private void tell(Consumer<IOtaListener> call) {
    TuyaCloud.get().post(() -> {
      if (!destroyed && listener != null) {
        call.accept(listener);
      }
    });
  }
}
