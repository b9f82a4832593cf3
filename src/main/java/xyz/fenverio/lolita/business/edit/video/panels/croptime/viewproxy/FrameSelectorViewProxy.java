/*
 * Hosts the crop panel's horizontal frame strip and the draggable CropTimeRectView above it,
 * handing gestures to FrameSelectorPresenter. Handle drags go to the presenter unchanged. When the
 * strip stops scrolling, the selected rectangle becomes a start/end range that is stored on the
 * presenter, sought to and published. Dragging the seek bar maps its x position to a time inside
 * one frame and seeks there. restoreState reapplies a saved rectangle and scroll position.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.viewproxy;

import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;
import cn.elnenia.android.lib.utils.L;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiLinearLayoutManager;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.adapter.FrameAdapter;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.CropFragmentSavedState;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.FrameBean;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.TimeRange;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.decoration.SpacingDecoration;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.presenter.FrameSelectorPresenter;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.view.CropTimeRectView;

public class FrameSelectorViewProxy extends ViewProxy<FrameSelectorPresenter, FrameLayout> implements
    CropTimeRectView.CropTimeSeekListener, CropTimeRectView.CropSelectorListener {

  public KwaiRecyclerView mRecyclerView;

  public CropTimeRectView mCropTimeRectView;

  public FrameAdapter mAdapter;

  public FrameSelectorViewProxy(BaseFragment baseFragment, int viewId) {
    super(baseFragment, viewId);
  }

  @Override
  public void findViews() {
    super.findViews();
    mRecyclerView = (KwaiRecyclerView) findViewById(R.id.edit_video_crop_time_frame_list);
    mCropTimeRectView = (CropTimeRectView) findViewById(R.id.edit_video_crop_time_selector);
  }

  @Override
  public void initObjects() {
    super.initObjects();
    // An adapter already set on this proxy is reused rather than replaced if initObjects runs
    // again.
    if (mAdapter == null) {
      mAdapter = new FrameAdapter();
    }
    KwaiLinearLayoutManager kwaiLinearLayoutManager = new KwaiLinearLayoutManager(
        getContext(), RecyclerView.HORIZONTAL, false);
    kwaiLinearLayoutManager.setScrollVectorSpeedRate(0.85f);
    mRecyclerView.setFlingVectorSpeedRate(0.9f);
    mRecyclerView.addItemDecoration(new SpacingDecoration(mCropTimeRectView.isRtl()));
    mRecyclerView.setLayoutManager(kwaiLinearLayoutManager);
    mRecyclerView.setAdapter(mAdapter);
  }


  @Override
  public void initData() {
    super.initData();
  }

  @Override
  public void setListener() {
    super.setListener();
    mCropTimeRectView.setCropSelectorListener(this);
    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        FrameSelectorPresenter presenter = mPresenter;
        // 停止滚动后，更新选中的时间段并跳到起点
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          // computeSelectedRange may return null, and then the stored range, player position and
          // listeners stay unchanged; otherwise index 0 is the start and index 1 the end, in
          // seconds.
          double[] selectedSeconds = presenter.computeSelectedRange(
              presenter.mView.mCropTimeRectView.getSelectedFrameRectF());
          if (selectedSeconds != null) {
            double startSeconds = selectedSeconds[0];
            double endSeconds = selectedSeconds[1];
            L.i("onDragging", " startSeconds:" + startSeconds + " endSeconds:" + endSeconds);
            // The stored duration comes from clampDuration rather than a plain end minus start,
            // while start and end are kept as computed.
            double duration = FrameSelectorPresenter.clampDuration(startSeconds, endSeconds);
            presenter.mRangeBean = new TimeRange(duration, startSeconds, endSeconds);
            presenter.mPreviewController.previewPlayer.seek(startSeconds);
            // Subscribers receive the same TimeRange object now held in mRangeBean.
            EventPublish.publish("EVENT_EDIT_VIDEO_CROP_TIME_LINE_UPDATE", presenter.mRangeBean);
          }
        }
      }

      @Override
      public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }
    });
    mCropTimeRectView.setOnCropTimeSeekListener(this);
  }

  /**
   * Returns null when the item at index is not currently attached, since the layout manager only
   * finds laid-out child views.
   */
  public final View findFrameViewAt(int index) {
    return mRecyclerView.getLayoutManager().findViewByPosition(index);
  }

  /**
   * 按下
   */
  @Override
  public final void onTouchDown() {
  }

  /**
   * 改变的过程中
   */
  @Override
  public final void onFrameChanging(boolean isStartHandle, CropTimeRectView cropRectView, int viewWidth,
      RectF cropFrameRectF) {
    // Both handle callbacks pass every argument unchanged to the presenter method of the same
    // name.
    mPresenter.onFrameChanging(isStartHandle, cropRectView, viewWidth, cropFrameRectF);
  }

  /**
   * 改变
   */
  @Override
  public final void onFrameChanged(boolean isStartHandle, CropTimeRectView cropRectView,
      int viewWidth, RectF cropFrameRectF) {
    mPresenter.onFrameChanged(isStartHandle, cropRectView, viewWidth, cropFrameRectF);
  }

  /**
   * view被按下，准备移动了
   */
  @Override
  public final void onSeekBarPressed() {
  }

  /**
   * view被拉动
   *
   * @param cropFrameRectF 被拉动的位置
   */
  @Override
  public final void onSeekBarMoved(RectF cropFrameRectF) {
    FrameSelectorPresenter presenter = mPresenter;
    List<FrameBean> frames = presenter.mView.mAdapter.getInnerItemDataListBeNewone();
    // In RTL the selector's right edge marks the seek position, in LTR its left edge; the x is
    // truncated to int before the presenter maps it to a frame index.
    int frameIndex = FrameSelectorPresenter.clampIndex(frames,
        presenter.mView.mCropTimeRectView.isRtl() ? presenter.xToFrameIndex((int) cropFrameRectF.right)
            : presenter.xToFrameIndex((int) cropFrameRectF.left));
    // clampIndex must return an index inside frames; an out-of-range value throws here.
    FrameBean frame = frames.get(frameIndex);
    View frameView = presenter.mView.findFrameViewAt(frameIndex);
    // The time inside the frame is the pixel offset from the frame view's leading edge, scaled by
    // frame duration over frame width.
    double frameDuration = frame.endSeconds - frame.startSeconds;
    double seekSeconds;
    // 根据拉动位置在当前帧中的比例算出跳转的时间
    if (presenter.mView.mCropTimeRectView.isRtl()) {
      // Example: frame 2.0–3.0 s, view right 200, width 50, selector right 180: offset 20 × 1.0 /
      // 50 = 0.4, so seek to 2.4 s.
      double offsetSeconds = (frameView.getRight() - cropFrameRectF.right) * frameDuration / frameView.getMeasuredWidth();
      seekSeconds = frame.startSeconds + offsetSeconds;
    } else {
      // Example: frame 2.0–3.0 s, view left 100, width 50, selector left 125: offset 25 × 1.0 / 50
      // = 0.5, so seek to 2.5 s.
      double offsetSeconds = (cropFrameRectF.left - frameView.getLeft()) * frameDuration / frameView.getMeasuredWidth();
      seekSeconds = frame.startSeconds + offsetSeconds;
    }
    L.i("onSeeking", "seek:".concat(String.valueOf(seekSeconds)));
    presenter.mPreviewController.previewPlayer.seek(seekSeconds);
  }

  /**
   * view被释放了
   */
  @Override
  public final void onSeekBarReleased() {
  }

  public final void restoreState(CropFragmentSavedState savedState) {
    mCropTimeRectView.setCropTimeFrameRect(savedState.rect);
    // The rectangle is applied at once, but scrolling is posted to the RecyclerView's message
    // queue so it runs later on the UI thread rather than inside restoreState.
    mRecyclerView.post(() -> scrollToSavedPosition(savedState));
  }

  /**
   * Succeeds only when the installed layout manager is a LinearLayoutManager; scrollPosition is
   * the adapter position and scrollOffset that item's pixel offset from the start edge.
   */
  private void scrollToSavedPosition(CropFragmentSavedState savedState) {
    ((LinearLayoutManager) mRecyclerView.getLayoutManager())
        .scrollToPositionWithOffset(savedState.scrollPosition, savedState.scrollOffset);
  }

}
