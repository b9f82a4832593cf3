/*
 * Tracks page visits inside one Activity: the Activity is the first record, and every other page
 * identity seen through onPageEvent gets its own PageRecord in recordsByIdentity. Each switch
 * reports the previous current record as left and the new one as entered to the PageShowListener,
 * with show type 10 for the Activity and 11 for other pages. When this record is not top level and
 * the current record is the Activity itself, enter and leave reports are skipped.
 */
package com.kwai.kanas.page;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.kwai.kanas.PageShowListener;
import com.kwai.kanas.model.PageEvent;

import java.util.HashMap;
import java.util.Map;

public final class ActivityPageRecord extends PageRecord {
    public final int activityHashCode;

    /**
     * Keyed by page identity; it starts with the Activity's own identity, and a later page with
     * the same identity overwrites that entry.
     */
    private Map<String, PageRecord> recordsByIdentity = new HashMap<>();

    // 新建页面记录时使用的创建时间
    public Long customCreateTime;

    public PageRecord currentRecord;

    public boolean isFirstEnter;

    public boolean isTopLevel;

    private PageShowListener eventReporter;

    public ActivityPageRecord(Activity activity, PageRecord referPage,
                              PageShowListener reporter) {
        super(null,
                PageEvent.builder()
                        .name(activity.getClass().getCanonicalName())
                        .build(),
                referPage,
                null);

        activityHashCode = activity.hashCode();
        mActivityPageRecord = this;
        currentRecord = this;
        isTopLevel = true;
        eventReporter = reporter;
        recordsByIdentity.put(identity, this);
    }

    public final void onPageEvent(PageEvent pageEvent) {

        // The first event on a top-level Activity that was never entered first reports the
        // Activity's own enter, so the page switch below has something to leave.
        if (isTopLevel && currentRecord instanceof ActivityPageRecord
                && !currentRecord.hasEnteredOnce()) {
            reportEnter(null, null, null);
        }

        // 事件为空时，按当前页面的名字更新记录
        if (pageEvent == null) {
            updateExistingRecord(PageEvent.builder()
                    .name(currentRecord.name)
                    .build());
            return;
        }

        // For a non-top-level Activity, an event with the Activity's own identity while that entry
        // still maps to this record is treated as new, so createRecord replaces the entry with a
        // separate PageRecord.
        if (recordsByIdentity.containsKey(pageEvent.identity())
                && (isTopLevel
                || !(recordsByIdentity.get(identity) instanceof ActivityPageRecord)
                || !TextUtils.equals(identity, pageEvent.identity())
        )) {
            // 该Page已进入过
            updateExistingRecord(pageEvent);
        } else {
            // 首次进入Page
            createRecord(pageEvent);
        }
    }

    public final void reportEnter(Integer sourceAction, Integer resultType, Long resultId) {
        // 嵌套页面不统计普通的PageEnterEvent事件
        if (isNestedActivityPage()) {
            return;
        }
        int enterType = getEnterType();

        // Type 3 means the record was entered before; if it has not been left since, that enter
        // was already reported.
        if (enterType == 3 && currentRecord.hasEnteredOrResumed()) {
            return;
        }
        currentRecord.onEnter(SystemClock.elapsedRealtime());
        boolean isEnterFromNestedPage = enterType == 1 && !isTopLevel;
        // A map size of 2 means only the Activity and the one new page are recorded.
        boolean isEnterFromNestedPage2TopLevelPage = isEnterFromNestedPage && recordsByIdentity.size() == 2;
        eventReporter.addPageShowEvent(currentRecord,
                getPageShowType(), enterType, sourceAction, resultType, resultId,
                isEnterFromNestedPage2TopLevelPage, isEnterFromNestedPage);
    }

    public final void reportLeave(Integer destAction) {
        // 嵌套页面不统计退出事件
        if (isNestedActivityPage()) {
            return;
        }

        // Leave is reported only once per enter: the record must have been entered and not left
        // since.
        if (currentRecord.hasEnteredOnce() && currentRecord.hasEnteredOrResumed()
                && !currentRecord.isLeaved()) {
            currentRecord.onLeave(SystemClock.elapsedRealtime());
            // 2: 离开页面
            eventReporter.addPageShowEvent(currentRecord,
                    getPageShowType(), 2, destAction, null, null, false, false);
        }
    }

    private void createRecord(PageEvent pageEvent) {
        if (!currentRecord.hasEnteredOnce()) {
            reportEnter(currentRecord.getActionType(), null, null);
        }

        // For a nested Activity the new page refers to the Activity's own referrer instead of to
        // the Activity.
        boolean isEnterFromNestedPage = !isTopLevel
                && currentRecord instanceof ActivityPageRecord;

        PageRecord creator = isEnterFromNestedPage
                ? referPage
                : currentRecord;

        // 创建新的Page
        PageRecord record = new PageRecord(
                this, pageEvent,
                creator,
                customCreateTime
        );

        recordsByIdentity.put(pageEvent.identity(), record);
        // The new page's action type serves as both the leave's destination and the enter's
        // source; currentRecord must switch between the two reports because both act on it.
        int srcAction = record.getActionType();
        // leave刚才的页面
        reportLeave(srcAction);

        currentRecord = record;
        reportEnter(srcAction, pageEvent.resultType(), pageEvent.resultId());
    }

    private void updateExistingRecord(PageEvent pageEvent) {
        PageRecord record = recordsByIdentity.get(pageEvent.identity());
        record.update(pageEvent);
        //更新当前页面
        if (currentRecord != record) { //和当前页面不一样

            // Here the source action comes from the page being left, unlike createRecord, which
            // uses the new page's.
            int srcAction = currentRecord.getActionType();
            //退出之前页面，进入最新页面
            reportLeave(srcAction);
            currentRecord = record;
            reportEnter(srcAction, null, null);
        } else  {

            if (!currentRecord.hasEnteredOnce()) {
                //创建当前页面时，没有上报enter事件，这里补上
                reportEnter(currentRecord.getActionType(), pageEvent.resultType(), pageEvent.resultId());
            }

        }
    }

    private boolean isNestedActivityPage() {
        return !isTopLevel && currentRecord instanceof ActivityPageRecord;
    }

    // Activity 页面为 10，其余页面为 11
    private int getPageShowType() {
        return currentRecord instanceof ActivityPageRecord
                ? 10
                : 11;
    }

    // 统计ActivityPage的事件类型
    private int getEnterType() {
        if (currentRecord.hasEnteredOnce()) {
            // ActivityPage切换到前台
            return 3;
        } else {
            // 首次进入
            return 1;
        }
    }
}
