/*
 * Builds the login screen's top bar with only a close icon on the start side, and finishes the
 * host activity when that icon is tapped. The constructor creates a TopBarStartAdapter from the
 * activity. setListener installs that adapter on the TopBarView together with the start-click
 * handler, and the adapter builds or reuses the start view when asked.
 */
package xyz.fenverio.lolita.business.login.viewproxy;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.topbarview.TopBarView;
import com.kwai.android.widget.support.topbarview.adapter.BaseTopBarCenterTextAdapter;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.presenter.TopBarPresenter;
import xyz.fenverio.lolita.framework.color.DrawableTint;

public class TopBarViewProxy extends ViewProxy<TopBarPresenter, TopBarView> {

    /**
     * Created once in the constructor and installed on the bar in setListener.
     */
    private TopBarStartAdapter mTopBarAdapter;

    public TopBarViewProxy(BaseActivity context, int viewId) {
        super(context, viewId);

        // Requires the context to be an Activity, since the adapter is built from one.
        mTopBarAdapter = new TopBarStartAdapter((Activity) getContext());
    }

    @Override
    public void setListener() {
        mView.setAdapter(mTopBarAdapter);
        mView.setOnStartClickListener(this::onStartClick);
    }

    private void onStartClick(View view) {
        // Finishes the activity that owns the presenter's view, which the cast requires to be a
        // BaseActivity.
        TopBarPresenter topBarPresenter = mPresenter;
        ((BaseActivity) topBarPresenter.mView.getContext()).finish();
    }

    static final class TopBarStartAdapter extends BaseTopBarCenterTextAdapter {

        public TopBarStartAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public View getStartView(View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            ImageView backView;
            // A fresh start view is a 64dp-wide, full-height FrameLayout holding one centered 24dp
            // ImageView; a reused view is assumed to have that ImageView as child 0.
            if (convertView == null) {
                FrameLayout layout = new FrameLayout(context);
                layout.setLayoutParams(new RelativeLayout.LayoutParams(dpToPx(64),
                        ViewGroup.LayoutParams.MATCH_PARENT));
                backView = new ImageView(context);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        dpToPx(24), dpToPx(24));
                params.gravity = Gravity.CENTER;
                backView.setLayoutParams(params);
                layout.addView(backView);
                convertView = layout;
            } else {
                backView = (ImageView) ((ViewGroup) convertView).getChildAt(0);
            }
            // Icon and tint are applied on both paths, so a reused view is refreshed too.
            backView.setImageResource(R.drawable.ic_nav_close);
            DrawableTint.tintImage(backView, R.color.selector_dark_color_button);
            return convertView;
        }

        @Override
        public View getCenterView(View convertView, ViewGroup parent) {
            return null;
        }

        private int dpToPx(int dp) {
            // Example: at density 1.5, 24dp becomes 36px and 64dp becomes 96px; fractional results
            // are truncated by the int cast.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                    mActivity.getResources().getDisplayMetrics());
        }
    }

}
