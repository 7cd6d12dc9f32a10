/* Stand-in for the Tuya camera SDK's session and frame listener. */
package com.tuya.smart.camera.camerasdk.typlayer.callback;

import java.nio.ByteBuffer;

public interface OnP2PCameraListener {
  void onSessionStatusChanged(Object camera, int sessionId, int status);

  void onReceiveFrameYUVData(int sessionId, ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height,
      int frameRate, int isKeyFrame, long timestamp, long progress, long duration, Object camera);

  void onReceiveSpeakerEchoData(ByteBuffer pcm, int sampleRate);

  void receiveFrameDataForMediaCodec(int sessionId, byte[] frameData, int width, int height, byte[] extraData,
      boolean isKeyFrame, int codecId);
}
