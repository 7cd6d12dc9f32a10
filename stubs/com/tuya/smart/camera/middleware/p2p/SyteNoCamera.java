/*
 * Stand-in for the Tuya camera SDK's P2P camera and renderer, working from the in-memory cloud and
 * its world file: it connects only to an online camera with the right P2P id, password and local
 * key, answers recording queries from the world's "recordings", and writes a placeholder image for
 * a snapshot. Callbacks arrive on the main looper.
 */
package com.tuya.smart.camera.middleware.p2p;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.camera.camerasdk.typlayer.callback.OnP2PCameraListener;
import com.tuya.smart.camera.camerasdk.typlayer.callback.OperationDelegateCallBack;
import com.tuya.smart.camera.ipccamerasdk.monitor.Monitor;
import com.tuya.smart.camera.ipccamerasdk.p2p.ICameraP2P;
import com.tuya.smart.sdk.TuyaCloud;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Objects;
import java.util.TreeSet;

class SyteNoCamera implements ICameraP2P {
  private static final int ERR_REFUSED = -1;
  private static final int ERR_NOT_CONNECTED = -3;

  private final Handler main = new Handler(Looper.getMainLooper());
  private String devId;
  private boolean connected;
  private int requestId;
  private Monitor monitor;
  private OnP2PCameraListener listener;
  /** Fires the playback's finish callback; non-null while a playback runs or is paused. */
  private Runnable finish;
  private long finishAt;
  private long pausedLeft = -1;

  @Override
  public void createDevice(OperationDelegateCallBack callBack, int p2pType, String devId, String p2pId,
      String initStr, String localId) {
    JSONObject p2p = p2p(devId);
    boolean known = p2p != null && p2pId != null
        && (p2pId.equals(firstP2pId(p2p)) || p2pId.equals(p2p.getString("id")));
    if (known) {
      this.devId = devId;
    }
    reply(callBack, known, "", ERR_REFUSED);
  }

  @Override
  public void connect(OperationDelegateCallBack callBack, String p2pId, String password, String localKey,
      String token) {
    JSONObject p2p = p2p(devId);
    connected = p2p != null && TuyaCloud.get().isOnline(devId)
        && Objects.equals(firstP2pId(p2p), p2pId)
        && Objects.equals(p2p.getString("password"), password)
        && Objects.equals(TuyaCloud.get().device(devId).localKey, localKey);
    reply(callBack, connected, "", ERR_REFUSED);
    sessionStatus();
  }

  @Override
  public boolean isConnecting() {
    return connected;
  }

  @Override
  public void disconnect(OperationDelegateCallBack callBack) {
    endPlayBack();
    showStream(false);
    connected = false;
    reply(callBack, true, "", 0);
    sessionStatus();
  }

  @Override
  public void destroyP2P() {
    disconnect(null);
    devId = null;
  }

  @Override
  public void destroyCameraView() {
    monitor = null;
  }

  @Override
  public void generateCameraView(Monitor monitor) {
    this.monitor = monitor;
  }

  @Override
  public void registorOnP2PCameraListener(OnP2PCameraListener listener) {
    this.listener = listener;
  }

  @Override
  public void removeOnP2PCameraListener() {
    listener = null;
  }

  @Override
  public void startPreview(int clarity, OperationDelegateCallBack callBack) {
    endPlayBack();
    // Clarity is ignored and no frame ever reaches the registered listener, unlike the SDK, which
    // streams video frames to it while the preview runs.
    showStream(connected);
    reply(callBack, connected, "", ERR_NOT_CONNECTED);
  }

  @Override
  public void stopPreview(OperationDelegateCallBack callBack) {
    showStream(false);
    reply(callBack, connected, "", ERR_NOT_CONNECTED);
  }

  @Override
  public void setMute(PLAYMODE mode, int mute, OperationDelegateCallBack callBack) {
    // No audio is muted here; the reply only echoes the requested value, while the SDK changes the
    // stream's sound.
    reply(callBack, connected, String.valueOf(mute), ERR_NOT_CONNECTED);
  }

  @Override
  public void startAudioTalk(OperationDelegateCallBack callBack) {
    // No microphone audio is captured or sent in this stub; only the reply comes back, unlike the
    // SDK, which streams the user's voice to the camera.
    reply(callBack, connected, "", ERR_NOT_CONNECTED);
  }

  @Override
  public void stopAudioTalk(OperationDelegateCallBack callBack) {
    reply(callBack, connected, "", ERR_NOT_CONNECTED);
  }

  @Override
  public void snapshot(String dir, Context context, PLAYMODE mode, OperationDelegateCallBack callBack) {
    if (!connected) {
      reply(callBack, false, "", ERR_NOT_CONNECTED);
      return;
    }
    // Writes a plain 64 by 36 image of one colour, not a frame taken from the video as the SDK
    // does.
    File file = new File(dir, "snapshot_" + System.currentTimeMillis() + ".png");
    Bitmap bitmap = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(0xFF37474F);
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      reply(callBack, true, file.getAbsolutePath(), 0);
    } catch (IOException e) {
      reply(callBack, false, "", ERR_REFUSED);
    }
  }

  @Override
  public void queryRecordDaysByMonth(int year, int month, OperationDelegateCallBack callBack) {
    TreeSet<String> days = new TreeSet<>();
    for (Object item : recordings()) {
      Calendar start = start((JSONObject) item);
      if (start.get(Calendar.YEAR) == year && start.get(Calendar.MONTH) + 1 == month) {
        days.add(String.format("%02d", start.get(Calendar.DAY_OF_MONTH)));
      }
    }
    JSONObject data = new JSONObject();
    data.put("dataDays", days);
    reply(callBack, connected, data.toJSONString(), ERR_NOT_CONNECTED);
  }

  @Override
  public void queryRecordTimeSliceByDay(int year, int month, int day, OperationDelegateCallBack callBack) {
    JSONArray items = new JSONArray();
    for (Object item : recordings()) {
      Calendar start = start((JSONObject) item);
      if (start.get(Calendar.YEAR) == year && start.get(Calendar.MONTH) + 1 == month
          && start.get(Calendar.DAY_OF_MONTH) == day) {
        items.add(item);
      }
    }
    JSONObject data = new JSONObject();
    data.put("count", items.size());
    data.put("items", items);
    reply(callBack, connected, data.toJSONString(), ERR_NOT_CONNECTED);
  }

  @Override
  public void startPlayBack(int startTime, int stopTime, int playTime, OperationDelegateCallBack callBack,
      OperationDelegateCallBack finishCallBack) {
    boolean recorded = false;
    for (Object item : recordings()) {
      JSONObject recording = (JSONObject) item;
      recorded |= recording.getLongValue("startTime") <= playTime && playTime < recording.getLongValue("endTime");
    }
    if (!connected || !recorded || playTime < startTime || playTime >= stopTime) {
      reply(callBack, false, "", connected ? ERR_REFUSED : ERR_NOT_CONNECTED);
      return;
    }
    endPlayBack();
    finish = () -> {
      finish = null;
      showStream(false);
      reply(finishCallBack, true, "", 0);
    };
    // Playback sends no frames here; a timer only fires the finish callback after the remaining
    // seconds, e.g. playTime 1000 and stopTime 1120 give 120000 ms.
    pausedLeft = (stopTime - playTime) * 1000L;
    resume();
    showStream(true);
    reply(callBack, true, "", 0);
  }

  @Override
  public void pausePlayBack(OperationDelegateCallBack callBack) {
    boolean running = finish != null && pausedLeft < 0;
    if (running) {
      main.removeCallbacks(finish);
      pausedLeft = finishAt - SystemClock.uptimeMillis();
    }
    reply(callBack, running, "", ERR_REFUSED);
  }

  @Override
  public void resumePlayBack(OperationDelegateCallBack callBack) {
    boolean paused = finish != null && pausedLeft >= 0;
    if (paused) {
      resume();
    }
    reply(callBack, paused, "", ERR_REFUSED);
  }

  @Override
  public void stopPlayBack(OperationDelegateCallBack callBack) {
    endPlayBack();
    showStream(false);
    reply(callBack, connected, "", ERR_NOT_CONNECTED);
  }

  private void resume() {
    finishAt = SystemClock.uptimeMillis() + pausedLeft;
    pausedLeft = -1;
    main.postAtTime(finish, finishAt);
  }

  private void endPlayBack() {
    if (finish != null) {
      main.removeCallbacks(finish);
      finish = null;
    }
  }

  private void showStream(boolean streaming) {
    if (monitor != null) {
      monitor.showStream(streaming);
    }
  }

  private void sessionStatus() {
    OnP2PCameraListener heard = listener;
    if (heard != null) {
      main.post(() -> heard.onSessionStatusChanged(this, 1, connected ? 0 : -3));
    }
  }

  private void reply(OperationDelegateCallBack callBack, boolean ok, String data, int errCode) {
    if (callBack == null) {
      return;
    }
    int session = connected ? 1 : -1;
    int request = ++requestId;
    main.post(() -> {
      if (ok) {
        callBack.onSuccess(session, request, data);
      } else {
        callBack.onFailure(session, request, errCode);
      }
    });
  }

  private JSONArray recordings() {
    JSONObject record = TuyaCloud.get().record(devId);
    JSONArray list = record == null ? null : record.getJSONArray("recordings");
    return list == null ? new JSONArray() : list;
  }

  private static Calendar start(JSONObject recording) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(recording.getLongValue("startTime") * 1000L);
    return calendar;
  }

  private static JSONObject p2p(String devId) {
    JSONObject record = TuyaCloud.get().record(devId);
    return record == null ? null : record.getJSONObject("p2p");
  }

  private static String firstP2pId(JSONObject p2p) {
    String ids = p2p.getString("p2pId");
    return ids == null ? null : ids.split(",")[0];
  }
}
