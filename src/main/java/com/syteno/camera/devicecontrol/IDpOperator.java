/*
 * The per-dp contract that the camera device control drives: building dps, holding a value,
 * reporting support and reporting results.
 */
package com.syteno.camera.devicecontrol;

import com.syteno.camera.devicecontrol.api.ITuyaCameraDeviceControlCallback;

/**
 * One dp of the camera, as DpCamOperatorManager drives it.
 */
public interface IDpOperator {
    String getID();

    /**
     * Returns the JSON text that sets this dp to value.
     */
    String generateDps(Object value);

    void notifyFail(String errorCode, String errMsg);

    void notifySuccess();

    Object getCurValue();

    boolean isSupport();

    void setControlCallback(ITuyaCameraDeviceControlCallback callback);

    void updateCurValue(Object value);
}
