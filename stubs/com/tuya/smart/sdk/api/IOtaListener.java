/* Stand-in for the Tuya SDK's firmware upgrade listener; otaType is the module type. */
package com.tuya.smart.sdk.api;

import com.tuya.smart.sdk.bean.OTAErrorMessageBean;

public interface IOtaListener {
  void onSuccess(int otaType);

  void onFailure(int otaType, String code, String error);

  void onFailureWithText(int otaType, String code, OTAErrorMessageBean messageBean);

  void onProgress(int otaType, int progress);

  void onTimeout(int otaType);
}
