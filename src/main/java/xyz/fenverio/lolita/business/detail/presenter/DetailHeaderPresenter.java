/*
 * Fills the detail header container for one feed and, for videos, hooks it to the app bar's
 * scrolling. onCreate decides from the photo type whether custom scroll applies and sets the
 * container's minimum height. It then inflates the layout registered for that type in
 * DetailActivity.layoutResIds. Finally it creates the matching item view proxy and presenter
 * through their factories, passing a clone of the feed. Videos also register the item view proxy
 * with the app bar presenter, so it receives the app bar's offset changes.
 */
package xyz.fenverio.lolita.business.detail.presenter;

import android.view.LayoutInflater;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.detail.viewproxy.BaseDetailHeaderItemViewProxy;
import xyz.fenverio.lolita.business.detail.viewproxy.DetailHeaderViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;

/**
 * 详情页中，总头部位置一直会存在一个 {@link DetailHeaderViewProxy} 实例
 * 然后头部在填充固定的内容的时候，会根据类型动态的创建相应的组件来完成操作
 */
public class DetailHeaderPresenter extends BasePresenter<DetailHeaderViewProxy> {

  /** 数据来源 */
  private Feed mFeed;
  /** TabId */
  private int mTabId;
  /** 来源 */
  private String mSource;
  /**
   * 标记头部是否依赖自定义滚动，为 true 时向 AppBarLayout 注册 OffsetChangedListener
   */
  private boolean mDependentCustomScroll;
  /** DetailHeader 对应的能够滚动的父布局 */
  private DetailAppBarLayoutPresenter mAppBarLayoutPresenter;
  /** DetailHeader 填充的具体 Item */
  private BaseDetailHeaderItemViewProxy mHeaderItemViewProxy;

  public DetailHeaderPresenter(DetailHeaderViewProxy view, Feed feed, int tabId,
      String source, DetailAppBarLayoutPresenter appBarLayoutPresenter) {
    super(view);
    mFeed = feed;
    mTabId = tabId;
    mSource = source;
    mAppBarLayoutPresenter = appBarLayoutPresenter;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Only the VIDEO type turns on custom scroll; image, GIF and any other type do not.
    if (mFeed.getPhoto().type != Feed.Photo.Type.VIDEO.ordinal()) {
      // 图片情况 / GIF 情况
      mDependentCustomScroll = false;
    } else {
      // 视频情况
      mDependentCustomScroll = true;
    }

    // init view
    if (mDependentCustomScroll) {
      // 配置最小高度，否则无法滚动来收起
      mView.mView.setMinimumHeight(mView.getContext()
          .getResources().getDimensionPixelSize(R.dimen.detail_video_min_height));
    } else {
      // Non-video headers get no minimum height.
      mView.mView.setMinimumHeight(0);
    }

    // 根据类型填充头部布局
    Feed feed = mFeed.clone();
    int viewType = feed.getPhoto().type;
    int layoutId = DetailActivity.layoutResIds.get(viewType, 0);
    // Both 0, the default for an unregistered type, and -1 skip inflation and leave any existing
    // children in place.
    if (layoutId != 0 && layoutId != -1) {
      // Old children are removed first so only one item layout sits in the container.
      if (mView.mView.getChildCount() > 0) {
        mView.mView.removeAllViews();
      }
      LayoutInflater.from(mView.mView.getContext()).inflate(layoutId, mView.mView);
    }

    // 创建新的 ViewProxy，展示真正的内容，包括填充对应的 Presenter
    mHeaderItemViewProxy = BaseDetailHeaderItemViewProxy.create(viewType,
        (BaseActivity) mView.getContext(), mView.getAndroidView().getId());
    // The factory wires the presenter to the proxy; this class keeps only the proxy.
    BaseDetailHeaderItemPresenter.createPresenter(viewType,
        mHeaderItemViewProxy, feed, mTabId, mSource);

    // 定制滚动情况
    if (mDependentCustomScroll) {
      // addOffsetChangedListener throws off the main thread, so for videos this onCreate must run
      // on it.
      mAppBarLayoutPresenter.addOffsetChangedListener(mHeaderItemViewProxy);
    }
  }
}
