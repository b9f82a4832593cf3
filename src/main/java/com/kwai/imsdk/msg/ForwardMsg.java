/*
 * Represents a forwarded bundle of messages, with a title and the messages turned into protobuf
 * ForwardMessage entries, all serialized into the content bytes. Received bundles are parsed by
 * handleContent. The summary joins the title with one "nickname:summary" line per forwarded
 * message. Title access falls back to the message name when no content exists.
 */
package com.kwai.imsdk.msg;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.im.proto.message.ForwardMessage;
import com.kuaishou.im.message.MessageProto;
import com.kwai.imsdk.internal.dataobj.KwaiMessage;
import com.kwai.imsdk.internal.util.MessageUtils;
import com.kwai.middleware.azeroth.utils.StringUtils2;

import java.util.List;

public class ForwardMsg extends KwaiMsg {

  // 转发消息体
  private MessageProto.ForwardContent mForwardMessageContent;

  public ForwardMsg(int targetType, String targetId, String forwardTitle,
                    List<KwaiMsg> forwardMessages) {
    super(targetType, targetId);
    setMsgType(13);

    mForwardMessageContent = new MessageProto.ForwardContent();
    // MessageUtils converts the KwaiMsg list into proto entries, and the title is set before the
    // content is serialized.
    mForwardMessageContent.messages = (MessageUtils.toProtoArray(forwardMessages, true));
    mForwardMessageContent.title = forwardTitle;

    setContentBytes(MessageNano.toByteArray(mForwardMessageContent));
  }

  public ForwardMsg(KwaiMessage kwaiMsg) {
    super(kwaiMsg);
  }

  public MessageProto.ForwardContent getForwardMessageContent() {
    return mForwardMessageContent;
  }

  @Override
  public String getName() {
    return "imsdk_forward_msg";
  }

  @Override
  public String getSummary() {
    if (mForwardMessageContent != null) {
      // The title starts the text with no separator, for example title "Chat" with entries from A
      // ("hi") and B (empty summary) gives "ChatA:hi\nB:...\n".
      StringBuilder addedTitle = new StringBuilder(mForwardMessageContent.title);
      if (mForwardMessageContent.messages == null) {
        // With no message array, only the title is returned, or "" in its place.
        return StringUtils2.emptyIfNull(mForwardMessageContent.title);
      }
      // 每条转发消息追加一行 "昵称:摘要"
      for (ForwardMessage forwardMessage : mForwardMessageContent.messages) {
        if (forwardMessage != null) {
          addedTitle.append(forwardMessage.fromUser.nickname);
          addedTitle.append(":");
          addedTitle.append(StringUtils2.isEmpty(forwardMessage.summary) ? "..." : forwardMessage.summary);
          addedTitle.append("\n");
        }
      }
      return addedTitle.toString();
    } else {
      // Without parsed content, the message name stands in for the summary.
      return getName();
    }
  }

  @Override
  public void handleContent(byte[] content) {
    try {
      mForwardMessageContent = MessageNano.mergeFrom(new MessageProto.ForwardContent(), content);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setForwardTitle(String title) {
    // Changes only the in-memory content; the stored content bytes keep the title they were
    // serialized with.
    mForwardMessageContent.title = title;
  }

  public String getForwardTitle() {
    if (mForwardMessageContent == null) {
      return getName();
    }
    return mForwardMessageContent.title;
  }
}
