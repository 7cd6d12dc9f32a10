/* Stand-in for the Tuya camera SDK's audio routing helper; hands on to Android's AudioManager. */
package com.tuya.smart.camera.utils;

import android.content.Context;
import android.media.AudioManager;

public class AudioUtils {
  public static void getModel(Context context) {
    audio(context).setMode(AudioManager.MODE_IN_COMMUNICATION);
  }

  public static void changeToNomal(Context context) {
    AudioManager audio = audio(context);
    audio.setMode(AudioManager.MODE_NORMAL);
    audio.setSpeakerphoneOn(false);
  }

  public static void changeToSpeaker(Context context) {
    AudioManager audio = audio(context);
    audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
    audio.setSpeakerphoneOn(true);
  }

  private static AudioManager audio(Context context) {
    return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
  }
}
