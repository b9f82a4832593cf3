/*
 * Sequence range stored as two raw bounds, with -1 meaning unset. The getters return the bounds in
 * sorted order, while equality and hashing compare the raw fields. It converts to and from JSON
 * with the keys minSeq and maxSeq.
 */
package com.kwai.imsdk.internal.data;

import android.text.TextUtils;

import com.kwai.chat.components.mylogger.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述消息序列的范围
 */
public final class  SeqRange implements JsonSerializable {

    public long minSeq = -1L;

    public long maxSeq = -1L;

    public SeqRange() {
    }

    public SeqRange(long minSeq, long maxSeq) {
        this.minSeq = minSeq;
        this.maxSeq = maxSeq;
    }

    public SeqRange(String jsonString) {
        fromJson(jsonString);
    }

    /**
     * Ordering is applied on read: minSeq=9, maxSeq=3 gives getMinSeq 3 and getMaxSeq 9.
     */
    public final long getMinSeq() {
        return Math.min(minSeq, maxSeq);
    }

    public final long getMaxSeq() {
        return Math.max(minSeq, maxSeq);
    }

    @Override
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("minSeq", minSeq);
            json.put("maxSeq", maxSeq);
        } catch (JSONException e) {
            MyLog.e(e);
        }

        return json;
    }

    private boolean fromJson(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) return false;

        try {
            JSONObject src = new JSONObject(jsonString);

            minSeq = src.optLong("minSeq", -1L);
            maxSeq = src.optLong("maxSeq", -1L);
        } catch (JSONException e) {
            MyLog.e(e);
            return false;
        }

        return true;
    }

    /**
     * Both bounds must be zero or more, so the default (-1, -1) is invalid while (0, 0) is valid.
     */
    public final boolean isValid() {
        return minSeq >= 0 && maxSeq >= 0;
    }

    public final boolean isZero() {
        return minSeq == 0 && maxSeq == 0;
    }

    /**
     * Compares the raw fields, so (9, 3) and (3, 9) are not equal even though their getters return
     * the same values.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SeqRange seqRange = (SeqRange) o;

        if (minSeq != seqRange.minSeq) return false;
        return maxSeq == seqRange.maxSeq;
    }

    /**
     * Each long is folded by XORing its high half into its low half; (1, 2) gives 31*17+1 = 528,
     * then 31*528+2 = 16370.
     */
    @Override
    public final int hashCode() {
        int result = 17;
        result = 31 * result + (int) (minSeq ^ (minSeq >>> 32));
        result = 31 * result + (int) (maxSeq ^ (maxSeq >>> 32));
        return result;
    }
}
