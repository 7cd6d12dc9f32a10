/*
 * Builds one operator manager from the device bean and listens to the device's dp reports. Every
 * report updates the stored values. A publish adds its dp to pendingDps, and success is reported
 * only when a later report contains that dp, not when the SDK accepts the send. Send errors and
 * unsupported dps are reported as failures at once.
 */
package com.syteno.camera.devicecontrol;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.camera.middleware.p2p.TuyaSmartCameraP2PFactory;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.api.ITuyaCameraDeviceControlCallback;

import java.util.HashSet;
import java.util.Set;

/**
 * ITuyaCameraDevice over the Tuya home SDK. The operators' values follow the device's dp reports,
 * and a published dp counts as done when the device reports it back.
 */
class TuyaCameraDevice implements ITuyaCameraDevice {
    /**
     * The error code given to onFailure when the device's schema lacks the dp.
     */
    private static final String ERROR_NOT_SUPPORT = "NOT_SUPPORT";

    private final ITuyaDevice device;
    private final DpCamOperatorManager operatorManager;
    /** Dps published and not yet reported back by the device. */
    private final Set<String> pendingDps = new HashSet<>();

    TuyaCameraDevice(String devId, DeviceBean bean) {
        operatorManager = new DpCamOperatorManager(bean);
        device = TuyaHomeSdk.newDeviceInstance(devId);
        device.registerDevListener(new IDevListener() {
            @Override
            public void onDpUpdate(String devId, String dpStr) {
                // Values are stored before the pending check, so success is reported after the
                // reported value has been applied.
                JSONObject dps = JSON.parseObject(dpStr);
                operatorManager.updateDpValues(dps);
                for (String dpId : dps.keySet()) {
                    // remove returns true only for a dp waiting on a publish. Reports nobody asked
                    // for update values silently, and a dp reported twice succeeds once.
                    if (pendingDps.remove(dpId)) {
                        operatorManager.notifySuccByID(dpId);
                    }
                }
            }

            @Override
            public void onRemoved(String devId) {
            }

            @Override
            public void onStatusChanged(String devId, boolean online) {
            }

            @Override
            public void onNetworkStatusChanged(String devId, boolean status) {
            }

            @Override
            public void onDevInfoUpdate(String devId) {
            }
        });
    }

    @Override
    public void registorTuyaCameraDeviceControlCallback(String dpId, ITuyaCameraDeviceControlCallback callback) {
        operatorManager.registorTuyaCameraDeviceControlCallback(dpId, callback);
    }

    @Override
    public void publishCameraDps(final String dpId, Object value) {
        if (!operatorManager.querySupportByID(dpId)) {
            // An unsupported dp fails at once and nothing is sent to the device.
            operatorManager.notifyFailByID(dpId, ERROR_NOT_SUPPORT, "dp " + dpId + " is not supported by this device");
            return;
        }
        if (value == null) {
            // A null value sends nothing and reports the stored value as success straight away.
            operatorManager.notifySuccByID(dpId);
            return;
        }
        // The dp is marked before publishing, so a report that arrives quickly still finds it
        // pending. Two publishes of the same dp before a report share a single success.
        pendingDps.add(dpId);
        device.publishDps(operatorManager.generateDps(dpId, value), new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                // A failed send clears the pending mark, so a later report of this dp does not
                // also count as success.
                pendingDps.remove(dpId);
                operatorManager.notifyFailByID(dpId, code, error);
            }

            @Override
            public void onSuccess() {
                // Reported as done when the device's dp report arrives.
            }
        });
    }

    @Override
    public Object queryObjectCameraDps(String dpId) {
        return operatorManager.queryCurValueByID(dpId);
    }

    @Override
    public void wirelessWake(String localKey, String devId) {
        TuyaSmartCameraP2PFactory.wirelessWake(localKey, devId);
    }

    @Override
    public void onDestroy() {
        device.unRegisterDevListener();
        operatorManager.onDestory();
    }
}
