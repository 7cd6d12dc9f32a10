/*
 * Implements IDpOperator for one dp, so that subclasses supply only the dp id and the action and
 * sub-action their callbacks report. Each operator holds at most one callback, and setting a new
 * one replaces the old. Success always reports the value held at that moment.
 */
package com.syteno.camera.devicecontrol;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.api.ITuyaCameraDeviceControlCallback;
import com.syteno.camera.devicecontrol.model.DpNotifyModel;

/**
 * Operator for one dp: supported when the device's schema has it, current value taken from the
 * device's dps and kept by updateCurValue, results reported to the registered callback.
 */
public abstract class BaseDpOperator implements IDpOperator {
    private final DeviceBean deviceBean;
    private Object curValue;
    private ITuyaCameraDeviceControlCallback callback;

    public BaseDpOperator(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
        // A device with no dps map, or one without this dp, starts with a null value.
        curValue = deviceBean.getDps() == null ? null : deviceBean.getDps().get(getDpId());
    }

    public abstract String getDpId();

    protected abstract DpNotifyModel.ACTION getNotifyAction();

    protected abstract DpNotifyModel.SUB_ACTION getNotifySubAction();

    @Override
    public String getID() {
        return getDpId();
    }

    @Override
    public String generateDps(Object value) {
        // For example, DpBasicFlip's id "103" with true builds {"103":true}.
        JSONObject dps = new JSONObject();
        dps.put(getDpId(), value);
        return dps.toJSONString();
    }

    @Override
    public void notifyFail(String errorCode, String errMsg) {
        // Without a registered callback, failures and successes are dropped.
        if (callback != null) {
            callback.onFailure(getDpId(), getNotifyAction(), getNotifySubAction(), errorCode, errMsg);
        }
    }

    @Override
    public void notifySuccess() {
        if (callback != null) {
            // The value reported is the one last given to updateCurValue, or the starting value
            // from the dps.
            callback.onSuccess(getDpId(), getNotifyAction(), getNotifySubAction(), curValue);
        }
    }

    @Override
    public Object getCurValue() {
        return curValue;
    }

    @Override
    public boolean isSupport() {
        return deviceBean.getSchemaMap() != null && deviceBean.getSchemaMap().containsKey(getDpId());
    }

    @Override
    public void setControlCallback(ITuyaCameraDeviceControlCallback callback) {
        this.callback = callback;
    }

    @Override
    public void updateCurValue(Object value) {
        curValue = value;
    }
}
