/*
 * The per-dp receiver of control results, carrying the dp id and the operator's action and
 * sub-action with each answer.
 */
package com.syteno.camera.devicecontrol.api;

import com.syteno.camera.devicecontrol.model.DpNotifyModel;

/**
 * Result of a dp query or command, registered per dp.
 */
public interface ITuyaCameraDeviceControlCallback {
    /**
     * value is the operator's current value at the time success is reported.
     */
    void onSuccess(String dpId, DpNotifyModel.ACTION action, DpNotifyModel.SUB_ACTION subAction, Object value);

    void onFailure(String dpId, DpNotifyModel.ACTION action, DpNotifyModel.SUB_ACTION subAction, String errorCode, String errorMsg);
}
