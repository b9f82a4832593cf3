/*
 * Supplies the event-tracking library with its configuration. App and device identity come from
 * ScreenSize and the user id from LoginManager, alongside fixed limits and codes. It also provides
 * factories for the three uploaders: client logs, exposure logs and network quality. The library
 * calls the getters and create methods, and nothing here keeps state beyond the stored
 * application.
 */
package xyz.fenverio.lolita.framework.trace;

import android.net.Uri;

import cn.elnenia.android.lib.BaseApplication;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.quality.IQualitySender;
import com.android.kwai.foundation.ab.KwaiAB;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.kwai.kanas.stats.ReportSummary;
import com.velbeno.gifshow.log.LogFilter;
import com.velbeno.gifshow.log.realshow.UploadFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;

/**
 * 初始化线上埋点配置
 */
public final class EventConfig implements KwaiEvent.Config {
    /**
     * 2 h is 7,200,000 ms; the debug and default send intervals below are 60,000 ms and 120,000
     * ms.
     */
    static final long sessionTimeoutMillis = TimeUnit.HOURS.toMillis(2);
    static final long debugSendIntervalMillis = TimeUnit.MINUTES.toMillis(1);
    static final long defaultSendIntervalMillis = TimeUnit.MINUTES.toMillis(2);
    private BaseApplication application;

    public EventConfig(BaseApplication application) {
        this.application = application;
    }

    @Override
    public final String getAppName() {
        return ScreenSize.getAppName();
    }

    @Override
    public final String getVersionName() {
        return ScreenSize.getVersionName();
    }

    @Override
    public final int getVersionCode() {
        return ScreenSize.getVersionCode();
    }

    @Override
    public final String getDeviceId() {
        return ScreenSize.getDeviceId();
    }

    @Override
    public final Long getUserId() {
        Long result = 0L;

        try {
            // Long.parseLong throws for a null, empty or non-numeric id, and the catch turns that
            // into 0.
            result = Long.parseLong(LoginManager.SingletonHolder.getInstance().getUserId2());
        } catch (Exception e) {
            // 解析失败时返回0
        }
        return result;
    }

    @Override
    public final int getEnvironment() {
        return 0;
    }

    @Override
    public final String getChannel() {
        return ScreenSize.getChannel();
    }

    @Override
    public final LogFilter createLogFilter() {
        // Each call makes a new sender, and with it a new HTTP client.
        return new CollectLogSender();
    }

    @Override
    public final long getSessionTimeoutMillis() {
        return sessionTimeoutMillis;
    }

    @Override
    public final long getLogSendIntervalMillis() {
        // Debug builds always send every minute. Other builds read log_send_interval from the
        // lolita_data store and fall back to two minutes when it is absent.
        if (ScreenSize.isDebug()) {
            return debugSendIntervalMillis;
        }
        return SharedStorage.getApplyPrefs("lolita_data")
                .getLongOrDefault("log_send_interval", defaultSendIntervalMillis);
    }

    @Override
    public final Long getMaxCacheCount() {
        // At most 100 entries are cached; compare the quality post limit of 10 and the upload
        // limit of 20 below.
        return 100L;
    }

    @Override
    public final UploadFilter createRealShowFilter() {
        return new BizRealShowSender();
    }

    @Override
    public final boolean enableFirebaseTrack() {
        // Enabled only outside debug builds.
        return !ScreenSize.isDebug();
    }

    @Override
    public final ReportSummary location() {
        // Returning null supplies no report summary.
        return null;
    }

    @Override
    public final IQualitySender createQualitySender() {
        return new BizQualitySender();
    }

    @Override
    public final List<Uri> getQualityBlackList() {
        // The only entry is the rest/n/log/performance URL that BizQualitySender posts to, built
        // from the current base URL, so the quality uploads' own endpoint is on the list.
        List<Uri> blackList = new ArrayList<>();
        blackList.add(Uri.parse(RpcServiceHelper.getBaseUrl()).buildUpon()
                .path("rest/n/log/performance").build());
        return blackList;
    }

    @Override
    public final int getQualityPostCountLimit() {
        return 10;
    }

    @Override
    public final int getProductCode() {
        return 21;
    }

    @Override
    public final int getPlatformCode() {
        return 1;
    }

    @Override
    public final int getMaxUploadCount() {
        return 20;
    }

    @Override
    public final Map<String, String> getEventParams() {
        // Returns the same map as abTestConfig.
        return KwaiAB.getEventMap();
    }

    @Override
    public final boolean enableAppsFlyerTrack() {
        return false;
    }

    @Override
    public final boolean enableKanasTrack() {
        return true;
    }

    @Override
    public final Map<String, String> abTestConfig() {
        return KwaiAB.getEventMap();
    }
}
