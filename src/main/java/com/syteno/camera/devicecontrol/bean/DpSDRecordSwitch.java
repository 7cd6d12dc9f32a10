/*
 * Ties dp 150 to its notify tags for the shared operator base. The constructor forwards the
 * device, and the overrides give the id, ACTION.SD_RECORD_SWITCH and SUB_ACTION.SWITCH.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

/**
 * Operator for dp 150, record_switch (bool).
 */
public class DpSDRecordSwitch extends BaseDpOperator {
    /**
     * Public, so callers can name dp 150 without an instance; getDpId always returns this value.
     */
    public static final String ID = "150";
    public DpSDRecordSwitch(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    public String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.SD_RECORD_SWITCH;
    }

    @Override
    protected DpNotifyModel.SUB_ACTION getNotifySubAction() {
        // SWITCH marks a bool dp and is shared with DpWirelessBatterylock, so listeners must also
        // check the ACTION.
        return DpNotifyModel.SUB_ACTION.SWITCH;
    }
}
