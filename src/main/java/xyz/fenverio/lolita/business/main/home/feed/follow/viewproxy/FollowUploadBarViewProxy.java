/*
 * Drives the follow feed's upload status bar, which holds a thumbnail, a progress bar with text,
 * and progress, error and success panels. findViews must run before initData and setListener,
 * because both use the views it looks up. The close button hides the bar, clears UploadService's
 * error cache and asks the presenter to update the list padding. The retry button passes the
 * presenter's context to UploadService.retryUpload.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.viewproxy;

import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;
import com.kwai.android.widget.support.progressbar.KwaiSmoothProgressBar;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.follow.presenter.FollowUploadBarPresenter;
import xyz.fenverio.lolita.business.upload.service.UploadService;

public class FollowUploadBarViewProxy extends ViewProxy<FollowUploadBarPresenter, View> {


  private KwaiImageView mKwaiImageView;
  private View mCloseBtn;
  private View mRetryBtn;
  public View mProgressRoot;
  public View mErrorRoot;
  public View mSuccessRoot;
  public TextView mUploadingText;
  public KwaiSmoothProgressBar mSmoothProgressBar;

  public FollowUploadBarViewProxy(BaseFragment fragment, int viewId) {
    super(fragment, viewId);
  }

  @Override
  public void findViews() {
    super.findViews();

    mSmoothProgressBar = (KwaiSmoothProgressBar) findViewById(R.id.uploading_progress_bar);
    mUploadingText = (TextView) findViewById(R.id.uploading_progress_text);
    mKwaiImageView = (KwaiImageView) findViewById(R.id.uploading_article_img);

    mProgressRoot = findViewById(R.id.uploading_progress_root);
    mErrorRoot = findViewById(R.id.uploading_error_root);
    mSuccessRoot = findViewById(R.id.uploading_success_root);

    mRetryBtn = findViewById(R.id.uploading_error_retry_btn);
    mCloseBtn = findViewById(R.id.uploading_error_close_btn);
  }

  @Override
  public void initData() {
    super.initData();

    // The rail height is passed as a raw value, unlike the dp sizes that loadImage converts.
    mSmoothProgressBar.setHeightOfRail(3);
  }

  @Override
  public void setListener() {
    super.setListener();

    mCloseBtn.setOnClickListener(v -> onCloseClicked(v));
    mRetryBtn.setOnClickListener(v -> onRetryClicked(v));
  }


  private void onCloseClicked(View view) {
    FollowUploadBarPresenter presenter = mPresenter;
    // Hides the bar through the presenter's own view reference before clearing the cached error
    // and updating the padding.
    presenter.mView.setBarVisible(false);
    UploadService.clearErrorCache();
    presenter.updateListPadding(true);
  }

  private void onRetryClicked(View view) {
    UploadService.retryUpload(mPresenter.getContext());
  }

  public final void loadImage(Uri uri) {
    // 34dp in pixels, used as both the width and the height of the decode size, so the thumbnail
    // is decoded small and square.
    int widthHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, getResources().getDisplayMetrics());
    RoundingParams roundingParams = new RoundingParams();
    roundingParams.setCornersRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
    // Loads with no cache and high priority, center-cropped with 2dp rounded corners. Animations
    // do not auto-play, and local thumbnail previews are allowed.
    KwaiImg.with(getContext())
            .setCacheType(IConfig.CacheType.NOCACHE)
            .setScaleType(ScalingUtils.ScaleType.CENTER_CROP)
            .setRoundParams(roundingParams)
            .setAutoPlayAnimations(false)
            .setPriority(Priority.HIGH)
            .setResizeOptions(new ResizeOptions(widthHeight, widthHeight))
            .setLocalThumbnailPreviewsEnabled(true)
            .load(uri)
            .into(mKwaiImageView);
  }

  /**
   * showProgress and showError each show one panel and hide the other two; neither one shows the
   * success panel.
   */
  public final void showProgress() {
    mProgressRoot.setVisibility(View.VISIBLE);
    mSuccessRoot.setVisibility(View.GONE);
    mErrorRoot.setVisibility(View.GONE);
  }

  public final void showError() {
    mErrorRoot.setVisibility(View.VISIBLE);
    mSuccessRoot.setVisibility(View.GONE);
    mProgressRoot.setVisibility(View.GONE);
  }

  public final void setProgress(float progress) {
    mSmoothProgressBar.setProgress(progress);
  }

  public final void setUploadingText(String uploadingText) {
    mUploadingText.setText(uploadingText);
  }

  public final void setBarVisible(boolean visible) {
    // GONE takes the bar out of the layout, while the empty-state placeholder stays INVISIBLE.
    mView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * INVISIBLE and GONE both count as hidden here.
   */
  public final boolean isBarVisible() {
    return mView.getVisibility() == View.VISIBLE;
  }

}
