/*
 * A splash screen that makes sure feed tab configuration is available before it opens the home
 * screen, then schedules a one-off media benchmark check. initObjects loads the login cache and
 * calls loadColdStartData. That method tries three sources in turn: the serialized tab list in the
 * "sliding_tab" prefs, then the file cache from ColdStartCache, then a network fetch through
 * homeApi. The file and network paths both store the tabs and call saveTabDefaults before
 * openHomeAndFinish, which reads the stored default tab id back. A failed or empty fetch shows a
 * retry dialog that reruns the whole chain from the first source.
 */
package xyz.fenverio.lolita.business.splash;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.google.gson.Gson;
import com.kwai.android.widget.support.dialog.KwaiDialog;
import com.kwai.video.clipkit.benchmark.BenchmarkTestService;

import java.util.concurrent.TimeUnit;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.home.launcher.apis.IHomeApi;
import xyz.fenverio.lolita.business.main.home.launcher.apis.bean.ColdStartBean;
import xyz.fenverio.lolita.business.main.home.launcher.apis.bean.FeedTab;
import xyz.fenverio.lolita.business.main.home.launcher.apis.bean.StickerTab;
import xyz.fenverio.lolita.business.main.home.launcher.coldstart.ColdStartCache;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.framework.base.LolitaActivity;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;

public class SplashActivity extends LolitaActivity {

    /**
     * Created in initObjects and used only on the network path of loadColdStartData, so it must be
     * set before that method runs.
     */
    private IHomeApi homeApi;

    @Override
    public int getContentLayoutResId() {
        // Returns 0 and leaves inflateContentView empty, so this activity inflates no layout of
        // its own.
        return 0;
    }

    @Override
    public void inflateContentView() {
    }

    @Override
    public void initObjects() {

        // When the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the activity finishes at
        // once and returns, so no service is created, no data is loaded and no benchmark is
        // scheduled.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) > 0) {
            finish();
            return;
        }

        // Must run before loadColdStartData, whose network path calls homeApi.
        homeApi = RpcServiceHelper.createService(getContext(), IHomeApi.class);

        // 初始化缓存信息
        LoginManager.SingletonHolder.getInstance().loadLoginCache();

        // 加载冷启数据
        loadColdStartData();

        //5s后启动测试
        new Handler().postDelayed(SplashActivity::startBenchmark, TimeUnit.SECONDS.toMillis(5));
    }

    /**
     * 加载冷启数据
     */
    private void loadColdStartData() {
        // 如果 sliding_tab_cache 里有数据，直接打开 HomeActivity
        String cache = SharedStorage.getApplyPrefs("sliding_tab")
                .getStringOrDefault("sliding_tab_cache", null);
        // Any stored value, even an empty string, counts as a hit: home opens without reading the
        // file cache or the network. Only a missing key falls through.
        if (cache != null) {
            openHomeAndFinish();
            return;
        }

        // 读取本地tab配置
        ColdStartBean coldStartBean = ColdStartCache.load();
        // The file cache is used only when it holds at least one feed tab. Only the feed tabs and
        // the default tab ids are written back here, so the next launch stops at the prefs check
        // above.
        if (coldStartBean != null && coldStartBean.getFeedTabs() != null && !coldStartBean.getFeedTabs().isEmpty()) {

            // save feed tabs
            SharedStorage.getApplyPrefs("sliding_tab")
                    .putString("sliding_tab_cache", new Gson().toJson(coldStartBean.getFeedTabs()));

            // save feed tab ids
            saveTabDefaults(coldStartBean);

            openHomeAndFinish();
            return;
        }

        // The callback ends in one of two ways: openHomeAndFinish on usable data, or the retry
        // dialog.
        homeApi.fetchColdStart(null, null, new IRpcService.Callback<ColdStartBean>() {
            @Override
            public void onSuccess(ColdStartBean coldStartBean) {
                // A null body or an empty feed tab list is handled like a network failure, using a
                // newly built exception so the same dialog and log path runs.
                if (coldStartBean == null || coldStartBean.getFeedTabs() == null || coldStartBean.getFeedTabs().isEmpty()) {
                    showRequestError(new IllegalArgumentException("feed tab is empty"), coldStartBean);
                    return;
                }

                if (SharedStorage.getInstance().getBooleanOrDefault("score_dialog_displayed", true)) {
                    if (coldStartBean.isShowScoreInFeed()) {
                        SharedStorage.getInstance().putBoolean("score_dialog_displayed", true);
                    }
                }

                // save feed tabs
                SharedStorage.getApplyPrefs("sliding_tab")
                        .putString("sliding_tab_cache", new Gson().toJson(coldStartBean.getFeedTabs()));

                // save sticker tabs
                SharedStorage.getApplyPrefs("sticker")
                        .putString("sticker_sliding_tab_cache", new Gson().toJson(coldStartBean.getStickerTabs()));

                // The decode config is stored as JSON in the "encode_config" prefs under the key
                // "decode_config".
                SharedStorage.getApplyPrefs("encode_config")
                        .putString("decode_config", new Gson().toJson(coldStartBean.getDecodeConfig()));

                // save sticker tabs
                SharedStorage.getApplyPrefs("sticker")
                        .putString("sticker_sliding_tab_cache", new Gson().toJson(coldStartBean.getStickerTabs()));

                // save app key
                SharedStorage.getInstance()
                        .putString("secure_rsa_key", coldStartBean.getAppEncryptKey());

                // save log send interval
                SharedStorage.getApplyPrefs("lolita_data")
                        .putLong("log_send_interval", coldStartBean.getLogSendInterval());

                // save feed tab ids
                saveTabDefaults(coldStartBean);

                // save data to file
                ColdStartCache.saveAsync(coldStartBean);

                // 更新push信息缓存
                SharedStorage sp = SharedStorage.getInstance();
                // Push switches are kept in the default prefs, apart from the named prefs used
                // above.
                sp.putBoolean("push_is_enable", coldStartBean.isPushEnable());
                sp.putBoolean("push_is_message_enable", coldStartBean.isMessagePushEnable());
                sp.putBoolean("push_is_content_enable", coldStartBean.isContentPushEnable());
                // Runs last so that tab_default_tab_id, written by saveTabDefaults, is already
                // stored when openHomeAndFinish reads it.
                openHomeAndFinish();
            }

            @Override
            public void onFailure(Exception exception, ColdStartBean coldStartBean) {
                // The bean may be non-null here; showRequestError then logs its business error
                // message instead of a network error.
                showRequestError(exception, coldStartBean);
            }

            /**
             * 展示加载错误
             */
            private void showRequestError(Exception exception, ColdStartBean coldStartBean) {
                exception.printStackTrace();
                // When the activity is already destroyed, no dialog is built and nothing is logged
                // beyond the stack trace.
                if (isDestroyed()) {
                    return;
                }

                // Built with cancelable(false, false) and a single retry button.
                new KwaiDialog.Builder(getContext())
                        .content(getString(R.string.dialog_neterror_content_text))
                        .positiveButton(getString(R.string.dialog_neterror_retry_btn_text), (dialog) -> retryLoad(dialog))
                        .cancelable(false, false)
                        .show();

                if (coldStartBean != null) {
                    L.i("initTab", "业务出错: " + coldStartBean.getErrorMessage());
                } else {
                    L.i("initTab", "网络出错");
                }
            }

            /**
             * 重试
             */
            private void retryLoad(Dialog dialog) {
                // Reruns the full chain from the prefs check, so a cache written in the meantime
                // skips the network.
                loadColdStartData();
            }

            @Override
            public void onComplete(boolean success) {
            }
        });
    }

    /**
     * 存入首页 tab 的默认信息到 sp
     */
    protected static void saveTabDefaults(ColdStartBean coldStartBean) {
        // Both callers have already checked that feed tabs are non-null and non-empty, so the
        // first loop does no null check. Sticker tabs may be null and are checked on each pass.
        int defaultTabId = coldStartBean.getDefaultTabId();
        int defaultStickerTabId = coldStartBean.getDefaultStickerTabId();
        SharedStorage.getApplyPrefs("sliding_tab")
                .putInt("tab_default_tab_id", defaultTabId);
        SharedStorage.getApplyPrefs("sticker")
                .putInt("sticker_tab_default_tab_id", defaultStickerTabId);

        // save default tab index
        for (int i = 0; i < coldStartBean.getFeedTabs().size(); i++) {
            FeedTab feedTab = coldStartBean.getFeedTabs().get(i);
            // Stores the index of the first tab whose id matches. For example, with tab ids [3, 7,
            // 9] and default 7, tab_default_index becomes 1. When no tab matches, the key is not
            // written and any earlier value stays.
            if (feedTab.getId() == defaultTabId) {
                SharedStorage.getApplyPrefs("sliding_tab")
                        .putInt("tab_default_index", i);
                break;
            }
        }
        // save default sticker tab index
        for (int i = 0; coldStartBean.getStickerTabs() != null && i < coldStartBean.getStickerTabs().size(); i++) {
            StickerTab stickerTab = coldStartBean.getStickerTabs().get(i);
            if (stickerTab.getId() == defaultStickerTabId) {
                SharedStorage.getApplyPrefs("sticker")
                        .putInt("sticker_tab_default_index", i);
                // Leaves the method; since this is the last loop, this has the same effect as a
                // break.
                return;
            }
        }
    }

    /**
     * 保存当前 TabId 到内存，打开主页，关闭自身
     */
    private void openHomeAndFinish() {
        // Integer.MIN_VALUE is stored under CACHE_CURRENT_TAB_ID when no default tab id was ever
        // saved.
        MemoryStorage.getInstance().put(
                "CACHE_CURRENT_TAB_ID",
                SharedStorage.getApplyPrefs("sliding_tab")
                        .getIntOrDefault("tab_default_tab_id", Integer.MIN_VALUE)
        );
        Intent intent = getIntent();
        // The push flag is false when the intent is null or has no "is_from_push" extra.
        HomeActivity.start(this, intent != null && intent.getBooleanExtra("is_from_push", false));
        try {
            // Any exception from finish is swallowed, so it cannot stop the switch to home.
            finish();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Runs 5 seconds after launch. It first checks whether the config asks for any of the four
     * decode or encode tests. If so, it reuses a saved result when that result covers every
     * requested test; otherwise it binds the test service.
     */
    private static void startBenchmark() {
        com.kwai.video.clipkit.benchmark.BenchmarkManager benchmarkManager = com.kwai.video.clipkit.benchmark.BenchmarkManager.Holder.getInstance();
        String TAG = "ClipKitBenchmark";
        com.kwai.video.clipkit.ClipKitLog.i(TAG, "startAsync");

        com.kwai.video.clipkit.benchmark.BenchmarkConfigs benchmarkConfigs = null;
        com.kwai.video.clipkit.config.ClipKitConfig config = com.kwai.video.clipkit.config.manager.ClipKitConfigManager.getInstance().getConfig();
        // A missing config or missing benchmarkConfigs leaves needBenchTest false, so the method
        // returns without work.
        if (config != null && config.settings.benchmarkConfigs != null) {
            benchmarkConfigs = config.settings.benchmarkConfigs;
            com.kwai.video.clipkit.ClipKitLog.d(TAG, "benmarkConfigs:" + new Gson().toJson(benchmarkConfigs));
        }

        boolean needBenchTest = false;
        if (benchmarkConfigs != null) {
            if (benchmarkConfigs.needHardwareDecode() || benchmarkConfigs.needSoftwareDecode()
                    || benchmarkConfigs.needHardwareEncode() || benchmarkConfigs.needSoftwareEncode()) {
                needBenchTest = true;
            }
        }

        if (!needBenchTest) {
            return;
        }

        com.kwai.video.clipkit.benchmark.BenchmarkResult result = null;
        //读取已保存的测试结果
        if (benchmarkManager.hasCachedResult.get()) {
            // A saved result is read only when the manager reports one. It is stored as JSON under
            // "benchmarkResult_2" in the "benchmark_config" prefs.
            final SharedPreferences prefs = benchmarkManager.context.getSharedPreferences("benchmark_config", 4);
            String resultStr = prefs.getString("benchmarkResult_2", null);
            // A missing or empty string leaves result null, which forces a new test below.
            if (!TextUtils.isEmpty(resultStr)) {
                result = new Gson().fromJson(resultStr, com.kwai.video.clipkit.benchmark.BenchmarkResult.class);
            }
        }

        boolean needDetail = false;
        // Example: the config needs hardware decode and software encode, and the saved result has
        // decode.hardware but a null encode.software. needDetail becomes true and the test runs
        // again.
        if (result == null
                || (benchmarkConfigs.needHardwareDecode() && (result.detail == null || result.detail.decode == null || result.detail.decode.hardware == null))
                || (benchmarkConfigs.needSoftwareDecode() && (result.detail == null || result.detail.decode == null || result.detail.decode.software == null))
                || (benchmarkConfigs.needHardwareEncode() && (result.detail == null || result.detail.encode == null || result.detail.encode.hardware == null))
                || (benchmarkConfigs.needSoftwareEncode() && (result.detail == null || result.detail.encode == null || result.detail.encode.software == null))) {
            needDetail = true;
        }

        if (!needDetail) {
            // Every requested part is present in the saved result, so it is applied without a new
            // test.
            com.kwai.video.clipkit.benchmark.BenchmarkManager.applyResult(result);
        } else {
            // While the manager reports isTesting, no second bind is attempted.
            if (!benchmarkManager.isTesting) {
                com.kwai.video.clipkit.ClipKitLog.i(TAG, "startBenchmarkTest");
                try {
                    Intent intent = new Intent(benchmarkManager.context, BenchmarkTestService.class);
                    intent.putExtra("benchmarkConfigs", new Gson().toJson(benchmarkConfigs));
                    // BIND_AUTO_CREATE creates the service if needed, and the configs go to it as
                    // a JSON extra.
                    benchmarkManager.context.bindService(intent, benchmarkManager.serviceConnection, Context.BIND_AUTO_CREATE);
                } catch (Exception e) {
                    // A failed bind is only logged; no retry is scheduled.
                    com.kwai.video.clipkit.ClipKitLog.e(TAG, "start Service failed", e);
                }
            }
        }
    }

}
