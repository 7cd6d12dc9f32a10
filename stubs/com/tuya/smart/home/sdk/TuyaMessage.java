/* Stand-in for the Tuya home SDK's message centre: the world's "messages". */
package com.tuya.smart.home.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.tuya.smart.sdk.TuyaCloud;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.message.MessageBean;

import java.util.List;

public class TuyaMessage {
  public void getMessageList(ITuyaDataCallback<List<MessageBean>> callback) {
    JSONArray messages = TuyaCloud.get().world.getJSONArray("messages");
    List<MessageBean> list = JSON.parseArray(messages == null ? "[]" : messages.toJSONString(), MessageBean.class);
    TuyaCloud.get().post(() -> callback.onSuccess(list));
  }
}
