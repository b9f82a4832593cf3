/*
 * Wraps an SDK conversation for the list adapter. The constructor copies every field into the
 * superclass, and avatarUrl and userName stay null until they are set. equals, hashCode and
 * contentEquals drive the diffing.
 */
package xyz.fenverio.lolita.business.main.im.message;

import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;
import com.kwai.imsdk.MessageInfo;

import java.util.Objects;

/**
 * A conversation as the message list shows it: the IM SDK's conversation (targetId, readStatus as
 * the unread count, timestamp, latest message through toKwaiMsg) with the chat partner's avatar URL
 * (avatarUrl) and name (userName) from the backend. id tells conversations apart; checked marks a row
 * whose swipe offset is kept.
 */
public class ImMessageItem extends MessageInfo implements KwaiDiffUtil.ContentComparable<ImMessageItem> {
  public final String id;
  public final String target;
  public String avatarUrl;
  public String userName;
  public boolean checked;

  public ImMessageItem(MessageInfo conversation) {
    super(conversation.clientSeq, conversation.targetId, conversation.targetType, conversation.readStatus,
        conversation.timestamp, conversation.flags, conversation.subType, conversation.content,
        conversation.sendStatus, conversation.deliveryStatus, conversation.extraData, conversation.sendTime,
        conversation.remindList, conversation.remindFlags, conversation.localFlags);
    // Combining type and target keeps the same target id in two conversation types apart: type 0
    // with "42" gives "0_42", while type 1 gives "1_42".
    id = conversation.targetType + "_" + conversation.targetId;
    target = conversation.targetId;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ImMessageItem && id.equals(((ImMessageItem) o).id);
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }

  @Override
  public boolean contentEquals(ImMessageItem other) {
    // checked is not compared, nor are fields such as flags and extraData, so changing only those
    // does not count as new content for the diff.
    return other != null && id.equals(other.id) && readStatus == other.readStatus && timestamp == other.timestamp
        && sendStatus == other.sendStatus && Objects.equals(content, other.content)
        && Objects.equals(avatarUrl, other.avatarUrl) && Objects.equals(userName, other.userName);
  }
}
