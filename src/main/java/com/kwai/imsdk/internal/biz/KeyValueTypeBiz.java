/*
 * Keeps a list of targets, each a target id plus a type, for one sub-biz in the shared key-value
 * store under type code 3003. saveTarget writes a TargetInfo as JSON under a key from buildKey.
 * removeTarget deletes the row with that same key and type. getTargets reads every target entry
 * back, parses each value and keeps those whose subBiz equals this instance's. Instances come from
 * the BizDispatcher create hook for a given sub-biz key, and failures are logged and swallowed.
 */
package com.kwai.imsdk.internal.biz;

import android.text.TextUtils;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.StringUtils;
import com.kwai.chat.sdk.signal.BizDispatcher;
import com.kwai.imsdk.internal.data.TargetInfo;
import com.kwai.imsdk.internal.d.DatabaseManager;
import com.kwai.imsdk.internal.db.KeyValueDao;
import com.kwai.imsdk.internal.entity.ExtraInfo;
import com.kwai.imsdk.internal.util.CollectionUtils;

import io.reactivex.Observable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class KeyValueTypeBiz {
    private static final BizDispatcher<KeyValueTypeBiz> instances = new BizDispatcher<KeyValueTypeBiz>() {
        @Override
        public final KeyValueTypeBiz create(String subBiz) {
            return new KeyValueTypeBiz(subBiz);
        }
    };
    /**
     * Written into every saved TargetInfo and compared with TextUtils.equals on read, so a null
     * subBiz matches only entries whose subBiz is also null.
     */
    private final String subBiz;

    private KeyValueTypeBiz(String subBiz) {
        this.subBiz = subBiz;
    }

    public static KeyValueTypeBiz getInstance(String subBiz) {
        return instances.get(subBiz);
    }

    public final List<TargetInfo> getTargets() {
        try {
            List<ExtraInfo> infoList = KeyValueBiz.listTargetEntries();
            if (!CollectionUtils.isEmpty(infoList)) {
                // Each stored value is parsed by the TargetInfo JSON constructor and then filtered
                // by subBiz. blockingGet runs the whole pipeline synchronously on the calling
                // thread.
                return (List) Observable.fromIterable(infoList).map(extraInfo -> toTargetInfo(extraInfo)).filter(targetInfo -> isSubBizMatch(targetInfo)).toList().blockingGet();
            }
        } catch (Throwable e) {
            MyLog.e(e);
        }
        // Reached when the entry list is empty or when any step throws, including a value that
        // fails to parse.
        return Collections.emptyList();
    }

    private static TargetInfo toTargetInfo(ExtraInfo extraInfo) {
        return new TargetInfo(extraInfo.value);
    }

    private boolean isSubBizMatch(TargetInfo targetInfo) {
        return TextUtils.equals(targetInfo.subBiz, this.subBiz);
    }

    public final void saveTarget(final String target, final int targetType) {
        try {
            TargetInfo targetInfo = new TargetInfo(this.subBiz, target, targetType);
            // The value holds the full JSON, so getTargets can rebuild the TargetInfo without
            // reading the key.
            ExtraInfo extraInfo = new ExtraInfo(buildKey(targetInfo), targetInfo.toJson().toString(), 3003);
            KeyValueBiz.save(extraInfo);
        } catch (Throwable e) {
            MyLog.e(e);
        }
    }

    public final void removeTarget(final String target, final int targetType) {
        try {
            TargetInfo targetInfo = new TargetInfo(this.subBiz, target, targetType);
            String key = buildKey(targetInfo);
            try {
                // Deletes by the same type code and buildKey key that saveTarget writes. The inner
                // catches log with a class tag, and the outer catch covers failures while building
                // the key.
                DatabaseManager.forBiz(null).getKeyValueDao().queryBuilder().where(KeyValueDao.Properties.Type.eq(3003), KeyValueDao.Properties.Key.eq(key)).buildDelete().executeDeleteWithoutDetachingEntities();
            } catch (Exception e) {
                MyLog.e("KeyValueTypeBiz" + e);
            } catch (Error e2) {
                MyLog.e("KeyValueTypeBiz" + e2);
            }
        } catch (Throwable e3) {
            MyLog.e(e3);
        }
    }

    public static String buildKey(TargetInfo targetInfo) {
        // Null subBiz or target become strings through getStringNotNull, and any part rejected by
        // BizDispatcher.notMainBiz is dropped before joining with underscores. When every part
        // passes, subBiz "s", target "t" and type 1 give "s_t_1".
        return StringUtils.join((Collection) Observable.fromArray(new String[]{StringUtils.getStringNotNull(targetInfo.subBiz), StringUtils.getStringNotNull(targetInfo.target), String.valueOf(targetInfo.targetType)}).filter(BizDispatcher::notMainBiz).toList().blockingGet(), "_");
    }
}
