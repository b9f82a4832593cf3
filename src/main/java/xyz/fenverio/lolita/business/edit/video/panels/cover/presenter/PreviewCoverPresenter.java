/*
 * Shows the selected cover in the preview image view. On create it loads the initial cover path,
 * if there is one, and listens for EVENT_COVER_SET_PREVIEW. For each event it first decodes the
 * new file. Only if the decode succeeds does it load the file into the view, with no cache, no
 * fade and fit-center scaling. The listener is removed on destroy.
 */
package xyz.fenverio.lolita.business.edit.video.panels.cover.presenter;

import android.graphics.Bitmap;
import android.net.Uri;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;

import java.io.File;

import xyz.fenverio.lolita.business.edit.video.bean.CoverParams;
import xyz.fenverio.lolita.business.edit.video.panels.cover.viewproxy.PreviewCoverViewProxy;

public class PreviewCoverPresenter extends BasePresenter<PreviewCoverViewProxy> {

  private String mCoverPath;
  /**
   * The listener is kept in a field so the same instance reaches both register and unRegister.
   */
  private IEventListener mDragSelectPreviewPhotoListener = (eventName, data) -> loadPreview(eventName, data);

  public PreviewCoverPresenter(PreviewCoverViewProxy viewProxy, String coverPath) {
    super(viewProxy);
    mCoverPath = coverPath;
  }


  private boolean loadPreview(String eventName, Object data) {
    // The event data must be a CoverParams; any other type throws a ClassCastException.
    CoverParams coverParams = (CoverParams) data;
    String coverPath = coverParams.coverPath;
    Uri fileUri = Uri.fromFile(new File(coverPath));
    // 先解码一次，成功后再显示到预览上
    KwaiImg.with(getContext())
        .fetchImage(fileUri, null).subscribe(new BaseBitmapDataSubscriber() {
      // This runs through UiThreadImmediateExecutorService, so the view load happens on the UI
      // thread. The decoded bitmap serves only as proof that the file is readable.
      @Override
      public void onNewResultImpl(Bitmap bitmap) {
        PreviewCoverViewProxy proxy = mView;
        KwaiImg.with(proxy.mView).setCacheType(IConfig.CacheType.NOCACHE).setFadeDuration(0)
            .setScaleType(ScalingUtils.ScaleType.FIT_CENTER).setLocalThumbnailPreviewsEnabled(true).load(fileUri)
            .into(proxy.mView);
      }

      // When decoding fails the view is not touched, so the previous preview stays on screen.
      @Override
      public void onFailureImpl(DataSource<CloseableReference<CloseableImage>> complete) {

      }
    }, UiThreadImmediateExecutorService.getInstance());
    return false;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    EventPublish.register("EVENT_COVER_SET_PREVIEW",
        mDragSelectPreviewPhotoListener);
    if (mCoverPath != null) {
      KwaiImg.with(mView.mView).setCacheType(IConfig.CacheType.NOCACHE).setFadeDuration(0)
          .setScaleType(ScalingUtils.ScaleType.FIT_CENTER).setLocalThumbnailPreviewsEnabled(true)
          .load(new File(mCoverPath)).into(mView.mView);
    }
  }






  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_COVER_SET_PREVIEW",
        mDragSelectPreviewPhotoListener);
  }
}
