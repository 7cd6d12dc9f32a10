/*
 * Ties dp 145 to its notify tags for the shared operator base. The constructor forwards the
 * device, and the overrides give the id, ACTION.WIRELESS_ELECTRICITY and SUB_ACTION.STATUS.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

/**
 * Operator for dp 145, wireless_electricity (value).
 */
public class DpWirelessElectricity extends BaseDpOperator {
    /**
     * Public, so callers can name dp 145 directly; getDpId returns this same value.
     */
    public static final String ID = "145";
    public DpWirelessElectricity(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    public String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.WIRELESS_ELECTRICITY;
    }

    @Override
    protected DpNotifyModel.SUB_ACTION getNotifySubAction() {
        // STATUS is shared with several read-only dps, including DpWirelessLowpower, so a callback
        // for this dp is recognised by ACTION.WIRELESS_ELECTRICITY.
        return DpNotifyModel.SUB_ACTION.STATUS;
    }
}
