/*
 * Sets up the language list's RecyclerView with a vertical linear layout and a LanguageAdapter,
 * and routes each row tap to the presenter's onLanguageSelected. The adapter is made in
 * initObjects and attached in setListener, so setListener relies on initObjects having run first.
 */
package xyz.fenverio.lolita.business.language.viewproxy;

import android.support.v7.widget.RecyclerView;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiLinearLayoutManager;

import xyz.fenverio.lolita.business.language.adapter.LanguageAdapter;
import xyz.fenverio.lolita.business.language.bean.LanguageBean;
import xyz.fenverio.lolita.business.language.presenter.LanguageRecyclerPresenter;

public class LanguageRecyclerViewProxy extends ViewProxy<LanguageRecyclerPresenter, KwaiRecyclerView> {
    public LanguageAdapter mLanguageAdapter;

    public LanguageRecyclerViewProxy(BaseActivity baseActivity, int layoutId) {
        super(baseActivity, layoutId);
    }

    @Override
    public void initObjects() {
        super.initObjects();
        KwaiLinearLayoutManager kwaiLinearLayoutManager =
                new KwaiLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        kwaiLinearLayoutManager.setScrollVectorSpeedRate(0.85f);
        mView.setFlingVectorSpeedRate(0.9f);
        mView.setLayoutManager(kwaiLinearLayoutManager);
        mLanguageAdapter = new LanguageAdapter();
    }

    @Override
    public void setListener() {
        super.setListener();
        mView.setAdapter(mLanguageAdapter);
        // Wired after the adapter is attached; until then the listener is null and the adapter
        // drops taps.
        mLanguageAdapter.itemClickListener = (this::onLanguageClick);
    }

    private void onLanguageClick(LanguageBean languageBean) {
        // mPresenter must be set by the time a row is tapped, as there is no null check here.
        mPresenter.onLanguageSelected(languageBean);
    }
}
