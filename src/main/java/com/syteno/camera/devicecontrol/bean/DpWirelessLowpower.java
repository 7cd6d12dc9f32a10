/*
 * Ties dp 147 to its notify tags for the shared operator base. The constructor forwards the
 * device, and the overrides give the id, ACTION.WIRELESS_LOWPOWER and SUB_ACTION.STATUS.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

/**
 * Operator for dp 147, wireless_lowpower (value).
 */
public class DpWirelessLowpower extends BaseDpOperator {
    /**
     * Public, so callers can name dp 147 without an instance; getDpId returns this constant.
     */
    public static final String ID = "147";
    public DpWirelessLowpower(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    public String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.WIRELESS_LOWPOWER;
    }

    @Override
    protected DpNotifyModel.SUB_ACTION getNotifySubAction() {
        // STATUS matches the other reported values, so only ACTION.WIRELESS_LOWPOWER separates
        // this dp from battery level and SD state.
        return DpNotifyModel.SUB_ACTION.STATUS;
    }
}
