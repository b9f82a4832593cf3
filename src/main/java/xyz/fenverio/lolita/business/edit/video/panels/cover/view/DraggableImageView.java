/*
 * An image view the user drags horizontally inside its parent, drawn with a white 8-pixel border.
 * Touch down records the raw X and the current translation. Each move passes the start translation
 * plus the finger's travel to dragTo. dragTo clamps the translation to the travel range and
 * reports it as a fraction from 0 to 1. In LTR layout the range runs from 0 to parentWidth - 2 *
 * moveXPadding - imageWidth. In RTL layout it mirrors into negative values.
 */
package xyz.fenverio.lolita.business.edit.video.panels.cover.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.kwai.android.image.KwaiImageView;

/**
 * rtl状态下，分为左负向拖动与正向拖动，作为区分策略。
 */
public class DraggableImageView extends KwaiImageView {

  public OnDragPercentChangedListener listener;
  private float moveXPadding;
  /**
   * Updated by onRtlPropertiesChanged; any direction other than RTL counts as LTR.
   */
  private int rtlState = LAYOUT_DIRECTION_LTR;
  private PointF touchDownPoint = new PointF();
  private float startTranslationX = 0.0f;
  private Paint borderPaint = new Paint();

  public DraggableImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    borderPaint.setColor(Color.WHITE);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeWidth(8);
  }

  @Override
  public void onRtlPropertiesChanged(int layoutDirection) {
    super.onRtlPropertiesChanged(layoutDirection);
    int tmpRtlState = layoutDirection == LAYOUT_DIRECTION_RTL ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR;
    if (tmpRtlState != rtlState) {
      rtlState = tmpRtlState;
    }
  }

  public final boolean isRtl() {
    return rtlState == LAYOUT_DIRECTION_RTL;
  }

  /**
   * moveXPadding is subtracted twice from the travel range, once for each side.
   */
  public void setMoveXPadding(float moveXPadding) {
    this.moveXPadding = moveXPadding;
  }

  public void setOnDragPercentChangedCallback(
      DraggableImageView.OnDragPercentChangedListener listener) {
    this.listener = listener;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        // Raw X is in screen coordinates, so moving this view does not shift the reference point.
        touchDownPoint.set(event.getRawX(), 0.0f);
        startTranslationX = getTranslationX();
        break;
      }
      case MotionEvent.ACTION_MOVE: {
        float offset = event.getRawX() - touchDownPoint.x;
        dragTo(startTranslationX + offset);
        invalidate();
        break;
      }
    }
    // Returning true for every action keeps the move events coming after the down event.
    return true;
  }

  private void notifyDragPercent(double percent, float currentX) {
    if (listener != null) {
      listener.onDragPercentChanged(percent, currentX);
    }
  }

  /**
   * rtl状态下，分为左负向拖动与正向拖动，作为区分策略。
   *
   * @param targetTransX 目标位移，超出范围时限制在 0 到 ±(parentWidth - moveXPadding * 2 - imageWidth) 之间
   */
  public final void dragTo(float targetTransX) {
    // The parent must be a measured ViewGroup, because its width bounds the travel range.
    int parentWidth = ((ViewGroup) getParent()).getMeasuredWidth();
    int imageWidth = getMeasuredWidth();
    if (isRtl()) {
      // RTL example: parent 1000, image 100 and padding 50 give a range of 800. A target of -400
      // translates by -400 and reports 0.5.
      if (targetTransX <= 0) {
        if (targetTransX >= -(parentWidth - imageWidth - moveXPadding * 2)) {
          setTranslationX(targetTransX);
          notifyDragPercent(Math.abs(targetTransX) / (parentWidth - imageWidth - moveXPadding * 2), targetTransX);
        } else {
          if (targetTransX > 0) {
            setTranslationX(0);
            notifyDragPercent(0, targetTransX);
          } else {
            // Targets below the negative range pin to its end and report 1.
            float value = -(parentWidth - moveXPadding * 2 - imageWidth);
            setTranslationX(value);
            notifyDragPercent(1, targetTransX);
          }
        }
      } else {
        // Positive targets in RTL pin to 0 and report 0.
        setTranslationX(0);
        notifyDragPercent(0, targetTransX);
      }
    } else {
      // LTR example with the same sizes: 200 reports 0.25, 900 pins to 800 and reports 1, and -10
      // pins to 0 and reports 0. The listener always receives the requested target, not the
      // clamped translation.
      if (targetTransX >= 0 && targetTransX <= parentWidth - moveXPadding * 2 - imageWidth) {
        setTranslationX(targetTransX);
        notifyDragPercent((targetTransX) / (parentWidth - imageWidth - moveXPadding * 2), targetTransX);
      } else {
        if (targetTransX < 0) {
          setTranslationX(0);
          notifyDragPercent(0, targetTransX);
        } else {
          setTranslationX(parentWidth - moveXPadding * 2 - imageWidth);
          notifyDragPercent(1.0f, targetTransX);
        }
      }
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // The border follows the clip bounds and is redrawn on every draw pass.
    canvas.drawRect(canvas.getClipBounds(), borderPaint);
  }

  public interface OnDragPercentChangedListener {

    /**
     * @param percentage [0~1]
     * @param currentX 目标位移
     */
    void onDragPercentChanged(double percentage, float currentX);
  }

}
