/*
 * Records per-call network timing for OkHttp and reports it as one quality event. The shared
 * factory gives each call its own listener and id, so the NetCostInfo it fills belongs to that
 * call alone. Callbacks stamp phase times from elapsedRealtime, along with network type and speed,
 * DNS addresses, connection and request/response outcomes, content lengths and accumulated error
 * text. The record is logged from callEnd on success or from callFailed on failure.
 */
package xyz.fenverio.lolita.framework.net.monitor;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.quality.net.NetCostInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import xyz.fenverio.lolita.framework.net.NetExceptionUtils;
import xyz.fenverio.lolita.framework.network.NetworkTypeHelper;
import xyz.fenverio.lolita.framework.network.SpeedDetector;

/**
 * 耗时监控
 */
public final class NetCostEventListener extends EventListener {

    /**
     * Shared by every client that uses this listener; the atomic counter gives concurrent calls
     * distinct ids, starting at 1.
     */
    public static final EventListener.Factory FACTORY = new EventListener.Factory() {
        final AtomicLong callIdCounter = new AtomicLong(1);

        @Override public final EventListener create(Call call) {
            final long callId = callIdCounter.getAndIncrement();
            return new NetCostEventListener(callId, call.request().url());
        }
    };

    private final long callId;
    private final HttpUrl url;
    /**
     * Holds everything recorded for this call; it is the object handed to the quality event
     * logger.
     */
    private final NetCostInfo costInfo;

    /**
     * mSystemTimeMills keeps wall-clock time for when the listener was created. The phase stamps
     * use elapsedRealtime, so durations are unaffected by clock changes.
     */
    public NetCostEventListener(final long callid, final HttpUrl url) {
        this.callId = callid;
        this.url = url;
        this.costInfo = new NetCostInfo();
        costInfo.mRequestUrl = this.url.toString();
        costInfo.mSystemTimeMills = System.currentTimeMillis();
    }

    @Override
    public void callStart(Call call) {
        // Network type and speed are sampled here, so they describe conditions when the call
        // began, not when it ended.
        super.callStart(call);
        // 1.start call
        costInfo.mCallStartTs = SystemClock.elapsedRealtime();
        // 获取网络
        costInfo.mNetType = NetworkTypeHelper.getNetworkType2();
        //网速
        costInfo.mNetSpeed = SpeedDetector.getInstance().speed;
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        // 2.dns start
        costInfo.mDnsStartTs = SystemClock.elapsedRealtime();
        costInfo.mDnsDomain = domainName;
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        // 3.dns end
        costInfo.mDnsEndTs = SystemClock.elapsedRealtime();
        // A null list leaves mDnsResult unset so that connectionAcquired can fill it from the
        // route. Null entries are skipped, and a null host address becomes the placeholder
        // -1.-1.-1.-1.
        if (inetAddressList != null) {
            List<String> ips = new ArrayList<>();
            for (InetAddress address : inetAddressList) {
                if (address != null) {
                    ips.add(address.getHostAddress() == null ? "-1.-1.-1.-1" : address.getHostAddress());
                }
            }
            costInfo.mDnsResult = ips;
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        // 4.connect start
        costInfo.mConnectStartTs = SystemClock.elapsedRealtime();
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        // 5.secure connect start
        costInfo.mSecureConnectStartTs = SystemClock.elapsedRealtime();
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        // 6.secure connect end
        costInfo.mSecureConnectEndTs = SystemClock.elapsedRealtime();
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        // 7.connect end
        costInfo.mConnectIsSuccess = true;
        costInfo.mConnectEndTs = SystemClock.elapsedRealtime();
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        //  8.connect fail
        costInfo.mConnectIsSuccess = false;
        // Failures are appended rather than overwritten, because OkHttp may try further routes
        // before the call ends; for example, two failed routes leave two lines in mExceptionMsg.
        appendExceptionMsg(null != ioe ? "Exception message:" + ioe.getMessage() : "");
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        // 9.connection acquired
        costInfo.mConnectionAcquiredTs = SystemClock.elapsedRealtime();
        // Also marked successful here, because a reused pooled connection fires no connectStart or
        // connectEnd.
        costInfo.mConnectIsSuccess = true;
        // Any exception while reading the route is swallowed and leaves the DNS fields unchanged.
        try {
            // A pooled connection fires no DNS events, so the address comes from the connection's
            // route and the domain from the URL authority, for example host:8080 for a URL with
            // that port.
            if (costInfo.mDnsResult == null || costInfo.mDnsResult.isEmpty()) {
                Route route = connection.route();
                if (route != null) {
                    String host = route.socketAddress().getAddress().getHostAddress();
                    costInfo.mDnsResult = Collections.singletonList(host);
                    costInfo.mDnsDomain = Uri.parse(url.toString()).getAuthority();
                }
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        // 10.connection release
        costInfo.mConnectionReleaseTs = SystemClock.elapsedRealtime();
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        // 11.request header start
        costInfo.mRequestHeaderStartTs = SystemClock.elapsedRealtime();
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        // 12.request header end
        costInfo.mRequestIsSuccess = true;
        costInfo.mRequestHeaderEndTs = SystemClock.elapsedRealtime();
        try {
            // A missing or non-numeric Content-Length makes parseInt throw, which records 0.
            costInfo.mRequestContentLength = Integer.parseInt(request.header("Content-Length"));
        } catch (Exception ignore) {
            costInfo.mRequestContentLength = 0;
        }
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        // 13.request body start
        costInfo.mRequestBodyStartTs = SystemClock.elapsedRealtime();
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        // 14.request body end
        costInfo.mRequestBodyEndTs = SystemClock.elapsedRealtime();
    }

    // OkHttp 3.14+ calls this; 3.12 (the version here) reports failures through callFailed only.
    public void requestFailed(Call call, IOException ioe) {
        // 15.request fail
        costInfo.mRequestIsSuccess = false;
        // A request failure also stamps the body end time, so the request phase still has an end
        // point.
        costInfo.mRequestBodyEndTs = SystemClock.elapsedRealtime();
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        // 16.response header start
        costInfo.mResponseHeaderStartTs = SystemClock.elapsedRealtime();
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        // 17.response header end
        costInfo.mResponseHeaderEndTs = SystemClock.elapsedRealtime();
        if (response != null) {
            costInfo.mResponseCode = response.code();
            // isSuccessful is true only for codes 200 to 299, so a 304 or 404 counts as a failed
            // response and its headers are appended to the error text.
            costInfo.mResponseIsSuccess = response.isSuccessful();
            try {
                if (!costInfo.mResponseIsSuccess) {
                    appendExceptionMsg("Header: " + ((response == null) ? "unsupported response : null"
                        : (null != response.headers()) ? (response.headers().toString()) : "unsupported response headers : null"));
                }
                // Defaults to "0" when absent; a value that does not parse as an int, such as one
                // above 2147483647, records 0.
                costInfo.mResponseContentLength = Integer.parseInt(response.header("Content-Length", "0"));
            } catch (Exception ignore) {
                costInfo.mResponseContentLength = 0;
            }
        }
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        // 18.response body start
        costInfo.mResponseBodyStartTs = SystemClock.elapsedRealtime();
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        // 19.response body end
        costInfo.mResponseBodyEndTs = SystemClock.elapsedRealtime();
    }

    // OkHttp 3.14+ calls this; 3.12 (the version here) reports failures through callFailed only.
    public void responseFailed(Call call, IOException ioe) {
        // 20.response fail
        costInfo.mResponseIsSuccess = false;
        // As with requestFailed, a failure stamps the body end time so the response phase has an
        // end point.
        costInfo.mResponseBodyEndTs = SystemClock.elapsedRealtime();
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        // 21.call fail
        costInfo.mCallIsSuccess = false;
        // Counted as a cancel when the call was cancelled explicitly or the exception reads as
        // cancelled or socket-closed.
        costInfo.isCallCancel = call.isCanceled() || NetExceptionUtils.isCancelOrClosed(ioe);
        appendExceptionMsg(null != ioe ? "Exception message:" + ioe.getMessage() : "");
        // Failed calls are logged here without mCallEndTs being set, unlike in callEnd.
        KwaiEvent.getIns().quality().netQuality().log(costInfo);
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        // 22.call success
        costInfo.mCallIsSuccess = true;
        costInfo.mCallEndTs = SystemClock.elapsedRealtime();
        KwaiEvent.getIns().quality().netQuality().log(costInfo);
    }

    /**
     * 拼接自定义异常信息到costInfo抛出
     *
     * @param exceptionMsg 异常信息
     */
    private void appendExceptionMsg(String exceptionMsg) {
        // Empty text is ignored; otherwise messages accumulate, joined by the platform line
        // separator, so a connect error followed by response headers gives two lines.
        if (TextUtils.isEmpty(exceptionMsg)) {
            return;
        }
        if (TextUtils.isEmpty(costInfo.mExceptionMsg)) {
            costInfo.mExceptionMsg = exceptionMsg;
        } else {
            costInfo.mExceptionMsg = new StringBuilder(costInfo.mExceptionMsg).append(System.getProperty("line.separator")).append(exceptionMsg).toString();
        }
    }

}
