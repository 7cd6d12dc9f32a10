/*
 * Binds dp 101 to the BASIC_INDICATOR action and the SWITCH sub-action. Everything else comes from
 * BaseDpOperator.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

/**
 * Operator for dp 101, basic_indicator (bool).
 */
public class DpBasicIndicator extends BaseDpOperator {
    /**
     * The key used for the schema lookup, the dps read and generateDps. For example, setting false
     * yields {"101":false}.
     */
    public static final String ID = "101";
    public DpBasicIndicator(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    public String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.BASIC_INDICATOR;
    }

    @Override
    protected DpNotifyModel.SUB_ACTION getNotifySubAction() {
        return DpNotifyModel.SUB_ACTION.SWITCH;
    }
}
