/*
 * Turns errors from GroupMemberManager.fetchGroupMembers into calls on the caller's ValueCallback.
 * A FailureException that carries a List counts as success and passes those cached members on.
 * Code -200 gives onResult(null). Other failures, timeouts and any other throwable go to onError
 * with a code and message.
 */
package com.kwai.imsdk.group;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.imsdk.ValueCallback;
import com.kwai.imsdk.internal.data.FailureException;
import com.kwai.imsdk.internal.util.ThrowableLogConsumer;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

/*package*/ final class GroupMemberListObserver extends ThrowableLogConsumer {
  final GroupMemberManager manager;
  /**
   * When this is null, errors are dropped with no logging and no callback.
   */
  final ValueCallback callback;

  /* package */GroupMemberListObserver(GroupMemberManager manager, ValueCallback callback) {
    this.manager = manager;
    this.callback = callback;
  }


  @Override
  public void accept(Throwable o) {
    logThrowable(o);
  }

    @Override
    public void logThrowable(Throwable throwable) {
        if(callback != null) {
            int errorCode;
            String errorMsg;
            if(throwable instanceof FailureException) {
                MyLog.v("KwaiGroupDisposer", String.format(Locale.US,"errorCode = %d, errorMsg = %s",  ((FailureException) throwable).mResultCode, ((FailureException) throwable).mErrorMsg));

                FailureException exception = (FailureException)throwable;

                // a failure that carries cached members delivers those members to the callback
                if(exception.mValue instanceof List) {
                    this.callback.onResult(exception.mValue);
                    return;
                }

                // This is checked after the List case, so a -200 failure that carries members
                // still delivers those members.
                if(exception.mResultCode == -200) {
                    this.callback.onResult(null);
                    return;
                }
                errorCode = ((FailureException) throwable).mResultCode;
                errorMsg = ((FailureException) throwable).mErrorMsg;

            } else if (throwable instanceof TimeoutException){
                MyLog.v("KwaiGroupDisposer", String.format(Locale.US,"errorCode = %d, errorMsg = %s",  1003, "request time out"));
                errorCode = 1003;
                errorMsg = "request time out";

            } else {
                MyLog.v("KwaiGroupDisposer", String.format(Locale.US,"errorCode = %d, errorMsg = %s",  -1, throwable != null ? throwable.getMessage() : ""));
                errorCode = -1;
                // A null throwable gives an empty message instead of throwing.
                errorMsg = throwable != null ? throwable.getMessage() : "";
            }
            // Only branches that set both values reach this call; the early returns above skip
            // onError.
            callback.onError(errorCode, errorMsg);
        }

    }
}
