package xyz.fenverio.lolita.business.main.home.launcher.viewproxy;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.android.kwai.event.KwaiEvent;
import com.kwai.android.widget.support.tablayout.KwaiTabLayout;
import com.kwai.android.widget.support.tablayout.tab.ITab;
import com.kwai.android.widget.support.tablayout.tab.TextTab;

import java.util.Locale;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.FeedEventLogger;
import xyz.fenverio.lolita.business.main.home.launcher.indicator.IndicatorView;
import xyz.fenverio.lolita.business.main.home.launcher.indicator.TabTextStyler;
import xyz.fenverio.lolita.business.main.home.launcher.presenter.TabLayoutPresenter;
import xyz.fenverio.lolita.business.main.home.launcher.presenter.ViewPagerPresenter;
import xyz.fenverio.lolita.framework.data.Font;

public class TabLayoutViewProxy extends ViewProxy<TabLayoutPresenter, KwaiTabLayout>
        implements KwaiTabLayout.OnItemTabClickListener, KwaiTabLayout.OnScrollChangeListener {

    private IndicatorView mIndicator;
    private TabTextStyler mColorIndicator;

    /**
     * Width cap in pixels, the measured width of twelve 'a' characters at 16sp; it stays 0 until
     * initObjects runs, and resizeTab treats 0 as no cap.
     */
    private int mMaxTabWidth;
    private KwaiTabLayout.TabFactory mTabFactory = new KwaiTabLayout.TabFactory() {
        @Override
        public final ITab createTab(final Context context, final int tabIndex, final String title,
                final LinearLayout.LayoutParams layoutParams) {
            TextTab tab = new TextTab(context);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setTypeface(Font.TYPEFACE_MEDIUM.getTypeface());
            tab.setMaxLines(1);
            tab.setEllipsize(TextUtils.TruncateAt.END);
            // Start and end padding are 8dp each, converted to pixels with the current display
            // density; top and bottom padding are zero.
            tab.setPaddingRelative(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8F,
                            context.getResources()
                                    .getDisplayMetrics()), 0,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8F,
                            context.getResources()
                                    .getDisplayMetrics()), 0);
            tab.setTextColor(Color.parseColor("#61000000"));
            tab.setLayoutParams(layoutParams);
            return tab;
        }

        @Override
        public final float measureTabWidth(final String text, final ITab tab, final int textSizeSp) {
            // Width is text width plus both paddings plus 5dp of slack. For example, at density 2
            // a 100px text gives 100 + 16 + 16 + 10 = 142px.
            return tab.measureText(text) + tab.getPaddingEnd() + tab.getPaddingStart()
                    + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                    TabLayoutViewProxy.this.getResources().getDisplayMetrics());
        }

        @Override
        public final void resizeTab(final Context context, final ITab tab, final int width,
                final LinearLayout.LayoutParams layoutParams) {
            // The width is compared with mMaxTabWidth, which is in pixels. A cap of 0 means it
            // has not been measured yet, so no cap applies. Tabs at or under the cap keep the
            // width they were given.
            if (mMaxTabWidth != 0 && width > mMaxTabWidth) {
                layoutParams.width = mMaxTabWidth;
            }
        }
    };

    public TabLayoutViewProxy(final BaseFragment fragment, final int viewId) {
        super(fragment, viewId);
    }

    @Override
    public void findViews() {
        // do nothing
    }

    @Override
    public void initObjects() {
        // This TextView is never attached to a layout; it only provides a Paint at 16sp to measure
        // the cap. Its default typeface is used, not the medium typeface the tabs use.
        TextView textView = new TextView(getContext());

        mView.setCurrentIndex(TabLayoutPresenter.getDefaultTabIndex());

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mMaxTabWidth = (int) textView.getPaint().measureText("aaaaaaaaaaaa");

        mView.setTabFactory(mTabFactory);

        mIndicator = new IndicatorView(getContext());
        mColorIndicator = new TabTextStyler();
    }

    @Override
    public void initData() {
        mIndicator.setIndicatorColor(R.drawable.shape_tab_indicator_bg);
    }

    @Override
    public void setListener() {
        // Both indicators are added in this order and must already exist, which initObjects
        // ensures.
        mView.addIndicator(mIndicator);
        mView.addIndicator(mColorIndicator);
        mView.setOnScrollChangeListener(this);
        mView.setOnItemTabClickListener(this);
    }

    @Override
    public void onScrollStateChanged(final int scrollState) {
        // Only the start of a drag is logged; settling and idle states are ignored.
        if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
            int tabId = mPresenter.getTabId(mView.getCurrentIndex());
            // A tab id of -1 means the current index has no tab id, so nothing is logged.
            if (tabId != -1) {
                KwaiEvent.getIns()
                        .legacy()
                        .clickEvent()
                        .type(5)
                        .urlPackagePage(285)
                        .urlPackageSubPages(
                                String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", tabId))
                        .elementPackageName("home_tab_drag")
                        .log();
            }
        }
    }

    @Override
    public void onItemTabClick(final int clickPosition, final ITab iTab) {
        ViewPagerPresenter viewPagerPresenter = mPresenter.mViewPagerPresenter;
        // The click position is recorded before the early return, so it is set both for a re-click
        // and for a click on another tab.
        viewPagerPresenter.mClickPosition = clickPosition;
        // clicking the tab that is already shown scrolls its feed back to the top
        if (viewPagerPresenter.mCurrentPosition == clickPosition) {
            // The event name is the base string with the tab id appended; tab id 7 gives
            // "EVENT_REQUEST_FEED_SCROLL_TO_TOP7". Returning here skips the click log for
            // re-clicks.
            EventPublish.publish("EVENT_REQUEST_FEED_SCROLL_TO_TOP"
                    + viewPagerPresenter.getTabId(clickPosition));
            return;
        }
        FeedEventLogger.logElementClick(viewPagerPresenter.getTabName(clickPosition),
                viewPagerPresenter.getTabId(clickPosition), 1);
    }

    @Override
    public void onScrollChange(final View view, final int i, final int i1, final int i2,
            final int i3) {
        // do nothing
    }
}
