/*
 * Ties dp 110 to its notify tags for the shared operator base. The constructor forwards the
 * device, and the overrides give the id, ACTION.SD_STATUS and SUB_ACTION.STATUS.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

/**
 * Operator for dp 110, sd_status (value).
 */
public class DpSDStatus extends BaseDpOperator {
    /**
     * Public, so callers can name dp 110 directly; getDpId returns this constant.
     */
    public static final String ID = "110";
    public DpSDStatus(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    public String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.SD_STATUS;
    }

    @Override
    protected DpNotifyModel.SUB_ACTION getNotifySubAction() {
        // STATUS is shared with the format-state, storage and wireless value dps; only SD_STATUS
        // marks this one.
        return DpNotifyModel.SUB_ACTION.STATUS;
    }
}
