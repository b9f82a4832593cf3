/*
 * Handles the downloaded bytes of one chosen sticker. The bytes are written to a .gif file in the
 * sticker cache directory. A StickerViewState is built from the Giphy item plus the loop duration
 * and intrinsic size of the already-decoded animated drawable. The state is published as a
 * new-sticker event, and then the hosting activity is finished. Any exception is printed and
 * swallowed, so neither the event nor the finish happens.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.presenter;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.event.EventPublish;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;

import java.io.File;
import java.io.InputStream;

import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean.Giphy;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.model.StickerViewState;
import xyz.fenverio.lolita.framework.file.CacheDirs;
import xyz.fenverio.lolita.framework.file.FileUtils2;

/**
 * The type Sticker image subscriber.
 */
public final class StickerImageSubscriber extends BaseDataSubscriber<CloseableReference<PooledByteBuffer>> {

  /**
   * Used only to reach its view's context, which is cast to BaseActivity and finished once the
   * event is out.
   */
  final StickerSearchRecyclerPresenter presenter;
  /**
   * Source of loop duration and intrinsic width and height; when null, the result is ignored
   * entirely.
   */
  final AnimatedDrawable2 drawable;
  final Giphy giphy;

  /**
   * Instantiates a new Sticker image subscriber.
   *
   * @param presenter The presenter
   * @param drawable The drawable
   * @param giphy The giphy
   */
  public StickerImageSubscriber(StickerSearchRecyclerPresenter presenter,
      AnimatedDrawable2 drawable, Giphy giphy) {
    this.presenter = presenter;
    this.drawable = drawable;
    this.giphy = giphy;
  }

  @Override
  public final void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
    try {
      if (drawable != null) {
        CloseableReference<PooledByteBuffer> ref = dataSource.getResult();
        InputStream stream = new PooledByteBufferInputStream(ref.get());
        // One timestamp is shared by the state and the file name, so the two stay matched.
        long createdTime = System.currentTimeMillis();
        StickerViewState stickerViewState;
        try {
          stickerViewState = new StickerViewState(giphy.getId(), giphy.getUrl(),
              drawable.getLoopDurationMs(), drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
              createdTime);
          // Name is id followed directly by the timestamp, e.g. id "abc" and time 1234 give
          // "abc1234.gif".
          File file = new File(CacheDirs.getStickerDir(), giphy.getId() + createdTime + ".gif");
          FileUtils2.writeStream(stream, file);
        } finally {
          // Runs whether or not the write throws, so the pooled buffer is always released back to
          // its pool.
          CloseableReference.closeSafely(ref);
          stream.close();
        }
        // Reached only after a successful write and cleanup; an exception above skips both the
        // event and finishing the activity.
        EventPublish.publish("EVENT_STICKER_NEW_STICKER_ADD", stickerViewState);
        ((BaseActivity)presenter.mView.getContext()).finish();
      }
    } catch (final Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public final void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {

  }
}
