/*
 * Routes each incoming link packet to a processor chosen by the Android Message's what code. The
 * processor runs synchronously on the calling thread, with a fresh instance per packet. Push and
 * pull-old processors get a target type of 0, 4 or 5, and read processors get a discussion flag,
 * before the packet is attached. Messages without a PacketData object, packets with an empty
 * command and unknown codes are only logged.
 */
package com.kwai.imsdk.internal.processor;

import android.os.Message;
import android.text.TextUtils;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.kwailink.data.PacketData;

public final class PacketDispatcher {

    public static void dispatch(Message message) {
        // The instanceof check also rejects a null obj, so the cast below cannot fail.
        if (message == null || !(message.obj instanceof PacketData)) {
            MyLog.e("PacketCommandProcessorDispatch", "message is empty or message.obj invalid");
            return;
        }

        PacketData packet = (PacketData) message.obj;
        String command = packet.getCommand();

        if (TextUtils.isEmpty(command)) {
            MyLog.e("PacketCommandProcessorDispatch", "command is empty");
            return;
        }

        MyLog.d("PacketCommandProcessorDispatch", "start command" + command);
        switch (message.what) {
            case 1:
                // Target types pair up across push and pull: codes 1 and 7 both use 0, codes 2 and
                // 6 use 4, and codes 9 and 10 use 5.
                new PushMsgProcessor().setTargetType(0).setPacket(packet).process();
                break;
            case 2:
                new PushMsgProcessor().setTargetType(4).setPacket(packet).process();
                break;
            case 3: {
                SessionProcessor sessionProcessor = new SessionProcessor();
                // Here the session processor always runs as a first attempt, never as a retry.
                sessionProcessor.isRetry = false;
                sessionProcessor.setPacket(packet).process();
                break;
            }
            case 4: {
                ReadMsgProcessor readProcessor = new ReadMsgProcessor();
                readProcessor.isDiscussion = false;
                readProcessor.setPacket(packet).process();
                break;
            }
            case 5: {
                ReadMsgProcessor readProcessor = new ReadMsgProcessor();
                readProcessor.isDiscussion = true;
                readProcessor.setPacket(packet).process();
                break;
            }
            case 6:
                new PullOldMsgProcessor().setTargetType(4).setPacket(packet).process();
                break;
            case 7:
                new PullOldMsgProcessor().setTargetType(0).setPacket(packet).process();
                break;
            case 8:
                new SessionListSync().setPacket(packet).process();
                break;
            case 9:
                new PushMsgProcessor().setTargetType(5).setPacket(packet).process();
                break;
            case 10:
                new PullOldMsgProcessor().setTargetType(5).setPacket(packet).process();
                break;
            case 11:
                new ChannelBasicInfoProcessor().setPacket(packet).process();
                break;
            case 12:
                new DataUpdateProcessor().setPacket(packet).process();
                break;
            case 13:
                new PassThroughProcessor().setPacket(packet).process();
                break;
            default:
                // The command is only checked for emptiness and logged; routing never depends on
                // it.
                MyLog.e("PacketCommandProcessorDispatch", "message process code: " + message.what + ","
                        + "command not support: " + packet.getCommand());
                break;
        }
    }
}
