/*
 * Ties dp 153 to its notify tags for the shared operator base. The constructor forwards the
 * device, and the overrides give the id, ACTION.WIRELESS_BATTERYLOCK and SUB_ACTION.SWITCH.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

/**
 * Operator for dp 153, wireless_batterylock (bool).
 */
public class DpWirelessBatterylock extends BaseDpOperator {
    /**
     * Public, so callers can name dp 153 without building an operator; getDpId returns this
     * constant.
     */
    public static final String ID = "153";
    public DpWirelessBatterylock(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    public String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.WIRELESS_BATTERYLOCK;
    }

    @Override
    protected DpNotifyModel.SUB_ACTION getNotifySubAction() {
        // SWITCH marks this as a bool dp, the same sub-action DpSDRecordSwitch uses, so handlers
        // must branch on ACTION to know which switch changed.
        return DpNotifyModel.SUB_ACTION.SWITCH;
    }
}
