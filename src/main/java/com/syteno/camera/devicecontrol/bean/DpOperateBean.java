/*
 * Holds one dp's id, code, value and schema entry, and turns a value into the one-entry dps JSON
 * keyed by the id.
 */
package com.syteno.camera.devicecontrol.bean;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.device.bean.SchemaBean;

/**
 * A dp with its code, current value and schema entry, able to build the dps that set it.
 */
public class DpOperateBean {
    protected String dpId;
    protected String dpCode;
    protected Object curDpValue;
    protected SchemaBean schemaBean;

    /**
     * Leaves every field null, so dpId must be given a value before getDps is used.
     */
    public DpOperateBean() {

    }

    public DpOperateBean(String id, String dpCode, Object curValue, SchemaBean bean) {
        this.dpId = id;
        this.dpCode = dpCode;
        this.curDpValue = curValue;
        this.schemaBean = bean;
    }

    /**
     * The dps that send the current value again.
     */
    public String getDps() {
        return getDps(curDpValue);
    }

    /**
     * Builds {dpId: value}. For example, an id of "111" with true gives {"111":true}. Nothing is
     * checked against schemaBean.
     */
    public String getDps(Object value) {
        JSONObject joDpsValue = new JSONObject();
        joDpsValue.put(dpId, value);
        return joDpsValue.toString();
    }
}
