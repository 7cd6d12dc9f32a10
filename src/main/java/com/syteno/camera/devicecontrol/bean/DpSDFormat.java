/*
 * Binds dp 111 to the SD_FORMAT action and the SWITCH sub-action. Everything else comes from
 * BaseDpOperator.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

/**
 * Operator for dp 111, sd_format (bool).
 */
public class DpSDFormat extends BaseDpOperator {
    /**
     * The key used for the schema lookup, the dps read and generateDps. For example, setting true
     * yields {"111":true}.
     */
    public static final String ID = "111";
    public DpSDFormat(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    public String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.SD_FORMAT;
    }

    @Override
    protected DpNotifyModel.SUB_ACTION getNotifySubAction() {
        return DpNotifyModel.SUB_ACTION.SWITCH;
    }
}
