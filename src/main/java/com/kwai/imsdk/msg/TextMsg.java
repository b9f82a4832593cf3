/*
 * Plain text message: the text lives in a TextContent proto that the sending constructors build
 * and serialize into contentBytes, or that handleContent parses from bytes. getText and getSummary
 * read that proto, not the inherited text field.
 */
package com.kwai.imsdk.msg;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.im.nano.ImMessageContent;
import com.kwai.chat.components.utils.StringUtils;
import com.kwai.imsdk.internal.dataobj.KwaiMessage;

import java.io.Serializable;

public class TextMsg extends KwaiMsg implements Serializable {

  private static final long serialVersionUID = -4972703869671537669L;

  private ImMessageContent.TextContent mTextContent;

  public TextMsg(int targetType, String target, String text) {
    this(targetType, target, text, null);
  }

  public TextMsg(int targetType, String target, String text, byte[] extra) {
    super(targetType, target);

    // Type 0 and the serialized TextContent are set together, so the content bytes match the text.
    setMsgType(0);
    setExtra(extra);

    mTextContent = new ImMessageContent.TextContent();
    // A null text is stored through getStringNotNull before serializing.
    mTextContent.text = StringUtils.getStringNotNull(text);
    setContentBytes(MessageNano.toByteArray(mTextContent));
  }

  public TextMsg(KwaiMessage msg) {
    super(msg);
  }

  @Override
  public String getSummary() {
    return getText();
  }

  @Override
  public void handleContent(byte[] content) {
    try {
      mTextContent = ImMessageContent.TextContent.parseFrom(content);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public String getText() {
    // Without a parsed proto the result is empty, even if the inherited text field is set.
    if (mTextContent != null) {
      return mTextContent.text;
    }
    return "";
  }

}
