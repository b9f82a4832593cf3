/*
 * Drives the detail page's top bar: its start and end buttons ask the presenter to finish or open
 * the more dialog. setScrollProgress uses one progress value to fade the bar's adapter and to
 * cross-fade two background layers.
 */
package xyz.fenverio.lolita.business.detail.viewproxy;

import android.app.Activity;
import android.view.View;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.topbarview.TopBarView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.adapter.DetailTopBarAdapter;
import xyz.fenverio.lolita.business.detail.presenter.DetailTopBarPresenter;

public class DetailTopBarViewProxy extends ViewProxy<DetailTopBarPresenter, TopBarView> {
    private View mBackground1;
    private View mBackground2;
    private TopBarView mTopBarView;
    /**
     * Field initializers run after the ViewProxy constructor returns, so getContext() is available
     * here; the cast requires the context to be an Activity.
     */
    private DetailTopBarAdapter mTopBarAdapter = new DetailTopBarAdapter((Activity) getContext());

    public DetailTopBarViewProxy(BaseActivity activity, int layout) {
        super(activity, layout);
    }

    @Override
    public void findViews() {
        mTopBarView = (TopBarView) findViewById(R.id.detail_topbar_view);
        mBackground1 = findViewById(R.id.detail_topbar_view_bg_1);
        mBackground2 = findViewById(R.id.detail_topbar_view_bg_2);
    }

    @Override
    public void setListener() {
        mTopBarView.setAdapter(mTopBarAdapter);

        mTopBarView.setOnStartClickListener(this::onStartClick);

        mTopBarView.setOnEndClickListener(this::onEndClick);
    }

    private void onStartClick(View view) {
        mPresenter.finishWithResult();
    }

    private void onEndClick(View view) {
        mPresenter.showMoreDialog();
    }

    // <editor-fold desc="common methods">
    public final void setScrollProgress(float scrollProgress) {
        updateBackgroundAlpha(scrollProgress);
        if (mTopBarAdapter != null) {
            mTopBarAdapter.setAlpha(scrollProgress);
        }
    }

    // Cross-fades the two backgrounds once progress passes 0.7.
    private void updateBackgroundAlpha(float scrollProgress) {
        float alpha;
        if (scrollProgress <= 0.7F) {
            alpha = 0;
        } else if (scrollProgress <= 1.0F) {
            // Example: progress 0.85 gives (0.85 - 0.7) / 0.3 = 0.5, so each background shows at
            // half opacity.
            alpha = (scrollProgress - 0.7F) / 0.3F;
        } else {
            alpha = 1;
        }
        mBackground1.setAlpha(1 - alpha);
        mBackground2.setAlpha(alpha);
    }
    // </editor-fold>
}
