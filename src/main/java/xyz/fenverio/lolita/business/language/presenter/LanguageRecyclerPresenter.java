/*
 * Builds the list of language choices, marks the one matching the app's current language type, and
 * pushes the list to the view's adapter through a diff. When a row is chosen it clears two caches
 * and, after a 500 ms delay, switches the language; choosing the current language does nothing.
 */
package xyz.fenverio.lolita.business.language.presenter;

import android.os.Handler;

import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.language.bean.LanguageBean;
import xyz.fenverio.lolita.business.language.viewproxy.LanguageRecyclerViewProxy;
import xyz.fenverio.lolita.business.main.home.launcher.coldstart.ColdStartCache;
import xyz.fenverio.lolita.framework.locale.LanguageHelper;

public class LanguageRecyclerPresenter extends BasePresenter<LanguageRecyclerViewProxy> {
    private List<LanguageBean> mLanguageBeans = new ArrayList<>();

    public LanguageRecyclerPresenter(LanguageRecyclerViewProxy languageRecyclerViewProxy) {
        super(languageRecyclerViewProxy);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLanguageBeans.add(new LanguageBean(getString(R.string.language_english), 1));
        mLanguageBeans.add(new LanguageBean(getString(R.string.language_arabic), 2));
        int languageType = LanguageHelper.getLanguageType(getContext());
        // One bean is marked when the current type is 1 or 2, and none for any other type; for
        // example type 2 leaves English unselected and Arabic selected.
        for (LanguageBean languageBean : mLanguageBeans) {
            languageBean.selected = false;
            if (languageBean.languageCode == languageType) {
                languageBean.selected = true;
            }
        }
        // Relies on the view proxy having created mLanguageAdapter before this runs.
        KwaiDiffUtil.Instance.newIns().calculateDiffInnerItemAndUpdate(mView.mLanguageAdapter,
                mLanguageBeans).dispatchUpdatesToAdapter();
    }

    public final void onLanguageSelected(LanguageBean languageBean) {
        int languageType = LanguageHelper.getLanguageType(getContext());
        // For example, with current type 1, tapping English (code 1) returns here while tapping
        // Arabic (code 2) continues.
        if (languageType == languageBean.languageCode) {
            return;
        }
        SharedStorage.getApplyPrefs("sliding_tab").remove2("sliding_tab_cache");
        ColdStartCache.delete();
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one, such as the main thread.
        new Handler().postDelayed(() -> applyLanguage(languageBean), 500);
    }

    private static void applyLanguage(LanguageBean languageBean) {
        LanguageHelper.setLanguage(languageBean.languageCode);
    }
}
