/* Stand-in for the Tuya SDK's cloud message (alarm or notice) of the user. */
package com.tuya.smart.sdk.bean.message;

public class MessageBean {
  public long time;
  public String msgContent;
  public int msgType;
  public String attachPics;
  public String msgSrcId;
  public String icon;
  public MessageAttach messageAttach;

  public long getTime() {
    return time;
  }

  public String getMsgContent() {
    return msgContent;
  }

  public int getMsgType() {
    return msgType;
  }

  public String getAttachPics() {
    return attachPics;
  }

  public String getMsgSrcId() {
    return msgSrcId;
  }

  public String getIcon() {
    return icon;
  }

  public MessageAttach getMessageAttach() {
    return messageAttach;
  }
}
