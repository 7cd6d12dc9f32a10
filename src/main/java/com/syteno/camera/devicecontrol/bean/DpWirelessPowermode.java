/*
 * Ties dp 146 to its notify tags for the shared operator base. The constructor forwards the
 * device, and the overrides give the id, ACTION.WIRELESS_POWERMODE and SUB_ACTION.MODE.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

/**
 * Operator for dp 146, wireless_powermode (enum).
 */
public class DpWirelessPowermode extends BaseDpOperator {
    /**
     * Public, so callers can name dp 146 without building an operator; getDpId returns it
     * unchanged.
     */
    public static final String ID = "146";
    public DpWirelessPowermode(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    public String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.WIRELESS_POWERMODE;
    }

    @Override
    protected DpNotifyModel.SUB_ACTION getNotifySubAction() {
        // MODE marks an enum dp and is shared with DpSDRecordModel, so listeners must read the
        // ACTION to know which mode changed.
        return DpNotifyModel.SUB_ACTION.MODE;
    }
}
