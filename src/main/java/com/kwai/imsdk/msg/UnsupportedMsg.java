/*
 * Ignores its content bytes; its text and summary are its own unknownTips or, when those are
 * empty, the shared sGlobalUnsupportTip.
 */
package com.kwai.imsdk.msg;

import android.text.TextUtils;

import com.kwai.imsdk.internal.dataobj.KwaiMessage;

/**
 * 不认识的消息类型
 */

public class UnsupportedMsg extends KwaiMsg {
  /**
   * Shared by every instance; changing it changes the summary of each message that has no tips of
   * its own.
   */
  public static String sGlobalUnsupportTip = "";

  public UnsupportedMsg(KwaiMessage msg) {
    super(msg);

  }

  @Override
  public String getText() {
    return getSummary();
  }

  @Override
  public String getSummary() {
    if (TextUtils.isEmpty(getUnknownTips())) {
      return sGlobalUnsupportTip;
    }
    return getUnknownTips();
  }

  @Override
  public void handleContent(byte[] content) {

  }
}
