/*
 * Decides whether an A/B config response counts as success. It requires an HTTP code below 400, a
 * non-null parsed bean and a result field equal to 1; anything else is a failure.
 */
package com.android.kwai.foundation.ab;

import android.net.Uri;

import com.android.kwai.foundation.network.core.logicrecognize.ILogicRecognize;

public class ABRecognize implements ILogicRecognize<ABBean> {
    @Override
    public boolean recognize(Uri uri, ABBean data, int rspCode) {

        if (rspCode >= 400) {
            //http网络错误
            return false;
        }

        if (data == null) {
            //解析结果为空
            return false;
        }

        //校验业务错误
        if (data.getResult() == 1) {
            //result==1，代表成功
            return true;
        }
        return false;
    }
}
