package com.kwai.imsdk.internal.util;

import com.kwai.imsdk.msg.KwaiMsg;

import java.util.List;

public final class MessageTimeMarker {
  // Minimum gap after the last message that shows its time
  private static final long ITERVAL_TIME_MESSAGE_DISPLAY = 5 * 60 * 1000;
  // Minimum gap after the previous message, for messages above justLocalMsgId
  private static final long ITERVAL_NOTIME_MESSAGE_DISPLAY = 3 * 60 * 1000;

  /**
   * Marks which messages show their sent time and which one shows the NEM message.
   *
   * @param justLocalMsgId  messages with a larger local id are compared with the previous message's time
   * @param kwaiMsgs        messages, processed from the last one to the first
   * @param lastReadSortSeq local sort seq after which the NEM message is shown
   * @param isNemEnabled    whether the NEM message may be shown at all
   */
  public static void markDisplayFlags(long justLocalMsgId,
                                      List<KwaiMsg> kwaiMsgs,
                                      long lastReadSortSeq,
                                      boolean isNemEnabled) {
    // A null or empty list marks nothing.
    if (kwaiMsgs == null || kwaiMsgs.size() == 0) {
      return;
    }

    // The last message always shows its time and is the starting point of the walk.
    int i = kwaiMsgs.size() - 1;
    KwaiMsg newer = kwaiMsgs.get(i);
    newer.setShowTime(true);

    boolean workNemMessage;
    // With the NEM message off or the last message already read, workNemMessage stays true. An
    // earlier message may then get the marker.
    if (!isNemEnabled || lastReadSortSeq > 0 && newer.getLocalSortSeq() <= lastReadSortSeq) {
      newer.setShowNemMessage(false);
      workNemMessage = true;
    } else {
      newer.setShowNemMessage(true);
      workNemMessage = false;
    }

    long newerSentTime = newer.getSentTime();
    // timeLeftTime holds the sent time of the most recently visited message that was marked to
    // show its time.
    long timeLeftTime = newer.getSentTime();
    for (i = kwaiMsgs.size() - 2; i >= 0; i--) {
      KwaiMsg msg = kwaiMsgs.get(i);
      if (msg.getLocalMsgId() > justLocalMsgId) {
        // Compared with the message visited just before, using 180000 ms. A message 200000 ms past
        // it shows its time.
        if (msg.getSentTime() - newerSentTime > ITERVAL_NOTIME_MESSAGE_DISPLAY) {
          msg.setShowTime(true);
          timeLeftTime = msg.getSentTime();
        } else {
          msg.setShowTime(false);
        }
      } else {
        // Compared with the last shown time, using 300000 ms. Shown at 1000000, a message at
        // 1400000 shows, since 400000 > 300000.
        if (msg.getSentTime() - timeLeftTime > ITERVAL_TIME_MESSAGE_DISPLAY) {
          msg.setShowTime(true);
          timeLeftTime = msg.getSentTime();
        } else {
          msg.setShowTime(false);
        }
      }
      // Updated for every message, shown or not, so line 255 always compares neighbours.
      newerSentTime = msg.getSentTime();
      // At most one earlier message gets the NEM marker: the first one found above lastReadSortSeq
      // whose newer neighbour is at or below it.
      if (workNemMessage && newer.getLocalSortSeq() <= lastReadSortSeq
              && msg.getLocalSortSeq() > lastReadSortSeq) {
        msg.setShowNemMessage(true);
        workNemMessage = false;
      } else {
        msg.setShowNemMessage(false);
      }
      newer = msg;
    }
  }
}
