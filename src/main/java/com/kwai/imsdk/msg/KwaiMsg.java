/*
 * Holds the fields of one chat message, with COLUMN_ constants giving string keys named after
 * those fields. An instance is built empty, from an id, from a target, from the full field list,
 * or copied from another KwaiMessage through setData. Subclasses plug in through handleContent,
 * beforeInsert, getSummary and getName, which do nothing or return plain defaults here.
 * getMessageState combines the sender and outboundStatus with the shared MessageSDKClient,
 * SyncStateCache and UploadManager singletons to report send progress. equals and hashCode use
 * only target, targetType, sender and clientSeq.
 */
package com.kwai.imsdk.msg;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.imsdk.internal.UploadManager;
import com.kwai.imsdk.internal.client.MessageSDKClient;
import com.kwai.imsdk.internal.data.SeqRange;
import com.kwai.imsdk.internal.dataobj.KwaiRemindBody;
import com.kwai.imsdk.internal.dataobj.KwaiReminder;
import com.kwai.imsdk.internal.dataobj.KwaiMessage;
import com.kwai.imsdk.internal.entity.TaskRecord;
import com.kwai.imsdk.internal.message.SyncStateCache;
import com.kwai.imsdk.internal.ImManagerInternal;
import com.kwai.imsdk.internal.util.MessageUtils;
import com.kwai.middleware.azeroth.utils.StringUtils2;

public class KwaiMsg implements KwaiMessage, Cloneable {

  /**
   * Field-name keys kept as constants; nothing in this class reads them.
   */
  public static final String COLUMN_CREATE_SESSION = "createSession";
  public static final String COLUMN_SEQ = "seq";
  public static final String COLUMN_TEXT = "text";
  public static final String COLUMN_MSG_TYPE = "msgType";
  public static final String COLUMN_TARGET_TYPE = "targetType";
  public static final String COLUMN_PRIORITY = "priority";
  public static final String COLUMN_READ_STATUS = "readStatus";
  public static final String COLUMN_OUTBOUND_STATUS = "outboundStatus";
  public static final String COLUMN_SENDER = "sender";
  public static final String COLUMN_LOCAL_SORT_SEQ = "localSortSeq";
  public static final String COLUMN_TARGET = "target";
  public static final String COLUMN_IMPACT_UNREAD = "impactUnread";
  public static final String COLUMN_PLACEHOLDER = "placeHolder";
  public static final String COLUMN_SENT_TIME = "sentTime";
  public static final String COLUMN_CATEGORY_ID = "categoryId";
  public static final String COLUMN_REMINDERS = "reminders";
  public static final String COLUMN_CLIENT_SEQ = "clientSeq";
  public static final String COLUMN_CONTENT_BYTES = "contentBytes";
  public static final String COLUMN_EXTRA = "extra";
  public static final String COLUMN_LOCAL_EXTRA = "localExtra";
  public static final String COLUMN_ACCOUNT_TYPE = "accountType";
  public static final String COLUMN_UNKNOWN_TIPS = "unknownTips";
  public static final String COLUMN_ATTACHMENT_FILE_PATH = "attachmentFilePath";
  public static final String COLUMN_CREATE_TIME = "createTime";

  /**
   * View-side flags: neither setData nor any constructor sets them, so they stay false unless set
   * directly.
   */
  protected boolean mShowTime = false;
  protected boolean mShowNemMessage = false;
  /**
   * Boxed id: 0 by default, and -1 after setData(null); getLocalMsgId unboxes it.
   */
  private Long id = 0L;
  /**
   * seq and clientSeq start at the same constant until a constructor, setData or a setter replaces
   * it.
   */
  private long seq = -2147389650L;
  private long clientSeq = -2147389650L;
  private String target;
  private String sender;
  private int msgType;
  private int targetType;
  private int readStatus;
  private int outboundStatus;
  private String text;
  private String unknownTips;

  private byte[] contentBytes;
  private byte[] extra;
  private byte[] localExtra;

  private int priority;

  private SeqRange placeHolder;
  private long sentTime;
  private int impactUnread = 0;
  private int categoryId;
  private KwaiReminder reminders;
  /**
   * Stored as an int flag; receiptRequired() is true only for exactly 1, so any other value, 2
   * included, reads as false.
   */
  private int receiptRequired = 0;
  /**
   * Int flag set only by the full constructor or its two setters; setData does not copy it.
   */
  private int notCreateSession = 0;
  private int accountType;
  private long localSortSeq;
  /**
   * Per-instance receipt state; setData leaves it alone and clone shares the same TaskRecord
   * object.
   */
  protected TaskRecord mReceiptStatus;
  private boolean forward = false;
  private String attachmentFilePath;
  private long createTime;

  public KwaiMsg() {
  }

  /**
   * Only the id is set; every other field keeps its default.
   */
  public KwaiMsg(long msgId) {
    this.id = msgId;
  }

  public KwaiMsg(int targetType, String target) {
    this.targetType = targetType;
    this.target = target;
  }

  /**
   * Copies through setData, so a null source leaves only id set, to -1.
   */
  public KwaiMsg(KwaiMessage msg) {
    setData(msg);
  }

  /**
   * Fields are assigned as given; the arrays, placeHolder and reminders are kept by reference, not
   * copied.
   */
  public KwaiMsg(Long id, String convertedTarget, int targetType, String sender, long seq,
      long clientSeq, long sentTime, int msgType, int readStatus, int outboundStatus, String text,
      String unknownTips, SeqRange placeHolder, byte[] contentBytes, int impactUnread, int priority,
      int categoryId, int accountType, long localSortSeq, KwaiReminder reminders, byte[] extra,
      byte[] localExtra, int receiptRequired, int notCreateSession, boolean forward,
      String attachmentFilePath, long createTime) {
    this.id = id;
    this.target = convertedTarget;
    this.targetType = targetType;
    this.sender = sender;
    this.seq = seq;
    this.clientSeq = clientSeq;
    this.sentTime = sentTime;
    this.msgType = msgType;
    this.readStatus = readStatus;
    this.outboundStatus = outboundStatus;
    this.text = text;
    this.unknownTips = unknownTips;
    this.placeHolder = placeHolder;
    this.contentBytes = contentBytes;
    this.impactUnread = impactUnread;
    this.priority = priority;
    this.categoryId = categoryId;
    this.accountType = accountType;
    this.localSortSeq = localSortSeq;
    this.reminders = reminders;
    this.extra = extra;
    this.localExtra = localExtra;
    this.receiptRequired = receiptRequired;
    this.notCreateSession = notCreateSession;
    this.forward = forward;
    this.attachmentFilePath = attachmentFilePath;
    this.createTime = createTime;
  }

  /**
   * Copies each field the KwaiMessage interface exposes, sharing arrays and object fields by
   * reference. notCreateSession, the view flags and mReceiptStatus are left untouched.
   * receiptRequired is turned from a boolean into 1 or 0, and reminders come through the
   * deprecated getReminder.
   */
  public void setData(KwaiMessage m) {
    if (m == null) {
      // A null source marks the message with id -1 and changes nothing else.
      this.id = -1L;
      return;
    }
    this.id = m.getId();
    this.sender = m.getSender();
    this.seq = m.getSeq();
    this.clientSeq = m.getClientSeq();
    this.msgType = m.getMsgType();
    this.readStatus = m.getReadStatus();
    this.outboundStatus = m.getOutboundStatus();
    this.text = m.getText();
    this.unknownTips = m.getUnknownTips();
    this.contentBytes = m.getContentBytes();
    this.extra = m.getExtra();
    this.localExtra = m.getLocalExtra();
    this.targetType = m.getTargetType();
    this.target = m.getTarget();
    this.sentTime = m.getSentTime();
    this.impactUnread = m.getImpactUnread();
    this.priority = m.getPriority();
    this.categoryId = m.getCategoryId();
    this.accountType = m.getAccountType();
    this.placeHolder = m.getPlaceHolder();
    this.localSortSeq = m.getLocalSortSeq();
    this.reminders = m.getReminder();
    this.receiptRequired = m.receiptRequired() ? 1 : 0;
    this.forward = m.getForward();
    this.attachmentFilePath = m.getAttachmentFilePath();
    this.createTime = m.getCreateTime();
  }

  @Override
  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  @Override
  public String getTarget() {
    return target;
  }

  public void setTarget(String target) {
    this.target = target;
  }

  @Override
  public int getTargetType() {
    return targetType;
  }

  public void setTargetType(int targetType) {
    this.targetType = targetType;
  }

  @Override
  public String getSender() {
    return StringUtils2.emptyIfNull(sender);
  }

  public void setSender(String sender) {
    this.sender = sender;
  }

  @Override
  public long getSeq() {
    return seq;
  }

  public void setSeq(long seq) {
    this.seq = seq;
  }

  @Deprecated
  public long getSeqId() {
    return getSeq();
  }

  @Deprecated
  public void setSeqId(long seq) {
    setSeq(seq);
  }

  @Override
  public long getClientSeq() {
    return clientSeq;
  }

  public void setClientSeq(long clientSeq) {
    this.clientSeq = clientSeq;
  }

  @Override
  public long getSentTime() {
    return sentTime;
  }

  public void setSentTime(long sentTime) {
    this.sentTime = sentTime;
  }

  @Override
  public int getMsgType() {
    return msgType;
  }

  public void setMsgType(int msgType) {
    this.msgType = msgType;
  }

  @Override
  public int getReadStatus() {
    return readStatus;
  }

  public void setReadStatus(int readStatus) {
    this.readStatus = readStatus;
  }

  @Override
  public int getOutboundStatus() {
    return outboundStatus;
  }

  public void setOutboundStatus(int outboundStatus) {
    this.outboundStatus = outboundStatus;
  }

  @Override
  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  @Override
  public String getUnknownTips() {
    return unknownTips;
  }

  public void setUnknownTips(String unknownTips) {
    this.unknownTips = unknownTips;
  }

  @Override
  public SeqRange getPlaceHolder() {
    return placeHolder;
  }

  public void setPlaceHolder(SeqRange placeHolder) {
    this.placeHolder = placeHolder;
  }

  @Override
  public byte[] getContentBytes() {
    return contentBytes;
  }

  public void setContentBytes(byte[] contentBytes) {
    this.contentBytes = contentBytes;
  }

  @Override
  public int getImpactUnread() {
    return impactUnread;
  }

  public void setImpactUnread(int impactUnread) {
    this.impactUnread = impactUnread;
  }

  @Override
  public int getPriority() {
    return priority;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  @Override
  public int getCategoryId() {
    return categoryId;
  }

  public void setCategoryId(int categoryId) {
    this.categoryId = categoryId;
  }

  @Override
  public int getAccountType() {
    return accountType;
  }

  public void setAccountType(int accountType) {
    this.accountType = accountType;
  }

  @Override
  public long getLocalSortSeq() {
    return localSortSeq;
  }

  public void setLocalSortSeq(long localSortSeq) {
    this.localSortSeq = localSortSeq;
  }

  public KwaiReminder getReminders() {
    return reminders;
  }

  public void setReminders(KwaiReminder reminders) {
    this.reminders = reminders;
  }

  public int getReceiptRequired() {
    return receiptRequired;
  }

  public void setReceiptRequired(int receiptRequired) {
    this.receiptRequired = receiptRequired;
  }

  public void setReceiptRequired(boolean required) {
    this.receiptRequired = required ? 1 : 0;
  }

  public int getNotCreateSession() {
    return notCreateSession;
  }

  public void setNotCreateSession(int notCreateSession) {
    this.notCreateSession = notCreateSession;
  }

  public void setNotCreateSession(boolean notCreateSession) {
    this.notCreateSession = notCreateSession ? 1 : 0;
  }

  @Override
  public byte[] getExtra() {
    return extra;
  }

  public void setExtra(byte[] extra) {
    this.extra = extra;
  }

  public boolean isShowTime() {
    return mShowTime;
  }

  public void setShowTime(boolean showTime) {
    mShowTime = showTime;
  }

  public boolean isShowNemMessage() {
    return mShowNemMessage;
  }

  public void setShowNemMessage(boolean showNemMessage) {
    mShowNemMessage = showNemMessage;
  }

  /**
   * Default name is empty; subclasses such as RecalledMsg return their own key.
   */
  public String getName() {
    return "";
  }

  @Override
  public boolean receiptRequired() {
    return this.receiptRequired == 1;
  }

  @Override
  @Deprecated
  public KwaiReminder getReminder() {
    return getReminders();
  }

  @Deprecated
  public void setReminder(KwaiReminder reminder) {
    setReminders(reminder);
  }

  /**
   * Hook that takes a namespace; empty here, while ReferenceMsg uses it to resolve the message it
   * quotes and may throw.
   */
  public void beforeInsert(String ns) {
  }

  /**
   * Hook for parsing content bytes into a typed body; empty here, so a plain KwaiMsg keeps only
   * the raw bytes.
   */
  public void handleContent(byte[] contentBytes) {
  }

  @Deprecated
  public long getLocalMsgId() {
    return getId();
  }

  public TaskRecord getReceiptStatus() {
    return mReceiptStatus;
  }

  public void setReceiptStatus(TaskRecord status) {
    mReceiptStatus = status;
  }

  /**
   * Returns the raw text field, not getText(), so a subclass that overrides only getText does not
   * change this.
   */
  public String getSummary() {
    return text;
  }

  /**
   * Returns 3 when the current user did not send the message. Otherwise it returns 1 when
   * outboundStatus is 0 or 1, or when clientSeq was recently sent. It returns 0 while clientSeq is in the
   * sync cache or an upload task exists under the message key. It returns 2 when none of these
   * hold. The sender check runs first, so received messages never reach the sync or upload
   * lookups.
   */
  public int getMessageState() {
    // Uses equals on the current user id, so a null sender counts as not sent by this user and
    // yields 3.
    if (!ImManagerInternal.getInstance().getCurrentUserId().equals(sender)) {
      return 3;
    }
    // Example: outboundStatus 2 skips this branch and moves on to the recent-send check.
    if (outboundStatus == 1 || outboundStatus == 0) {
      return 1;
    }

    if (MessageSDKClient.isRecentlySent(clientSeq)) {
      return 1;
    }
    // Upload progress is looked up only when the sync cache misses; a hit in either one gives 0.
    boolean isSyncing = SyncStateCache.getInstance().sendStartByClientSeq.containsKey(clientSeq);
    if (!isSyncing) {
      UploadManager uploadManger = UploadManager.getInstance();
      String key = MessageUtils.buildMsgKey(this);
      isSyncing = uploadManger.progressMap.containsKey(key);
      if (!isSyncing) {
        return 2;
      }
    }
    return 0;
  }

  /**
   * 获取消息的服务端seq
   */
  public static long getSeq(KwaiMsg msg) {
    // Null-tolerant: a null message gives -1 instead of throwing.
    return msg != null ? msg.getSeq() : -1L;
  }

  /**
   * 添加提及信息
   *
   * @param start 开始位置
   * @param length 字符串长度
   */
  @SuppressWarnings("UnusedDeclaration")
  @Deprecated
  public KwaiMsg appendAtInfo(String kwaiId, int atType, int start, int length) {
    return appendReminder(kwaiId, atType, start, length);
  }

  /**
   * 添加文本内各类型提醒
   */
  public KwaiMsg appendReminder(String targetId, int type, int start, int length) {
    // 2 is the AT_USER remind type
    if (type == 2) {
      // An empty id for type 2 is only logged; the reminder is still added below.
      if (StringUtils2.isEmpty((CharSequence) targetId)) {
        MyLog.w(KwaiMsg.class.getSimpleName(),
            getText() + " KwaiIMConstants.RemindType.AT_USER AND uid = NULL!");
      }
    }
    // Reminders are created lazily on the first append.
    if (getReminders() == null) {
      setReminders(new KwaiReminder());
    }
    // start and length are stored without checking them against the text. Example: type 2 at start
    // 0 with length 4 adds one body to remindBodies and returns this, so calls can be chained.
    KwaiRemindBody reminderBody = new KwaiRemindBody();
    reminderBody.targetId = targetId;
    reminderBody.type = type;
    reminderBody.startIndex = start;
    reminderBody.length = length;
    getReminders().remindBodies.add(reminderBody);
    return this;
  }

  @Override
  public KwaiMsg clone() {
    // super.clone copies fields shallowly, so the clone shares the byte arrays, reminders,
    // placeHolder and mReceiptStatus with this message; a body added to remindBodies on one is
    // seen by the other.
    try {
      return (KwaiMsg) super.clone();
    } catch (CloneNotSupportedException e) {
      MyLog.e("clone failed." + e.getMessage());
    }
    // The class implements Cloneable, so Object.clone does not throw here; null is only the
    // fallback after logging.
    return null;
  }

  @Override
  public boolean getForward() {
    return forward;
  }

  public void setForward(boolean forward) {
    this.forward = forward;
  }

  @Override
  public boolean equals(Object o) {
    // Equality rests on targetType, clientSeq, target and sender; id, seq and content are ignored.
    // target and sender must be non-null here, and the getClass check means a subclass never
    // equals a plain KwaiMsg with the same fields.
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    KwaiMsg msg = (KwaiMsg) o;

    if (targetType != msg.targetType) {
      return false;
    }
    if (clientSeq != msg.clientSeq) {
      return false;
    }
    if (!target.equals(msg.target)) {
      return false;
    }
    return sender.equals(msg.sender);
  }

  @Override
  public int hashCode() {
    // Uses the same four fields as equals, so equal messages always hash alike.
    int result = target.hashCode();
    result = 31 * result + targetType;
    result = 31 * result + sender.hashCode();
    // Folds the 64-bit clientSeq into 32 bits by xoring its halves; for clientSeq 5 the term is 5.
    result = 31 * result + (int) (clientSeq ^ (clientSeq >>> 32));
    return result;
  }

  @Override
  public byte[] getLocalExtra() {
    return this.localExtra;
  }

  public void setLocalExtra(byte[] localExtra) {
    this.localExtra = localExtra;
  }

  @Override
  public String getAttachmentFilePath() {
    return this.attachmentFilePath;
  }

  public void setAttachmentFilePath(String path) {
    this.attachmentFilePath = path;
  }

  @Override
  public long getCreateTime() {
    return this.createTime;
  }

  public void setCreateTime(long localCreateTime) {
    this.createTime = localCreateTime;
  }

}
