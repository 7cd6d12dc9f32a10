/* Stand-in for the Tuya home SDK's timer part: named timer tasks per device, kept in TuyaCloud. */
package com.tuya.smart.home.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.sdk.TuyaCloud;
import com.tuya.smart.sdk.api.IGetAllTimerWithDevIdCallback;
import com.tuya.smart.sdk.api.IGetDeviceTimerStatusCallback;
import com.tuya.smart.sdk.api.IGetTimerWithTaskCallback;
import com.tuya.smart.sdk.api.IResultStatusCallback;
import com.tuya.smart.sdk.bean.Timer;
import com.tuya.smart.sdk.bean.TimerTask;
import com.tuya.smart.sdk.bean.TimerTaskStatus;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class TuyaTimerManager {
  /** Adds a timer to the device's task (made, switched on, when new). */
  public void addTimerWithTask(String taskName, String devId, String loops, Map<String, Object> dps, String time,
      IResultStatusCallback callback) {
    Map<String, TimerTask> tasks = tasks(devId);
    if (tasks != null) {
      TimerTask task = tasks.computeIfAbsent(taskName, k -> new TimerTask());
      task.timerTaskStatus.timerName = taskName;
      if (task.timerList.isEmpty()) {
        task.timerTaskStatus.open = true;
      }
      Timer timer = new Timer();
      timer.timerId = String.valueOf(TuyaCloud.get().nextId());
      timer.status = 1;
      set(timer, loops, dps, time);
      task.timerList.add(timer);
    }
    answer(tasks != null, devId, callback);
  }

  /** The task with its timers; a task never added has none. */
  public void getTimerWithTask(String taskName, String devId, IGetTimerWithTaskCallback callback) {
    Map<String, TimerTask> tasks = tasks(devId);
    TuyaCloud.get().post(() -> {
      if (tasks == null) {
        callback.onError("DEVICE_NOT_EXIST", "no device " + devId);
      } else {
        callback.onSuccess(tasks.getOrDefault(taskName, new TimerTask()));
      }
    });
  }

  /** instruction is a JSON array whose first object holds the timer's new dps and time. */
  public void updateTimerWithTask(String taskName, String loops, String devId, String timerId, String instruction,
      IResultStatusCallback callback) {
    Timer timer = timer(taskName, devId, timerId);
    if (timer != null) {
      JSONObject first = JSON.parseArray(instruction).getJSONObject(0);
      set(timer, loops, first.getJSONObject("dps"), first.getString("time"));
    }
    answer(timer != null, devId, callback);
  }

  public void updateTimerStatusWithTask(String taskName, String devId, String timerId, boolean open,
      IResultStatusCallback callback) {
    Timer timer = timer(taskName, devId, timerId);
    if (timer != null) {
      timer.status = open ? 1 : 0;
    }
    answer(timer != null, devId, callback);
  }

  /** Switches the whole task on (status 1) or off (0). */
  public void updateTimerTaskStatusWithTask(String taskName, String devId, int status, IResultStatusCallback callback) {
    Map<String, TimerTask> tasks = tasks(devId);
    TimerTask task = tasks == null ? null : tasks.get(taskName);
    if (task != null) {
      task.timerTaskStatus.open = status == 1;
    }
    answer(task != null, devId, callback);
  }

  public void removeTimerWithTask(String taskName, String devId, String timerId, IResultStatusCallback callback) {
    Timer timer = timer(taskName, devId, timerId);
    if (timer != null) {
      tasks(devId).get(taskName).timerList.remove(timer);
    }
    answer(timer != null, devId, callback);
  }

  public void getAllTimerWithDeviceId(String devId, IGetAllTimerWithDevIdCallback callback) {
    Map<String, TimerTask> tasks = tasks(devId);
    TuyaCloud.get().post(() -> {
      if (tasks == null) {
        callback.onError("DEVICE_NOT_EXIST", "no device " + devId);
      } else {
        callback.onSuccess(new ArrayList<>(tasks.values()));
      }
    });
  }

  public void getTimerTaskStatusWithDeviceId(String devId, IGetDeviceTimerStatusCallback callback) {
    Map<String, TimerTask> tasks = tasks(devId);
    TuyaCloud.get().post(() -> {
      if (tasks == null) {
        callback.onError("DEVICE_NOT_EXIST", "no device " + devId);
        return;
      }
      ArrayList<TimerTaskStatus> list = new ArrayList<>();
      for (TimerTask task : tasks.values()) {
        list.add(task.timerTaskStatus);
      }
      callback.onSuccess(list);
    });
  }

  /** The device's tasks by name, or null when the device is unknown. */
  private static Map<String, TimerTask> tasks(String devId) {
    TuyaCloud cloud = TuyaCloud.get();
    return cloud.device(devId) == null ? null : cloud.timers.computeIfAbsent(devId, k -> new LinkedHashMap<>());
  }

  private static Timer timer(String taskName, String devId, String timerId) {
    Map<String, TimerTask> tasks = tasks(devId);
    TimerTask task = tasks == null ? null : tasks.get(taskName);
    for (Timer timer : task == null ? new ArrayList<Timer>() : task.timerList) {
      if (timer.timerId.equals(timerId)) {
        return timer;
      }
    }
    return null;
  }

  private static void set(Timer timer, String loops, Map<String, Object> dps, String time) {
    timer.loops = loops;
    timer.time = time;
    timer.value = JSON.toJSONString(dps);
    timer.dpId = String.join(",", dps.keySet());
    timer.date = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
  }

  private static void answer(boolean done, String devId, IResultStatusCallback callback) {
    TuyaCloud.get().post(() -> {
      if (done) {
        callback.onSuccess();
      } else {
        callback.onError("TIMER_NOT_EXIST", "no such timer or device " + devId);
      }
    });
  }
}
