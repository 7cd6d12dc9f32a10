/*
 * Binds dp 116 to the PTZ_STOP action and the SWITCH sub-action. Everything else comes from
 * BaseDpOperator.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

/**
 * Operator for dp 116, ptz_stop (bool).
 */
public class DpPTZStop extends BaseDpOperator {
    /**
     * The key used for the schema lookup, the dps read and generateDps. For example, setting true
     * yields {"116":true}.
     */
    public static final String ID = "116";
    public DpPTZStop(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    public String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.PTZ_STOP;
    }

    @Override
    protected DpNotifyModel.SUB_ACTION getNotifySubAction() {
        return DpNotifyModel.SUB_ACTION.SWITCH;
    }
}
