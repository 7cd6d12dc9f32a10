/*
 * Hands out camera control objects for devices that the home SDK already holds data for.
 */
package com.syteno.camera.devicecontrol;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.bean.DeviceBean;

public class TuyaCameraDeviceControlSDK {

    /**
     * A new control instance for the device, or null when the home SDK does not know the device.
     */
    public static ITuyaCameraDevice getCameraDeviceInstance(String devId) {
        DeviceBean bean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        // Each call builds a new instance that registers its own device listener, released through
        // onDestroy.
        return bean == null ? null : new TuyaCameraDevice(devId, bean);
    }
}
