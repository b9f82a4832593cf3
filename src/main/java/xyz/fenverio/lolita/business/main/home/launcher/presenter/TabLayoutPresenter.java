/*
 * Keeps the list of feed tabs behind the channel strip and keeps it in step with a cold-start
 * request. onCreate fills mTabList from the stored tab JSON. If that is absent it uses
 * ColdStartCache, and if both are absent it leaves the list to the network. onCreate also applies
 * a decoder config and always starts a fresh fetch. A successful response writes tabs, sticker
 * tabs, decoder settings, keys, push flags and default tab indexes into shared storage but leaves
 * mTabList untouched, so new tabs appear on a later onCreate. ViewPagerPresenter reads mTabList
 * and the getters, and mViewPagerPresenter must be assigned before onCreate runs.
 */
package xyz.fenverio.lolita.business.main.home.launcher.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kwai.android.foundation.crop.editor.PreviewController;
import com.kwai.video.clipkit.config.decode.DecoderConfigManager;
import com.kwai.video.editorsdk2.EditorSdk2Utils;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.main.home.launcher.apis.IHomeApi;
import xyz.fenverio.lolita.business.main.home.launcher.apis.bean.ColdStartBean;
import xyz.fenverio.lolita.business.main.home.launcher.apis.bean.FeedTab;
import xyz.fenverio.lolita.business.main.home.launcher.apis.bean.StickerTab;
import xyz.fenverio.lolita.business.main.home.launcher.coldstart.ColdStartCache;
import xyz.fenverio.lolita.business.main.home.launcher.viewproxy.TabLayoutViewProxy;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;

/**
 * 展示并维护频道条
 */
public class TabLayoutPresenter extends BasePresenter<TabLayoutViewProxy> {

    /**
     * Package-private so ViewPagerPresenter can index it directly; it is only refilled in
     * onCreate, never by the network callback.
     */
    List<FeedTab> mTabList = new ArrayList<>();
    public ViewPagerPresenter mViewPagerPresenter;

    /**
     * Handle of the outstanding cold-start request; it is cleared in onComplete and cancelled on
     * destroy or before a new fetch.
     */
    private ICancelFeature mCancelFeature;

    private IHomeApi mHomeApi = RpcServiceHelper.createService(getContext(), IHomeApi.class);

    public TabLayoutPresenter(TabLayoutViewProxy proxy) {
        super(proxy);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //缓存的tab数据首先使用，再做成功更新
        String mFeedTabListJson = SharedStorage.getApplyPrefs("sliding_tab")
            .getStringOrDefault("sliding_tab_cache", "");

        // The stored tab JSON wins over ColdStartCache. With neither source, mTabList stays empty
        // for this instance, because a fetch result is only persisted.
        if (!mFeedTabListJson.isEmpty()) {
            mTabList.clear();
            // Gson needs the TypeToken to keep FeedTab as the element type; without it the
            // elements would not be FeedTab objects.
            mTabList.addAll(new Gson().fromJson  (mFeedTabListJson,new TypeToken<List<FeedTab>>() {
            }.getType()));
            mViewPagerPresenter.refreshView();
        } else {
            final ColdStartBean coldStartBean = ColdStartCache.load();
            if (coldStartBean != null) {
                mTabList.clear();
                mTabList.addAll(coldStartBean.getFeedTabs());
                mViewPagerPresenter.refreshView();
            } else {
                // With no cached tabs a fetch starts here; the unconditional call further down
                // cancels it and starts another.
                loadColdStart();
            }
        }

        // 缓存中读取解码配置,使用clipsdk的配置
        String encodeConfigJson = SharedStorage.getApplyPrefs("encode_config")
            .getStringOrDefault("decode_config", "");
        ColdStartBean.DecodeConfig decodeConfig = null;
        // A parse error is caught and only leaves decodeConfig null, so a corrupt stored value
        // does not stop onCreate.
        try {
            decodeConfig = new Gson().fromJson(encodeConfigJson, ColdStartBean.DecodeConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        EditorSdk2.AndroidDecoderConfig config = DecoderConfigManager.getInstance().getDecoderConfig();
        // A config the decoder manager already holds takes priority; the stored values are copied
        // into a new config only when the manager has none.
        if (config == null && decodeConfig != null) {
            config = new EditorSdk2.AndroidDecoderConfig();
            config.cvdType = decodeConfig.getCvdType();
            config.cvdCacheOn = decodeConfig.getCvdCacheOn();
            config.tvdType = decodeConfig.getTvdType();
        }
        if (config != null) {
            // The same config object goes both to the preview controller's static field and to the
            // editor utility.
            PreviewController.decoderConfig = config;
            EditorSdk2Utils.setAndroidDecoderConfig(config);
        }

        // 尝试获取更新
        loadColdStart();


        // 默认 TAB 的 index 是 0 的话，在这里主动调用一次 onPageSelected
        if (getDefaultTabIndex() == 0) {
            // ViewPager does not report its first page as selected on its own (in RTL locales
            // too: the pager is not mirrored), so page 0 is announced here. A non-zero default is
            // reported when the pager moves to it.
            mViewPagerPresenter.onPageSelected(getDefaultTabIndex());
        }
    }

    private void loadColdStart() {
        // Cancelling first keeps at most one fetch outstanding, so only the latest call's callback
        // can write storage.
        if (mCancelFeature != null) {
            mCancelFeature.cancel();
        }

        mCancelFeature = mHomeApi.fetchColdStart(
                null, null, new IRpcService.Callback<ColdStartBean>() {
                    @Override
                    public void onSuccess(ColdStartBean entity) {
                        // Null, missing or empty feed tabs count as a failure: nothing is stored,
                        // and the previous cache stays in effect.
                        if (entity == null || entity.getFeedTabs() == null
                                || entity.getFeedTabs().isEmpty()) {
                            logFailure(new IllegalArgumentException("feed tab is empty"),
                                    entity);
                            return;
                        }

                        boolean scoreDialogDisplayed = SharedStorage.getInstance()
                            .getBooleanOrDefault("score_dialog_displayed", true);
                        if (scoreDialogDisplayed && entity.isShowScoreInFeed()) {
                            SharedStorage.getInstance()
                                .putBoolean("score_dialog_displayed", true);
                        }

                        // 分栏条数据
                        SharedStorage.getApplyPrefs("sliding_tab")
                            .putString("sliding_tab_cache", new Gson().toJson
                                (entity.getFeedTabs()));
                        //贴纸条数据
                        SharedStorage.getApplyPrefs("sticker").putString
                            ("sticker_sliding_tab_cache", new Gson().toJson
                                (entity.getStickerTabs()));
                        // 解码参数
                        SharedStorage.getApplyPrefs("encode_config")
                            .putString("decode_config", new Gson().toJson
                                (entity.getDecodeConfig()));

                        //  safetyKey
                        SharedStorage.getInstance().putString("secure_rsa_key", entity
                            .getAppEncryptKey());
                        //  logSendInterval

                        SharedStorage.getApplyPrefs("lolita_data")
                            .putLong("log_send_interval", entity.getLogSendInterval());

                        // Feed tabs are non-empty here; a null sticker tab list leaves the
                        // sticker index at 0 in saveTabDefaults.
                        saveTabDefaults(entity);
                        // Persists the whole response for ColdStartCache.load, which onCreate
                        // falls back to when the tab JSON is missing.
                        ColdStartCache.saveAsync(entity);

                        //推送开关
                        SharedStorage storage = SharedStorage.getInstance();
                        // Each push flag is written from the response on every successful fetch.
                        storage.putBoolean("push_is_enable", entity.isPushEnable());
                        storage.putBoolean("push_is_message_enable", entity
                            .isMessagePushEnable());
                        storage.putBoolean("push_is_content_enable", entity.isContentPushEnable());
                    }

                    @Override
                    public void onComplete(boolean success) {
                        // Clearing the handle keeps onDestroy from cancelling a request that has
                        // already finished.
                        mCancelFeature = null;
                    }

                    @Override
                    public void onFailure(Exception exception, ColdStartBean bizEntity) {
                        logFailure(exception, bizEntity);
                    }

                    // Shared by onFailure and the empty-tab path; bizEntity may be null, and then
                    // only the stack trace is printed.
                    private void logFailure(Exception exception, ColdStartBean bizEntity) {
                        exception.printStackTrace();
                        if (bizEntity != null) {
                            L.e("ColdApi", "业务出错: " + bizEntity.getErrorMessage());
                        }
                    }
                }
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any fetch still in flight when the presenter goes away.
        if (mCancelFeature != null) {
            mCancelFeature.cancel();
        }
    }

    /**
     * 保存默认 tab 的 index
     */
    protected static void saveTabDefaults(ColdStartBean entity) {
        // Both indexes are first reset to 0 and then overwritten with the list position whose id
        // equals the default id. Example: feed tab ids 3, 7, 9 with defaultTabId 7 store
        // tab_default_index 1; an id not in the list leaves 0.
        int defaultTabId = entity.getDefaultTabId();
        int defaultStickerId = entity.getDefaultStickerTabId();
        SharedStorage.getApplyPrefs("sliding_tab").putInt
            ("tab_default_index", 0);
        SharedStorage.getApplyPrefs("sliding_tab").putInt
            ("tab_default_tab_id", defaultTabId);

        SharedStorage.getApplyPrefs("sticker").putInt
            ("sticker_tab_default_index", 0);
        SharedStorage.getApplyPrefs("sticker").putInt
            ("sticker_tab_default_tab_id", defaultStickerId);

        for (int i = 0; i < entity.getFeedTabs().size(); i++) {
            FeedTab tab = entity.getFeedTabs().get(i);
            if (tab.getId() == defaultTabId) {
                SharedStorage.getApplyPrefs("sliding_tab").putInt
                    ("tab_default_index", i);
                // The break keeps the first matching position, so a later tab with the same id is
                // ignored.
                break;
            }
        }

        for (int i = 0; entity.getStickerTabs() != null && i < entity.getStickerTabs().size(); i++) {
            StickerTab tab = entity.getStickerTabs().get(i);
            if (tab.getId() == defaultStickerId) {
                SharedStorage.getApplyPrefs("sticker").putInt
                    ("sticker_tab_default_index", i);
                break;
            }
        }
    }

    // 获取默认的 index
    public static int getDefaultTabIndex() {
        // Returns 0 until a successful fetch has run saveTabDefaults. It is static, so it can be
        // read before any tab data is loaded, as the ViewPagerPresenter constructor does.
        return SharedStorage.getApplyPrefs("sliding_tab")
            .getIntOrDefault("tab_default_index", 0);
    }

    public final String getTabName(int position) {
        // Positions outside the list, such as a stale pager index after the list shrinks, yield an
        // empty name instead of throwing.
        if (position >= mTabList.size()) {
            return "";
        }
        if (position < 0) {
            return "";
        }
        return mTabList.get(position).getName();
    }

    public final int getTabId(int position) {
        // -1 signals an out-of-range position to callers such as the event tracing in
        // ViewPagerPresenter.
        if (position >= mTabList.size()) {
            return -1;
        }
        if (position < 0) {
            return -1;
        }
        return mTabList.get(position).getId();
    }

    public final int getTabCount() {
        return mTabList.size();
    }
}
