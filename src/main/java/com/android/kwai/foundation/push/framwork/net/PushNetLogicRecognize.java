/*
 * Decides whether a push network response is a logical success. A null body or any HTTP code of
 * 400 or above fails. Below 400 it needs result equal to 1, so 200 with result 0 fails.
 */
package com.android.kwai.foundation.push.framwork.net;

import android.net.Uri;

import com.android.kwai.foundation.network.core.logicrecognize.ILogicRecognize;
import com.android.kwai.foundation.push.framwork.base.bean.PushBaseBean;

import java.net.HttpURLConnection;

public class PushNetLogicRecognize<T extends PushBaseBean> implements ILogicRecognize<T> {

    @Override public boolean recognize(Uri uri, T response, int httpCode) {
        if(response == null) {
            return false;
        }
        if (httpCode < HttpURLConnection.HTTP_BAD_REQUEST) {
            return response.getResult() == 1;
        } else { // httpCode >= HttpURLConnection.HTTP_BAD_REQUEST
            return false;
        }
    }
}
