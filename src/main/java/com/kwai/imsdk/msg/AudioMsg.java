/*
 * Represents an audio chat message whose payload is a protobuf AudioContent serialized into the
 * message's content bytes. Path constructors only keep type and duration, and the content is built
 * later in preProcessBeforeUpload from the upload file. The Uri constructor builds and serializes
 * the content at once. The KwaiMessage constructor relies on handleContent to parse received
 * bytes. Getters read the parsed content when it exists and otherwise fall back to the values
 * given to the constructor.
 */
package com.kwai.imsdk.msg;

import android.net.Uri;
import android.text.TextUtils;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.im.message.MessageProto;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.FileUtils;
import com.kwai.imsdk.internal.UploadFileMsg;
import com.kwai.imsdk.internal.dataobj.KwaiMessage;
import com.kwai.imsdk.internal.ImManagerInternal;

import java.io.File;

public class AudioMsg extends UploadFileMsg {

  public static final int MAX_DURATION = 60;

  // 音频类型
  private String mType = "";
  // 音频时长
  private int mDuration = -1;
  /**
   * Null until the Uri constructor, preProcessBeforeUpload or handleContent fills it; the getters
   * and the upload-uri methods test for null before using it.
   */
  private MessageProto.AudioContent mAudio;

  public AudioMsg(int targetType, String targetId, String filePath, String type, int duration, byte[] extra) {
    super(targetType, targetId, filePath, extra);
    setMsgType(3);
    mType = type;
    mDuration = duration;
  }

  public AudioMsg(int targetType, String targetId, String filePath, String type, int duration) {
    this(targetType, targetId, filePath, type, duration, null);
  }

  public AudioMsg(int targetType, String targetId, Uri uri, String type, int duration, byte[] extra) {
    this(targetType, targetId, uri.toString(), type, duration, extra);
    // The content is created here only if nothing has set it yet, and is then filled from the Uri,
    // duration and type.
    if (mAudio == null) {
      mAudio = new MessageProto.AudioContent();
    }
    if (uri != null) {
      mAudio.uri = uri.toString();
    }
    mAudio.duration = duration;
    // An empty type leaves the proto's type at its default, while the duration is always written.
    if(!TextUtils.isEmpty(type)) {
      mAudio.type = type;
      this.mType = type;
    }
    this.mDuration = duration;
    setContentBytes(MessageNano.toByteArray(mAudio));
  }

  public AudioMsg(KwaiMessage message) {
    super(message);
  }

  @Override
  public synchronized void setUploadUri(String uploadUri) {
    // Before the content exists this is a no-op, so a uri set earlier than preProcessBeforeUpload
    // is not kept.
    if (mAudio != null) {
      mAudio.uri = uploadUri;
      setContentBytes(MessageNano.toByteArray(mAudio));
    }
  }

  @Override
  public String getUploadUri() {
    if (mAudio != null) {
      return mAudio.uri;
    } else {
      return null;
    }
  }

  @Override
  public synchronized void preProcessBeforeUpload() {
    super.preProcessBeforeUpload();
    File file = new File(mUploadFileName);
    // Replaces any earlier content, so values set by the Uri constructor are rebuilt from the file
    // path.
    mAudio = new MessageProto.AudioContent();
    mAudio.uri = Uri.fromFile(file).toString();
    mAudio.duration = mDuration;
    // An empty mType falls back to the extension FileUtils reads from the upload file name.
    mAudio.type = TextUtils.isEmpty(mType) ? FileUtils.getFileExt(mUploadFileName) : mType;
    setContentBytes(MessageNano.toByteArray(mAudio));
  }

  @Override
  public String getName() {
    return "imsdk_audio_msg";
  }

  @Override
  public String getSummary() {
    return ImManagerInternal.getInstance().getLocalizedName(this);
  }

  public String getAudioType() {
    if (mAudio != null) {
      return mAudio.type;
    } else {
      return mType;
    }
  }

  public int getAudioDuration() {
    if (mAudio != null) {
      return mAudio.duration;
    } else {
      return mDuration;
    }
  }

  @Override
  public void handleContent(byte[] content) {
    try {
      // On a parse failure the error is logged and mAudio keeps its previous value, possibly null.
      mAudio = MessageNano.mergeFrom(new MessageProto.AudioContent(),
          content);
    } catch (Exception e) {
      MyLog.e(e);
    }
  }
}
