/*
 * Stand-in for the Tuya home SDK's cloud API requests, answered from TuyaCloud: camera P2P
 * config, device state, lock passwords (kept in the lock's world record) and scale history.
 */
package com.tuya.smart.home.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.tuya.smart.sdk.TuyaCloud;
import com.tuya.smart.sdk.api.IRequestCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class TuyaRequest {
  /**
   * The version argument is ignored in this stub, unlike the Tuya SDK, which sends it with the API
   * name to the cloud.
   */
  public void requestWithApiName(String apiName, String version, Map<String, Object> postData,
      IRequestCallback callback) {
    answer(apiName, postData, callback::onSuccess, callback::onFailure);
  }

  public <T> void requestWithApiName(String apiName, String version, Map<String, Object> postData, Class<T> type,
      ITuyaDataCallback<T> callback) {
    answer(apiName, postData, result -> callback.onSuccess(JSON.parseObject(JSON.toJSONString(result), type)),
        callback::onError);
  }

  private static void answer(String apiName, Map<String, Object> postData, Consumer<Object> success,
      BiConsumer<String, String> failure) {
    try {
      Object result = result(apiName, postData);
      TuyaCloud.get().post(() -> success.accept(result));
    } catch (IllegalStateException e) {
      TuyaCloud.get().post(() -> failure.accept("REQUEST_FAILED", e.getMessage()));
    }
  }

  private static Object result(String apiName, Map<String, Object> postData) {
    TuyaCloud cloud = TuyaCloud.get();
    String devId = String.valueOf(postData.get("devId"));
    switch (apiName) {
      case "tuya.m.ipc.config.get": {
        JSONObject p2p = part(devId, "p2p");
        JSONObject config = new JSONObject(true);
        config.put("initStr", p2p.get("initStr"));
        config.put("p2pKey", p2p.get("p2pKey"));
        config.put("ices", p2p.get("ices"));
        JSONObject answer = new JSONObject(true);
        answer.put("p2pId", p2p.get("p2pId"));
        answer.put("password", p2p.get("password"));
        answer.put("id", p2p.get("id"));
        answer.put("p2pSpecifiedType", p2p.get("p2pSpecifiedType"));
        answer.put("p2pConfig", config);
        return answer;
      }
      case "tuya.m.device.get": {
        if (cloud.device(devId) == null) {
          throw new IllegalStateException("no device " + devId);
        }
        JSONObject answer = (JSONObject) JSON.toJSON(cloud.device(devId));
        answer.put("isOnline", cloud.isOnline(devId));
        return answer;
      }
      case "tuya.m.device.lock.dynapwd.get": {
        JSONObject answer = new JSONObject();
        answer.put("dynamicPassword", lock(devId).getString("dynamicPassword"));
        return answer;
      }
      case "tuya.m.device.lock.temppwd.create": {
        JSONObject entry = new JSONObject(true);
        entry.put("id", cloud.nextId());
        entry.putAll(postData);
        entry.remove("devId");
        entry.remove("password");
        entry.put("status", 1);
        passwords(devId).add(entry);
        JSONObject answer = new JSONObject();
        answer.put("id", entry.get("id"));
        return answer;
      }
      case "tuya.m.device.lock.temppwd.list":
        return JSON.parse(passwords(devId).toJSONString(), Feature.OrderedField);
      case "tuya.m.device.lock.temppwd.del":
        password(devId, postData.get("id")).put("status", 0);
        return true;
      case "tuya.m.device.lock.temppwd.real.del":
        return passwords(devId).remove(password(devId, postData.get("id")));
      case "tuya.m.device.lock.msg.resend":
        if (password(devId, postData.get("id")).getString("phone") == null) {
          throw new IllegalStateException("password " + postData.get("id") + " has no phone");
        }
        return true;
      case "tuya.m.device.unlock.waitassign": {
        JSONArray unassigned = lock(devId).getJSONArray("unassigned");
        return unassigned == null ? new JSONArray() : unassigned;
      }
      case "tuya.m.smart.scale.history.get.list":
      case "tuya.m.scale.history.get.hijacking":
        return part(devId, "scale");
      default:
        throw new IllegalStateException("unknown api " + apiName);
    }
  }

  /** A part of the device's world record; fails for an unknown device or one without that part. */
  @SuppressWarnings("unchecked")
  private static <T> T part(String devId, String key) {
    JSONObject record = TuyaCloud.get().record(devId);
    if (record == null || record.get(key) == null) {
      throw new IllegalStateException(record == null ? "no device " + devId : devId + " has no " + key);
    }
    return (T) record.get(key);
  }

  private static JSONObject lock(String devId) {
    return part(devId, "lock");
  }

  private static JSONArray passwords(String devId) {
    JSONObject lock = lock(devId);
    if (lock.getJSONArray("tempPasswords") == null) {
      lock.put("tempPasswords", new JSONArray());
    }
    return lock.getJSONArray("tempPasswords");
  }

  private static JSONObject password(String devId, Object id) {
    for (Object entry : passwords(devId)) {
      if (String.valueOf(((JSONObject) entry).get("id")).equals(String.valueOf(id))) {
        return (JSONObject) entry;
      }
    }
    throw new IllegalStateException("no password " + id + " on " + devId);
  }
}
