/*
 * Carries a partial conversation update: fields left at the sentinel, or a null reminders list,
 * are skipped. toContentValues turns only the fields that were set into a ContentValues row
 * update.
 */
package com.kwai.imsdk.internal.data;

import android.content.ContentValues;

import com.kwai.imsdk.internal.dataobj.KwaiRemindBody;
import com.kwai.imsdk.internal.util.SessionSyncHelper;
import com.kwai.imsdk.msg.KwaiMsg;

import java.util.List;

public final class ConversationDelta {

    public KwaiMsg lastMsg = null;

    // -2147389650 表示该字段未变更，不写入 ContentValues
    public int unreadCount = -2147389650;

    public long updatedTime = -2147389650L;

    public long sortTime;

    public int priority = -2147389650;

    public int accountType = -2147389650;

    public int mute = -2147389650;

    /**
     * 提醒信息列表
     */
    protected List<KwaiRemindBody> reminders;

    public String draft;

    /**
     * Writes at most the six keys unreadCount, updatedTime, priority, accountType, reminder and
     * mute; lastMsg, sortTime and draft are never placed in the result.
     */
    public final ContentValues toContentValues(){
        // The initial capacity of 6 matches the number of keys that can be written.
        ContentValues contentValues = new ContentValues(6);
        if(unreadCount != -2147389650){
            contentValues.put("unreadCount", unreadCount);
        }
        if (updatedTime != -2147389650L) {
            contentValues.put("updatedTime", updatedTime);
        }
        if (priority != -2147389650) {
            contentValues.put("priority", priority);
        }
        if(accountType != -2147389650){
            contentValues.put("accountType", accountType);
        }
        // Any non-null list is serialized, so an empty list still writes a reminder value.
        if (reminders != null) {
            contentValues.put("reminder", SessionSyncHelper.toJsonArray(reminders));
        }
        if(mute != -2147389650){
            contentValues.put("mute", mute);
        }
        return contentValues;
    }

    public final void setReminders(List<KwaiRemindBody> reminders) {
        this.reminders = reminders;
    }

}
