/*
 * Holds a callback object together with a ThreadType. Both are set once by the constructor and
 * exposed only through getters, with no setters.
 */
package com.android.kwai.foundation.network.core.wrapper;

import com.android.kwai.foundation.network.ThreadType;

public class CallbackWrapper {

    private Object mCallback;
    private ThreadType mThreadType;


    public CallbackWrapper(Object callback, ThreadType threadType) {
        mCallback = callback;
        mThreadType = threadType;
    }

    public Object getCallback() {
        return mCallback;
    }

    public ThreadType getThreadType() {
        return mThreadType;
    }
}
