/*
 * Ties dp 151 to its notify tags for the shared operator base. The constructor passes the device
 * to the base. The overrides give the dp id, ACTION.SD_RECORD_MODEL and SUB_ACTION.MODE.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

/**
 * Operator for dp 151, record_mode (enum).
 */
public class DpSDRecordModel extends BaseDpOperator {
    /**
     * Public, so callers can name dp 151 without building an operator; getDpId returns it
     * unchanged.
     */
    public static final String ID = "151";
    public DpSDRecordModel(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    public String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.SD_RECORD_MODEL;
    }

    @Override
    protected DpNotifyModel.SUB_ACTION getNotifySubAction() {
        // MODE marks an enum dp; DpWirelessPowermode also uses MODE, so ACTION is what tells the
        // two apart.
        return DpNotifyModel.SUB_ACTION.MODE;
    }
}
