/*
 * Represents a notice message whose protobuf Notice holds a text and an array of spans, serialized
 * into the content bytes. Unlike the other message types, the receiving constructor parses the
 * content itself. getText and getSummary return the notice text, while getTitle returns the
 * superclass text. getNotice converts the proto into a MultiformatNotice.
 */
package com.kwai.imsdk.msg;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.im.common.notice.NoticeProto;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.imsdk.internal.data.MultiformatNotice;
import com.kwai.imsdk.internal.data.NoticeSpan;
import com.kwai.imsdk.internal.dataobj.KwaiMessage;
import com.kwai.imsdk.internal.util.MessageUtils;

public class FormattedNoticeMsg extends KwaiMsg {

  private NoticeProto.Notice mNotice;

  public FormattedNoticeMsg(int targetType, String targetId, String title, NoticeSpan[] items) {
    super(targetType, targetId);
    mNotice = new NoticeProto.Notice();
    mNotice.text = title;
    mNotice.spans = items;
    setContentBytes(MessageNano.toByteArray(mNotice));
  }

  public FormattedNoticeMsg(KwaiMessage msg) {
    super(msg);
    // Parsed here directly, and only when content bytes are present.
    if (msg.getContentBytes() != null) {
      handleContent(msg.getContentBytes());
    }
  }

  public String getTitle() {
    // Goes to the superclass text, which differs from this class's getText, since that returns the
    // notice text.
    return super.getText();
  }

  @Override
  public String getText() {
    return getSummary();
  }

  @Override
  public String getSummary() {
    // Returns "" when no notice was parsed.
    if (mNotice != null) {
      return mNotice.text;
    } else {
      return "";
    }
  }

  @Override
  public void handleContent(byte[] rawContent) {
    try {
      mNotice = MessageNano.mergeFrom(new NoticeProto.Notice(), rawContent);
    } catch (Exception e) {
      MyLog.e(e);
    }
  }

  public MultiformatNotice getNotice() {
    // Converts the parsed notice into the data object through MessageUtils.
    return MessageUtils.fromProto(mNotice);
  }
}
