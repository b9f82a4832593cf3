/*
 * Builds the sticker category tab strip and the pager it follows. initObjects selects the default
 * tab, measures a width cap, installs the tab factory, and creates the underline and color
 * indicators and the page adapter. setListener then puts the adapter on the pager, links the tabs
 * to it and registers the presenter for tab clicks, tab scroll and page changes. findViews,
 * initObjects and setListener must run in that order, since each uses fields the previous one
 * fills. The factory styles, measures and caps every tab the layout creates.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.viewproxy;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.tablayout.KwaiTabLayout;
import com.kwai.android.widget.support.tablayout.tab.ITab;
import com.kwai.android.widget.support.tablayout.tab.TextTab;
import com.kwai.android.widget.support.viewpager.KwaiViewPager;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.StickerPanelFragment;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.adapter.StickerTabPagerAdapter;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.indicator.StickerTabIndicator;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.indicator.StickerUnderlineIndicator;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.presenter.StickerTabPagerPresenter;
import xyz.fenverio.lolita.framework.data.Font;

public class StickerTabPagerViewProxy extends ViewProxy<StickerTabPagerPresenter, View> {

    private StickerPanelFragment mStickerPanelFragment;
    private KwaiTabLayout mKwaiTabLayout;
    public KwaiViewPager mKwaiViewPager;
    private StickerTabIndicator mColorIndicator;
    private StickerUnderlineIndicator mStickerTextUnderLineIndicator;

    public StickerTabPagerAdapter mPagerViewAdapter;
    /**
     * Zero means no cap: resizeTab leaves widths alone until initObjects measures a real limit.
     */
    private int mMaxTabWidth = 0;

    private KwaiTabLayout.TabFactory mTabFactory = new KwaiTabLayout.TabFactory() {
        @Override
        public ITab createTab(Context context, int index, String title, LinearLayout.LayoutParams lp) {
            TextTab tab = new TextTab(context);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setTypeface(Font.TYPEFACE_MEDIUM.getTypeface());
            tab.setMaxLines(1);
            tab.setEllipsize(TextUtils.TruncateAt.END);
            // Adds 4dp of start and end padding, converted with the tab's own display metrics.
            tab.setPaddingRelative((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()),
                    0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()), 0);
            tab.setTextColor(Color.parseColor("#61000000"));
            tab.setLayoutParams(lp);
            return tab;
        }

        @Override
        public float measureTabWidth(String title, ITab tab, int index) {
            // Text width plus both paddings plus 5dp; with 100px of text at density 2 that is 100
            // + 8 + 8 + 10 = 126px.
            return tab.measureText(title) + tab.getPaddingEnd() + tab.getPaddingStart()
                    + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        }

        @Override
        public void resizeTab(Context context, ITab tab, int width, LinearLayout.LayoutParams layoutParams) {
            // Only narrows: wider tabs get the cap and their single-line text ellipsizes at the
            // end, while narrower ones keep their measured width.
            if (mMaxTabWidth != 0 && width > mMaxTabWidth) {
                layoutParams.width = mMaxTabWidth;
            }
        }
    };

    public StickerTabPagerViewProxy(StickerPanelFragment stickerPanelFragment, int viewId) {
        super(stickerPanelFragment, viewId);
        mStickerPanelFragment = stickerPanelFragment;
    }

    @Override
    public void findViews() {
        super.findViews();
        mKwaiTabLayout = (KwaiTabLayout) findViewById(R.id.sticker_fragment_tablayout);
        mKwaiViewPager = (KwaiViewPager) findViewById(R.id.sticker_fragment_viewpager);

    }

    @Override
    public void initObjects() {
        // A scratch view used only to measure text at the tabs' 16sp size, in its default typeface
        // rather than the tabs' medium one.
        TextView textView = new TextView(getContext());
        int default_tab = StickerTabPagerPresenter.getDefaultIndex();
        mKwaiTabLayout.setCurrentIndex(default_tab);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Tabs are capped at the width of twelve characters
        mMaxTabWidth = (int) textView.getPaint().measureText("aaaaaaaaaaaa");
        // Installed after the cap is measured, so resizeTab sees a non-zero limit.
        mKwaiTabLayout.setTabFactory(mTabFactory);

        mStickerTextUnderLineIndicator = new StickerUnderlineIndicator(getContext());
        mStickerTextUnderLineIndicator.setIndicatorColor(R.drawable.shape_tab_indicator_bg);
        mColorIndicator = new StickerTabIndicator();

        // The child fragment manager ties the pages to the panel fragment's lifecycle.
        mPagerViewAdapter = new StickerTabPagerAdapter(mPresenter, mStickerPanelFragment.getChildFragmentManager());
        mKwaiTabLayout.addIndicator(mStickerTextUnderLineIndicator);
        mKwaiTabLayout.addIndicator(mColorIndicator);

    }

    @Override
    public void setListener() {
        // Uses the adapter built in initObjects; it is set before followViewPager so the tab
        // layout links to a pager that already has its adapter.
        mKwaiViewPager.setAdapter(mPagerViewAdapter);
        mKwaiTabLayout.followViewPager(mKwaiViewPager);
        // The presenter serves as the listener for all three kinds of callback below.
        mKwaiTabLayout.setOnItemTabClickListener(mPresenter);
        mKwaiTabLayout.setOnScrollChangeListener(mPresenter);
        mKwaiViewPager.addOnPageChangeListener(mPresenter);
    }
}
