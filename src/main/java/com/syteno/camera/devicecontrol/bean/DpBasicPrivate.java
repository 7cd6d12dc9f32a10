/*
 * Binds dp 105 to the BASIC_PRIVATE action and the SWITCH sub-action. Everything else comes from
 * BaseDpOperator.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

/**
 * Operator for dp 105, basic_private (bool).
 */
public class DpBasicPrivate extends BaseDpOperator {
    /**
     * The key used for the schema lookup, the dps read and generateDps. For example, setting true
     * yields {"105":true}.
     */
    public static final String ID = "105";
    public DpBasicPrivate(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    public String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.BASIC_PRIVATE;
    }

    @Override
    protected DpNotifyModel.SUB_ACTION getNotifySubAction() {
        return DpNotifyModel.SUB_ACTION.SWITCH;
    }
}
