/*
 * Binds dp 134 to the MOTION_SWITCH action and the SWITCH sub-action. Everything else comes from
 * BaseDpOperator.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

/**
 * Operator for dp 134, motion_switch (bool).
 */
public class DpMotionSwitch extends BaseDpOperator {
    /**
     * The key used for the schema lookup, the dps read and generateDps. For example, setting true
     * yields {"134":true}.
     */
    public static final String ID = "134";
    public DpMotionSwitch(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    public String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.MOTION_SWITCH;
    }

    @Override
    protected DpNotifyModel.SUB_ACTION getNotifySubAction() {
        return DpNotifyModel.SUB_ACTION.SWITCH;
    }
}
