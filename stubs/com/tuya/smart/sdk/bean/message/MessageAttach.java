/* Stand-in for the Tuya SDK's message attachment (a picture or a video clip). */
package com.tuya.smart.sdk.bean.message;

public class MessageAttach {
  public boolean isVideo;
  public String url;
  public String thumbUrl;

  public boolean isVideo() {
    return isVideo;
  }

  public String getUrl() {
    return url;
  }

  public String getThumbUrl() {
    return thumbUrl;
  }
}
