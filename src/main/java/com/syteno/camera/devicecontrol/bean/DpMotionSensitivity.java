/*
 * Binds dp 106 to the MOTION_SENSITIVITY action. Everything else comes from BaseDpOperator.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

/**
 * Operator for dp 106, motion_sensitivity (enum).
 */
public class DpMotionSensitivity extends BaseDpOperator {
    /**
     * The key used for the schema lookup, the dps read and generateDps, which wraps any value as
     * {"106":value}.
     */
    public static final String ID = "106";
    public DpMotionSensitivity(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    public String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.MOTION_SENSITIVITY;
    }

    @Override
    protected DpNotifyModel.SUB_ACTION getNotifySubAction() {
        // MODE rather than SWITCH, matching this dp's enum values.
        return DpNotifyModel.SUB_ACTION.MODE;
    }
}
