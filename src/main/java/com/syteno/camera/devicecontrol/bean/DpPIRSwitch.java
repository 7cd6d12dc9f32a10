/*
 * Binds dp 152 to the PIR_SWITCH action. Everything else comes from BaseDpOperator.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

/**
 * Operator for dp 152, pir_switch (enum).
 */
public class DpPIRSwitch extends BaseDpOperator {
    /**
     * The key used for the schema lookup, the dps read and generateDps, which wraps any value as
     * {"152":value}.
     */
    public static final String ID = "152";
    public DpPIRSwitch(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    public String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.PIR_SWITCH;
    }

    @Override
    protected DpNotifyModel.SUB_ACTION getNotifySubAction() {
        // MODE despite the switch name, matching this dp's enum values.
        return DpNotifyModel.SUB_ACTION.MODE;
    }
}
