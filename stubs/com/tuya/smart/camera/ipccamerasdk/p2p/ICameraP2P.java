/* Stand-in for the Tuya camera SDK's P2P camera: the calls the camera screens make. */
package com.tuya.smart.camera.ipccamerasdk.p2p;

import android.content.Context;

import com.tuya.smart.camera.camerasdk.typlayer.callback.OnP2PCameraListener;
import com.tuya.smart.camera.camerasdk.typlayer.callback.OperationDelegateCallBack;
import com.tuya.smart.camera.ipccamerasdk.monitor.Monitor;

public interface ICameraP2P {
  enum PLAYMODE { LIVE, PLAYBACK }

  void createDevice(OperationDelegateCallBack callBack, int p2pType, String devId, String p2pId, String initStr,
      String localId);

  void connect(OperationDelegateCallBack callBack, String p2pId, String password, String localKey, String token);

  boolean isConnecting();

  void disconnect(OperationDelegateCallBack callBack);

  void destroyP2P();

  void destroyCameraView();

  void generateCameraView(Monitor monitor);

  void registorOnP2PCameraListener(OnP2PCameraListener listener);

  void removeOnP2PCameraListener();

  void startPreview(int clarity, OperationDelegateCallBack callBack);

  void stopPreview(OperationDelegateCallBack callBack);

  void setMute(PLAYMODE mode, int mute, OperationDelegateCallBack callBack);

  void startAudioTalk(OperationDelegateCallBack callBack);

  void stopAudioTalk(OperationDelegateCallBack callBack);

  void snapshot(String dir, Context context, PLAYMODE mode, OperationDelegateCallBack callBack);

  void queryRecordDaysByMonth(int year, int month, OperationDelegateCallBack callBack);

  void queryRecordTimeSliceByDay(int year, int month, int day, OperationDelegateCallBack callBack);

  void startPlayBack(int startTime, int stopTime, int playTime, OperationDelegateCallBack callBack,
      OperationDelegateCallBack finishCallBack);

  void pausePlayBack(OperationDelegateCallBack callBack);

  void resumePlayBack(OperationDelegateCallBack callBack);

  void stopPlayBack(OperationDelegateCallBack callBack);
}
