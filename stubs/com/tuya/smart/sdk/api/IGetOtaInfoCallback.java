/* Stand-in for the Tuya SDK's firmware info callback. */
package com.tuya.smart.sdk.api;

import com.tuya.smart.android.device.bean.UpgradeInfoBean;

import java.util.List;

public interface IGetOtaInfoCallback {
  void onSuccess(List<UpgradeInfoBean> upgradeInfoBeans);

  void onFailure(String code, String error);
}
