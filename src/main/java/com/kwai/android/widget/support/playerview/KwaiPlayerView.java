/*
 * A FrameLayout that hosts a video player UI: it inflates a base layout, picks a screen mode from
 * XML attributes, and forwards its controller-interface calls, except attach and detach, to a
 * swappable controller held in mViewController. The controller reads this view's resource
 * suppliers and looks up its child views when attached, so the suppliers and the inflated layout
 * must exist before any controller attaches. During measurement the view can resize its
 * texture-area child, either to a fixed fit ratio or, in tall portrait layouts, by capping its
 * height against the screen width captured at construction.
 */
package com.kwai.android.widget.support.playerview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import cn.elnenia.android.lib.activity.ActivityStack;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.listener.RequestListener;
import com.kwai.android.widget.R;
import com.kwai.android.widget.support.playerview.base.BaseResourceSupplier;
import com.kwai.android.widget.support.playerview.base.IBaseResourceSupplier;
import com.kwai.android.widget.support.playerview.controller.DefaultWidgetViewController;
import com.kwai.android.widget.support.playerview.controller.IWidgetViewController;
import com.kwai.android.widget.support.playerview.supplier.DefaultWidgetResourceSupplier;
import com.kwai.android.widget.support.playerview.supplier.IWidgetResourceSupplier;

public class KwaiPlayerView<TEXTURE_VIEW extends View> extends FrameLayout implements IWidgetViewController<TEXTURE_VIEW> {

  public enum ScreenMode {
    PREVIEW,//在非全屏状态处于预览模式
    HORIZONTAL_FULLSCREEN, //在全屏状态下的模式
    VERTICAL_FULLSCREEN,//在全屏状态下的竖屏模式
  }

  /**
   * Assigned only in initView during construction; no setter changes it afterward.
   */
  private ScreenMode mScreenMode;

  /**
   * Set by initDefaultViewController during construction and replaced only through
   * setCustumViewController, which rejects null; the forwarding methods call it without a null
   * check.
   */
  private IWidgetViewController mViewController;

  private IBaseResourceSupplier mBaseResourceSupplier;

  private IWidgetResourceSupplier mWidgetResourceSupplier;

  /**
   * When false, onMeasure keeps the plain FrameLayout measurement and neither scaling path runs.
   */
  private boolean enableScaleTexture = true;

  /**
   * Width-to-height ratio used by fitScale; a value of 0 or below selects commonScale instead.
   */
  private float mTextureAreaFitRatio;

  /**
   * Screen width and height in pixels, written once by initScreenSize during construction;
   * commonScale reads only the width.
   */
  private int mScreenWH[] = new int[]{0, 0};

  public KwaiPlayerView(Context context) {
    super(context);
    init(context, null);
  }

  public KwaiPlayerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  /**
   * Order matters: the suppliers and the inflated layout must exist before the controller
   * attaches, because attaching reads getBaseResourceSupplier and looks up child views by id.
   */
  private void init(Context context, AttributeSet attrs) {
    initView(context, attrs);
    initScreenSize();
    initResourceSupplier();
    inflate(getContext(), R.layout.kwai_player_base_view_layout, this);
    initDefaultViewController();
  }

  private void initView(Context context, AttributeSet attrs) {
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.KwaiPlayerView);
    // Attribute value 1 selects horizontal fullscreen and 2 selects vertical fullscreen; a missing
    // attribute (default -1) or any other value falls back to PREVIEW.
    switch (ta.getInt(R.styleable.KwaiPlayerView_screenMode, -1)) {
      case 1:
        mScreenMode = ScreenMode.HORIZONTAL_FULLSCREEN;
        break;
      case 2:
        mScreenMode = ScreenMode.VERTICAL_FULLSCREEN;
        break;
      default:
        mScreenMode = ScreenMode.PREVIEW;
        break;
    }
    ta.recycle();
  }

  private void initScreenSize() {
    DisplayMetrics displayMetrics = new DisplayMetrics();
    // Prefers the default display of the Activity returned by ActivityStack.takeInstance(); with
    // no Activity or no window manager it falls back to this view's resource display metrics.
    Activity activity = ActivityStack.takeInstance();
    if (activity != null && activity.getWindowManager() != null) {
      WindowManager windowManager = activity.getWindowManager();
      Display display = windowManager.getDefaultDisplay();
      display.getMetrics(displayMetrics);
    } else {
      displayMetrics = this.getContext().getResources().getDisplayMetrics();
    }
    mScreenWH[0] = displayMetrics.widthPixels;
    mScreenWH[1] = displayMetrics.heightPixels;
  }

  /**
   * Overridable, but it runs from the constructor, so an override sees subclass fields before
   * their initializers have run.
   */
  protected void initResourceSupplier() {
    mWidgetResourceSupplier = new DefaultWidgetResourceSupplier();
    mBaseResourceSupplier = new BaseResourceSupplier();
  }

  /**
   * Protected hook: a subclass may attach a different default controller here, after the layout
   * has been inflated.
   */
  protected void initDefaultViewController() {
    mViewController = new DefaultWidgetViewController();
    mViewController.attachToPlayerView(this);
  }

  public ScreenMode getScreenMode() {
    return mScreenMode;
  }

  public IWidgetResourceSupplier getWidgetResourceSupplier() {
    return mWidgetResourceSupplier;
  }

  public void setWidgetResourceSupplier(IWidgetResourceSupplier supplier) {
    this.mWidgetResourceSupplier = supplier;
    //为了重新赋值资源文件，需要刷新一次controller。
    if (mViewController != null) {
      mViewController.detachFromPlayerView(this);
      mViewController.attachToPlayerView(this);
    }
  }

  /**
   * 自定义View Controller
   */
  public void setCustumViewController(
      IWidgetViewController customController) {
    // Null is rejected before the current controller is detached, so a failed call leaves the old
    // controller attached.
    if (customController == null) {
      throw new NullPointerException();
    }
    if (mViewController != null) {
      mViewController.detachFromPlayerView(this);
    }
    mViewController = customController;
    mViewController.attachToPlayerView(this);
  }

  public IBaseResourceSupplier getBaseResourceSupplier() {
    return mBaseResourceSupplier;
  }

  /**
   * This and the following interface methods pass their arguments unchanged to mViewController, so
   * their behaviour depends entirely on the attached controller.
   */
  @Override
  public void setState(State state) {
    mViewController.setState(state);
  }

  @Override
  public State getState() {
    return mViewController.getState();
  }

  @Override
  public void setDelayHideTimeout(long timeout) {
    mViewController.setDelayHideTimeout(timeout);
  }

  @Override
  public void loadCoverImg(String coverImg) {
    mViewController.loadCoverImg(coverImg);
  }

  @Override
  public void loadCoverImg(String coverImg, float aspectRatio) {
    mViewController.loadCoverImg(coverImg, aspectRatio);
  }

  @Override
  public void loadCoverImg(String coverImg, float aspectRatio, RequestListener requestListener,
      ControllerListener<ImageInfo> controllerListener) {
    mViewController.loadCoverImg(coverImg, aspectRatio, requestListener, controllerListener);
  }

  @Override
  public void loadBackgroundImg(String coverImg) {
    mViewController.loadBackgroundImg(coverImg);
  }

  @Override
  public void loadBackgroundImg(String backgroundImg,
      RequestListener requestListener,
      ControllerListener<ImageInfo> controllerListener) {
    mViewController.loadBackgroundImg(backgroundImg, requestListener, controllerListener);
  }

  @Override
  public void loadLastFrameImg(Bitmap bmp) {
    mViewController.loadLastFrameImg(bmp);
  }

  @Override
  public void changeTotalDurationText(String totalDurationText) {
    mViewController.changeTotalDurationText(totalDurationText);
  }

  @Override
  public void changeCurrentPositionText(String currentPositionText) {
    mViewController.changeCurrentPositionText(currentPositionText);
  }

  @Override
  public void cancelDelay() {
    mViewController.cancelDelay();
  }

  @Override
  public TEXTURE_VIEW getTexture() {
    // Unchecked cast: the controller is raw-typed, so a texture of another class fails only where
    // the caller uses it as TEXTURE_VIEW.
    return (TEXTURE_VIEW) mViewController.getTexture();
  }

  @Override
  public View getTextureArea() {
    return mViewController.getTextureArea();
  }

  @Override
  public void seek(int progress) {
    mViewController.seek(progress);
  }

  @Override
  public void setGestureHappenedListener(IWidgetViewController.OnGestureHappenedListener l) {
    mViewController.setGestureHappenedListener(l);
  }

  @Override
  public void setSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
    mViewController.setSeekBarChangeListener(l);
  }

  @Override
  public void setStateChangeListener(IWidgetViewController.OnStateChangeListener l) {
    mViewController.setStateChangeListener(l);
  }

  @Override
  public void onNestedScrollOffsetChange(int offset) {
    mViewController.onNestedScrollOffsetChange(offset);
  }

  /**
   * 设置是否开启渲染区域的等比例缩放, 默认为true。
   */
  public void setEnableScaleTextureArea(boolean enable) {
    // Takes effect on the next measure pass; this setter does not request a layout.
    enableScaleTexture = enable;
  }

  /**
   * 设置渲染区域的Fit宽高比, 默认为0 不进行Fit 设置了fit ratio、则会进行Fit 缩放, 不裁剪TextureView。
   */
  public void setTextureAreaFitRatio(float ratio) {
    // Like the scaling switch, this takes effect on the next measure pass; see fitScale for the
    // sizes a ratio yields.
    this.mTextureAreaFitRatio = ratio;
  }

  /**
   * 设置播放器UI强制拦截滑动、以及解除拦截。
   */
  @Override
  public void setStrongIntercept(boolean isStrongIntercept) {
    mViewController.setStrongIntercept(isStrongIntercept);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The FrameLayout pass runs first so every child, including the texture area, has a
    // measurement that the scaling paths may then override.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (enableScaleTexture) {
      int w = MeasureSpec.getSize(widthMeasureSpec);
      int h = MeasureSpec.getSize(heightMeasureSpec);
      if (mTextureAreaFitRatio > 0) {
        fitScale(w, h);
      } else {
        commonScale(w, h);
      }
    }
  }

  /**
   * Fits the texture area inside w by h at the fit ratio, while the player keeps its own size.
   * Example with w=1080, h=1920: a ratio of 16/9 gives scaledHeight 3413 > 1080, so the area
   * becomes 1080 by 607; a ratio of 0.5 gives 960 < 1080, so it becomes 960 by 1920. When
   * scaledHeight equals w, no remeasure is done.
   */
  private void fitScale(int w, int h) {
    float scaledHeight = h * mTextureAreaFitRatio;
    if (scaledHeight >= w) {
      if (scaledHeight > w) {
        reMeasuredDimension(w, (int) (w / mTextureAreaFitRatio));
      }
    } else {
      reMeasuredDimension((int) scaledHeight, h);
    }
  }

  /**
   * Forces the texture area to exactly w by h; the player view's own measured size stays as
   * super.onMeasure set it.
   */
  private void reMeasuredDimension(int w, int h) {
    mViewController.getTextureArea()
        .measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
  }

  /**
   * Caps a tall portrait layout at 9/8 of the screen width. Example on a 1080-pixel-wide screen
   * with w=1080, h=1920: maxHeight is 1215 and the aspect ratio is 0.5625, so the texture area
   * becomes 683 by 1215, and the player and its other children become 1080 by 1215. Layouts no
   * taller than maxHeight, or wider than tall, keep the super measurement.
   */
  private void commonScale(int w, int h) {
    float maxHeight = mScreenWH[0] * 9.0f / 8.0f;
    float aspectRatio = w * 1.0f / h;
    if (h > maxHeight && h > w) {
      mViewController.getTextureArea().measure(
          MeasureSpec.makeMeasureSpec((int) (maxHeight * aspectRatio), MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec((int) maxHeight, MeasureSpec.EXACTLY));
      // The player's width becomes the screen width, not w.
      setMeasuredDimension(mScreenWH[0], (int) maxHeight);
      for (int i = 0; i < getChildCount(); i++) {
        View view = getChildAt(i);
        // The texture area is skipped because it was already sized above to keep the w-to-h aspect
        // ratio.
        if (view.getId() != mBaseResourceSupplier.getTextureAreaResId()) {
          view.measure(MeasureSpec.makeMeasureSpec(mScreenWH[0], MeasureSpec.EXACTLY),
              MeasureSpec.makeMeasureSpec((int) maxHeight, MeasureSpec.EXACTLY));
        }
      }
    }
  }

  public interface OnAttachedListener {

    void onAttached();
  }

  public interface OnDetachedListener {

    void onDetached();
  }

  /**
   * One listener slot each: a later setter call replaces the previous listener, and null removes
   * it.
   */
  private OnAttachedListener mOnAttachedListener;

  private OnDetachedListener mOnDetachedListener;

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (mOnAttachedListener != null) {
      mOnAttachedListener.onAttached();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // cancelDelay is forwarded to the controller before the detached listener runs.
    cancelDelay();
    if (mOnDetachedListener != null) {
      mOnDetachedListener.onDetached();
    }
  }

  public void setOnAttachedListener(OnAttachedListener listener) {
    mOnAttachedListener = listener;
  }

  public void setOnDetachedListener(OnDetachedListener listener) {
    mOnDetachedListener = listener;
  }

  /**
   * Empty bodies: the view's own controller is attached through initDefaultViewController or
   * setCustumViewController, never through these.
   */
  @Override
  public void attachToPlayerView(KwaiPlayerView playerView) {
  }

  @Override
  public void detachFromPlayerView(KwaiPlayerView playerView) {
  }
}
