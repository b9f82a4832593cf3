/*
 * Handles the death of the service process. It reads today's crash record from CrashCountUtils and
 * calls the died listener only when the record is missing, is not from today, or shows three
 * crashes or fewer. Above that count, the death is only logged.
 */
package com.kwai.chat.kwailink.client.internal;

import android.os.IBinder;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.kwailink.client.KwaiLinkServiceDiedListener;
import com.kwai.chat.kwailink.data.CrashCountInfo;
import com.kwai.chat.kwailink.debug.LinkMyLogLevelControl;
import com.kwai.chat.kwailink.utils.CrashCountUtils;

/**
 * 与服务端绑定的死亡监控
 */
public class KwaiLinkServiceDeathRecipient implements IBinder.DeathRecipient
{
    private final static String TAG = "KwaiLinkServiceDeathRecipient";

    private KwaiLinkServiceDiedListener mListener;

    public KwaiLinkServiceDeathRecipient(KwaiLinkServiceDiedListener listener)
    {
        mListener = listener;
    }

    @Override
    public void binderDied()
    {
        if (LinkMyLogLevelControl.enableDebugLog())
        {
            MyLog.d(TAG, "KwaiLinkService has died.");
        }

        CrashCountInfo todayCrashCountInfo = CrashCountUtils.getTodayCrashInfo();
        // For example, a count of 4 today suppresses the callback, while a count of 3 calls it; a
        // record from an earlier day calls it whatever its count.
        if (todayCrashCountInfo != null && todayCrashCountInfo.isToday() && todayCrashCountInfo.getCount() > 3)
        {
            if (LinkMyLogLevelControl.enableWarnLog())
            {
                MyLog.w(TAG, "KwaiLinkService died. but crashCount is   " + todayCrashCountInfo.getCount() + " so cancel call service died");
            }
        }
        else
        {
            // With a null listener, the death is noted only in the debug log.
            if (mListener != null)
            {
                mListener.onKwaiLinkServiceDied();
            }
        }
    }
}
