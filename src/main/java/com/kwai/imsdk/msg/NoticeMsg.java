/*
 * A TextMsg whose constructors delegate straight to TextMsg; getText falls back to getSummary when
 * the text parsed by TextMsg is empty, and otherwise returns that text.
 */
package com.kwai.imsdk.msg;

import android.text.TextUtils;

import com.kwai.imsdk.internal.dataobj.KwaiMessage;

public class NoticeMsg extends TextMsg {

  public NoticeMsg(int targetType, String target, String text) {
    super(targetType, target, text);
  }

  public NoticeMsg(int targetType, String target, String text, byte[] extra) {
    super(targetType, target, text, extra);
  }

  public NoticeMsg(KwaiMessage msg) {
    super(msg);
  }

  @Override
  public String getText() {
    // Special logic for no text notice
    if (TextUtils.isEmpty(super.getText())) {
      return getSummary();
    }
    return super.getText();
  }
}
