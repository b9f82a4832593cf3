/*
 * Acts as a drawable that paints nothing. Instead it turns level changes into progress on two
 * StickerLoadingView widgets and on a Giphy. The constructor starts in a loading state: the
 * loading view is shown full at half alpha and the progress view is hidden. onLevelChange stores
 * each level on the giphy, with 10000 meaning complete. hideViews hides both views at any time.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

import xyz.fenverio.lolita.business.edit.photo.panels.sticker.apis.bean.Giphy;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.view.StickerLoadingView;

public final class StickerLoadingDrawable extends Drawable {

  private StickerLoadingView loadingView;
  private StickerLoadingView progressView;
  private Giphy giphy;

  public StickerLoadingDrawable(StickerLoadingView loadingView,
      StickerLoadingView progressView, Giphy giphy) {
    this.loadingView = loadingView;
    this.progressView = progressView;
    this.giphy = giphy;

    this.progressView.setVisibility(View.INVISIBLE);
    this.loadingView.setVisibility(View.VISIBLE);
    this.loadingView.setPercent(1.0d);
    this.loadingView.setAlpha(0.5f);
  }

  @Override
  protected final boolean onLevelChange(int level) {
    giphy.setProgress(level);

    // At 10000 or more the download counts as done, so both views end up hidden. For example,
    // level 10000 sets the percent to 1.0, which is not shown.
    if (level >= 10000) {
      loadingView.setVisibility(View.INVISIBLE);

      progressView.setPercent(level / 10000.0d);
      if (progressView.getVisibility() != View.INVISIBLE) {
        progressView.setVisibility(View.INVISIBLE);
      }
    } else if (level < 10000 && level > 1) {
      loadingView.setVisibility(View.INVISIBLE);

      progressView.setPercent(level / 10000.0d);
      if (progressView.getVisibility() != View.VISIBLE) {
        progressView.setVisibility(View.VISIBLE);
      }
    }
    // Returning false reports that the drawable's appearance did not change, so the level alone
    // triggers no redraw.
    return false;
  }

  public final void hideViews() {
    progressView.setVisibility(View.INVISIBLE);
    loadingView.setVisibility(View.INVISIBLE);
  }

  @Override
  public final void draw(Canvas canvas) {
  }

  @Override
  public final void setAlpha(int alpha) {
  }

  @Override
  public final void setColorFilter(ColorFilter colorFilter) {
  }

  @Override
  public final int getOpacity() {
    return PixelFormat.OPAQUE;
  }
}
