/*
 * Binds dp 119 to the PTZ_CONTROL action. Everything else comes from BaseDpOperator.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

/**
 * Operator for dp 119, ptz_control (enum).
 */
public class DpPTZControl extends BaseDpOperator {
    /**
     * The key used for the schema lookup, the dps read and generateDps, which wraps any value as
     * {"119":value}.
     */
    public static final String ID = "119";
    public DpPTZControl(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    public String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.PTZ_CONTROL;
    }

    @Override
    protected DpNotifyModel.SUB_ACTION getNotifySubAction() {
        // MODE, matching this dp's enum values.
        return DpNotifyModel.SUB_ACTION.MODE;
    }
}
