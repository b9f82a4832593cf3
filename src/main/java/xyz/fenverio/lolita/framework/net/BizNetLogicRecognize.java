/*
 * Decides whether a parsed business response counts as success, and ends the login session for
 * certain result codes.
 */
package xyz.fenverio.lolita.framework.net;

import android.net.Uri;

import com.android.kwai.foundation.network.core.logicrecognize.ILogicRecognize;

import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

/**
 * 用于网络业务判定 http status >= 400 时会判定 false
 */
public class BizNetLogicRecognize<T extends BizBaseBean> implements ILogicRecognize<T> {
    /**
     * Success needs a non-null body, an HTTP code below 400 and result 1. Codes 1002 and 1001 log
     * out before failing. Any other case, such as HTTP 500 with result 1, is a failure.
     */
    @Override public boolean recognize(Uri uri, T response, int httpCode) {
        if (response == null) {
            return false;
        }
        if(httpCode < 400){
            if (response.getResult() == 1) {
                return true;
            }
            // logs out and starts the login again
            if (response.getResult() == 1002) {
                LoginManager.SingletonHolder.getInstance().logout2();
                LoginManager.SingletonHolder.getInstance().startLogin(0, null);
                return false;
            }
            // logs out only
            if (response.getResult() == 1001) {
                LoginManager.SingletonHolder.getInstance().logout2();
                return false;
            }
        }


        return false;
    }
}
