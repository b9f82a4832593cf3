/*
 * Builds a cover-frame picker: a horizontal track of thumbnails with a draggable window on top,
 * where the window's position selects one extracted video frame. addThumbnail receives frame file
 * paths in index order, keeps every path below totalNumber as a selectable frame, and adds only
 * every N-th one to the track as a thumbnail. initData computes one start margin that centres the
 * visible thumbnails and applies it to the label, the track and the draggable window. Touches on
 * the track's parent become an offset for the window. The window reports a drag percentage, which
 * is mapped to a frame index, loaded into the window and published as the cover preview. findViews
 * must run before initData and setListener, which use the views it stores.
 */
package xyz.fenverio.lolita.business.edit.video.panels.cover.viewproxy;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.facebook.imagepipeline.common.ResizeOptions;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.bean.CoverParams;
import xyz.fenverio.lolita.business.edit.video.panels.cover.presenter.DragSelectorPresenter;
import xyz.fenverio.lolita.business.edit.video.panels.cover.sizing.CoverItemSizes;
import xyz.fenverio.lolita.business.edit.video.panels.cover.view.DraggableImageView;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;

public class DragSelectorViewProxy extends ViewProxy<DragSelectorPresenter,
        LinearLayout> {

    /**
     * Every accepted frame path in arrival order; a position in this list is the frame index that
     * showFrame clamps and loads.
     */
    private List<String> mFramePhotosList = new ArrayList<>();

    private DraggableImageView mDraggableImageView;

    private LinearLayout mCoverSlideTrackLinearLayout;

    private TextView mCoveDragSelectTextView;

    /**
     * Start margin that centres the thumbnails; for example a 1080 px screen with 7 items of 150
     * px gives (1080 - 1050) / 2 = 15 px.
     */
    private int mMarginStart;

    /**
     * Number of thumbnails that fit on screen; it is used only to compute the centring margin.
     */
    private int mThumbnailCount = 0;

    private float mDraggableImageViewWidth;

    /**
     * @param parentFragment 父fragment
     * @param rootViewId 根view id
     */
    public DragSelectorViewProxy(BaseFragment parentFragment, int rootViewId) {
        super(parentFragment, rootViewId);
        // Read in the constructor so that initData can use it in the margin calculation.
        mDraggableImageViewWidth =
                CoverItemSizes.getItemWidth(getContext());
    }

    @Override
    public void findViews() {
        mDraggableImageView = (DraggableImageView) findViewById(R.id.cover_drag_show_imageview);
        mCoverSlideTrackLinearLayout = (LinearLayout) findViewById(R.id.cover_slide_track);
        mCoveDragSelectTextView = (TextView) findViewById(R.id.cover_drag_select_textview);
    }

    @Override
    public void initData() {
        int screenWidth = ScreenSize.getScreenSize()[0];
        mThumbnailCount = CoverItemSizes.getVisibleItemCount(getContext());
        // The integer cast truncates, so an odd leftover such as 31 px gives a margin of 15.
        mMarginStart = (int) ((screenWidth - mThumbnailCount *
                mDraggableImageViewWidth) / 2);

        {
            // The cast assumes the label sits in a LinearLayout; any other parent type makes it
            // throw ClassCastException.
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) mCoveDragSelectTextView
                            .getLayoutParams();
            // A view that has no layout params yet gets defaults, so the margin can still be
            // applied.
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.setMarginStart(mMarginStart);
            mCoveDragSelectTextView.setLayoutParams(layoutParams);
        }

        {
            // The track is assumed to sit in a FrameLayout, which is also the area whose touches
            // are handled in setListener.
            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams) mCoverSlideTrackLinearLayout
                            .getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            layoutParams.setMarginStart(mMarginStart);
            mCoverSlideTrackLinearLayout.setLayoutParams(layoutParams);
        }

        {
            // The window gets a fixed size from dimension resources and the same margin, so it
            // starts over the first thumbnail.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    (int) getContext().getResources()
                            .getDimension(R.dimen.cover_draggable_select_item_width),
                    (int) getContext().getResources()
                            .getDimension(R.dimen.cover_draggable_select_item_height));
            layoutParams.setMarginStart(mMarginStart);
            mDraggableImageView.setLayoutParams(layoutParams);
        }


        // The draggable view receives the margin as its horizontal move padding, matching the
        // margin subtracted in onTouch.
        mDraggableImageView.setMoveXPadding(mMarginStart);
    }

    /**
     * 展示指定帧
     */
    private void showFrame(int frameIndex, float moveX) {
        int showIndex = frameIndex;
        // Out-of-range indexes are clamped: with 30 frames, index 35 becomes 29 and index -2
        // becomes 0.
        if (mFramePhotosList.size() > 0 && frameIndex >= mFramePhotosList.size()) {
            showIndex = mFramePhotosList.size() - 1;
        } else if (frameIndex < 0) {
            showIndex = 0;
        }

        // With an empty list the index is never valid (even -1 clamps to 0, and 0 >= 0), so
        // nothing is loaded or published.
        if (showIndex >= mFramePhotosList.size()) {
            return;
        }

        // The frame is decoded at the window's measured width and the track's measured height,
        // with caching disabled.
        KwaiImg.with(mDraggableImageView)
                .setCacheType(IConfig.CacheType.NOCACHE)
                .setResizeOptions(new ResizeOptions(mDraggableImageView.getMeasuredWidth(),
                        mCoverSlideTrackLinearLayout.getMeasuredHeight()))
                .load(new File(mFramePhotosList.get(showIndex)))
                .into(mDraggableImageView);
        // The path and moveX are published together, so the preview receives both the chosen image
        // and the window position.
        EventPublish.publish("EVENT_COVER_SET_PREVIEW",
                new CoverParams(mFramePhotosList.get(showIndex), moveX));
    }

    public final void addThumbnail(final String filePath, final int index,
                                   String coverPath, int totalNumber) {

        if (index < totalNumber) {
            mFramePhotosList.add(filePath);
        }
        // Without a cover, the first frame is shown once it is in the list.
        if (coverPath == null && index == 0) {
            showFrame(index, 0f);
        }
        // Only every N-th frame becomes a thumbnail, where N depends on the current duration; with
        // N = 5, frames 0, 5 and 10 are shown.
        if (index % CoverItemSizes.getFrameCount(
                getContext(), mPresenter.mCurrentDuration) != 0 || index >=
                totalNumber) {
            return;
        }
        final KwaiImageView imageView = new KwaiImageView(getContext());
        // Each thumbnail is sized from the window's and the track's measured sizes, so both views
        // must already be laid out or the thumbnail gets zero size.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(
                mDraggableImageView.getMeasuredWidth(),
                mCoverSlideTrackLinearLayout.getMeasuredHeight()));

        KwaiImg.with(imageView)
                .setCacheType(IConfig.CacheType.NOCACHE)
                .setResizeOptions(new ResizeOptions(mDraggableImageView.getMeasuredWidth(),
                        mCoverSlideTrackLinearLayout.getMeasuredHeight()))
                .load(new File(filePath))
                .into(imageView);

        // Thumbnails are appended in call order, so frames must arrive in increasing index order
        // for the track to read left to right.
        mCoverSlideTrackLinearLayout.addView(imageView);
    }

    /**
     * 百分比变化回调
     *
     * @param percent 百分比
     */
    private void onDragPercentChanged(double percent, float moveX) {
        // The percent is scaled by the presenter's total frame count and floored; for example 0.5
        // × 40 gives frame 20, and 1.0 gives 40, which showFrame clamps to the last loaded frame.
        mPresenter.mView.showFrame(
                (int) Math.floor(mPresenter.mTotalFramePhotoCount * percent), moveX);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setListener() {
        mDraggableImageView.setOnDragPercentChangedCallback(
                (percent, moveX) -> onDragPercentChanged(percent, moveX));
        // The listener goes on the track's parent, so touches anywhere in that area, including the
        // margins, move the window.
        ViewGroup mListViewTouchArea = ((ViewGroup) mCoverSlideTrackLinearLayout.getParent());
        mListViewTouchArea.setOnTouchListener((viewPar, event) ->
                onTouch(mListViewTouchArea, viewPar, event));

    }

    /**
     * 按下或滑动时把滑块中心移到触摸点（RTL 时按镜像计算）
     */
    private boolean onTouch(ViewGroup mListViewTouchArea, View viewPar, MotionEvent event) {
        int action = event.getAction();
        // Other actions such as UP and CANCEL are not consumed.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return false;
        }
        float x = event.getX();
        // Subtracting half the window width centres the window on the finger.
        float offset = mDraggableImageView.getMeasuredWidth() / 2f;
        float viewWidth = mListViewTouchArea.getMeasuredWidth();
        if (mDraggableImageView.isRtl()) {
            // In RTL the offset is measured from the right edge and negated; for a 1080 px area, x
            // = 300, a 150 px window and a 15 px margin give -(1080 - 150 - 300 - 15 + 75) = -690.
            setOffset(-(viewWidth - mDraggableImageView.getMeasuredWidth()
                    - x - mMarginStart + offset / 1f));
        } else {
            // In LTR, with x = 300, a 150 px window and a 15 px margin, the offset is 300 - 75 -
            // 15 = 210.
            setOffset(x - offset / 1f - mMarginStart);
        }
        // Consuming DOWN is needed to keep receiving the MOVE events that follow it.
        return true;
    }

    /**
     * 设置偏移量
     *
     * @param x 偏移量（单位：px）
     */
    public final void setOffset(float x) {
        // Touches and outside callers both move the window through this call, so both trigger the
        // same percentage callback.
        mDraggableImageView.dragTo(x);
    }

}
