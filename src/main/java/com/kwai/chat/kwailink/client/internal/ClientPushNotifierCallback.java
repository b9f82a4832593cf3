/*
 * Parses each non-empty push text once into PushNotifierData and routes it to every registered
 * PushNotifierListener. Upload-log actions go to onUploadLog with the extra data. Any other action
 * goes to onOtherPushNotifierData along with its action.
 */
package com.kwai.chat.kwailink.client.internal;

import android.text.TextUtils;

import com.kwai.chat.kwailink.IPushNotifierCallback;
import com.kwai.chat.kwailink.client.PushNotifierListener;
import com.kwai.chat.kwailink.data.PushNotifierData;

import java.util.HashSet;

public class ClientPushNotifierCallback extends IPushNotifierCallback.Stub
{
    private final HashSet<PushNotifierListener> mSet = new HashSet<>();

    public ClientPushNotifierCallback(PushNotifierListener listener)
    {
        addListener(listener);
    }

    public void addListener(PushNotifierListener listener)
    {
        if (listener != null)
        {
            synchronized (mSet)
            {
                mSet.add(listener);
            }
        }
    }

    @Override
    public void onPushNotifier(String jsonText)
    {
        // TextUtils.isEmpty treats null and "" alike, and both are dropped before any parsing.
        if (TextUtils.isEmpty(jsonText))
        {
            return;
        }
        // The push is parsed once, outside the lock, and every listener receives the same object.
        PushNotifierData data = new PushNotifierData(jsonText);
        synchronized (mSet)
        {
            for (PushNotifierListener listener : mSet)
            {
                // The branch depends only on the parsed data, so for one push every listener takes
                // the same path.
                if (data.isUploadLogAction())
                {
                    listener.onUploadLog(data.getExtraData());
                }
                else
                {
                    listener.onOtherPushNotifierData(data.getAction(), data.getExtraData());
                }
            }
        }
    }
}
