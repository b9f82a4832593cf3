/*
 * Recall message: handleContent parses the content bytes into a RecalledMessage proto, which
 * getNotice and getOriginMsg then read. getOriginMsg converts the embedded original message on its
 * first call and caches the result, and getSummary asks ImManagerInternal for a localized name.
 */
package com.kwai.imsdk.msg;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.im.nano.ImMessageContent;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.imsdk.internal.data.MultiformatNotice;
import com.kwai.imsdk.internal.dataobj.KwaiMessage;
import com.kwai.imsdk.internal.ImManagerInternal;
import com.kwai.imsdk.internal.KwaiMsgConverter;
import com.kwai.imsdk.internal.util.MessageUtils;

import java.util.Collections;

/**
 * 消息撤回消息体
 */
public class RecalledMsg extends KwaiMsg {

  private ImMessageContent.RecalledMessage mRecalledMessage;

  private KwaiMsg mOriginMsg;

  private RecalledMsg(int targetType, String target) {
    super(targetType, target);
  }

  public RecalledMsg(KwaiMessage msg) {
    super(msg);
  }

  @Override
  public String getSummary() {
    return ImManagerInternal.getInstance().getLocalizedName(this);
  }

  @Override
  public void handleContent(byte[] content) {
    try {
      // On a parse failure the error is logged and the previous body, null if there was none,
      // stays.
      mRecalledMessage = MessageNano.mergeFrom(new ImMessageContent.RecalledMessage(), content);
    } catch (Exception e) {
      MyLog.e(e);
    }
  }

  public MultiformatNotice getNotice() {
    if (mRecalledMessage != null) {
      return MessageUtils.fromProto(mRecalledMessage.notice);
    }
    // With no parsed body, an empty notice is returned instead of null.
    return new MultiformatNotice(null, Collections.EMPTY_LIST);
  }

  /**
   * 获取被撤回的原始消息
   */
  public KwaiMsg getOriginMsg() {
    // A null conversion result is not cached, so the next call tries the conversion again.
    if (mOriginMsg == null && mRecalledMessage != null) {
      mOriginMsg = KwaiMsgConverter.convert(com.kwai.imsdk.internal.message.MessageUtils
          .convertToKwaiMsg(null, mRecalledMessage.originMessage, getTarget(), getTargetType()));
      if (mOriginMsg != null) {
        // The original takes the recall's localSortSeq, so it sorts where the recall sits.
        mOriginMsg.setLocalSortSeq(getLocalSortSeq());
      }
    }
    return mOriginMsg;
  }

  @Override
  public String getName() {
    return "imsdk_recalled_msg";
  }

}
