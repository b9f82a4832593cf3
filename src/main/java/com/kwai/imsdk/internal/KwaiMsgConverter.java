/*
 * Maps a KwaiMessage to a typed KwaiMsg in two steps: a switch on getMsgType picks the subclass
 * constructor, then handleContent parses the raw content bytes. createMsg serves the MsgConverter
 * interface, and the static convert is open to other callers. The instance keeps no state.
 */
package com.kwai.imsdk.internal;

import com.kwai.imsdk.MessageInfo;
import com.kwai.imsdk.internal.dataobj.KwaiMessage;
import com.kwai.imsdk.msg.AudioMsg;
import com.kwai.imsdk.msg.CustomMsg;
import com.kwai.imsdk.msg.EmotionMsg;
import com.kwai.imsdk.msg.FileMsg;
import com.kwai.imsdk.msg.FormattedNoticeMsg;
import com.kwai.imsdk.msg.ForwardMsg;
import com.kwai.imsdk.msg.ImageMsg;
import com.kwai.imsdk.msg.KwaiMsg;
import com.kwai.imsdk.msg.NoticeMsg;
import com.kwai.imsdk.msg.RecalledMsg;
import com.kwai.imsdk.msg.ReferenceMsg;
import com.kwai.imsdk.msg.TextMsg;
import com.kwai.imsdk.msg.UnsupportedMsg;
import com.kwai.imsdk.msg.VideoMsg;

/**
 * Rebuilds a stored or received message as the class of its msgType and lets it parse its
 * content: 0 text, 1 image, 2 custom, 3 audio, 4 video, 5 emotion, 6 file, 10 notice, 11 recalled,
 * 12 reference, 13 forward, 200 formatted notice; any other type is unsupported. It accepts every
 * conversation that has a target.
 */
public final class KwaiMsgConverter implements MsgConverter {

    @Override
    public boolean matches(MessageInfo messageInfo) {
        // A null messageInfo, or a null or empty targetId, gives false; any non-empty target gives
        // true whatever its type.
        return messageInfo != null && messageInfo.targetId != null && !messageInfo.targetId.isEmpty();
    }

    @Override
    public KwaiMsg createMsg(KwaiMessage kwaiMessage) {
        // Same as convert, so a null KwaiMessage gives null.
        return convert(kwaiMessage);
    }

    /**
     * Null for a null message.
     */
    public static KwaiMsg convert(KwaiMessage message) {
        if (message == null) {
            return null;
        }
        KwaiMsg msg;
        // Types 7 to 9 and any other unlisted value, such as 100, fall to the default branch and
        // become UnsupportedMsg, so no type value throws here.
        switch (message.getMsgType()) {
            case 0:
                msg = new TextMsg(message);
                break;
            case 1:
                msg = new ImageMsg(message);
                break;
            case 2:
                msg = new CustomMsg(message);
                break;
            case 3:
                msg = new AudioMsg(message);
                break;
            case 4:
                msg = new VideoMsg(message);
                break;
            case 5:
                msg = new EmotionMsg(message);
                break;
            case 6:
                msg = new FileMsg(message);
                break;
            case 10:
                msg = new NoticeMsg(message);
                break;
            case 11:
                msg = new RecalledMsg(message);
                break;
            case 12:
                msg = new ReferenceMsg(message);
                break;
            case 13:
                msg = new ForwardMsg(message);
                break;
            case 200:
                msg = new FormattedNoticeMsg(message);
                break;
            default:
                msg = new UnsupportedMsg(message);
                break;
        }
        // With null content bytes handleContent is skipped, and the message keeps only what its
        // constructor took from the KwaiMessage.
        if (message.getContentBytes() != null) {
            msg.handleContent(message.getContentBytes());
        }
        return msg;
    }
}
