/*
 * Draws a trimming selector: a dark mask over the whole view with a clear window at frameRect, a
 * white border around that window, grip handles outside its left and right edges, and a yellow
 * position indicator at seekBarRect inside it. ACTION_DOWN decides whether a gesture drags one
 * frame edge or the indicator; moves then update frameRect or seekBarRect, and the matching
 * listener is told on down, on each move and on up/cancel. frameRect is set by onLayout,
 * setCropTimeFrameRect or setPadding, and each of these places the indicator at the start edge
 * (right edge in RTL) through updateSeekBarRect. Nothing is drawn until setAllowToDraw(true).
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.elnenia.android.lib.utils.L;

import xyz.fenverio.lolita.business.R;

/**
 * 视频截取选择进度框
 */
public class CropTimeRectView extends View {

  /**
   * Frame-drag callbacks: onTouchDown fires when a gesture starts on a handle, onFrameChanging on
   * every move with a copy of the frame, and onFrameChanged on up or cancel after the indicator
   * has been put back at the start edge.
   */
  public interface CropSelectorListener {

    void onTouchDown();

    void onFrameChanging(boolean leftSelected, CropTimeRectView thumbSelector, int viewWidth, RectF frameRectF);

    void onFrameChanged(boolean leftSelected, CropTimeRectView thumbSelector, int viewWidth, RectF frameRectF);

  }

  /**
   * Indicator-drag callbacks: pressed on a down inside the widened indicator area, moved on each
   * move, released on up or cancel; onSeekBarMoved receives the view's own seekBarRect, not a
   * copy.
   */
  public interface CropTimeSeekListener {

    /**
     * SeekBar位置变化
     *
     * @param seekBarRectF SeekBar位置
     * @see #seekBarRect
     */
    void onSeekBarMoved(RectF seekBarRectF);

    void onSeekBarPressed();

    void onSeekBarReleased();

  }

  private CropSelectorListener cropSelectorListener;
  private CropTimeSeekListener seekListener;

  /**
   * False by default, so onDraw returns before drawing anything until setAllowToDraw(true).
   */
  private boolean allowToDraw;

  /**
   * Cached by onRtlPropertiesChanged and read by isRtl to choose which frame edge the indicator
   * starts from.
   */
  private int layoutDirection = View.LAYOUT_DIRECTION_LTR;

  /**
   * Fraction of full opacity for the mask; 0.6 × 255 gives alpha 153.
   */
  private float maskAlpha = 0.6f;

  private Paint maskPaint = new Paint();
  private Paint framePaint = new Paint();
  private Paint handlePaint = new Paint();

  /**
   * Position of ACTION_DOWN; frame drags move an edge by the horizontal distance from this point.
   */
  private PointF touchDownPoint = new PointF();
  /**
   * 视频截取显示尺寸
   */
  private RectF frameRect = new RectF();
  /**
   * 播放位置指示器
   */
  private RectF seekBarRect = new RectF();

  private float handleWidth = 0f;
  private float seekBarWidth = 0f;

  private float cornerRadius = 0f;
  private float borderWidth = 0f;

  /**
   * True until the first onLayout or setCropTimeFrameRect; while true, onLayout recomputes
   * frameRect and setPadding leaves it alone.
   */
  private boolean needsLayout = true;
  private boolean leftHandleSelected = false;
  /**
   * Set on ACTION_DOWN when the indicator is hit; it routes moves to the indicator and makes
   * setSeekBarPercent a no-op until the gesture ends.
   */
  private boolean seekBarTouched = false;
  /**
   * Cleared while a frame edge is dragged so the indicator disappears, set again on up or cancel.
   */
  private boolean seekBarVisible = true;

  /**
   * The dragged edge's x at ACTION_DOWN, to which the finger's offset is added.
   */
  private float touchStartX = 0f;

  /**
   * Read from XML attributes; the indicator also reaches framePaddingTop above the frame and the
   * same amount below it.
   */
  private int framePaddingTop = 0;
  private int framePaddingBottom = 0;

  /**
   * 触摸播放指示器响应区域增量
   */
  private float seekBarTouchExtra;
  /**
   * 触摸进度框响应区域增量
   */
  private float handleTouchExtra;

  /**
   * Smallest frame width kept while an edge is dragged; 0 unless setMinDistance is called.
   */
  private float minDistance = 0;

  public CropTimeRectView(Context context, AttributeSet attrs) {
    super(context, attrs);

    if (attrs != null) {
      // The TypedArray must be recycled after reading, as done below.
      TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CropTimeRectView);
      framePaddingTop = a.getDimensionPixelOffset(R.styleable.CropTimeRectView_framePaddingTop, 0);
      framePaddingBottom = a.getDimensionPixelOffset(R.styleable.CropTimeRectView_framePaddingBottom, 0);
      a.recycle();
    }

    maskPaint.setAntiAlias(true);
    maskPaint.setColor(Color.BLACK);
    maskPaint.setAlpha((int) (maskAlpha * 255));
    maskPaint.setStyle(Paint.Style.FILL);

    handlePaint.setAntiAlias(true);
    handlePaint.setColor(0xcc9e9e9e);
    handlePaint.setStyle(Paint.Style.FILL);

    framePaint.setAntiAlias(true);
    framePaint.setColor(Color.WHITE);
    framePaint.setStyle(Paint.Style.STROKE);

    // Sizes are given in dp and kept in pixels; at density 3, 14 dp is 42 px and 3 dp is 9 px.
    handleWidth = dpToPx(14);
    seekBarWidth = dpToPx(3);
    cornerRadius = dpToPx(3f);
    borderWidth = dpToPx(3);

    seekBarTouchExtra = dpToPx(10);
    handleTouchExtra = dpToPx(5);
  }

  @Override
  public void onRtlPropertiesChanged(int layoutDirection) {
    super.onRtlPropertiesChanged(layoutDirection);
    boolean changed = false;
    boolean rtl = layoutDirection == View.LAYOUT_DIRECTION_RTL;
    int direction = rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
    if (direction != this.layoutDirection) {
      changed = true;
    }

    if (changed) {
      this.layoutDirection = direction;
      //don't update UI
    }
  }

  public final boolean isRtl() {
    return layoutDirection == View.LAYOUT_DIRECTION_RTL;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    if (needsLayout || changed) {
      L.i("padding", "onLayout left:" + left);

      frameRect.set(
          handleWidth + borderWidth + getPaddingLeft(),
          framePaddingTop + borderWidth / 2 + getPaddingTop(),
          right - left - handleWidth - borderWidth - getPaddingRight(),
          bottom - top - framePaddingBottom - borderWidth / 2 - getPaddingBottom()
      );

      updateSeekBarRect();

      needsLayout = false;
    }
  }

  /**
   * LTR puts the indicator half a border inside the left edge; RTL puts its right side a full
   * border inside the right edge. Vertically it extends framePaddingTop beyond the frame at both
   * ends.
   */
  private void updateSeekBarRect() {
    if (isRtl()) {
      seekBarRect.set(
          frameRect.right - seekBarWidth - borderWidth,
          frameRect.top - framePaddingTop,
          frameRect.right - borderWidth,
          frameRect.bottom + framePaddingTop
      );
    } else {
      seekBarRect.set(
          frameRect.left + borderWidth / 2,
          frameRect.top - framePaddingTop,
          frameRect.left + seekBarWidth + borderWidth / 2,
          frameRect.bottom + framePaddingTop
      );
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (!allowToDraw) {
      return;
    }

    // 中间透明区域
    maskPaint.setColor(Color.parseColor("#FF1A1A1A"));
    maskPaint.setAlpha((int) (maskAlpha * 255));

    // 根据真实宽度为偶数的原则，生成三个图层的宽高
    int canvasWidth = canvas.getWidth() % 2 == 0 ? canvas.getWidth() : canvas.getWidth() + 1;
    int canvasHeight = canvas.getHeight() % 2 == 0 ? canvas.getHeight() : canvas.getHeight() + 1;
    Bitmap maskBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
    Canvas maskCanvas = new Canvas(maskBitmap);
    maskCanvas.drawRect(0f, 0f, getMeasuredWidth(), getMeasuredHeight(), maskPaint);

    maskPaint.setColor(Color.WHITE);
    maskPaint.setAlpha(255);
    Bitmap shapeBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
    Canvas shapeCanvas = new Canvas(shapeBitmap);
    shapeCanvas.drawRect(frameRect, maskPaint);

    Bitmap resultBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
    Canvas mCanvas = new Canvas(resultBitmap);
    mCanvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
    // DST_OUT clears the destination wherever the source is opaque, which turns the frame area of
    // the dark layer transparent.
    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    mCanvas.drawBitmap(shapeBitmap, 0, 0, maskPaint);
    // Reset so that later uses of maskPaint draw normally instead of erasing.
    maskPaint.setXfermode(null);
    canvas.drawBitmap(resultBitmap, 0, 0, null);
    shapeBitmap.recycle();
    maskBitmap.recycle();
    resultBitmap.recycle();

    // 选择框边框
    framePaint.setStrokeWidth(borderWidth);
    canvas.drawRect(frameRect, framePaint);

    // 绘制框上的滑动标示条
    Paint.Style oldStyle = framePaint.getStyle();
    // Handles are filled rounded rects handleWidth wide, flush with the frame's left and right
    // edges and as tall as the frame.
    framePaint.setStyle(Paint.Style.FILL_AND_STROKE);
    float leftPoint = frameRect.left - handleWidth;
    float rightPoint = frameRect.right + handleWidth;
    // Each handle carries two grip bars 2 dp wide and 10 dp tall, placed 1 dp either side of the
    // handle's center and centered on the frame's height.
    float handleBarGap = dpToPx(1);
    float handleBarWidth = dpToPx(2);
    float handleBarHeight = dpToPx(10) / 2;
    // 左
    canvas.drawRoundRect(frameRect.left - handleWidth, frameRect.top, frameRect.left, frameRect.bottom, cornerRadius, cornerRadius, framePaint);
    // 右
    canvas.drawRoundRect(frameRect.right, frameRect.top, rightPoint, frameRect.bottom, cornerRadius, cornerRadius, framePaint);

    // 绘制滑动标识条
    // 左左
    canvas.drawRoundRect(
        leftPoint + handleWidth / 2 - handleBarWidth - handleBarGap,
        frameRect.top + frameRect.height() / 2 - handleBarHeight, //上
        leftPoint + handleWidth / 2 - handleBarWidth - handleBarGap + handleBarWidth,
        frameRect.top + frameRect.height() / 2 + handleBarHeight, //下
        cornerRadius, cornerRadius, handlePaint);
    // 左右
    canvas.drawRoundRect(
        leftPoint + handleWidth / 2 + handleBarGap,
        frameRect.top + frameRect.height() / 2 - handleBarHeight,
        leftPoint + handleWidth / 2 + handleBarGap + handleBarWidth,
        frameRect.top + frameRect.height() / 2 + handleBarHeight,
        cornerRadius, cornerRadius, handlePaint);
    // 右左
    canvas.drawRoundRect(
        rightPoint - handleWidth / 2 - handleBarGap - handleBarWidth,
        frameRect.top + frameRect.height() / 2 - handleBarHeight,
        rightPoint - handleWidth / 2 - handleBarGap - handleBarWidth + handleBarWidth,
        frameRect.top + frameRect.height() / 2 + handleBarHeight,
        cornerRadius, cornerRadius, handlePaint);
    // 右右
    canvas.drawRoundRect(
        rightPoint - handleWidth / 2 + handleBarGap,
        frameRect.top + frameRect.height() / 2 - handleBarHeight,
        rightPoint - handleWidth / 2 + handleBarGap + handleBarWidth,
        frameRect.top + frameRect.height() / 2 + handleBarHeight,
        cornerRadius, cornerRadius, handlePaint);

    // Restores the stroke style that the border uses on the next draw.
    framePaint.setStyle(oldStyle);

    // The indicator uses framePaint filled in yellow; color and style are put back afterwards.
    if (seekBarVisible) {
      int oldColor = framePaint.getColor();
      Paint.Style oldstyle = framePaint.getStyle();
      framePaint.setStyle(Paint.Style.FILL);
      framePaint.setColor(0xffffd300);
      canvas.drawRoundRect(seekBarRect, cornerRadius, cornerRadius, framePaint);
      framePaint.setColor(oldColor);
      framePaint.setStyle(oldstyle);
    }
  }

  private float dpToPx(float dp) {
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        touchDownPoint.set(event.getX(), event.getY());
        // A handle hit covers from the handle's outer side to just inside the frame, widened by
        // handleTouchExtra on both ends. With the frame left at 51, handle 42 and extra 15, x from
        // −6 to 66 picks the left edge.
        if ((event.getX() <= frameRect.left + handleTouchExtra
            && event.getX() >= frameRect.left - handleWidth - handleTouchExtra)
            || (event.getX() >= frameRect.right - handleTouchExtra
            && event.getX() <= frameRect.right + handleWidth + handleTouchExtra)) {
          // 需要拖动进度框
          if (event.getX() < frameRect.left + handleTouchExtra) {
            leftHandleSelected = true;
            touchStartX = frameRect.left;
          } else {
            leftHandleSelected = false;
            touchStartX = frameRect.right;
          }
          seekBarVisible = false;
          seekBarTouched = false;

          if (cropSelectorListener != null) {
            cropSelectorListener.onTouchDown();
          }
          return true;
        } else if (event.getX() >= frameRect.left - handleWidth
            && event.getX() <= frameRect.right + handleWidth) {
          // 拖动播放位置
          seekBarVisible = true;
          RectF touchArea = new RectF(seekBarRect);
          touchArea.inset(-seekBarTouchExtra, 0);
          if (touchArea.contains(event.getX(), event.getY())) {
            seekBarTouched = true;
          } else {
            seekBarTouched = false;
          }

          if (seekBarTouched && seekListener != null) {
            seekListener.onSeekBarPressed();
          }
          return seekBarTouched;
        }
        return false;
      case MotionEvent.ACTION_MOVE:
        if (!seekBarTouched) {
          //调整视频截取显示尺寸
          float dltX = event.getX() - touchDownPoint.x;
          float newX = touchStartX + dltX;
          // Keeps the handle and border inside the padded width on both sides.
          if (newX - handleWidth - borderWidth - getPaddingLeft() < 0) {
            //限制最小值
            newX = handleWidth + getPaddingLeft() + borderWidth;
          } else if (newX + handleWidth + borderWidth + getPaddingRight() > getMeasuredWidth()) {
            //限制最大值
            newX = getMeasuredWidth() - handleWidth - getPaddingRight() - borderWidth;
          }

          // The left edge stays at least minDistance left of the right edge; with minDistance 100,
          // right 300 and newX 250, left becomes 200.
          if (leftHandleSelected) {
            if (frameRect.right - newX <= minDistance) {
              frameRect.left = frameRect.right - minDistance;
            } else if (newX > frameRect.right) {
              frameRect.left = frameRect.right;
            } else {
              frameRect.left = newX;
            }
          } else {
            // The mirrored rule for the right edge: it stays at least minDistance right of the
            // left edge.
            if (newX - frameRect.left <= minDistance) {
              frameRect.right = frameRect.left + minDistance;
            } else if (newX < frameRect.left) {
              frameRect.right = frameRect.left;
            } else {
              frameRect.right = newX;
            }
          }

          // Second bound on the final edges after the minDistance rules, which can push an edge
          // past the first clamp.
          if (frameRect.right > getMeasuredWidth() - getPaddingRight() - handleWidth) {
            frameRect.right = getMeasuredWidth() - getPaddingRight() - handleWidth - borderWidth;
          }
          if (frameRect.left < getPaddingLeft() + handleWidth) {
            frameRect.left = getPaddingLeft() + handleWidth + borderWidth;
          }

          if (cropSelectorListener != null) {
            // A copy is passed so the listener cannot alter frameRect.
            cropSelectorListener.onFrameChanging(leftHandleSelected, CropTimeRectView.this, getMeasuredWidth(), new RectF(frameRect));
          }
        } else {
          //调整播放指示器位置
          float newX = event.getX();
          if (newX < frameRect.left + borderWidth / 2) {
            newX = frameRect.left + borderWidth / 2;
          } else if (newX > frameRect.right - borderWidth / 2 - seekBarWidth) {
            newX = frameRect.right - borderWidth / 2 - seekBarWidth;
          }

          // offsetTo keeps the indicator's width and top unchanged.
          seekBarRect.offsetTo(newX, seekBarRect.top);

          if (seekListener != null) {
            seekListener.onSeekBarMoved(seekBarRect);
          }
        }
        invalidate();
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        seekBarVisible = true;
        if (!seekBarTouched) {
          // After a frame drag the indicator returns to the start edge; this runs because
          // seekBarTouched is still false here.
          setSeekBarPercent(0f);
          if (cropSelectorListener != null) {
            cropSelectorListener.onFrameChanged(leftHandleSelected, CropTimeRectView.this, getMeasuredWidth(), new RectF(frameRect));
          }
        } else {
          if (seekListener != null) {
            seekListener.onSeekBarReleased();
          }
        }
        seekBarTouched = false;
        invalidate();
        break;
    }
    return true;
  }

  /**
   * Ignored while the user drags the indicator. The value, bounded to 0..100, is multiplied by
   * availableWidth and measured from the start edge; with the frame at 51..349 and border 9,
   * available is 289 and 0.5 puts the left side at 51 + 144.5 + 4.5 = 200.
   */
  public void setSeekBarPercent(float percent) {
    if (seekBarTouched) {
      return;
    }
    if (percent > 100f) {
      percent = 100f;
    }
    if (percent < 0f) {
      percent = 0f;
    }
    float availableWidth = frameRect.width() - borderWidth;
    if (isRtl()) {
      seekBarRect.left = frameRect.right - availableWidth * percent - seekBarWidth - borderWidth / 2;
      seekBarRect.right = seekBarRect.left + seekBarWidth;
    } else {
      seekBarRect.left = frameRect.left + availableWidth * percent + borderWidth / 2;
      seekBarRect.right = seekBarRect.left + seekBarWidth;
    }
    invalidate();
  }

  /**
   * The same inset from the padded side to the frame edge that onLayout uses.
   */
  public float getDragBarWidth() {
    return handleWidth + borderWidth;
  }

  /**
   * Returns a copy; changing it does not move the frame.
   */
  public RectF getSelectedFrameRectF() {
    return new RectF(frameRect);
  }

  public void setCropSelectorListener(CropSelectorListener cropSelectorListener) {
    this.cropSelectorListener = cropSelectorListener;
  }

  public void setOnCropTimeSeekListener(CropTimeSeekListener seekListener) {
    this.seekListener = seekListener;
  }

  public void setMinDistance(float minDistance) {
    this.minDistance = minDistance;
    invalidate();
  }

  public void setAllowToDraw(boolean allowToDraw) {
    this.allowToDraw = allowToDraw;
    invalidate();
  }

  @Override
  public void setPadding(int left, int top, int right, int bottom) {
    if (!needsLayout) {
      float offsetY = getPaddingTop() - top;
      frameRect.top -= offsetY;

      float offsetY2 = getPaddingBottom() - bottom;
      frameRect.bottom += offsetY2;

      float offsetX = getPaddingLeft() - left;
      frameRect.left -= offsetX;

      float offsetX2 = getPaddingRight() - right;
      frameRect.right += offsetX2;

      updateSeekBarRect();
    }

    super.setPadding(left, top, right, bottom);
  }

  /**
   * 设置视频截取显示尺寸
   *
   * @param rectF 视频截取显示尺寸
   */
  public void setCropTimeFrameRect(RectF rectF) {
    frameRect.set(rectF);
    updateSeekBarRect();

    needsLayout = false;

    invalidate();
  }
}
