/*
 * Message value object that moves three ways: as JSON through toJson and the JSON constructor, as
 * a Parcel through writeToParcel and the Parcel constructor, and as the public fields that
 * MsgContentConverter reads and writes. Several interface getters (placeholder, impact unread,
 * priority, account type, category, local sort seq, local extra) return constants rather than
 * stored data. Equality and hashCode depend on sender and clientSeq only, not on msgId. The JSON
 * keys and the Parcel write order are each mirrored exactly by their readers, so a field added on
 * one side must be added on the other at the same point.
 */
package com.kwai.imsdk.internal.db;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.StringUtils;
import com.kwai.imsdk.internal.data.JsonSerializable;
import com.kwai.imsdk.internal.data.SeqRange;
import com.kwai.imsdk.internal.dataobj.KwaiMessage;
import com.kwai.imsdk.internal.dataobj.KwaiReminder;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgContent implements Parcelable, JsonSerializable, KwaiMessage {
  /** 消息id **/
  public long msgId;

  /** 发送者 **/
  public String sender = "";

  /** 消息发送时间 **/
  public long sendTime;

  /** 消息的seq **/
  public long seq;

  /** 消息的clientSeq **/
  public long clientSeq;

  /** 消息类型 **/
  public int msgType;

  /** 消息的阅读状态 **/
  public int readStatus = 0;

  /** 出站的消息状态 **/
  public int outboundStatus = 0;

  /** 文字内容 **/
  public String text;

  /** 消息展示内容 **/
  public String unknownTip = "";

  /** 消息具体内容 用来解析 **/
  public byte[] contentBytes = new byte[0];

  /** 消息的reminders **/
  public KwaiReminder reminder = null;

  /** 消息的扩展字段extra **/
  public byte[] extra = new byte[0];

  /** 这条消息属于谁 **/
  public String target;

  /** target的类型 **/
  public int targetType;

  /** 为1时表示需要回执 **/
  public int receiptRequiredFlag;

  /**
   * 是否转发消息
   */
  public boolean forward = false;

  /**
   * 附件的本地文件路径
   */
  public String attachmentFilePath;

  /** 消息创建时间 */
  public long createTime;

  /**
   * 消息发送者
   *
   * @return 消息发送者
   */
  @Override
  public String getSender() {
    return sender;
  }

  /**
   * 获取消息的seq
   *
   * @return 消息的seq
   */
  @Override
  public long getSeq() {
    return seq;
  }

  /**
   * 获取消息的clientSeq
   *
   * @return 消息的clientSeq
   */
  @Override
  public long getClientSeq() {
    return clientSeq;
  }

  @Override
  public SeqRange getPlaceHolder() {
    // No placeholder range is kept for this kind of message, so the result is always null.
    return null;
  }

  /**
   * 获取消息的类型
   *
   * @return 消息的类型
   */
  @Override
  public int getMsgType() {
    return msgType;
  }

  /**
   * 获取消息的阅读状态
   *
   * @return 消息的阅读状态
   */
  @Override
  public int getReadStatus() {
    return readStatus;
  }

  /**
   * 获取消息的出站状态
   *
   * @return 消息的出站状态
   */
  @Override
  public int getOutboundStatus() {
    return outboundStatus;
  }

  /**
   * 获取消息的字符串内容
   *
   * @return 消息的字符串内容
   */
  @Override
  public String getText() {
    return this.text;
  }

  /**
   * 获取消息的显示内容
   *
   * @return 消息的显示内容
   */
  @Override
  public String getUnknownTips() {
    return this.unknownTip;
  }

  /**
   * 获取消息的二进制内容
   *
   * @return 消息的二进制内容
   */
  @Override
  public byte[] getContentBytes() {
    return this.contentBytes;
  }

  @Override
  public int getImpactUnread() {
    return 0;
  }

  /**
   * 获取消息发送时间
   *
   * @return 消息发送时间
   */
  @Override
  public long getSentTime() {
    return this.sendTime;
  }

  /**
   * 获取消息的target类型
   *
   * @return 消息的target类型
   */
  @Override
  public int getTargetType() {
    return this.targetType;
  }

  /**
   * 获取消息的target
   *
   * @return 消息的target
   */
  @Override
  public String getTarget() {
    return this.target;
  }

  /**
   * 获取消息的扩展信息
   *
   * @return 消息的扩展信息
   */
  @Override
  public byte[] getExtra() {
    return this.extra;
  }

  /**
   * 获取消息的的本地扩展信息，此处始终返回空数组
   *
   * @return 消息的本地扩展信息
   */
  @Override
  public byte[] getLocalExtra() {
    return new byte[0];
  }

  @Override
  public KwaiReminder getReminder() {
    return this.reminder;
  }

  @Override
  public boolean receiptRequired() {
    // Only the value 1 counts as required; 0 or any other value reads as false.
    return receiptRequiredFlag == 1;
  }

  @Override
  public boolean getForward() {
    return this.forward;
  }

  @Override
  public int getPriority() {
    return 0;
  }

  @Override
  public String getAttachmentFilePath() {
    return this.attachmentFilePath;
  }

  @Override
  public Long getId() {
    // msgId is a primitive that gets boxed here, so the result is never null.
    return this.msgId;
  }

  @Override
  public int getAccountType() {
    return 0;
  }

  @Override
  public int getCategoryId() {
    return 0;
  }

  @Override
  public long getCreateTime() {
    return this.createTime;
  }

  @Override
  public long getLocalSortSeq() {
    return 0;
  }

  /**
   * Leaves every field at its initializer (sender "", empty content and extra arrays) for
   * MsgContentConverter to fill in.
   */
  public MsgContent() {
  }

  /**
   * Reached only from the three-argument constructor; a parse failure is not reported, and the
   * fields keep whatever was set before the error.
   */
  private MsgContent(String jsonContent) {
    parseJson(jsonContent);
  }

  public MsgContent(String jsonContent, int targetType, String target) {
    // target and targetType are assigned after parsing, so they win over any target stored in the
    // JSON.
    this(jsonContent);
    this.target = target;
    this.targetType = targetType;
  }

  @Override
  public final JSONObject toJson() {
    JSONObject jsonContent = new JSONObject();
    try {
      jsonContent.put("msgId", msgId);
      jsonContent.put("sender", sender);
      jsonContent.put("seq", seq);
      jsonContent.put("clientSeq", clientSeq);
      // Key names such as msgtype and send_time must be spelled exactly as parseJson reads them;
      // renaming a key on one side only loses that field on reload.
      jsonContent.put("msgtype", msgType);
      jsonContent.put("readStatus", readStatus);
      jsonContent.put("outboundStatus", outboundStatus);
      jsonContent.put("text", StringUtils.getStringNotNull(text));
      jsonContent.put("unknownTip", StringUtils.getStringNotNull(unknownTip));
      // Byte fields are stored as Base64 text. A null array is written as "", and an empty array
      // also encodes to "", so both reload through parseJson as null rather than as an empty
      // array.
      jsonContent.put("content", contentBytes != null ? Base64.encodeToString(contentBytes, Base64.DEFAULT) : "");
      jsonContent.put("send_time", sendTime);
      // The reminder is nested as its JSON text string rather than as an object, which is the
      // string form parseJson passes to the KwaiReminder constructor.
      jsonContent.put("reminders", reminder != null ? reminder.toJson().toString() : "");
      jsonContent.put("extra", extra != null ? Base64.encodeToString(extra, Base64.DEFAULT) : "");
      jsonContent.put("receiptRequired", receiptRequiredFlag);
      // Android's JSONObject removes the key when put is given null, so a null target or
      // attachmentFilePath is left out, and optString later reads it back as "".
      jsonContent.put("target", target);
      jsonContent.put("targetType", targetType);
      jsonContent.put("forward", forward);
      jsonContent.put("attachmentFilePath", attachmentFilePath);
      jsonContent.put("createTime", createTime);
    } catch (JSONException e) {
      // A failing put is logged, and the partly filled object is still returned.
      MyLog.e(e);
    }
    return jsonContent;
  }

  private boolean parseJson(String jsonContent) {
    // Null or empty input leaves every field at its default and returns false.
    if (TextUtils.isEmpty(jsonContent)) {
      return false;
    }
    try {
      // Malformed text throws from the JSONObject constructor before any field is set; the opt
      // getters fall back to 0, "" or the given default when a key is missing.
      JSONObject json = new JSONObject(jsonContent);
      msgId = json.optLong("msgId");
      sender = json.optString("sender");
      sendTime = json.optLong("send_time");
      seq = json.optLong("seq");
      clientSeq = json.optLong("clientSeq");
      msgType = json.optInt("msgtype");
      readStatus = json.optInt("readStatus", 0);
      outboundStatus = json.optInt("outboundStatus", 0);
      text = json.optString("text", "");
      unknownTip = json.optString("unknownTip", "");
      String content = json.optString("content");
      if (!TextUtils.isEmpty(content)) {
        contentBytes = Base64.decode(content, Base64.DEFAULT);
      } else {
        contentBytes = null;
      }
      String reminders = json.optString("reminders");
      // Without a reminders string the reminder keeps its current value, which is null for a new
      // object.
      if (!TextUtils.isEmpty(reminders)) {
        reminder = new KwaiReminder(reminders);
      }
      String extraContent = json.optString("extra");
      if (!TextUtils.isEmpty(extraContent)) {
        extra = Base64.decode(extraContent, Base64.DEFAULT);
      } else {
        extra = null;
      }
      receiptRequiredFlag = json.optInt("receiptRequired");
      target = json.optString("target");
      targetType = json.optInt("targetType");
      forward = json.optBoolean("forward", false);
      attachmentFilePath = json.optString("attachmentFilePath");
      createTime = json.optLong("createTime");
    } catch (JSONException e) {
      MyLog.e(e);
      return false;
    }
    return true;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    // Two messages are equal when sender and clientSeq match, whatever their msgId, seq or
    // content; hashCode uses the same two fields so that equal objects hash alike.
    MsgContent entity = (MsgContent) o;
    return sender.equals(entity.sender) && clientSeq == entity.clientSeq;
  }

  @Override
  public int hashCode() {
    int result = sender != null ? sender.hashCode() : 0;
    // Folds the 64-bit clientSeq into 32 bits by XORing its high and low halves; for example,
    // clientSeq 2^32 + 5 contributes 1 ^ 5 = 4.
    result = 31 * result + (int) (clientSeq ^ (clientSeq >>> 32));
    return result;
  }

  @Override
  public void writeToParcel(Parcel out, int arg1) {
    // This write order is the Parcel layout: the Parcel constructor reads the same fields in the
    // same order, and any mismatch shifts every read after it.
    out.writeLong(msgId);
    out.writeString(sender);
    out.writeLong(sendTime);
    out.writeLong(seq);
    out.writeLong(clientSeq);
    out.writeInt(msgType);
    out.writeInt(readStatus);
    out.writeInt(outboundStatus);
    out.writeString(text == null ? "" : text);
    out.writeString(unknownTip == null ? "" : unknownTip);
    // The length is written separately so the reader can allocate an array of exactly that size,
    // which readByteArray requires to match the length that writeByteArray recorded. A null or
    // empty array writes only the 0.
    out.writeInt(contentBytes == null ? 0 : contentBytes.length);
    if (contentBytes != null && contentBytes.length > 0) {
      out.writeByteArray(contentBytes);
    }
    // A missing reminder is sent as "", which the reader treats as no reminder.
    out.writeString(reminder == null ? "" : reminder.toJson().toString());
    out.writeInt(extra == null ? 0 : extra.length);
    if (extra != null && extra.length > 0) {
      out.writeByteArray(extra);
    }
    out.writeString(target == null ? "" : target);
    out.writeInt(targetType);
    out.writeInt(forward ? 1 : 0);
    // attachmentFilePath is written without substitution, so null stays null across the trip,
    // unlike the earlier strings, which become "".
    out.writeString(attachmentFilePath);
    out.writeLong(createTime);
  }

  public MsgContent(Parcel in) {
    // When a stored length is 0 the array keeps its field initializer, an empty array, so null
    // content that was sent arrives as an empty array.
    msgId = in.readLong();
    sender = in.readString();
    sendTime = in.readLong();
    seq = in.readLong();
    clientSeq = in.readLong();
    msgType = in.readInt();
    readStatus = in.readInt();
    outboundStatus = in.readInt();
    text = in.readString();
    unknownTip = in.readString();
    int length = in.readInt();
    if (length > 0) {
      contentBytes = new byte[length];
      in.readByteArray(contentBytes);
    }
    String json = in.readString();
    if (!TextUtils.isEmpty(json)) {
      reminder = new KwaiReminder(json);
    }
    length = in.readInt();
    if (length > 0) {
      extra = new byte[length];
      in.readByteArray(extra);
    }
    target = in.readString();
    targetType = in.readInt();
    // forward was written as 1 for true and 0 for false.
    forward = in.readInt() == 1;
    attachmentFilePath = in.readString();
    createTime = in.readLong();
  }

  /**
   * Parcelable needs this creator; unparcelling goes through the Parcel constructor.
   */
  public static final Parcelable.Creator<MsgContent> CREATOR =
      new Parcelable.Creator<MsgContent>() {
        @Override
        public MsgContent createFromParcel(Parcel in) {
          return new MsgContent(in);
        }

        @Override
        public MsgContent[] newArray(int size) {
          return new MsgContent[size];
        }
      };

  @Override
  public int describeContents() {
    return 0;
  }

}
