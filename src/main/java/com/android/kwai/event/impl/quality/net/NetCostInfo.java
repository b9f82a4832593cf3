/*
 * Holds the record of one network request: URL, DNS answers, per-stage timestamps, success flags,
 * response code, network type and sizes. It is a plain entity with public fields and bean-style
 * accessors, plus a nested converter that stores the DNS result list as a JSON string.
 * QualityManager inserts these records into its database, reads them back in id order and hands
 * them to the sender. Every field except id and mExceptionMsg starts at a neutral default (0,
 * false, an empty string or list, or "unknow"), so an instance from the no-argument constructor is
 * usable before anything is set.
 */
package com.android.kwai.event.impl.quality.net;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * 用于保存一条网络请求的log信息
 */
@Keep
public class NetCostInfo {

    /**
     * Boxed so that it can be null until a value is set; the upload query sorts rows by this id
     * ascending, so lower ids leave first.
     */
    private Long id;
    //发起请求的系统时间，单位毫秒
    public long mSystemTimeMills = 0L;
    //请求地址
    public String mRequestUrl = "";
    //dns解析的域名
    public String mDnsDomain = "";
    //dns解析的结果
    public List<String> mDnsResult = new ArrayList<>();
    //callStart事件戳
    public long mCallStartTs = 0L;
    //建立连接事件戳
    public long mConnectStartTs = 0L;
    //建立安全连接事件戳（只在https的请求链接中有效）
    public long mSecureConnectStartTs = 0L;
    //建立安全连接的结果事件戳（只在https的请求链接中有效）
    public long mSecureConnectEndTs = 0L;
    //建立连接的结果事件戳
    public long mConnectEndTs = 0L;
    //callEnd事件戳
    public long mCallEndTs = 0L;
    //dns解析的开始事件戳
    public long mDnsStartTs = 0L;
    //dns解析的结果事件戳
    public long mDnsEndTs = 0L;
    //建立连接结果
    public boolean mConnectIsSuccess = false;
    //获取连接的事件戳
    public long mConnectionAcquiredTs = 0L;
    //释放连接的事件戳
    public long mConnectionReleaseTs = 0L;
    //开始处理HttpHeader的事件戳
    public long mRequestHeaderStartTs = 0L;
    //处理HttpHeader结束的事件戳
    public long mRequestHeaderEndTs = 0L;
    //开始处理HttpBody事件戳
    public long mRequestBodyStartTs = 0L;
    //处理HttpBody结束的事件戳
    public long mRequestBodyEndTs = 0L;
    //处理Http Body的结果
    public boolean mRequestIsSuccess = false;
    //开始解析ResponseHeader的事件戳
    public long mResponseHeaderStartTs = 0L;
    //结束解析ResponseHeader的事件戳
    public long mResponseHeaderEndTs = 0L;
    //开始解析ResponseBody的事件戳
    public long mResponseBodyStartTs = 0L;
    //结束解析ResponseBody的事件戳
    public long mResponseBodyEndTs = 0L;
    //是否解析ResponseBody的结果
    public boolean mResponseIsSuccess = false;
    //请求结果
    public boolean mCallIsSuccess = false;
    //异常信息
    public String mExceptionMsg;
    //请求响应的response Code
    public int mResponseCode = 0;
    //是否取消call请求
    public boolean isCallCancel = false;
    //网络连接情况
    public String mNetType = "unknow";
    //网络速度
    public long mNetSpeed = 0L;
    //请求的数据大小 单位byte
    public long mRequestContentLength = 0L;
    //服务器响应的数据大小 单位byte
    public long mResponseContentLength = 0L;

    /**
     * Assigns every field from its argument in declaration order, with no checks, so null strings
     * or a null list passed here replace the defaults.
     */
    public NetCostInfo(Long id, long mSystemTimeMills, String mRequestUrl,
            String mDnsDomain, List<String> mDnsResult, long mCallStartTs,
            long mConnectStartTs, long mSecureConnectStartTs,
            long mSecureConnectEndTs, long mConnectEndTs, long mCallEndTs,
            long mDnsStartTs, long mDnsEndTs, boolean mConnectIsSuccess,
            long mConnectionAcquiredTs, long mConnectionReleaseTs,
            long mRequestHeaderStartTs, long mRequestHeaderEndTs,
            long mRequestBodyStartTs, long mRequestBodyEndTs,
            boolean mRequestIsSuccess, long mResponseHeaderStartTs,
            long mResponseHeaderEndTs, long mResponseBodyStartTs,
            long mResponseBodyEndTs, boolean mResponseIsSuccess,
            boolean mCallIsSuccess, String mExceptionMsg, int mResponseCode,
            boolean isCallCancel, String mNetType, long mNetSpeed,
            long mRequestContentLength, long mResponseContentLength) {
        this.id = id;
        this.mSystemTimeMills = mSystemTimeMills;
        this.mRequestUrl = mRequestUrl;
        this.mDnsDomain = mDnsDomain;
        // Keeps the caller's list reference itself, so later changes to that list show up in this
        // record.
        this.mDnsResult = mDnsResult;
        this.mCallStartTs = mCallStartTs;
        this.mConnectStartTs = mConnectStartTs;
        this.mSecureConnectStartTs = mSecureConnectStartTs;
        this.mSecureConnectEndTs = mSecureConnectEndTs;
        this.mConnectEndTs = mConnectEndTs;
        this.mCallEndTs = mCallEndTs;
        this.mDnsStartTs = mDnsStartTs;
        this.mDnsEndTs = mDnsEndTs;
        this.mConnectIsSuccess = mConnectIsSuccess;
        this.mConnectionAcquiredTs = mConnectionAcquiredTs;
        this.mConnectionReleaseTs = mConnectionReleaseTs;
        this.mRequestHeaderStartTs = mRequestHeaderStartTs;
        this.mRequestHeaderEndTs = mRequestHeaderEndTs;
        this.mRequestBodyStartTs = mRequestBodyStartTs;
        this.mRequestBodyEndTs = mRequestBodyEndTs;
        this.mRequestIsSuccess = mRequestIsSuccess;
        this.mResponseHeaderStartTs = mResponseHeaderStartTs;
        this.mResponseHeaderEndTs = mResponseHeaderEndTs;
        this.mResponseBodyStartTs = mResponseBodyStartTs;
        this.mResponseBodyEndTs = mResponseBodyEndTs;
        this.mResponseIsSuccess = mResponseIsSuccess;
        this.mCallIsSuccess = mCallIsSuccess;
        this.mExceptionMsg = mExceptionMsg;
        this.mResponseCode = mResponseCode;
        this.isCallCancel = isCallCancel;
        this.mNetType = mNetType;
        this.mNetSpeed = mNetSpeed;
        this.mRequestContentLength = mRequestContentLength;
        this.mResponseContentLength = mResponseContentLength;
    }

    /**
     * Leaves every field at its initializer default; id and mExceptionMsg stay null.
     */
    public NetCostInfo() {
    }

    /**
     * Returns null while no id has been set.
     */
    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getMSystemTimeMills() {
        return this.mSystemTimeMills;
    }

    public void setMSystemTimeMills(long mSystemTimeMills) {
        this.mSystemTimeMills = mSystemTimeMills;
    }

    public String getMRequestUrl() {
        return this.mRequestUrl;
    }

    public void setMRequestUrl(String mRequestUrl) {
        this.mRequestUrl = mRequestUrl;
    }

    public String getMDnsDomain() {
        return this.mDnsDomain;
    }

    public void setMDnsDomain(String mDnsDomain) {
        this.mDnsDomain = mDnsDomain;
    }

    /**
     * Returns the stored list itself, so changing it changes this record.
     */
    public List<String> getMDnsResult() {
        return this.mDnsResult;
    }

    /**
     * Stores the given reference as is, null included; the converter then receives exactly that
     * value when the row is written.
     */
    public void setMDnsResult(List<String> mDnsResult) {
        this.mDnsResult = mDnsResult;
    }

    /**
     * Like every *Ts accessor, this reads the raw value without comparing it to the matching end
     * stamp. An unset stage reads 0, so a duration such as mCallEndTs − mCallStartTs (for example
     * 1500 − 1200 = 300) only means something when both stamps were set.
     */
    public long getMCallStartTs() {
        return this.mCallStartTs;
    }

    public void setMCallStartTs(long mCallStartTs) {
        this.mCallStartTs = mCallStartTs;
    }

    public long getMConnectStartTs() {
        return this.mConnectStartTs;
    }

    public void setMConnectStartTs(long mConnectStartTs) {
        this.mConnectStartTs = mConnectStartTs;
    }

    public long getMSecureConnectStartTs() {
        return this.mSecureConnectStartTs;
    }

    public void setMSecureConnectStartTs(long mSecureConnectStartTs) {
        this.mSecureConnectStartTs = mSecureConnectStartTs;
    }

    public long getMSecureConnectEndTs() {
        return this.mSecureConnectEndTs;
    }

    public void setMSecureConnectEndTs(long mSecureConnectEndTs) {
        this.mSecureConnectEndTs = mSecureConnectEndTs;
    }

    public long getMConnectEndTs() {
        return this.mConnectEndTs;
    }

    public void setMConnectEndTs(long mConnectEndTs) {
        this.mConnectEndTs = mConnectEndTs;
    }

    public long getMCallEndTs() {
        return this.mCallEndTs;
    }

    public void setMCallEndTs(long mCallEndTs) {
        this.mCallEndTs = mCallEndTs;
    }

    public long getMDnsStartTs() {
        return this.mDnsStartTs;
    }

    public void setMDnsStartTs(long mDnsStartTs) {
        this.mDnsStartTs = mDnsStartTs;
    }

    public long getMDnsEndTs() {
        return this.mDnsEndTs;
    }

    public void setMDnsEndTs(long mDnsEndTs) {
        this.mDnsEndTs = mDnsEndTs;
    }

    /**
     * Boolean accessors are named get… rather than is….
     */
    public boolean getMConnectIsSuccess() {
        return this.mConnectIsSuccess;
    }

    public void setMConnectIsSuccess(boolean mConnectIsSuccess) {
        this.mConnectIsSuccess = mConnectIsSuccess;
    }

    public long getMConnectionAcquiredTs() {
        return this.mConnectionAcquiredTs;
    }

    public void setMConnectionAcquiredTs(long mConnectionAcquiredTs) {
        this.mConnectionAcquiredTs = mConnectionAcquiredTs;
    }

    public long getMConnectionReleaseTs() {
        return this.mConnectionReleaseTs;
    }

    public void setMConnectionReleaseTs(long mConnectionReleaseTs) {
        this.mConnectionReleaseTs = mConnectionReleaseTs;
    }

    public long getMRequestHeaderStartTs() {
        return this.mRequestHeaderStartTs;
    }

    public void setMRequestHeaderStartTs(long mRequestHeaderStartTs) {
        this.mRequestHeaderStartTs = mRequestHeaderStartTs;
    }

    public long getMRequestHeaderEndTs() {
        return this.mRequestHeaderEndTs;
    }

    public void setMRequestHeaderEndTs(long mRequestHeaderEndTs) {
        this.mRequestHeaderEndTs = mRequestHeaderEndTs;
    }

    public long getMRequestBodyStartTs() {
        return this.mRequestBodyStartTs;
    }

    public void setMRequestBodyStartTs(long mRequestBodyStartTs) {
        this.mRequestBodyStartTs = mRequestBodyStartTs;
    }

    public long getMRequestBodyEndTs() {
        return this.mRequestBodyEndTs;
    }

    public void setMRequestBodyEndTs(long mRequestBodyEndTs) {
        this.mRequestBodyEndTs = mRequestBodyEndTs;
    }

    public boolean getMRequestIsSuccess() {
        return this.mRequestIsSuccess;
    }

    public void setMRequestIsSuccess(boolean mRequestIsSuccess) {
        this.mRequestIsSuccess = mRequestIsSuccess;
    }

    public long getMResponseHeaderStartTs() {
        return this.mResponseHeaderStartTs;
    }

    public void setMResponseHeaderStartTs(long mResponseHeaderStartTs) {
        this.mResponseHeaderStartTs = mResponseHeaderStartTs;
    }

    public long getMResponseHeaderEndTs() {
        return this.mResponseHeaderEndTs;
    }

    public void setMResponseHeaderEndTs(long mResponseHeaderEndTs) {
        this.mResponseHeaderEndTs = mResponseHeaderEndTs;
    }

    public long getMResponseBodyStartTs() {
        return this.mResponseBodyStartTs;
    }

    public void setMResponseBodyStartTs(long mResponseBodyStartTs) {
        this.mResponseBodyStartTs = mResponseBodyStartTs;
    }

    public long getMResponseBodyEndTs() {
        return this.mResponseBodyEndTs;
    }

    public void setMResponseBodyEndTs(long mResponseBodyEndTs) {
        this.mResponseBodyEndTs = mResponseBodyEndTs;
    }

    public boolean getMResponseIsSuccess() {
        return this.mResponseIsSuccess;
    }

    public void setMResponseIsSuccess(boolean mResponseIsSuccess) {
        this.mResponseIsSuccess = mResponseIsSuccess;
    }

    public boolean getMCallIsSuccess() {
        return this.mCallIsSuccess;
    }

    public void setMCallIsSuccess(boolean mCallIsSuccess) {
        this.mCallIsSuccess = mCallIsSuccess;
    }

    /**
     * Can return null, since this field has no initializer.
     */
    public String getMExceptionMsg() {
        return this.mExceptionMsg;
    }

    public void setMExceptionMsg(String mExceptionMsg) {
        this.mExceptionMsg = mExceptionMsg;
    }

    public int getMResponseCode() {
        return this.mResponseCode;
    }

    public void setMResponseCode(int mResponseCode) {
        this.mResponseCode = mResponseCode;
    }

    /**
     * The accessor pair for isCallCancel keeps the field's "is" prefix inside the method name.
     */
    public boolean getIsCallCancel() {
        return this.isCallCancel;
    }

    public void setIsCallCancel(boolean isCallCancel) {
        this.isCallCancel = isCallCancel;
    }

    /**
     * Returns "unknow" until a network type has been set.
     */
    public String getMNetType() {
        return this.mNetType;
    }

    public void setMNetType(String mNetType) {
        this.mNetType = mNetType;
    }

    public long getMNetSpeed() {
        return this.mNetSpeed;
    }

    public void setMNetSpeed(long mNetSpeed) {
        this.mNetSpeed = mNetSpeed;
    }

    public long getMRequestContentLength() {
        return this.mRequestContentLength;
    }

    public void setMRequestContentLength(long mRequestContentLength) {
        this.mRequestContentLength = mRequestContentLength;
    }

    public long getMResponseContentLength() {
        return this.mResponseContentLength;
    }

    public void setMResponseContentLength(long mResponseContentLength) {
        this.mResponseContentLength = mResponseContentLength;
    }

    /**
     * Maps the DNS result list to a JSON string column and back; neither direction lets an
     * exception escape.
     */
    public static class DnsConverter implements PropertyConverter<List<String>, String> {

        @Override
        public List<String> convertToEntityProperty(String databaseValue) {
            List<String> dnsResults;
            try {
                // An anonymous TypeToken subclass supplies the full List<String> type, so Gson
                // produces a list of strings.
                dnsResults = new Gson().fromJson(databaseValue
                        , new TypeToken<List<String>>() {
                        }.getType());
            } catch (Exception ignore) {
                // Text that fails to parse becomes an empty list instead of failing the read.
                dnsResults = new ArrayList<>();
            }
            return dnsResults;
        }

        @Override
        public String convertToDatabaseValue(List<String> entityProperty) {
            String dbResults;
            try {
                // A list such as ["a","b"] is written as the JSON array text ["a","b"].
                dbResults = new Gson().toJson(entityProperty);
            } catch (Exception ignore) {
                // If serialization throws, an empty string is stored in place of the list.
                dbResults = "";
            }
            return dbResults;
        }
    }
}
