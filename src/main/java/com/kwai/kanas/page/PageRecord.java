/*
 * Holds one page's identity, referrer, report fields and timestamps; onEnter and onLeave record
 * state changes that the has/is queries read back to decide what ActivityPageRecord reports. Times
 * default to SystemClock.elapsedRealtime and -1 marks a step that has not happened. update
 * refreshes a record when its page is seen again.
 */
package com.kwai.kanas.page;

import android.os.SystemClock;
import android.support.annotation.Keep;

import com.kwai.kanas.model.CommonParams;
import com.kwai.kanas.model.PageEvent;

import java.util.UUID;

/**
 * 页面记录
 */
@Keep
public class PageRecord {
    public final UUID uuid;
    public final String name;
    public final String identity;
    public final PageRecord referPage;

    /**
     * -1 means unset; the state checks below treat any positive time as set, which holds for
     * elapsedRealtime readings.
     */
    private long mEnterTime = -1;
    private long mCreatedTime = -1;
    private long mCreatePageCost = -1;
    private long mLeaveTime = -1;
    private String mParams;
    private String mDetails;
    private PageElement mElement;

    private int mPageType;

    private int mActionType;

    private CommonParams mCommonParams;

    /**
     * 如果页面是ActivityPage，那么{@link #mActivityPageRecord}指向本身
     * 如果页面是FragmentPage，那么{@link #mActivityPageRecord}指向其所在的ActivityPage
     */
    ActivityPageRecord mActivityPageRecord;

    public PageRecord(
            ActivityPageRecord activityPageRecord,
            // 用于记录名字、类型、动作
            PageEvent event,
            PageRecord referPage,
            // 创建时间，用于记录创建页面的花费；为空时取当前时间
            Long timeInMillis) {
        this.name = event.name();
        this.identity = event.identity();
        this.referPage = referPage;
        this.uuid = UUID.randomUUID();

        // A supplied creation time must be on the same clock as the enter time, since onEnter
        // subtracts the two.
        mCreatedTime = timeInMillis != null
                ? timeInMillis
                : SystemClock.elapsedRealtime();

        mActivityPageRecord = activityPageRecord;

        mParams = event.params();
        mDetails = event.details();

        mPageType = event.pageType();
        mActionType = event.actionType();

        // Copies four common-param fields into a new CommonParams object held by this record.
        mCommonParams = CommonParams
                .builder()
                .serviceName(event.commonParams().getServiceName())
                .subBiz(event.commonParams().getSubBiz())
                .needEncrypt(event.commonParams().isNeedEncrypt())
                .realtime(event.commonParams().isRealtime())
                .build();
    }

    /**
     * Null params or details keep the previous values; the action type is always replaced.
     */
    public void update(PageEvent event) {
        if (event.params() != null) {
            mParams = event.params();
        }

        if (event.details() != null) {
            mDetails = event.details();
        }

        mActionType = event.actionType();
    }

    /**
     * The first enter fixes the creation cost, e.g. created at 1000 and entered at 1300 gives 300;
     * later enters are resumes and clear the leave time.
     */
    public void onEnter(long timeInMillis) {
        mEnterTime = timeInMillis;
        if (mCreatePageCost < 0) {
            mCreatePageCost = mEnterTime - mCreatedTime;
        } else {
            // Page Resume
            mLeaveTime = -1;
        }
    }

    public void onLeave(long timeInMillis) {
        mLeaveTime = timeInMillis;
    }

    public boolean hasEnteredOnce() {
        return mEnterTime > 0;
    }

    /**
     * True while entered and not left since the last enter.
     */
    public boolean hasEnteredOrResumed() {
        return mEnterTime > 0 && mLeaveTime < 0;
    }

    /**
     * After a resume mLeaveTime is -1 again, so this stays false until the next onLeave.
     */
    public boolean isLeaved() {
        return mLeaveTime > mEnterTime;
    }

    public long getCreatePageCost() {
        return mCreatePageCost;
    }

    public String getParams() {
        return mParams;
    }

    /**
     * Meaningful only after onLeave; before that it gives -1 minus the enter time.
     */
    public long getStayLength() {
        return mLeaveTime - mEnterTime;
    }

    public String getDetails() {
        return mDetails;
    }

    public void setElement(PageElement element) {
        mElement = element;
    }

    public PageElement getElement() {
        return mElement;
    }

    public int getPageType() {
        return mPageType;
    }

    public int getActionType() {
        return mActionType;
    }

    public CommonParams getCommonParams() {
        return mCommonParams;
    }

    @Override
    public String toString() {
        return "PageRecord{"
                + "uuid=" + uuid
                + ", name='" + name + '\''
                + ", identity='" + identity + '\''
                + ", referPage=" + referPage
                + ", mDetails='" + mDetails + '\''
                + ", mEnterTime=" + mEnterTime
                + ", mCreatedTime=" + mCreatedTime
                + ", mCreatePageCost=" + mCreatePageCost
                + ", mLeaveTime=" + mLeaveTime
                + ", stayLength : " + getStayLength()
                + ", mParams='" + mParams + '\''
                + ", mElement=" + mElement
                + ", mPageType=" + mPageType
                + ", mActionType=" + mActionType
                + ", mCommonParams=" + mCommonParams
                + '}';
    }
}
