/*
 * Represents a custom message carrying a string payload in a protobuf CustomContent, serialized
 * into the content bytes when sent and parsed back by handleContent. The content object and
 * subtype are separate in-memory fields that never enter the serialized bytes.
 */
package com.kwai.imsdk.msg;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.im.message.MessageProto;
import com.kwai.imsdk.internal.dataobj.KwaiMessage;
import com.kwai.imsdk.internal.ImManagerInternal;

@Deprecated
public class CustomMsg extends KwaiMsg {

  /**
   * Built by the sending constructor or parsed in handleContent; null until one of these runs.
   */
  protected MessageProto.CustomContent mCustom;

  /**
   * Held only in memory; neither this nor mSubType is written into the content bytes.
   */
  private Object mCustomContent;
  private int mSubType;

  public CustomMsg(int targetType, String targetId, String content) {
    super(targetType, targetId);
    setMsgType(2);
    mCustom = new MessageProto.CustomContent();
    mCustom.payload = content;
    setContentBytes(MessageNano.toByteArray(mCustom));
  }

  public CustomMsg(KwaiMessage message) {
    super(message);
  }

  @Override
  public String getName() {
    return "imsdk_custom_msg";
  }

  @Override
  public String getSummary() {
    return ImManagerInternal.getInstance().getLocalizedName(this);
  }

  @Override
  public void handleContent(byte[] content) {
    try {
      // A parse failure prints the stack trace and leaves the earlier content in place.
      mCustom = MessageNano.mergeFrom(new MessageProto.CustomContent(),
          content);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public String getPayload() {
    // Returns an empty string, never null, when no content was parsed.
    return mCustom != null ? mCustom.payload : "";
  }

  @Deprecated
  public Object getCustomContent() {
    return mCustomContent;
  }

  public void setCustomContent(Object customContent) {
    mCustomContent = customContent;
  }

  @Deprecated
  public int getSubType() {
    return mSubType;
  }

  public void setSubType(int subType) {
    mSubType = subType;
  }
}
