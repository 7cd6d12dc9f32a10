/*
 * Routes data-point work for one camera device to per-point operator objects, each built in the
 * constructor from the same DeviceBean. Every public method finds the operator whose getID()
 * equals the given code by scanning the main list in order, then delegates to it. When no operator
 * matches, the methods return null or false. A second list holds separate instances of five of the
 * same operator types and is searched only by findNullOperatorByID. onDestory empties both lists,
 * after which every lookup misses.
 */
package com.syteno.camera.devicecontrol;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.syteno.camera.devicecontrol.api.ITuyaCameraDeviceControlCallback;
import com.syteno.camera.devicecontrol.bean.DpBasicFlip;
import com.syteno.camera.devicecontrol.bean.DpBasicIndicator;
import com.syteno.camera.devicecontrol.bean.DpBasicNightvision;
import com.syteno.camera.devicecontrol.bean.DpBasicOSD;
import com.syteno.camera.devicecontrol.bean.DpBasicPrivate;
import com.syteno.camera.devicecontrol.bean.DpDecibelSensitivity;
import com.syteno.camera.devicecontrol.bean.DpDecibelSwitch;
import com.syteno.camera.devicecontrol.bean.DpMotionSensitivity;
import com.syteno.camera.devicecontrol.bean.DpMotionSwitch;
import com.syteno.camera.devicecontrol.bean.DpPIRSwitch;
import com.syteno.camera.devicecontrol.bean.DpPTZControl;
import com.syteno.camera.devicecontrol.bean.DpPTZStop;
import com.syteno.camera.devicecontrol.bean.DpRestore;
import com.syteno.camera.devicecontrol.bean.DpSDFormat;
import com.syteno.camera.devicecontrol.bean.DpSDFormatStatus;
import com.syteno.camera.devicecontrol.bean.DpSDRecordModel;
import com.syteno.camera.devicecontrol.bean.DpSDRecordSwitch;
import com.syteno.camera.devicecontrol.bean.DpSDStatus;
import com.syteno.camera.devicecontrol.bean.DpSDStorage;
import com.syteno.camera.devicecontrol.bean.DpWirelessBatterylock;
import com.syteno.camera.devicecontrol.bean.DpWirelessElectricity;
import com.syteno.camera.devicecontrol.bean.DpWirelessLowpower;
import com.syteno.camera.devicecontrol.bean.DpWirelessPowermode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 管理所有dp的创建和处理操作的类
 */
public class DpCamOperatorManager {

    /**
     * Searched first to last, so the order of the adds below decides which operator answers a code
     * if two share one.
     */
    private List<IDpOperator> mDpOperatorList = new ArrayList<IDpOperator>();
    /**
     * Holds fresh instances rather than the ones in mDpOperatorList, so values pushed by
     * updateDpValues never reach these.
     */
    private List<IDpOperator> mDpOperatorNullList = new ArrayList<IDpOperator>();

    public  DpCamOperatorManager(DeviceBean bean){
        mDpOperatorList.add(new DpBasicIndicator(bean));
        mDpOperatorList.add(new DpBasicFlip(bean));
        mDpOperatorList.add(new DpBasicOSD(bean));
        mDpOperatorList.add(new DpBasicPrivate(bean));
        mDpOperatorList.add(new DpBasicNightvision(bean));
        mDpOperatorList.add(new DpDecibelSensitivity(bean));
        mDpOperatorList.add(new DpDecibelSwitch(bean));
        mDpOperatorList.add(new DpMotionSwitch(bean));
        mDpOperatorList.add(new DpPIRSwitch(bean));
        mDpOperatorList.add(new DpMotionSensitivity(bean));
        mDpOperatorList.add(new DpSDFormat(bean));
        mDpOperatorList.add(new DpSDFormatStatus(bean));
        mDpOperatorList.add(new DpSDRecordModel(bean));
        mDpOperatorList.add(new DpSDRecordSwitch(bean));
        mDpOperatorList.add(new DpSDStorage(bean));
        mDpOperatorList.add(new DpSDStatus(bean));
        mDpOperatorList.add(new DpPTZControl(bean));
        mDpOperatorList.add(new DpPTZStop(bean));
        mDpOperatorList.add(new DpWirelessPowermode(bean));
        mDpOperatorList.add(new DpWirelessLowpower(bean));
        mDpOperatorList.add(new DpWirelessElectricity(bean));
        mDpOperatorList.add(new DpWirelessBatterylock(bean));
        mDpOperatorList.add(new DpRestore(bean));

        mDpOperatorNullList.add(new DpSDStatus(bean));
        mDpOperatorNullList.add(new DpSDStorage(bean));
        mDpOperatorNullList.add(new DpSDFormatStatus(bean));
        mDpOperatorNullList.add(new DpWirelessElectricity(bean));
        mDpOperatorNullList.add(new DpWirelessPowermode(bean));
    }

    /**
     * Same first-match scan as findOperatorByID but over the five-entry list. An unknown or null
     * dpCode yields null.
     */
    protected IDpOperator findNullOperatorByID(String dpCode){
        for(IDpOperator operator : mDpOperatorNullList){
            if(operator.getID().equals(dpCode)){
                return operator;
            }
        }
        return null;
    }

    protected IDpOperator findOperatorByID(String dpCode){
        for(IDpOperator operator : mDpOperatorList){
            if(operator.getID().equals(dpCode)){
                return operator;
            }
        }

        return null;
    }

    /**
     * 创建某个dp的dps
     */
    public String generateDps(String dpCode, Object value){
        // Returns null for an unknown code, so callers cannot tell that apart from an operator
        // that itself generated null.
        IDpOperator operator = findOperatorByID(dpCode);
        if(operator != null){
            return operator.generateDps(value);
        }
        return null;
    }

    /**
     * 根据dpid通知下发失败
     */
    public boolean notifyFailByID(String dpCode, String errorCode, String errMsg){
        // The boolean reports only whether an operator was found, not how notifyFail handled the
        // error.
        IDpOperator operator = findOperatorByID(dpCode);
        if(operator == null){
            return false;
        }
        operator.notifyFail(errorCode, errMsg);

        return true;
    }

    /**
     * 根据dpid通知下发成功
     */
    public boolean notifySuccByID(String dpId){
        IDpOperator operator = findOperatorByID(dpId);
        if(operator == null){
            return false;
        }
        operator.notifySuccess();
        return true;
    }


    /**
     * Empties both lists rather than releasing anything in the operators. The manager stays
     * usable, but every later query returns null or false, and the other calls do nothing.
     */
    public void onDestory() {
        mDpOperatorList.clear();
        mDpOperatorNullList.clear();
    }

    /**
     * 根据DPid查询当前值
     */
    public Object queryCurValueByID(String dpId){
        IDpOperator operator = findOperatorByID(dpId);
        if(operator != null){
            return operator.getCurValue();
        }
        return null;
    }


    /**
     * 根据DPid查询是否支持
     */
    public boolean querySupportByID(String dpId){
        // An unknown code counts as unsupported, the same answer as a known operator whose
        // isSupport is false.
        IDpOperator operator = findOperatorByID(dpId);
        if(operator != null){
            return operator.isSupport();
        }
        return false;
    }

    /**
     * 注册某个dp的控制回调
     */
    public void registorTuyaCameraDeviceControlCallback(String dpId, ITuyaCameraDeviceControlCallback callback){
        IDpOperator operator = findOperatorByID(dpId);
        if(operator != null){
            operator.setControlCallback(callback);
        }
    }

    /**
     * 去掉某个dp的控制回调
     */
    public void unRegistorTuyaCameraDeviceControlCallback(String dpId){
        // Clears the callback by setting null on the operator. Unknown codes are ignored silently.
        IDpOperator operator = findOperatorByID(dpId);
        if(operator != null){
            operator.setControlCallback(null);
        }
    }

    /**
     * 设置所有dp的值
     */
    public void updateDpValues(Map<String, Object> data){
        // Each entry is matched on its own: unknown keys and unsupported points are skipped, so
        // for a known supported key with v1 and an unknown key with v2, only the first operator
        // changes. A null map changes nothing.
        if(data != null){
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                IDpOperator operator = findOperatorByID(entry.getKey());
                if(operator != null && operator.isSupport()) {
                    operator.updateCurValue(entry.getValue());
                }
            }
        }

    }
}
