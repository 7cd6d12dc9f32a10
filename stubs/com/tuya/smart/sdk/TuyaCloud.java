/*
 * Stand-in for the Tuya smart-home cloud behind the Tuya SDKs: one in-memory cloud per process.
 * What the app's calls put in is kept here and answered back. The physical side (devices waiting
 * to be paired with their dps, schema, camera P2P details and recordings, firmware on offer,
 * cloud messages) is read from the JSON world file named by the system property "tuya.world".
 * Callbacks are posted to the main looper, as the real SDK delivers them.
 */
package com.tuya.smart.sdk;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.TimerTask;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class TuyaCloud {
  private static TuyaCloud instance;

  /** The world file as read; its "devices" entries wait in {@link #waiting} until paired. */
  public final JSONObject world;
  private final List<JSONObject> waiting = new ArrayList<>();
  /** Paired devices by id, and the world record each one was paired from. */
  private final Map<String, DeviceBean> devices = new LinkedHashMap<>();
  private final Map<String, JSONObject> records = new HashMap<>();
  private final Map<String, Long> homeOfDevice = new HashMap<>();
  private final Map<String, List<IDevListener>> listeners = new HashMap<>();
  private final Handler main = new Handler(Looper.getMainLooper());
  /** Accounts by uid (password, countryCode, nickName, pushToken, pushProvider) and the uid logged in. */
  public final Map<String, JSONObject> users = new HashMap<>();
  public String uid;
  /** Homes by id (name, lon, lat, geoName, rooms, admin uid) and pairing tokens with their home. */
  public final Map<Long, JSONObject> homes = new LinkedHashMap<>();
  public final Map<String, Long> tokens = new HashMap<>();
  /** Device shares by member id (memberId, homeId, uid, devIds). */
  public final Map<Long, JSONObject> shares = new LinkedHashMap<>();
  /** Timer tasks by device, then by task name. */
  public final Map<String, Map<String, TimerTask>> timers = new HashMap<>();
  private int lastId;

  public static synchronized TuyaCloud get() {
    if (instance == null) {
      instance = new TuyaCloud();
    }
    return instance;
  }

  /** Drops everything the app put in and reads the world file again. */
  public static synchronized void reset() {
    instance = null;
  }

  private TuyaCloud() {
    String path = System.getProperty("tuya.world");
    try {
      world = path == null ? new JSONObject()
          : JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new IllegalStateException("cannot read world file " + path, e);
    }
    JSONArray list = world.getJSONArray("devices");
    if (list != null) {
      for (int i = 0; i < list.size(); i++) {
        waiting.add(list.getJSONObject(i));
      }
    }
  }

  /** Small sequential ids for homes, members and timers. */
  public synchronized int nextId() {
    return ++lastId;
  }

  public void post(Runnable runnable) {
    main.post(runnable);
  }

  /**
   * Binds the first waiting device (the first camera when cameraOnly) to the home, with a fresh
   * local key. Null when none waits.
   */
  public synchronized DeviceBean pair(long homeId, boolean cameraOnly) {
    for (JSONObject record : waiting) {
      if (cameraOnly && record.getJSONObject("p2p") == null) {
        continue;
      }
      waiting.remove(record);
      DeviceBean bean = new DeviceBean();
      bean.devId = record.getString("devId");
      bean.name = record.getString("name");
      bean.productId = record.getString("productId");
      bean.iconUrl = record.getString("iconUrl");
      bean.verSw = record.getString("verSw");
      bean.uuid = record.getString("uuid");
      bean.localKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
      bean.time = System.currentTimeMillis() / 1000;
      bean.isShare = false;
      bean.dps = new LinkedHashMap<>();
      if (record.getJSONObject("dps") != null) {
        bean.dps.putAll(record.getJSONObject("dps"));
      }
      bean.skills = new HashMap<>();
      if (record.getJSONObject("skills") != null) {
        bean.skills.putAll(record.getJSONObject("skills"));
      }
      JSONArray schema = record.getJSONArray("schema");
      bean.schema = schema == null ? "[]" : schema.toJSONString();
      bean.schemaMap = new LinkedHashMap<>();
      for (SchemaBean entry : JSON.parseArray(bean.schema, SchemaBean.class)) {
        bean.schemaMap.put(entry.id, entry);
      }
      if (!record.containsKey("online")) {
        record.put("online", true);
      }
      devices.put(bean.devId, bean);
      records.put(bean.devId, record);
      homeOfDevice.put(bean.devId, homeId);
      return bean;
    }
    return null;
  }

  /** The paired device, or null when unknown or removed. */
  public synchronized DeviceBean device(String devId) {
    return devices.get(devId);
  }

  /** The world record of a paired device (p2p, recordings, firmware, ...), or null. */
  public synchronized JSONObject record(String devId) {
    return records.get(devId);
  }

  public synchronized Long homeOf(String devId) {
    return homeOfDevice.get(devId);
  }

  public synchronized List<DeviceBean> devicesOfHome(long homeId) {
    List<DeviceBean> list = new ArrayList<>();
    for (DeviceBean bean : devices.values()) {
      if (homeOfDevice.get(bean.devId) == homeId) {
        list.add(bean);
      }
    }
    return list;
  }

  public synchronized boolean isOnline(String devId) {
    JSONObject record = records.get(devId);
    return record != null && record.getBooleanValue("online");
  }

  /** Takes a device on- or offline; its listeners hear onStatusChanged when it changes. */
  public void setOnline(final String devId, final boolean online) {
    synchronized (this) {
      JSONObject record = records.get(devId);
      if (record == null || record.getBooleanValue("online") == online) {
        return;
      }
      record.put("online", online);
    }
    for (final IDevListener listener : listenersOf(devId)) {
      post(() -> listener.onStatusChanged(devId, online));
    }
  }

  /** Merges dps into the device and reports them to its listeners as compact JSON. */
  public void reportDps(final String devId, Map<String, Object> dps) {
    synchronized (this) {
      DeviceBean bean = devices.get(devId);
      if (bean == null) {
        return;
      }
      bean.dps.putAll(dps);
    }
    final String json = JSON.toJSONString(dps);
    for (final IDevListener listener : listenersOf(devId)) {
      post(() -> listener.onDpUpdate(devId, json));
    }
  }

  /**
   * A command reaching the device: it takes the dps and reports them back. A camera told to
   * format (dp 111) with a card present (dp 110 not 5) reports the format done on dp 117.
   */
  public void publish(String devId, Map<String, Object> dps) {
    reportDps(devId, dps);
    DeviceBean bean = device(devId);
    if (bean != null && Boolean.TRUE.equals(dps.get("111")) && !Integer.valueOf(5).equals(bean.dps.get("110"))) {
      Map<String, Object> done = new HashMap<>();
      done.put("117", 100);
      reportDps(devId, done);
    }
  }

  /** Unbinds a device; its listeners hear onRemoved. */
  public void remove(final String devId) {
    List<IDevListener> heard = listenersOf(devId);
    synchronized (this) {
      devices.remove(devId);
      records.remove(devId);
      homeOfDevice.remove(devId);
      listeners.remove(devId);
    }
    for (final IDevListener listener : heard) {
      post(() -> listener.onRemoved(devId));
    }
  }

  public synchronized void addListener(String devId, IDevListener listener) {
    listeners.computeIfAbsent(devId, k -> new ArrayList<>()).add(listener);
  }

  public synchronized void removeListener(String devId, IDevListener listener) {
    List<IDevListener> list = listeners.get(devId);
    if (list != null) {
      list.remove(listener);
    }
  }

  private synchronized List<IDevListener> listenersOf(String devId) {
    List<IDevListener> list = listeners.get(devId);
    return list == null ? new ArrayList<>() : new ArrayList<>(list);
  }
}
