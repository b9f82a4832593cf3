/*
 * Binds the language row and opens LanguageActivity on click. Unlike the other rows, it applies no
 * background tint.
 */
package xyz.fenverio.lolita.business.setting.viewproxy;

import android.view.View;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.language.LanguageActivity;
import xyz.fenverio.lolita.business.setting.presenter.ChangeLanguagePresenter;

/**
 * View proxy of change language
 */
public class ChangeLanguageViewProxy extends ViewProxy<ChangeLanguagePresenter, View> {
    public ChangeLanguageViewProxy(BaseActivity activity, int viewId) {
        super(activity, viewId);
    }

    /**
     * The base setListener runs before the click listener is attached. So any listener the base
     * sets on mView with setOnClickListener is replaced by this one.
     */
    @Override
    public void setListener() {
        super.setListener();
        mView.setOnClickListener(v -> openLanguage(v));
    }


    private void openLanguage(View v) {
        LanguageActivity.start(mPresenter.getContext());
    }
}
