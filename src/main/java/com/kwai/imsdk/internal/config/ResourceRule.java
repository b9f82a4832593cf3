/*
 * Gson-mapped set of resource URL templates, with a selector that picks one of them based on
 * whether WebP and scaling are wanted.
 */
package com.kwai.imsdk.internal.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResourceRule implements Serializable {
    private static final long serialVersionUID = 1582318663029235456L;

    @SerializedName("type")
    public int mType;
    @SerializedName("url")
    public String mUrl;
    @SerializedName("webpUrl")
    public String mWebpUrl;
    @SerializedName("webpScaleUrl")
    public String mWebpScaleUrl;
    @SerializedName("scale")
    public String mScalePart;

    @SerializedName("needVerify")
    public boolean mNeedVerify;

    /**
     * WebP variants return their own complete templates, but a scaled non-WebP URL is mUrl with
     * mScalePart appended; for the hard-coded rule, webp=false and scale=true give
     * ".../download?resourceId={RESOURCE_ID}&w={w}&h={h}".
     */
    public final String selectUrl(boolean webp, boolean scale) {
        if (webp) {
            if (scale) {
                return mWebpScaleUrl;
            }
            return mWebpUrl;
        } else {
            if (scale) {
                return mUrl + mScalePart;
            } else {
                return mUrl;
            }
        }
    }
}
