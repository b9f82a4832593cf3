/*
 * Error consumer for group member streams. It logs every throwable through ThrowableLogConsumer.
 * When an ErrorListener is set, it maps the throwable to a code and message the way
 * GroupMemberListObserver does, without the cached-members and -200 cases.
 */
package com.kwai.imsdk.group;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.imsdk.ErrorListener;
import com.kwai.imsdk.internal.data.FailureException;
import com.kwai.imsdk.internal.util.ThrowableLogConsumer;

import java.util.Locale;
import java.util.concurrent.TimeoutException;

public final class GroupMemberObserver extends ThrowableLogConsumer {

  final GroupMemberManager manager;
  final ErrorListener listener;


  public GroupMemberObserver(GroupMemberManager groupMemberManager) {
    this.manager = groupMemberManager;
    // no error listener is attached, so errors are only logged
    this.listener = null;
  }


  @Override
  public void accept(Throwable o) {
    logThrowable(o);
  }

  @Override
  public void logThrowable(Throwable throwable) {
      // Base logging runs first, whether or not a listener is set.
      super.logThrowable(throwable);
      if(listener != null) {
          int errorCode;
          String errorMsg;
          // A FailureException keeps its own code and message. A TimeoutException becomes 1003.
          // Anything else becomes -1 with its message, or an empty string if the throwable is
          // null.
          if(throwable instanceof FailureException) {
              MyLog.v("KwaiGroupDisposer", String.format(Locale.US,"errorCode = %d, errorMsg = %s",  ((FailureException) throwable).mResultCode, ((FailureException) throwable).mErrorMsg));
              errorCode = ((FailureException) throwable).mResultCode;
              errorMsg = ((FailureException) throwable).mErrorMsg;

          } else if (throwable instanceof TimeoutException){
              MyLog.v("KwaiGroupDisposer", String.format(Locale.US,"errorCode = %d, errorMsg = %s",  1003, "request time out"));
              errorCode = 1003;
              errorMsg = "request time out";

          } else {
              MyLog.v("KwaiGroupDisposer", String.format(Locale.US,"errorCode = %d, errorMsg = %s",  -1, throwable != null ? throwable.getMessage() : ""));
              errorCode = -1;
              errorMsg = throwable != null ? throwable.getMessage() : "";
          }
          listener.onError(errorCode, errorMsg);
      }

  }
}
