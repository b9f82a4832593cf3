/*
 * Base presenter for the single content item in the detail page header, plus a reflective factory
 * that picks the concrete presenter class for a photo type. createPresenter looks the class up in
 * DetailActivity.presenterClasses and calls its (view, feed, int, String) constructor. onCreate
 * scales the photo to the screen width, sets the header view's height from the result and resolves
 * the thumbnail url. Only after that does it call onBindContent, so subclasses can rely on mWidth,
 * mHeight and mThumbnailUrlStr there.
 */
package xyz.fenverio.lolita.business.detail.presenter;

import android.view.View;
import android.view.ViewGroup;

import cn.elnenia.android.lib.mvp.BasePresenter;

import java.lang.reflect.Constructor;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.detail.viewproxy.BaseDetailHeaderItemViewProxy;
import xyz.fenverio.lolita.business.detail.viewproxy.DetailHeaderUnknownViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;

/**
 * 详情页头部Item的Presenter的基类
 *
 * @see BaseDetailHeaderItemViewProxy
 */
public abstract class BaseDetailHeaderItemPresenter<T extends BaseDetailHeaderItemViewProxy>
    extends BasePresenter<T> {

  protected Feed mFeed;
  protected int mTabId;
  protected String mSource;

  /** 控制图片的大小 */
  protected int mWidth, mHeight, mMinHeight;
  /** 海报 url */
  protected String mThumbnailUrlStr;

  public BaseDetailHeaderItemPresenter(T view, Feed feed, int tabId, String source) {
    super(view);
    mFeed = feed;
    mTabId = tabId;
    mSource = source;
  }

  /** 工厂方法，创建 {@link BaseDetailHeaderItemPresenter} */
  public static BaseDetailHeaderItemPresenter createPresenter(int viewType,
      BaseDetailHeaderItemViewProxy view, Feed feed, int tabId, String source) {
    BaseDetailHeaderItemPresenter presenter = null;
    try {
      // A viewType with no registered class returns null, not the placeholder.
      Class clz = DetailActivity.presenterClasses.get(viewType, null);
      if (clz == null) {
        return null;
      }
      // getConstructor needs an exact match on the runtime classes of view and feed. A constructor
      // declared with a supertype parameter is not found, and the call falls through to the
      // placeholder below.
      Constructor<?> constructor = clz.getConstructor(view.getClass(), feed.getClass(),
          int.class, String.class);
      presenter = (BaseDetailHeaderItemPresenter) constructor.newInstance(
          view, feed, tabId, source);
    } catch (Exception e) {
      e.printStackTrace();
      // 无法胜任的创建一个占位用的出来
      presenter = new DetailHeaderUnknownPresenter((DetailHeaderUnknownViewProxy) view, feed,
          tabId, source);
    }
    return presenter;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // 计算海报宽高
    int screenWidth = ScreenSize.getSize()[0];
    int height = mFeed.getPhoto().height;
    int width = mFeed.getPhoto().width;
    // The scale maps the photo width onto the screen width. For a 1080-wide screen and a 540x960
    // photo the scale is 2.0, giving mWidth 1080 and mHeight 1920.
    double scale = screenWidth / (width * 1.0F);
    mWidth = (int) (width * scale);
    mHeight = (int) (height * scale);

    // Only videos get a minimum height; for other types mMinHeight stays 0, so the scaled height
    // is used as is.
    if (mFeed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
      mMinHeight = getContext().getResources().getDimensionPixelSize(R.dimen.detail_video_min_height);
    }
    // 更新宽高
    View androidView = mView.getAndroidView();
    ViewGroup.LayoutParams layoutParams = androidView.getLayoutParams();
    // The header is never shorter than mMinHeight. A 1080x300 video on a 1080-wide screen uses the
    // minimum whenever that dimension exceeds 300.
    layoutParams.height = mHeight < mMinHeight ? mMinHeight : mHeight;
    androidView.setLayoutParams(layoutParams);

    // 开始绑定其他信息
    resolveThumbnailUrl();
    // Runs after the size is set and the thumbnail url is resolved, so overrides can use both.
    onBindContent();
  }

  /** 继承类继承做相关内容控件的绑定 {@link #onCreate} */
  protected void onBindContent() {
  }

  /**
   * Overridable. By default it passes the photo's thumbnail through ImageUrls.getUrl.
   */
  protected void resolveThumbnailUrl() {
    mThumbnailUrlStr = ImageUrls.getUrl(mFeed.getPhoto().thumbnail);
  }
}
