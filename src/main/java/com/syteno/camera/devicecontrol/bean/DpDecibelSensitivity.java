/*
 * Binds dp 140 to the DECIBEL_SENSITIVITY action. Everything else comes from BaseDpOperator.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

/**
 * Operator for dp 140, decibel_sensitivity (enum).
 */
public class DpDecibelSensitivity extends BaseDpOperator {
    /**
     * The key used for the schema lookup, the dps read and generateDps, which wraps any value as
     * {"140":value}.
     */
    public static final String ID = "140";
    public DpDecibelSensitivity(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    public String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.DECIBEL_SENSITIVITY;
    }

    @Override
    protected DpNotifyModel.SUB_ACTION getNotifySubAction() {
        // MODE rather than SWITCH, matching this dp's enum values.
        return DpNotifyModel.SUB_ACTION.MODE;
    }
}
