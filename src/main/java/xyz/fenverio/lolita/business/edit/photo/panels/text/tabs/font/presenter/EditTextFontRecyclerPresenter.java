/*
 * Drives the font list UI: it shows lists from the load-data presenter, marks the selected font by
 * id, hides the load-more footer and handles clicks. A click applies the default typeface, loads a
 * downloaded .ttf from the font cache dir, or starts a download whose FontDownloadCallback later
 * selects and applies the font. The styled edit text and the preview controller are read from
 * MemoryStorage, so both must be stored there before onCreate or a click. Selection lives on the
 * adapter's beans and is redrawn with notifyDataSetChanged.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.presenter;

import android.graphics.Typeface;
import android.net.Uri;

import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.kwai.android.foundation.crop.editor.PreviewController;
import com.kwai.android.widget.support.edittext.AutoResizeEditText;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.logging.EditEventLogger;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.TypefaceCache;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.IDownloadFontService;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.bean.FontBean;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.bean.FontListBean;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis.bean.FontLoadMoreBean;
import xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.viewproxy.EditTextFontRecyclerViewProxy;
import xyz.fenverio.lolita.framework.file.CacheDirs;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;

public class EditTextFontRecyclerPresenter extends BasePresenter<EditTextFontRecyclerViewProxy> {

    /**
     * 用来传递被选中字体id的缓存
     */
    private String mTypefaceId = "-1";
    private AutoResizeEditText mEditText;
    /**
     * Its context builds the download service, and it is handed to each FontDownloadCallback.
     */
    public EditTextFontLoadDataPresenter mLoadDataPresenter;

    /**
     * 是否滑到最后一页了
     */
    public boolean isSlidingToLast;

    public EditTextFontRecyclerPresenter(EditTextFontRecyclerViewProxy view) {
        super(view);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The edit text must already be stored under this key; its tag is read on the next line.
        mEditText = (AutoResizeEditText) MemoryStorage.getInstance()
                .get("CACHE_EDIT_TEXT_VIEW_INSTANCE");
        // A font id stored on the edit text under this tag restores the selection; the tag must be
        // a String, or the cast throws.
        Object object = mEditText.getTag(R.id.edit_font_typeface_position_id);
        if (object != null) {
            mTypefaceId = (String) object;
        }
    }

    /**
     * Replaces the adapter's items with a full list: it hides the footer spinner and marks the
     * selection on the new beans, then diffs them against the current items.
     */
    public final void showFontList(FontListBean data) {
        // 重置加载更多锁
        resetFooter();

        // 登记被选择的
        markSelectedInList(data);

        KwaiDiffUtil.Instance.newIns()
                .calculateDiffInnerItemAndUpdate(mView.mFontAdapter,
                        data.getFontList())
                .dispatchUpdatesToAdapter();
    }

    /**
     * 根据mTypefaceId标记选中项
     */
    final void markSelectedInList(FontListBean data) {
        // Every bean's flag is set, so an earlier selection is cleared. With the id "-1", the
        // default entry is the one marked.
        for (int i = 0; i < data.getFontList().size(); ++i) {
            FontBean fontBean = data.getFontList().get(i);
            if (fontBean.getId().equals(mTypefaceId)) {
                fontBean.setSelected(true);
            } else {
                fontBean.setSelected(false);
            }
        }
    }

    /**
     * 重置加载更多
     */
    final void resetFooter() {
        // With no adapter yet there is no footer to reset.
        if (mView.mFontAdapter == null) {
            return;
        }

        // update ui to hide loading
        List<Object> footerList = new ArrayList<>();
        // A single footer item with loading set to false replaces the current footer, which hides
        // the load-more spinner.
        footerList.add(new FontLoadMoreBean(false));
        KwaiDiffUtil.Instance.newIns()
                .calculateDiffFooterAndUpdate(mView.mFontAdapter, footerList)
                .dispatchUpdatesToAdapter();
    }

    public final void onFontClick(FontBean clickFontBean) {
        // 默认字体处理流程
        if (clickFontBean.isDefault()) {
            // The default font needs no file, so its download status is never checked.
            selectFont(clickFontBean);
            // A null typeface makes the edit text use the platform default font.
            mEditText.setTypeface(null);
            EditEventLogger.logWordFont(isVideoSource(), "default", true);
            return;
        }

        // 下载好的，直接应用
        if (clickFontBean.getDownloadStatus() == FontBean.DownloadStatus.Downloaded) {
            // Logged with true here and for the default font, and with false when the click starts
            // a download.
            EditEventLogger.logWordFont(isVideoSource(), clickFontBean.getId(), true);

            selectFont(clickFontBean);
            applyDownloadedFont(clickFontBean);
            return;
        }

        // 未下载的，下载好并可以应用
        if (clickFontBean.getDownloadStatus() == FontBean.DownloadStatus.NoDownload) {
            // A font already marked Downloading matches none of the three checks, so clicks during
            // its download do nothing.
            EditEventLogger.logWordFont(isVideoSource(), clickFontBean.getId(), false);

            // Set before the request, so a second click falls through all the checks.
            clickFontBean.setDownloadStatus(FontBean.DownloadStatus.Downloading);
            mView.mFontAdapter.notifyDataSetChanged();

            EditTextFontLoadDataPresenter mLoadDataPresenter = this.mLoadDataPresenter;
            // The id becomes the file_name query parameter: a URL with path /fonts/a and id 7 gets
            // file_name=7.ttf appended.
            Uri uri = Uri.parse(clickFontBean.getUrl())
                    .buildUpon()
                    .appendQueryParameter("file_name", clickFontBean.getId() + ".ttf")
                    .build();
            // The base is the scheme, "://", the authority and "/"; a new service is built with it
            // for each download.
            String baseUrl = uri.getScheme() + "://" + uri.getAuthority() + "/";

            IDownloadFontService downloadFontService = RpcServiceHelper
                    .createService(mLoadDataPresenter.getContext(), IDownloadFontService.class, baseUrl);

            // Removing the base leaves the path plus the query for @ParameterPath.
            downloadFontService.downloadFont(
                    uri.toString().replaceAll(baseUrl, ""),
                    new FontDownloadCallback(mLoadDataPresenter, clickFontBean));
        }
    }

    /**
     * The preview controller must be stored under this key before any click, since its result is
     * used directly.
     */
    private static boolean isVideoSource() {
        return ((PreviewController) MemoryStorage.getInstance().get("CACHE_EDIT_SDK_CONTROLLER"))
                .isVideoSource();
    }

    /**
     * 选中字体
     */
    final void selectFont(FontBean clickFontBean) {
        // Walks the adapter's current items and matches by id through FontBean.equals. The clicked
        // bean is the one flagged as selected, and every non-matching item is cleared.
        for (FontBean fontBean : (List<FontBean>) mView.mFontAdapter.getInnerItemDataListBeNewone()) {
            if (fontBean.equals(clickFontBean)) {
                clickFontBean.setSelected(true);
            } else {
                fontBean.setSelected(false);
            }
        }

        mView.mFontAdapter.notifyDataSetChanged();
    }

    /**
     * 下载完毕/有缓存，应用字体
     */
    final void applyDownloadedFont(FontBean fontBean) {
        // Looks for <id>.ttf in the font cache dir, the same name sent as file_name when
        // downloading.
        File dir = CacheDirs.getFontDir();
        Typeface typeface = TypefaceCache.loadTypeface(
                new File(dir, fontBean.getId() + ".ttf"));
        // A null typeface means the file could not be loaded. The font goes back to NoDownload and
        // its prefs key is dropped, so the next click downloads it again.
        if (typeface == null) {
            fontBean.setDownloadStatus(FontBean.DownloadStatus.NoDownload);

            // error
            SharedStorage.getApplyPrefs("edit_cache").remove2(fontBean.getId());

            mView.mFontAdapter.notifyDataSetChanged();
            return;
        }
        mView.mFontAdapter.notifyDataSetChanged();
        mEditText.setTypeface(typeface);

    }
}
