/*
 * Operator for the single data point named by ID. It supplies that id to the BaseDpOperator logic
 * and tags its notifications with the RESTORE action and SWITCH sub-action.
 */
package com.syteno.camera.devicecontrol.bean;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.BaseDpOperator;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

public class DpRestore extends BaseDpOperator {
    public static final String ID = "231";
    public DpRestore(DeviceBean deviceBean) {
        super(deviceBean);
    }

    @Override
    public String getDpId() {
        return ID;
    }

    @Override
    protected DpNotifyModel.ACTION getNotifyAction() {
        return DpNotifyModel.ACTION.RESTORE;
    }

    @Override
    protected DpNotifyModel.SUB_ACTION getNotifySubAction() {
        return DpNotifyModel.SUB_ACTION.SWITCH;
    }
}
