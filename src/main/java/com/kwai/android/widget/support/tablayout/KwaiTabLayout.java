/*
 * A horizontally scrolling tab strip that mirrors a ViewPager. followViewPager registers this
 * layout as adapter, page and data-set listener, and searchData builds one tab per page through a
 * TabFactory, giving every tab the width of the widest one. Page callbacks keep mCurrentIndex in
 * step, forward scroll and selection to each registered IIndicator, and scroll the strip so the
 * current tab stays in view. Indicator views sit in a FrameLayout above the tab LinearLayout. When
 * the selected tab has no size yet, the selection is retried in onLayout. Separately, touch
 * events, scroll changes and a 500 ms Handler timer produce idle, dragging and settling states for
 * an OnScrollChangeListener.
 */
package com.kwai.android.widget.support.tablayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.kwai.android.widget.R;
import com.kwai.android.widget.support.tablayout.indicator.IIndicator;
import com.kwai.android.widget.support.tablayout.tab.ITab;
import com.kwai.android.widget.support.tablayout.tab.TextTab;
import com.kwai.android.widget.utils.RtlUtil;

import java.util.ArrayList;
import java.util.List;

public class KwaiTabLayout extends HorizontalScrollView implements ViewPager.OnAdapterChangeListener, ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private LinearLayout mTabContainer;
    private FrameLayout mRootContainer;
    /**
     * This is the adapter the tabs are built from; onAdapterChanged replaces it without changing
     * mViewPager.
     */
    private PagerAdapter mPagerAdapter;

    /**
     * These states describe the strip's own scrolling, but their values match ViewPager's scroll
     * state constants, and onPageScrollStateChanged relies on that match.
     */
    public static final int STATE_IDLE = 0;

    public static final int STATE_DRAGGING = 1;

    public static final int STATE_SETTLING = 2;

    /**
     * Holds the last state reported to the listener, so each change is reported only once.
     */
    private int mScrollState = STATE_IDLE;
    /**
     * Written only by onRtlPropertiesChanged and read by isRtl.
     */
    private int mLayoutDirection = View.LAYOUT_DIRECTION_LTR;

    /**
     * 构造方法
     */
    public KwaiTabLayout(Context context) {
        super(context);
        initTabLayoutContainer(context);
    }

    public KwaiTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTabLayoutContainer(context);
    }

    public KwaiTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTabLayoutContainer(context);
    }

    /**
     * 兼容RTL布局
     *
     * @param layoutDirection 布局或界面的起始位置
     */
    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        boolean isRTL = layoutDirection == View.LAYOUT_DIRECTION_RTL;
        // Only RTL versus non-RTL matters here: the stored direction changes only when that flips.
        if (!(isRTL == (mLayoutDirection == View.LAYOUT_DIRECTION_RTL))) {
            mLayoutDirection = layoutDirection;
        }
    }

    /**
     * 初始化 tab container
     *
     * @param context 上下文
     */
    void initTabLayoutContainer(Context context) {
        // Stretches the root container to the view's width when the tabs are narrower, so
        // MATCH_PARENT children fill the strip.
        setFillViewport(true);
        mRootContainer = new FrameLayout(context);
        LayoutParams rlLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mRootContainer.setLayoutParams(rlLayoutParams);
        addView(mRootContainer);
        //create tab container
        mTabContainer = new LinearLayout(context);
        LayoutParams rlParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mTabContainer.setLayoutParams(rlParams);
        mTabContainer.setOrientation(LinearLayout.HORIZONTAL);
        // clearIndicators uses this id to tell the tab row apart from indicator views in the same
        // FrameLayout.
        mTabContainer.setId(R.id.tab_container_id);
        mRootContainer.addView(mTabContainer);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    /**
     * 跟随 viewpager 变化来变化
     *
     * @param viewpager viewpager
     */
    public void followViewPager(ViewPager viewpager) {
        // Detaching from the old pager and its current adapter first stops their callbacks from
        // rebuilding these tabs.
        if (mViewPager != null) {
            this.unregisterListener(mViewPager, mViewPager.getAdapter());
        }
        mViewPager = viewpager;
        if (mViewPager != null) {
            mPagerAdapter = mViewPager.getAdapter();
        } else {
            mPagerAdapter = null;
        }
        // A null pager leaves the layout detached, but the existing tabs are not cleared.
        if (mViewPager == null) {
            return;
        }
        // registerListener throws when the pager has no adapter, so the adapter must be set before
        // this call.
        registerListener();
        searchData();
        int position = mViewPager.getCurrentItem();
        // Selection is replayed only when the pager's page differs from the stored index and pages
        // exist; at start the stored index is 0, so page 0 triggers no call here.
        if (mViewPager != null && mCurrentIndex != position) {
            if (mPagerAdapter != null) {
                if (mPagerAdapter.getCount() > 0) {
                    onPageSelected(position);
                }
            }
        }
    }

    /**
     * tab工厂
     */
    private TabFactory mTabFactory;

    /**
     * 设置 tab 工厂接口
     *
     * @param tabFactory tab创建工厂
     */
    public void setTabFactory(TabFactory tabFactory) {
        mTabFactory = tabFactory;
    }

    /**
     * 查询数据
     */
    private void searchData() {
        if (mPagerAdapter == null) {
            return;
        }
        int size = mPagerAdapter.getCount();
        // When no factory is set, a new DefaultTabFactory is created on each rebuild.
        TabFactory tabFactory = mTabFactory != null ? mTabFactory : new DefaultTabFactory();
        //clear all tab
        clear();
        // The first pass creates all tabs and finds the widest width; the second pass gives every
        // tab that width.
        final List<ITab> tabList = new ArrayList<>();
        float maxWidth = 0;
        for (int pos = 0; pos < size; pos++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // getPageTitle must return a non-null title for every page, because toString is called
            // on it.
            String pageTitle = mPagerAdapter.getPageTitle(pos).toString();
            ITab tab = tabFactory.createTab(getContext(), pos, pageTitle, layoutParams);
            float width = tabFactory.measureTabWidth(pageTitle, tab, pos);
            // A zero from measureTabWidth falls back to text width plus start and end padding. For
            // example, widths of 80.2 and 120.5 give a maxWidth of 120.5, and Math.ceil then makes
            // every tab 121 px wide.
            if (width != 0) {
                maxWidth = width > maxWidth ? width : maxWidth;
            } else {
                maxWidth = (tab.measureText(pageTitle) + tab.getPaddingEnd() + tab.getPaddingStart()) > maxWidth
                        ? (tab.measureText(pageTitle) + tab.getPaddingEnd() + tab.getPaddingStart()) : maxWidth;
            }
            tabList.add(tab);
        }
        for (int pos = 0; pos < size; pos++) {
            String pageTitle = mPagerAdapter.getPageTitle(pos).toString();
            ITab tab = tabList.get(pos);

            View tabView = tab.getView();
            // When the tab view already has layout params, only their width is overridden;
            // otherwise new params are created with MATCH_PARENT height.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams((int) Math.ceil(maxWidth), LayoutParams.MATCH_PARENT);

            } else {
                layoutParams.width = (int) Math.ceil(maxWidth);
            }
            tabFactory.resizeTab(getContext(), tab, (int) Math.ceil(maxWidth), layoutParams);
            tab.setText(pageTitle);
            // Each listener keeps a fixed page index, so the tabs must be rebuilt whenever the
            // pages change.
            tab.setOnClickListener(new TabClickListener(pos));
            // mTabList and the container's children stay in the same order, so one position
            // indexes both.
            mTabList.add(tab);
            mTabContainer.addView(tab.getView(), pos, layoutParams);
        }
        tabList.clear();
        mTabContainer.requestLayout();
        // The RTL scroll waits for the pre-draw pass, when the row's measured width is known.
        getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
    }

    private ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {

        @Override
        public boolean onPreDraw() {
            // The listener removes itself first, so it runs once for each rebuild.
            getViewTreeObserver().removeOnPreDrawListener(this);
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                int rightX = child.getMeasuredWidth();
                // An RTL row starts at its right end. Scrolling by the full row width reaches the
                // maximum scroll position, because HorizontalScrollView clamps scrollTo.
                if (RtlUtil.isRtl(KwaiTabLayout.this) && rightX != 0) {
                    scrollTo(rightX, 0);
                }
            }
            return true;
        }
    };

    /**
     * 清空所有 Tab
     */
    private void clear() {
        // Only the tab views are removed; indicator views live in mRootContainer and are left in
        // place.
        mTabContainer.removeAllViews();
        mTabList.clear();
    }

    /**
     * 移除监听
     *
     * @param vp ViewPager
     * @param pa ViewPager Adapter
     */
    private void unregisterListener(ViewPager vp, PagerAdapter pa) {
        // Either argument may be null, and each one is skipped independently.
        if (pa != null) {
            pa.unregisterDataSetObserver(mDataSetObserver);
        }
        if (vp != null) {
            vp.removeOnAdapterChangeListener(this);
            vp.removeOnPageChangeListener(this);
        }
    }

    /**
     * 注册监听
     */
    private void registerListener() {
        // All three listeners are added together, and only when the adapter is non-null.
        if (mViewPager.getAdapter() != null) {
            mViewPager.getAdapter().registerDataSetObserver(mDataSetObserver);
            mViewPager.addOnAdapterChangeListener(this);
            mViewPager.addOnPageChangeListener(this);
        } else {
            throw new RuntimeException("mViewPager.getAdapter() 不能为null");
        }
    }

    /**
     * tab 列表
     */
    private List<ITab> mTabList = new ArrayList<>();

    /**
     * Indicator 列表
     */
    private List<IIndicator> mIndicatorList = new ArrayList<>();

    /**
     * 当前位置
     */
    private int mCurrentIndex = 0;
    /**
     * 真实的点击位置
     */
    private int mClickIndex = -1;

    /**
     * 获取当前位置
     *
     * @return int
     */
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * 添加indicator
     *
     * @param indicator indicator
     */
    public void addIndicator(IIndicator indicator) {
        indicator.attachTabLayout(KwaiTabLayout.this);
        mIndicatorList.add(indicator);
        // An indicator without a view still receives every callback but adds nothing to the
        // layout. An indicator with a view is added after the tab row, so it draws above it.
        if (indicator.getView() != null) {
            FrameLayout.LayoutParams rlParams = indicator.getIndicatorLayoutParams();
            mRootContainer.addView(indicator.getView(), rlParams);
        }
    }

    /**
     * 清空indicator
     */
    public void clearIndicators() {
        // Views are collected first and removed afterwards, because removing them inside the index
        // loop would shift later children and skip some.
        List<View> indicatorViewList = new ArrayList<>();
        for (int i = 0; i < mRootContainer.getChildCount(); i++) {
            View childView = mRootContainer.getChildAt(i);
            // Every child except the tab row is treated as an indicator view and removed.
            if (childView.getId() != R.id.tab_container_id) {
                indicatorViewList.add(childView);
            }
        }
        for (View indicatorView : indicatorViewList) {
            mRootContainer.removeView(indicatorView);
        }
        mIndicatorList.clear();
    }

    public void removeIndicator(IIndicator indicator) {
        // This only stops callbacks; the indicator's view stays in mRootContainer until
        // clearIndicators runs.
        mIndicatorList.remove(indicator);
    }

    /**
     * pager适配器变化
     *
     * @param viewPager ViewPager
     * @param oldAdapter 旧的PagerAdapter
     * @param newAdapter 新的PagerAdapter
     */
    @Override
    public final void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        // Only the old adapter's observer is removed; this layout's own pager listeners stay.
        unregisterListener(null, oldAdapter);
        // Tabs are rebuilt from the new adapter and the pager's current page is selected again.
        // With a null adapter, searchData returns early and the old tabs stay.
        mPagerAdapter = newAdapter;
        if (newAdapter != null) {
            newAdapter.registerDataSetObserver(mDataSetObserver);
        }
        searchData();
        onPageSelected(viewPager.getCurrentItem());
    }

    /**
     * 上一次页面滑动值
     */
    private int mLastValue = 0;

    /**
     * 页面滑动
     *
     * @param position 位置
     * @param offset 偏移量 0->1之间变化
     * @param offsetPixels 偏移量像素
     */
    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        // A position with no tab, for example before the tabs are built, is ignored.
        if (position >= mTabList.size()) {
            return;
        }
        // isReversal is true when offsetPixels grew since the last call that was handled.
        boolean isReversal = mLastValue < offsetPixels ? true : false;
        ITab tab = mTabList.get(position);
        int tabWidth = tab.getMeasuredWidth();
        // An unmeasured tab is skipped, and mLastValue then keeps its previous value.
        if (tabWidth == 0) {
            return;
        }
        // Iterating over a copy lets an indicator add or remove indicators during its callback
        // without a ConcurrentModificationException.
        for (IIndicator indicator : new ArrayList<>(mIndicatorList)) {
            indicator.onPageScrolled(tab, position, offset, offsetPixels, isReversal);
        }
        //调整tabview 的位置
        scrollToTab(position, offset, offsetPixels);
        mLastValue = offsetPixels;
    }

    /**
     * 调整tabview 的位置
     *  @param position 位置
     * @param offset 偏移量
     * @param offsetPixels 偏移量像素
     */
    protected void scrollToTab(int position, float offset, int offsetPixels) {
        // position must be a valid child index, because getChildAt returns null otherwise.
        View selectedChild = mTabContainer.getChildAt(position);
        int selectedWidth = selectedChild.getMeasuredWidth();
        // moveOffset is the part of the tab's width already scrolled through. In RTL the row runs
        // leftward, so it is subtracted.
        int moveOffset = (int) (selectedWidth * offset);
        int selectedLeft = selectedChild.getLeft() + moveOffset;
        if (this.isRtl()) {
            selectedLeft = selectedChild.getLeft() - moveOffset;
        }
        //因为selectedLeft内存时基于第一个view的总长度大小的偏移值
        int leftOffset = selectedLeft - getScrollX();
        //需要滚动的偏移量
        int scrollOffsetX = selectedLeft - leftOffset;

        //看当前选中的view 是否移出了最大边距 让最右边的显示出来
        int currentViewRight = selectedLeft + (selectedWidth);
        // scrollOffsetX starts as the current scrollX, since selectedLeft minus (selectedLeft
        // minus scrollX) equals scrollX, so the strip stays where it is unless the tab extends
        // past an edge. maxScrollWidth is the x position of the viewport's right edge.
        int maxScrollWidth = getMeasuredWidth() + getScrollX();
        if (currentViewRight > maxScrollWidth) {
            // When the tab overflows on the right, the strip scrolls so the tab's right edge meets
            // the viewport's right edge. For example, with a width of 300, scrollX 0, and a tab at
            // 250 that is 100 wide, the right edge is 350, rightOffsetX is 50, and the strip
            // scrolls to 50.
            int rightOffsetX = selectedWidth - (maxScrollWidth - selectedLeft);
            scrollOffsetX += rightOffsetX;
        } else {
            // offset1 equals selectedLeft minus scrollX, so the check below is true only when the
            // tab starts left of the viewport.
            int offset1 = getMeasuredWidth() - (maxScrollWidth - selectedLeft);
            //看当前选中的view的左边剩余的距离是否小于tabwidth  让最左边的显示出来
            if (offset1 + selectedWidth < selectedWidth) {
                // leftOffsetX reduces to scrollX minus selectedLeft, so the scroll lands on
                // selectedLeft and aligns the tab's left edge. For example, with scrollX 200 and a
                // tab at 120, the strip scrolls to 120.
                int leftOffsetX = selectedWidth - (getMeasuredWidth() - (maxScrollWidth - selectedLeft) + selectedWidth);
                scrollOffsetX -= leftOffsetX;
            }
        }
        // scrollTo jumps without animation, and out-of-range values are clamped by the scroll
        // view.
        scrollTo(scrollOffsetX, 0);
    }


    /**
     * 当前显示的viewpager位置变化
     *
     * @param position viewPager 当前 pos
     */
    @Override
    public void onPageSelected(int position) {
        // The index is stored even when it is out of range or the tabs do not exist yet, so a
        // later rebuild or layout can select it.
        mCurrentIndex = position;
        //更新indicator状态
        if (position < mTabList.size() && position >= 0) {

            int width = mTabList.get(position).getMeasuredWidth();
            int height = mTabList.get(position).getMeasuredHeight();
            // tab 尚未测量完成，等待布局后再处理
            if (width == 0 || height == 0) {
                // onLayout sees isImmaturate and calls this method again once the children are
                // laid out.
                isImmaturate = true;
                requestLayout();
                return;
            }
            for (IIndicator indicator : new ArrayList<>(mIndicatorList)) {
                // Each indicator receives the tab size before the selection.
                indicator.onMeasureCurrentTabSize(position, width, height);
                //重置indicator位置
                indicator.onPageSelected(position);
            }
        }
    }

    /**
     * 滚动状态
     *
     * @param state 状态
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // Nothing is forwarded while the stored index has no tab, for example when there are no
        // tabs at all.
        if (mCurrentIndex >= mTabList.size()) {
            return;
        }

        // An idle pager clears the index recorded by the last tab click.
        if (state == STATE_IDLE) {
            mClickIndex = -1;
        }
        for (IIndicator indicator : new ArrayList<>(mIndicatorList)) {
            indicator.onPageScrollStateChanged(state);
        }
    }

    /**
     * 页面数据变化，无法判断变化的位置，重建 tab 后按当前位置重新选中
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            super.onChanged();
            // An empty adapter is ignored and the old tabs stay. Otherwise the tabs are rebuilt
            // and the stored index is selected again; if pages were removed, onPageSelected's
            // range check skips the indicators.
            if (mPagerAdapter.getCount() > 0) {
                searchData();
                onPageSelected(KwaiTabLayout.this.mCurrentIndex);
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates the view.
     */
    private Handler mHandler = new Handler();

    /**
     * True from a scroll change until the idle timer fires; touch handling reports states only
     * while this is set.
     */
    private boolean isScrolled = false;

    /**
     * scroll end Runnable
     */
    private Runnable mScrollStateDoneRunnable = new Runnable() {

        @Override
        public void run() {
            // This runs 500 ms after the last scroll change or finger lift, and it reports IDLE
            // only when another state was reported before.
            isScrolled = false;
            if (mOnScrollChangeListener != null && mScrollState != STATE_IDLE) {
                mOnScrollChangeListener.onScrollStateChanged(STATE_IDLE);
            }
            mScrollState = STATE_IDLE;
        }
    };

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Each scroll change restarts the 500 ms timer, so IDLE arrives only after scrolling has
        // stopped for that long.
        mHandler.removeCallbacks(mScrollStateDoneRunnable);
        isScrolled = true;
        if (mOnScrollChangeListener != null) {
            mOnScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
        }
        mHandler.postDelayed(mScrollStateDoneRunnable, 500);
    }

    /**
     * 获取指定position 的 tab
     *
     * @param pos pos
     * @return ITab
     */
    public final ITab getTab(int pos) {
        // Throws IndexOutOfBoundsException for a position that has no tab.
        return mTabList.get(pos);
    }

    /**
     * 获取 tab 数量
     *
     * @return int size
     */
    public final int getTabSize() {
        return mTabList.size();
    }


    /**
     * 是否滚动
     *
     * @return boolean
     */
    public boolean isScrollAble() {
        // Reads HorizontalScrollView's smooth-scrolling flag, which governs animated scrolling.
        return isSmoothScrollingEnabled();
    }

    /**
     * 设置是否滚动
     *
     * @param scrollAble boolean
     */
    public void setScrollAble(boolean scrollAble) {
        setSmoothScrollingEnabled(scrollAble);
    }

    /**
     * 获取指定position 的 indicator
     *
     * @param pos pos
     * @return IIndicator
     */
    public final IIndicator getIndicator(int pos) {
        return mIndicatorList.get(pos);
    }

    /**
     * 获取 indicator count
     *
     * @return int
     */
    public final int getIndicatorSize() {
        return mIndicatorList.size();
    }

    /**
     * 是否为从右到左布局
     *
     * @return boolean
     */
    public boolean isRtl() {
        // Reflects only the direction seen by onRtlPropertiesChanged; the pre-draw RTL scroll uses
        // RtlUtil instead.
        return mLayoutDirection == LAYOUT_DIRECTION_RTL;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The sizes come from super.onMeasure, so each measure pass passes the current tab's
        // latest size to the indicators.
        if (mCurrentIndex < mTabList.size()) {
            ITab tab = mTabList.get(mCurrentIndex);
            for (IIndicator indicator : new ArrayList<>(mIndicatorList)) {
                indicator.onMeasureCurrentTabSize(mCurrentIndex, tab.getMeasuredWidth(), tab.getMeasuredHeight());
            }
        }


    }

    /**
     * item 点击监听
     */
    private OnItemTabClickListener mOnItemTabClickListener = null;

    /**
     * Tab点击接口
     */
    public interface OnItemTabClickListener {

        /**
         * Tab点击回调
         *
         * @param pos tab 位置
         * @param tab tab对象
         */
        void onItemTabClick(int pos, ITab tab);
    }

    /**
     * 滚动状态监听
     */
    private OnScrollChangeListener mOnScrollChangeListener = null;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A deferred selection is retried now that the children are laid out, and the flag is then
        // cleared.
        if (isImmaturate) {
            if (mCurrentIndex != -1 && mCurrentIndex < mTabList.size()) {
                onPageSelected(mCurrentIndex);
                isImmaturate = false;
            }
        } else if (changed) {
            // When the bounds change, replaying a zero offset re-aligns the indicators and the
            // strip to the current tab.
            onPageScrolled(mCurrentIndex, 0, 0);
        }
    }

    /**
     * Set when a selection arrives before its tab has a size.
     */
    private boolean isImmaturate = false;

    /**
     * 滚动监听
     *
     * @param onScrollChangeListener OnScrollChangeListener
     */
    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        mOnScrollChangeListener = onScrollChangeListener;
    }

    public interface OnScrollChangeListener {

        /**
         * 滚动状态改变
         *
         * @param State 状态
         */
        void onScrollStateChanged(int State);

        /**
         * 滚动监听
         *
         * @param view HScrollView
         * @param l l
         * @param t t
         * @param oldl oldl
         * @param oldt oldt
         */
        void onScrollChange(View view, int l, int t, int oldl, int oldt);
    }

    /**
     * 设置点击监听
     *
     * @param onItemTabClickListener OnItemTabClickListener
     */
    public void setOnItemTabClickListener(OnItemTabClickListener onItemTabClickListener) {
        this.mOnItemTabClickListener = onItemTabClickListener;
    }

    /**
     * 点击改变viewpager
     */
    class TabClickListener implements View.OnClickListener {

        private int mTabPosition;

        public TabClickListener(int tabPosition) {
            mTabPosition = tabPosition;
        }

        @Override
        public void onClick(View v) {
            // The click index is kept until the pager reports idle.
            mClickIndex = mTabPosition;
            if (mOnItemTabClickListener != null) {
                // The cast requires each tab's getView() to return the ITab object itself.
                mOnItemTabClickListener.onItemTabClick(mTabPosition, (ITab) v);
            }
            // Requires followViewPager to have been called. The smooth page change then drives
            // onPageScrolled and onPageSelected through the registered listener.
            mViewPager.setCurrentItem(mTabPosition, true);
        }
    }

    public void setCurrentIndex(int currentIndex) {
        // Only stores the index; the indicators and the pager are not updated until the next
        // selection, layout or data change.
        this.mCurrentIndex = currentIndex;
    }

    class DefaultTabFactory implements TabFactory {
        /**
         * Start and end padding in dp, converted to pixels for the current display in createTab.
         */
        private int mPaddingStartEnd = 30;

        @Override
        public ITab createTab(Context context, int index, String pageTitle, LinearLayout.LayoutParams layoutParams) {
            TextTab tab = new TextTab(context);
            tab.setLayoutParams(layoutParams);
            tab.setGravity(Gravity.CENTER);
            tab.setPaddingRelative((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    mPaddingStartEnd, context.getResources().getDisplayMetrics()), 0,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            mPaddingStartEnd, context.getResources().getDisplayMetrics()), 0);
            tab.setTextColor(Color.parseColor("#000000"));
            return tab;
        }

        @Override
        public float measureTabWidth(String pageTitle, ITab itab, int index) {
            return itab.measureText(pageTitle) + itab.getPaddingEnd() + itab.getPaddingStart();
        }

        /**
         * The cast holds because this factory's createTab always returns a TextTab; the shared
         * width becomes that tab's maximum width.
         */
        @Override
        public void resizeTab(Context context, ITab tab, int maxSize, LinearLayout.LayoutParams layoutParams) {
            ((TextTab) tab).setMaxWidth(maxSize);
        }
    }

    /**
     * 页签工厂
     */
    public interface TabFactory {

        /**
         * tab创建
         *
         * @param context 上下文
         * @param index 位置
         * @param pageTitle 标题
         * @param layoutParams 布局参数
         * @return ITab控件
         */
        ITab createTab(Context context, int index, String pageTitle, LinearLayout.LayoutParams layoutParams);

        /**
         * 测量 tab 宽度
         *
         * @param pageTitle 标题
         * @param itab tab控件
         * @param index 位置
         * @return 测量出来的宽度
         */
        float measureTabWidth(String pageTitle, ITab itab, int index);

        /**
         * 调整 tab 尺寸
         *
         * @param context 上下文
         * @param tab tab控件
         * @param maxSize 最大值
         * @param layoutParams 布局参数
         */
        void resizeTab(Context context, ITab tab, int maxSize, LinearLayout.LayoutParams layoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Tracks the strip's own drag state from touch. A move after a real scroll reports
        // DRAGGING. A lift reports SETTLING, emitting DRAGGING first if it was never reported, and
        // starts the 500 ms idle timer.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                mHandler.removeCallbacks(mScrollStateDoneRunnable);
                if (isScrolled) {
                    if (mOnScrollChangeListener != null && mScrollState != STATE_DRAGGING) {
                        mOnScrollChangeListener.onScrollStateChanged(STATE_DRAGGING);
                    }
                    mScrollState = STATE_DRAGGING;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                mHandler.removeCallbacks(mScrollStateDoneRunnable);
                if (isScrolled) {
                    if (mOnScrollChangeListener != null && mScrollState != STATE_SETTLING) {
                        if (mScrollState != STATE_DRAGGING) {
                            mOnScrollChangeListener.onScrollStateChanged(STATE_DRAGGING);
                        }
                        mOnScrollChangeListener.onScrollStateChanged(STATE_SETTLING);
                    }
                    mScrollState = STATE_SETTLING;
                    mHandler.postDelayed(mScrollStateDoneRunnable, 500);
                }
                break;
            }
            default: {
                break;
            }
        }
        // The event is always passed on to HorizontalScrollView, so state tracking never changes
        // how the strip scrolls.
        return super.onTouchEvent(ev);
    }
}
