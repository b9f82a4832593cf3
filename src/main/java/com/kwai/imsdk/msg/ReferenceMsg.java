/*
 * Quote message: its content is a ReferMessage proto holding the quoting text as serialized
 * TextContent in referInfo, plus the quoted message as a ForwardMessage. The four-argument
 * constructor fills both when it is given the quoted message. Otherwise beforeInsert must find
 * that message by mReferenceSeq, first in the conversation's in-memory messages and then through
 * MessageClient's local query, or it throws. Messages built from a KwaiMessage get their body from
 * handleContent.
 */
package com.kwai.imsdk.msg;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.im.proto.message.ForwardMessage;
import com.kuaishou.im.nano.ImMessageContent;
import com.kwai.chat.components.utils.StringUtils;
import com.kwai.imsdk.internal.client.MessageClient;
import com.kwai.imsdk.internal.data.ConversationSnapshot;
import com.kwai.imsdk.internal.dataobj.KwaiMessage;
import com.kwai.imsdk.internal.ImManagerInternal;
import com.kwai.imsdk.internal.util.CollectionUtils;
import com.kwai.imsdk.internal.util.MessageUtils;

import java.util.List;

public class ReferenceMsg extends KwaiMsg {

  private ImMessageContent.ReferMessage mReferenceMessage;
  private long mReferenceSeq;

  public ReferenceMsg(int targetType, String target, KwaiMsg message, String referText) {
    super(targetType, target);

    setMsgType(12);

    // create container, fill text msg.
    mReferenceMessage = new ImMessageContent.ReferMessage();
    ImMessageContent.ReferMessage.ReferInfo referInfo = new ImMessageContent.ReferMessage.ReferInfo();
    // referType 0 marks the refer info as text; getSummary parses it back only for that type.
    referInfo.referType = 0;
    ImMessageContent.TextContent textContent = new ImMessageContent.TextContent();
    textContent.text = StringUtils.getStringNotNull(referText);
    referInfo.referMessage = MessageNano.toByteArray(textContent);
    mReferenceMessage.referInfo = referInfo;

    // fill the original content
    if (message != null) {
      buildReferenceMsg(message);
    }
  }

  private void buildReferenceMsg(KwaiMsg message) {
    mReferenceMessage.referMessage = MessageUtils.toProtoByTargetType(message);

    // The whole container is reserialized, so the content bytes hold both the refer info and the
    // quoted message; a reference built without a message has no content bytes until this runs.
    setContentBytes(MessageNano.toByteArray(mReferenceMessage));
  }

  public ReferenceMsg(KwaiMessage msg) {
    super(msg);

  }

  @Override
  public String getSummary() {
    // Any other refer type, or no parsed body, falls back to the localized name.
    if (mReferenceMessage == null || mReferenceMessage.referInfo == null
        || mReferenceMessage.referInfo.referType != 0) {
      return ImManagerInternal.getInstance().getLocalizedName(this);
    }

    try {
      ImMessageContent.TextContent textContent =
          ImMessageContent.TextContent.parseFrom(mReferenceMessage.referInfo.referMessage);
      return textContent.text;
    } catch (Exception e) {
      e.printStackTrace();
    }
    // A parse failure yields an empty summary.
    return "";
  }

  @Override
  public void handleContent(byte[] content) {
    try {
      mReferenceMessage = MessageNano.mergeFrom(new ImMessageContent.ReferMessage(), content);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void beforeInsert(String ns) {
    // Nothing to resolve when the quoted message is already set.
    if (mReferenceMessage.referMessage != null) { // exist
      return;
    }

    // A non-positive mReferenceSeq cannot be looked up, so the call fails with
    // IllegalArgumentException.
    if (mReferenceSeq <= 0) {
      throw new IllegalArgumentException("reference msg refer nothing...");
    }

    // reference msg first from memory
    KwaiMsg msg = null;
    List<KwaiMsg> cache = ImManagerInternal.getInstance(ns).getMessages(new ConversationSnapshot(getTargetType(), getTarget()));

    if (cache != null && cache.size() > 0) {
      for (KwaiMsg kwaiMsg : cache) {
        if (kwaiMsg == null) {
          continue;
        }

        // Messages with outboundStatus 2 are skipped even when their seq matches.
        if (kwaiMsg.getOutboundStatus() == 2) {
          continue;
        }

        if (kwaiMsg.getSeq() == mReferenceSeq) {
          msg = kwaiMsg;
          break;
        }
      }

      if (msg != null) {
        buildReferenceMsg(msg);
        return;
      }
    }

    // reference msg from db
    List<KwaiMsg> msgList = MessageClient.getInstance(ns)
        .getLocalMessages(getTarget(), getTargetType(), mReferenceSeq, 1);
    // The local query asks for one message at mReferenceSeq; the first result is used.
    if (CollectionUtils.size(msgList) > 0) {
      buildReferenceMsg(msgList.get(0));
      return;
    }

    // Reaching here means neither source had the message, so the call is refused with
    // IllegalArgumentException.
    if (mReferenceMessage.referMessage == null) {
      throw new IllegalArgumentException("reference msg refer nothing...");
    }
  }

  public ForwardMessage getOriginMessage() {
    if (mReferenceMessage == null) {
      return null;
    }

    // Null when no body was parsed or built.
    return mReferenceMessage.referMessage;
  }
}
