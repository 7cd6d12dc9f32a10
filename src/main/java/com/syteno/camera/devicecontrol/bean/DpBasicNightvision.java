/*
 * Binds dp 108 to the BASIC_NIGHTVISION action. Everything else comes from BaseDpOperator.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

/**
 * Operator for dp 108, basic_nightvision (enum).
 */
public class DpBasicNightvision extends BaseDpOperator {
    /**
     * The key used for the schema lookup, the dps read and generateDps, which wraps any value as
     * {"108":value}.
     */
    public static final String ID = "108";
    public DpBasicNightvision(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    public String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.BASIC_NIGHTVISION;
    }

    @Override
    protected DpNotifyModel.SUB_ACTION getNotifySubAction() {
        // MODE, unlike the switch dps, matches this dp's enum values.
        return DpNotifyModel.SUB_ACTION.MODE;
    }
}
