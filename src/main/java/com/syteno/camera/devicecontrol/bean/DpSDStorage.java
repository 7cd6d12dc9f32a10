/*
 * Ties dp 109 to its notify tags for the shared operator base. The constructor forwards the
 * device, and the overrides give the id, ACTION.SD_STORAGE and SUB_ACTION.STATUS.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

/**
 * Operator for dp 109, sd_storge (string).
 */
public class DpSDStorage extends BaseDpOperator {
    /**
     * Public, so callers can name dp 109 without an instance; getDpId returns it.
     */
    public static final String ID = "109";
    public DpSDStorage(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    public String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.SD_STORAGE;
    }

    @Override
    protected DpNotifyModel.SUB_ACTION getNotifySubAction() {
        // Although this dp is a string, it is tagged STATUS like the value dps, since the device
        // reports it; ACTION.SD_STORAGE is what sets it apart.
        return DpNotifyModel.SUB_ACTION.STATUS;
    }
}
