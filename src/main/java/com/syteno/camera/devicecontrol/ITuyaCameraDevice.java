/*
 * Dp publishing, querying, waking and teardown for one camera.
 */
package com.syteno.camera.devicecontrol;

import com.syteno.camera.devicecontrol.api.ITuyaCameraDeviceControlCallback;

/**
 * Dp control of one camera.
 */
public interface ITuyaCameraDevice {
    /**
     * A callback registered for a dp receives both publish results and query answers for that dp.
     */
    void registorTuyaCameraDeviceControlCallback(String dpId, ITuyaCameraDeviceControlCallback callback);

    /**
     * Sends value to the dp; a null value asks for the dp's current value. Either way the answer
     * comes through the dp's callback.
     */
    void publishCameraDps(String dpId, Object value);

    Object queryObjectCameraDps(String dpId);

    /**
     * Wakes a sleeping low-power camera so it comes online.
     */
    void wirelessWake(String localKey, String devId);

    /**
     * Releases the device listener, after which no dp reports arrive.
     */
    void onDestroy();
}
