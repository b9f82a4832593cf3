/*
 * Represents an emoticon message whose protobuf EmoticonContent is copied field by field from an
 * Emoticon payload and serialized into the content bytes. Received messages fill the content
 * through handleContent. The summary shows the emoticon name in brackets, falling back to a
 * localized name. A download status is kept alongside the content only in memory.
 */
package com.kwai.imsdk.msg;

import android.text.TextUtils;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.im.message.MessageProto;
import com.kwai.imsdk.payload.Emoticon;
import com.kwai.imsdk.internal.dataobj.KwaiMessage;
import com.kwai.imsdk.internal.ImManagerInternal;

public class EmotionMsg extends KwaiMsg {

  private MessageProto.EmoticonContent mEmoticon;
  /**
   * Only stored and returned here; it is not part of the serialized content.
   */
  private int mImageDownLoadStatus;

  public EmotionMsg(int targetType, String targetId, Emoticon emotion) {
    super(targetType, targetId);
    mEmoticon = new MessageProto.EmoticonContent();
    mEmoticon.url = emotion.url;
    // Null or empty ids, package ids and names all become "" before serialization.
    mEmoticon.id = TextUtils.isEmpty(emotion.id) ? "" : emotion.id;
    mEmoticon.height = emotion.height;
    mEmoticon.width = emotion.width;
    mEmoticon.packageId = TextUtils.isEmpty(emotion.packageId) ? "" : emotion.packageId;
    mEmoticon.name = TextUtils.isEmpty(emotion.name) ? "" : emotion.name;
    mEmoticon.type = emotion.type;
    mEmoticon.tags = transCode(emotion.tags);

    // Serialized only after every field, tags included, has been filled.
    setContentBytes(MessageNano.toByteArray(mEmoticon));
    setMsgType(5);
  }

  public EmotionMsg(KwaiMessage iMyMsg) {
    super(iMyMsg);
  }

  public int getImageDownLoadStatus() {
    return mImageDownLoadStatus;
  }

  public void setImageDownLoadStatus(int mImageDownLoadStatus) {
    this.mImageDownLoadStatus = mImageDownLoadStatus;
  }

  @Override
  public String getName() {
    return "imsdk_emotion_msg";
  }

  @Override
  public String getSummary() {
    // A named emoticon is summarized as "[name]", for example "smile" gives "[smile]"; an empty
    // name uses the localized name instead.
    if (TextUtils.isEmpty(mEmoticon.name)) {
      return ImManagerInternal.getInstance().getLocalizedName(this);
    }
    return "[" + mEmoticon.name + "]";
  }

  public MessageProto.EmoticonContent getmEmoticon() {
    return mEmoticon;
  }

  @Override
  public void handleContent(byte[] content) {
    try {
      // A parse failure prints the stack trace and keeps the previous content.
      mEmoticon = MessageNano.mergeFrom(new MessageProto.EmoticonContent(),
          content);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns null for a null or empty array; otherwise each tag is copied to the same index, with a
   * null or empty name replaced by "".
   */
  private static MessageProto.EmoticonContent.Tag[] transCode(Emoticon.Tag[] tag) {
    if (tag == null || tag.length == 0) {
      return null;
    } else {
      MessageProto.EmoticonContent.Tag[] tags = new MessageProto.EmoticonContent.Tag[tag.length];
      for (int i = 0; i < tag.length; ++i) {
        Emoticon.Tag t = tag[i];
        MessageProto.EmoticonContent.Tag x = new MessageProto.EmoticonContent.Tag();
        x.name = TextUtils.isEmpty(t.name) ? "" : t.name;
        x.value = t.value;
        tags[i] = x;
      }
      return tags;
    }
  }

}
