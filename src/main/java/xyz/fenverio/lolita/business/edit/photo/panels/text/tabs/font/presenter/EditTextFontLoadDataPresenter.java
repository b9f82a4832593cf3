/*
 * Loads the font list for the text panel. onCreate builds the font service and calls loadFontList,
 * which shows any cached list from the edit_cache prefs at once and then fetches the first 30
 * fonts. A fresh response is cached as JSON, but it is shown only when no cache existed before.
 * Later pages go through loadFontListMore using mPcursor, and isLoading blocks a second fetch
 * until onComplete clears it. Download status comes from the same prefs, where each downloaded
 * font id is a key.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.google.gson.Gson;

import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.IFontService;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.bean.DefaultFontBean;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.bean.FontBean;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.bean.FontListBean;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.viewproxy.EditTextFontLoadDataViewProxy;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;

public class EditTextFontLoadDataPresenter extends BasePresenter<EditTextFontLoadDataViewProxy> {
    /**
     * 加载字体列表接口
     */
    public IFontService mFontService;
    /**
     * Cursor for the next page. It is "" before the first response, and becomes "no_more" when the
     * first fetch gives nothing and no cache exists.
     */
    public String mPcursor;
    /**
     * Shared with LoadMoreCallback, which clears it in onComplete; while it is true, both load
     * methods return at once.
     */
    public boolean isLoading;

    /**
     * 字体列表的Presenter
     */
    EditTextFontRecyclerPresenter mRecyclerPresenter;

    /**
     * 网络请求Presenter
     */
    private EditTextFontNetworkPresenter mNetworkPresenter;

    public EditTextFontLoadDataPresenter(EditTextFontLoadDataViewProxy view,
                                         EditTextFontRecyclerPresenter recyclerPresenter,
                                         EditTextFontNetworkPresenter netWorkPresenter) {
        super(view);
        mRecyclerPresenter = recyclerPresenter;
        mNetworkPresenter = netWorkPresenter;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service must exist before loadFontList, which uses it in the same call.
        mFontService = RpcServiceHelper.createService(getContext(), IFontService.class);
        loadFontList();
    }

    public final void loadFontList() {
        if (isLoading) {
            return;
        }

        // With a cache, the list shows without waiting for the network; the fetch below still runs
        // and rewrites the cache.
        if (SharedStorage.getApplyPrefs("edit_cache")
                .contains("edit_text_font_list_data")) {
            try {
                String jsonStr = SharedStorage.getApplyPrefs("edit_cache")
                        .getString("edit_text_font_list_data");
                // If the stored JSON cannot be parsed or used, the catch removes the entry and the
                // fetch below still runs, but no spinner is turned on on that path.
                FontListBean bean = new Gson().fromJson(jsonStr, FontListBean.class);

                // 刷新下载状态
                refreshDownloadStatus(bean);

                // pcursor
                mPcursor = bean.getPcursor();
                // 显示列表
                mRecyclerPresenter.showFontList(bean);
                // 加载圈
                mView.setViewVisible(false);
                mNetworkPresenter.setErrorVisible(false);

                isLoading = false;
            } catch (Exception e) {
                e.printStackTrace();
                SharedStorage.getApplyPrefs("edit_cache")
                        .remove2("edit_text_font_list_data");
            }
        } else {
            // 更新UI
            mView.setViewVisible(true);
            mNetworkPresenter.setErrorVisible(false);
        }

        // Reached on every call not blocked by isLoading, whether or not a cache was shown; the
        // cursor resets because the first page is fetched again.
        isLoading = true;
        mPcursor = "";

        mFontService.fetchFontList(30, new IRpcService
                .Callback<FontListBean>() {

            @Override
            public void onSuccess(FontListBean fontListBean) {
                // A missing or empty list counts as no data: markNoMore shows the error only when
                // no cache exists; otherwise the cached list stays on screen.
                if (fontListBean.getFontList() == null || fontListBean.getFontList().isEmpty()) {
                    new RuntimeException("FontListBean is null or empty");
                    markNoMore();
                    return;
                }

                mNetworkPresenter.setErrorVisible(false);

                // The default font goes in as item 0. refreshDownloadStatus then sets its status
                // from the prefs like any other entry, which has no effect on clicks because
                // onFontClick checks isDefault first.
                DefaultFontBean defaultFontBean = new DefaultFontBean();
                fontListBean.getFontList().add(0, defaultFontBean);

                // 刷新下载状态
                refreshDownloadStatus(fontListBean);

                // 刷新列表
                if (!SharedStorage.getApplyPrefs("edit_cache")
                        .contains("edit_text_font_list_data")) {
                    // When a cache was already shown, the new data is only written to the cache
                    // and appears on the next loadFontList.
                    mRecyclerPresenter.showFontList(fontListBean);
                }

                // 缓存下
                SharedStorage.getApplyPrefs("edit_cache").putString2("edit_text_font_list_data",
                        new Gson().toJson(fontListBean));

                // pcursor
                mPcursor = fontListBean.getPcursor();
            }

            // Handled like an empty response: the error view appears only when no cache is stored.
            @Override
            public void onFailure(Exception exception, FontListBean fontListBean) {
                // 本地没有缓存数据，网络不佳显示text提示内容
                markNoMore();
            }

            @Override
            public void onComplete(boolean isSuccess) {
                // Runs after both success and failure, so the spinner hides and the lock is
                // released either way.
                mView.setViewVisible(false);
                isLoading = false;
            }

            private void markNoMore() {
                if (!SharedStorage.getApplyPrefs("edit_cache")
                        .contains("edit_text_font_list_data")) {

                    mNetworkPresenter.setErrorVisible(true);
                    // Makes isNoMorePages return true.
                    mPcursor = "no_more";
                }
            }
        });
    }

    /**
     * Fetches the page after mPcursor; LoadMoreCallback appends it. Ignored while a fetch runs.
     */
    public final void loadFontListMore() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        mFontService.fetchFontListMore(30, mPcursor, new LoadMoreCallback(this));
    }

    /**
     * 更新下载状态
     */
    static void refreshDownloadStatus(FontListBean fontListBean) {
        // A font counts as downloaded when its id is stored as a key in edit_cache;
        // FontDownloadCallback writes that key on success, and the failure paths remove it. Every
        // other font is set to NoDownload, which also replaces any status saved in the cached
        // JSON, such as Downloading.
        for (FontBean fontBean : fontListBean.getFontList()) {
            if (SharedStorage.getApplyPrefs("edit_cache").contains(fontBean.getId())) {
                fontBean.setDownloadStatus(FontBean.DownloadStatus.Downloaded);
            } else {
                fontBean.setDownloadStatus(FontBean.DownloadStatus.NoDownload);
            }
        }
    }

    public final boolean isNoMorePages() {
        // Compares with equals on the literal, so a null cursor gives false.
        return "no_more".equals(mPcursor);
    }
}
