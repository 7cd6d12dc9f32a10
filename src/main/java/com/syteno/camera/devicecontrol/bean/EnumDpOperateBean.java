/*
 * Holds an enum-type data point's allowed values, read from the schema property JSON. It builds
 * the JSON dps string that sets the point, either to a given value or to the next value in the
 * list.
 */
package com.syteno.camera.devicecontrol.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.device.bean.SchemaBean;

import java.util.ArrayList;

/**
 * 枚举类型的dp的操作封装
 */
public class EnumDpOperateBean extends DpOperateBean {
    ArrayList<Object> rangList;                 //dp可以接收的参数列表
    ArrayList<String> displayNameList;          //用于展示的文字列表

    /**
     * Leaves rangList null, so setRangList must be called before getDps() is used.
     */
    public EnumDpOperateBean(){

    }

    public  EnumDpOperateBean(String id, String dpCode, Object curValue, SchemaBean bean){
        super(id, dpCode, curValue, bean);

        // The schema property is parsed as JSON, and its range is copied into a new list that this
        // object owns.
        EnumSchemaExBean exBean = JSON.parseObject(bean.getProperty(), EnumSchemaExBean.class);

        rangList = new ArrayList<Object>();
        rangList.addAll(exBean.getRange());
    }

    public ArrayList<String> getDisplayNameList() {
        return displayNameList;
    }

    @Override
    public String getDps() {

        // Cycles through the range. With range [a, b, c] and current value c, the index becomes 2
        // + 1 = 3, which wraps to 0 and sends a. A current value not in the list gives -1 + 1 = 0
        // and so also sends a.
        int nextIndex = rangList.indexOf(curDpValue) + 1;
        if(nextIndex >= rangList.size()){
            nextIndex = 0;
        }
        JSONObject joDpsValue = new JSONObject();
        joDpsValue.put(dpId, rangList.get(nextIndex));

        return joDpsValue.toString();
    }

    @Override
    public String getDps(Object value) {
        JSONObject joDpsValue = new JSONObject();
        joDpsValue.put(dpId, value);

        return joDpsValue.toString();
    }

    public ArrayList<Object> getRangList() {
        return rangList;
    }

    public void setDisplayNameList(ArrayList<String> displayNameList) {
        this.displayNameList = displayNameList;
    }

    public void setRangList(ArrayList<Object> rangList) {
        this.rangList = rangList;
    }


}
