/*
 * Builds a top bar with a start button that closes the activity, optionally returning the current
 * feed, an end button that opens the more dialog, and a center title. initObjects creates the
 * GuestTopbarAdapter that setListener then installs on the TopBarView, so initObjects must run
 * first. The adapter builds the center and end views once and reuses them when the bar passes back
 * an existing view. Title text, icon and tint are refreshed on every call.
 */
package xyz.fenverio.lolita.business.guest.viewproxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.google.gson.Gson;
import com.kwai.android.widget.support.topbarview.TopBarView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.guest.presenter.GuestTopbarPresenter;
import xyz.fenverio.lolita.framework.data.Font;
import xyz.fenverio.lolita.framework.color.DrawableTint;
import xyz.fenverio.lolita.framework.widge.topbar.item.TopBarCenterTextAdapter;

public class GuestTopbarViewProxy extends ViewProxy<GuestTopbarPresenter, TopBarView> {
    public GuestTopbarAdapter mTopBarAdapter;

    public GuestTopbarViewProxy(BaseActivity baseActivity, int viewId) {
        super(baseActivity, viewId);
    }

    public void initObjects() {
        super.initObjects();
        this.mTopBarAdapter = new GuestTopbarAdapter((Activity) getContext());
    }

    public void setListener() {
        this.mView.setAdapter(this.mTopBarAdapter);
        this.mView.setOnStartClickListener(view -> handleStartClick(view));
        this.mView.setOnEndClickListener(view -> handleEndClick(view));
    }

    /**
     * With a feed present, the activity returns RESULT_OK with the position, the feed as JSON
     * and the tab id. Without a feed it finishes with no result set.
     */
    private void handleStartClick(View view) {
        GuestTopbarPresenter guestTopbarPresenter = this.mPresenter;
        // The feed is re-read from the presenter's mPresenter on each click, so the result
        // reflects its value at that moment.
        guestTopbarPresenter.mFeed = guestTopbarPresenter.mPresenter.mFeed;
        if (guestTopbarPresenter.mFeed != null) {
            Intent intent = new Intent();
            intent.putExtra("RESULT_EXTRA_KEY_POSITION", guestTopbarPresenter.mWholePosition);
            // The feed travels as a Gson JSON string, so the receiver must parse it back into the
            // same type.
            intent.putExtra("RESULT_EXTRA_KEY_FEED", new Gson().toJson(guestTopbarPresenter.mFeed));
            intent.putExtra("RESULT_EXTRA_KEY_TAB_ID", guestTopbarPresenter.mFromTabId);
            guestTopbarPresenter.getAttachActivity().setResult(Activity.RESULT_OK, intent);
        }
        // Runs on both paths, so the screen closes even when no result was set.
        guestTopbarPresenter.getAttachActivity().finish();
    }

    private void handleEndClick(View view) {
        this.mPresenter.showMoreDialog();
    }

    /**
     * Supplies the bar's center and end views, sizing them in dp through dpToPx with the
     * activity's display metrics.
     */
    public static final class GuestTopbarAdapter extends TopBarCenterTextAdapter {
        public GuestTopbarAdapter(Activity activity) {
            super(activity);
        }

        public final View getCenterView(View view, ViewGroup viewGroup) {
            Context context = viewGroup.getContext();
            View view2 = view;
            TextView textView;
            // A null view means a first build; a non-null one is reused and must be the
            // FrameLayout built here with the TextView as child 0, or the cast below fails.
            if (view2 == null) {
                FrameLayout frameLayout = new FrameLayout(context);
                view2 = frameLayout;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The title fills the space between the start and end buttons.
                layoutParams.addRule(RelativeLayout.END_OF, R.id.top_bar_start_btn_view_id);
                layoutParams.addRule(RelativeLayout.START_OF, R.id.top_bar_end_btn_view_id);
                frameLayout.setLayoutParams(layoutParams);
                textView = new TextView(context);
                textView.setTextColor(-15592942);
                // The size is in sp, so it follows the user's font scale.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
                textView.setMaxLines(1);
                textView.setGravity(Gravity.CENTER);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setTypeface(Font.TYPEFACE_REGULAR.getTypeface());
                FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // 10dp of margin on each side keeps the title text away from the buttons.
                layoutParams2.setMarginStart(dpToPx(10));
                layoutParams2.setMarginEnd(dpToPx(10));
                frameLayout.addView(textView, layoutParams2);
            } else {
                textView = (TextView) ((ViewGroup) view2).getChildAt(0);
            }
            // centerTextStr comes from the parent adapter; a null or empty value hides the title
            // but leaves the previous text in place.
            if (TextUtils.isEmpty(this.centerTextStr)) {
                // Uses invisible rather than gone, so the view keeps its layout space while
                // the text is empty.
                textView.setVisibility(View.INVISIBLE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(this.centerTextStr);
            }
            return view2;
        }

        public final View getEndView(View view, ViewGroup viewGroup) {
            ImageView imageView;
            Context context = viewGroup.getContext();
            View view2 = view;
            if (view2 == null) {
                FrameLayout frameLayout = new FrameLayout(context);
                view2 = frameLayout;
                // A 64dp-wide touch area holds a centered 24dp icon.
                frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(dpToPx(64), ViewGroup.LayoutParams.MATCH_PARENT));
                ImageView imageView2 = new ImageView(context);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dpToPx(24), dpToPx(24));
                layoutParams.gravity = Gravity.CENTER;
                imageView2.setLayoutParams(layoutParams);
                frameLayout.addView(imageView2);
                // The id lets the center view's START_OF rule anchor the title to this button.
                view2.setId(R.id.top_bar_end_btn_view_id);
                imageView = imageView2;
            } else {
                imageView = (ImageView) ((ViewGroup) view2).getChildAt(0);
            }
            // The icon and tint are applied on every call, including reuse.
            imageView.setImageResource(R.drawable.ic_article_more);
            DrawableTint.tintImage(imageView, R.color.selector_dark_color_button);
            return view2;
        }

        /**
         * The result is truncated, not rounded: 10dp at density 2.625 is 26.25 and becomes 26.
         */
        private int dpToPx(int dp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp, this.mActivity.getResources().getDisplayMetrics());
        }
    }
}
