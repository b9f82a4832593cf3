/*
 * Holds the bind response, adding the server's suggested bind interval to the fields of
 * PushBaseBean.
 */
package com.android.kwai.foundation.push.token.apis.bean;

import android.support.annotation.Keep;

import com.android.kwai.foundation.push.framwork.base.bean.PushBaseBean;
import com.google.gson.annotations.SerializedName;

@Keep
public class PushTokenRegisterBean extends PushBaseBean {

    @SerializedName("bind_interval_ms")
    private Long bindIntervalMs; // 绑定间隔,单位毫秒

    public long getBindInterval() {
        // A response without "bind_interval_ms" leaves the field null, which reads as 0 here
        // rather than throwing on unboxing.
        return bindIntervalMs == null ? 0 : bindIntervalMs;
    }

    public void setBindInterval(Long bindIntervalMs) {
        this.bindIntervalMs = bindIntervalMs;
    }
}
