/*
 * Draws a movable crop frame over its content: a dimmed mask outside the frame, a grid of thirds
 * that fades in and out inside it, and L-shaped corner marks. It also lets the user resize or move
 * the frame by touch. setFrameSize lays out the first frame and has to run before anything is
 * drawn, since onDraw waits for originFrameRect. A touch-down picks one of nine zones from the
 * frame's thirds; each move then shifts the matching edges or the whole frame, or with two fingers
 * scales it about its centre, keeping to a minimum size and a 1:2 to 2:1 width-to-height ratio.
 * Changes reach the FrameChangeListener as copies, and a delayed handler message fades the grid
 * out and restores the darker mask after the finger lifts.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.crop.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.elnenia.android.lib.utils.L;

public class CropFrameView extends View {

  /**
   * Receives a fresh copy of the frame after each change, so a listener may keep or modify it
   * without touching the view's own rect.
   */
  public interface FrameChangeListener {

    void onFrameChanged(RectF frameRect);
  }

  //Touch Logic
  private static final int TOUCH_MODE_NONE = 0;
  /**
   * DRAG is entered on the first finger down and PINCH when a second finger goes down; any pointer
   * up returns to NONE, after which moves leave the frame as it is.
   */
  private static final int TOUCH_MODE_DRAG = 1;
  private static final int TOUCH_MODE_PINCH = 2;

  private int touchMode;
  /**
   * Screen coordinates of the previous move; drag deltas are taken from them and they are
   * refreshed after every drag move, so each move applies only its own step.
   */
  private float lastRawX;
  private float lastRawY;
  private float pinchSpan;
  /**
   * View-relative position of the first finger at touch-down, compared against touchDownFrame's
   * thirds to choose which edges a drag moves; not updated while dragging.
   */
  private float downX;
  private float downY;
  /**
   * Frame as it was at the last finger down; the zone grid, locked-ratio scaling and pinch scaling
   * are all measured from it rather than from the live frame.
   */
  private RectF touchDownFrame = new RectF();
  private ValueAnimator lineAlphaAnimator;
  private ValueAnimator maskAlphaAnimator;
  private Paint maskPaint = new Paint();
  private Paint linePaint = new Paint();
  private Paint cornerPaint = new Paint();
  private RectF frameRect = new RectF();
  private int rowCount = 2;
  private int columnCount = 2;
  /**
   * Mask opacity from 0 to 1, 0.9 at rest and animated toward 0.6 while touching; onDraw turns it
   * into a 0-255 paint alpha.
   */
  private float maskAlpha = 0.9f;
  private boolean lockRatio = false;
  /**
   * Null until the first setFrameSize call, and only that first call fills it; onDraw draws
   * nothing while it is null.
   */
  private RectF originFrameRect = null;
  /**
   * Frame grown by 50dp on every side; a one-finger drag whose touch-down falls outside it leaves
   * the frame unchanged.
   */
  private RectF touchBounds = new RectF();
  /**
   * Smallest frame a drag or pinch may produce; replaced in setFrameSize by the requested size
   * capped at 200 per side.
   */
  private RectF minFrameRect = new RectF(0, 0, 200, 200);
  private FrameChangeListener frameChangeListener;
  /**
   * Runs on the looper of the thread that created the view. Message 1, sent one second after up,
   * cancel or setFrameRect, fades the grid lines to transparent and brings the mask back to 0.9,
   * both over 200 ms.
   */
  @SuppressLint("HandlerLeak")
  private Handler animationHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Cancelling first keeps an older animator from writing alpha values over the new one.
      if (lineAlphaAnimator != null) {
        lineAlphaAnimator.cancel();
      }
      animationHandler.removeMessages(1);
      lineAlphaAnimator = new ValueAnimator();
      lineAlphaAnimator.setDuration(200);
      lineAlphaAnimator
          .setIntValues(linePaint.getAlpha(), 0);
      lineAlphaAnimator.addUpdateListener(valueAnimator ->
          fadeLineAlpha(valueAnimator));
      lineAlphaAnimator.start();

      if (maskAlphaAnimator != null) {
        maskAlphaAnimator.cancel();
      }
      maskAlphaAnimator = new ValueAnimator();
      maskAlphaAnimator.setDuration(200);
      maskAlphaAnimator.setFloatValues(maskAlpha, 0.9f);
      maskAlphaAnimator.addUpdateListener(animator -> onMaskAlphaRestore(animator));
      maskAlphaAnimator.start();
    }
  };
  /**
   * One arm of a corner mark, 15dp long and 3dp thick; onDraw uses it as is for the horizontal arm
   * and with width and height swapped for the vertical arm.
   */
  private RectF cornerRect = new RectF();
  /**
   * Set on each touch-down from touchBounds; false makes every drag move in that gesture leave the
   * frame unchanged.
   */
  private boolean touchInside = false;

  /**
   * Grid lines start fully transparent and only appear through the touch-down animation or
   * setFrameRect, while corner marks stay opaque white and the mask starts at 90% black.
   */
  public CropFrameView(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
    linePaint.setAntiAlias(true);
    linePaint.setStrokeWidth(dpToPx(1));
    linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
    linePaint.setColor(Color.WHITE);
    linePaint.setAlpha(0);
    cornerPaint.setAntiAlias(true);
    cornerPaint.setStrokeWidth(dpToPx(1));
    cornerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    cornerPaint.setColor(Color.WHITE);
    maskPaint.setColor(Color.BLACK);
    maskPaint.setAlpha((int) (maskAlpha * 255));
    cornerRect.set(0, 0, dpToPx(15), dpToPx(3));
  }

  /**
   * Callback for the fade-in started on touch-down; the value is an int alpha running from the
   * current line alpha up to 255.
   */
  private void updateLineAlpha(ValueAnimator animator) {
    int value = (int) animator.getAnimatedValue();
    linePaint.setAlpha(value);
    invalidate();
  }

  /**
   * Callback for the fade-out the handler starts, driving the line alpha from its current value
   * down to 0.
   */
  private void fadeLineAlpha(ValueAnimator animator) {
    int value = (int) animator.getAnimatedValue();
    linePaint.setAlpha(value);
    invalidate();
  }

  /**
   * Callback for the mask returning to 0.9 after the delay; the value is a float because the
   * animator was built with setFloatValues.
   */
  private void onMaskAlphaRestore(ValueAnimator animatedValue) {
    maskAlpha = (float) animatedValue.getAnimatedValue();
    invalidate();
  }

  /**
   * Callback for the mask lightening toward 0.6 while a finger is down.
   */
  private void onMaskAlphaUpdate(ValueAnimator animator) {

    maskAlpha = (float) animator.getAnimatedValue();
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (originFrameRect == null) {
      return;
    }
    // The mask is drawn as four bands: a full-width band above the frame, two bands beside it
    // spanning only the frame's height, and a full-width band below, so the inside of the frame
    // stays uncovered.
    if (canvas.getWidth() > 0 && canvas.getHeight() > 0) {
      maskPaint.setColor(Color.BLACK);
      maskPaint.setAlpha((int) (maskAlpha * 255));
      // Odd canvas sizes are rounded up by one pixel, e.g. 1081 becomes 1082, so the full-width
      // bands reach at least to the right and bottom edges.
      int width = canvas.getWidth() % 2 == 0 ? canvas.getWidth() : canvas.getWidth() + 1;
      int height = canvas.getHeight() % 2 == 0 ? canvas.getHeight() : canvas.getHeight() + 1;
      // Each band is skipped when the frame reaches or passes that side of the canvas, where it
      // would have no height or width.
      if (frameRect.top > 0) {
        canvas.drawRect(0, 0, width, frameRect.top, maskPaint);
      }
      if (frameRect.left > 0) {
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom, maskPaint);
      }
      if (frameRect.right < canvas.getWidth()) {
        canvas.drawRect(frameRect.right, frameRect.top, width, frameRect.bottom, maskPaint);
      }
      if (frameRect.bottom < canvas.getHeight()) {
        canvas.drawRect(0, frameRect.bottom, width, height, maskPaint);
      }
    }

    // Draws rowCount horizontal lines evenly splitting the frame; with the default 2 and a frame
    // from top 100 to bottom 400, lines fall at 100 + 300/3 = 200 and 100 + 600/3 = 300.
    for (int row = 0; row < rowCount; row++) {
      int startX = (int) frameRect.left;
      int startY = (int) (frameRect.height() * ((row + 1f) / (rowCount + 1)) + frameRect.top);
      int endX = (int) frameRect.right;
      int endY = startY;
      canvas.drawLine(
          startX,
          startY,
          endX,
          endY,
          linePaint);
    }

    // Vertical lines use the same spacing across the width as getColumnX, so at touch-down the
    // drawn grid shows the thirds the touch zones are taken from.
    for (int i = 0; i < columnCount; i++) {
      int startX = (int) (frameRect.width() * ((i + 1f) / (columnCount + 1)) + frameRect.left);
      int startY = (int) frameRect.top;
      int endX = startX;
      int endY = (int) frameRect.bottom;
      canvas.drawLine(
          startX,
          startY,
          endX,
          endY,
          linePaint);
    }

    // left top corner
    canvas.drawRect(frameRect.left, frameRect.top,
        frameRect.left + cornerRect.width(),
        frameRect.top + cornerRect.height(),
        cornerPaint);
    // The second rect of each pair swaps the corner size to draw the vertical arm, forming an L
    // set inside the frame's corner.
    canvas.drawRect(frameRect.left, frameRect.top,
        frameRect.left + cornerRect.height(),
        frameRect.top + cornerRect.width(),
        cornerPaint);

    // right top corner
    canvas.drawRect(frameRect.right - cornerRect.width(), frameRect.top,
        frameRect.right,
        frameRect.top + cornerRect.height(),
        cornerPaint);
    canvas.drawRect(frameRect.right - cornerRect.height(), frameRect.top,
        frameRect.right,
        frameRect.top + cornerRect.width(),
        cornerPaint);

    // right bottom corner
    canvas.drawRect(frameRect.right - cornerRect.width(), frameRect.bottom - cornerRect.height(),
        frameRect.right,
        frameRect.bottom,
        cornerPaint);
    canvas.drawRect(frameRect.right - cornerRect.height(), frameRect.bottom - cornerRect.width(),
        frameRect.right,
        frameRect.bottom,
        cornerPaint);

    // left bottom corner
    canvas.drawRect(frameRect.left, frameRect.bottom - cornerRect.height(),
        frameRect.left + cornerRect.width(),
        frameRect.bottom,
        cornerPaint);
    canvas.drawRect(frameRect.left, frameRect.bottom - cornerRect.width(),
        frameRect.left + cornerRect.height(),
        frameRect.bottom,
        cornerPaint);
  }

  /**
   * Converts dp to pixels with the display density; at density 3, dpToPx(15) gives 45.
   */
  private float dpToPx(int dp) {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        getContext().getResources().getDisplayMetrics()
    );
  }

  /**
   * X of vertical grid line number column inside rect; with columnCount 2, column 0 sits one third
   * and column 1 two thirds across, e.g. 100 and 200 for a rect from 0 to 300.
   */
  private float getColumnX(int column, RectF rect) {
    return rect.width() * ((column + 1f) / (columnCount + 1)) + rect.left;
  }

  /**
   * Y of horizontal grid line number row inside rect, by the same rule as getColumnX.
   */
  private float getRowY(int row, RectF rect) {
    return rect.height() * ((row + 1f) / (rowCount + 1)) + rect.top;
  }

  /**
   * Turns touch events into frame changes: down starts the animations and records the starting
   * state, a second finger starts a pinch, moves change frameRect by zone or by pinch scale, and
   * up or cancel schedules the fade. Returns true for every event, so the view keeps receiving the
   * rest of the gesture.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    RectF old = new RectF(frameRect);
    // Masking the action strips the pointer index, so second-finger down and up events match their
    // cases.
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        if (lineAlphaAnimator != null) {
          lineAlphaAnimator.cancel();
        }
        // Removing the pending message keeps the delayed fade from an earlier gesture from hiding
        // the grid during this one.
        animationHandler.removeMessages(1);
        lineAlphaAnimator = new ValueAnimator();
        lineAlphaAnimator.setDuration(100);
        lineAlphaAnimator
            .setIntValues(linePaint.getAlpha(), 255);
        lineAlphaAnimator.addUpdateListener(valueAnimator ->
            updateLineAlpha(valueAnimator));
        lineAlphaAnimator.start();

        if (maskAlphaAnimator != null) {
          maskAlphaAnimator.cancel();
        }
        maskAlphaAnimator = new ValueAnimator();
        maskAlphaAnimator.setDuration(300);
        // The mask lightens from its current opacity to 0.6 over 300 ms, while the grid lines fade
        // in over 100 ms.
        maskAlphaAnimator.setFloatValues(maskAlpha, 0.6f);
        maskAlphaAnimator.addUpdateListener(animator -> onMaskAlphaUpdate(animator));
        maskAlphaAnimator.start();
        touchMode = TOUCH_MODE_DRAG;
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
        downX = event.getX();
        downY = event.getY();
        touchDownFrame.set(frameRect);
        updateTouchBounds();
        // Only the first finger's position decides this, once per gesture; touches up to 50dp
        // outside the frame still count as inside.
        touchInside = touchBounds.contains(event.getX(), event.getY());
        L.i("onTouchEvent", "isTouchContains:" + touchInside
            + " x:" + event.getX()
            + " y:" + event.getY());

        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        touchMode = TOUCH_MODE_PINCH;
        // getPinchSpan reads pointers 0 and 1, and their distance becomes the reference for scale
        // 1; the frame is snapshotted again so the pinch scales from the frame as it stands now.
        pinchSpan = getPinchSpan(event);
        touchDownFrame.set(frameRect);
        break;
      case MotionEvent.ACTION_MOVE:
        if (touchMode == TOUCH_MODE_DRAG) {
          // Deltas are against the previous move, not the touch-down, so each move adds its own
          // step to the current frame.
          float dX = event.getRawX() - lastRawX;
          float dY = event.getRawY() - lastRawY;
          if (touchInside) {
            // The touch-down point is placed in a three-by-three grid of touchDownFrame's thirds:
            // the left, middle or right third picks which vertical edge moves, the top, middle or
            // bottom third which horizontal edge, and the centre cell moves the whole frame.
            // Points outside the frame but within touchBounds fall into the outer cells, e.g. a
            // down 20px left of the frame selects the left column.
            if (downX <= getColumnX(0, touchDownFrame)) {
              float left = frameRect.left + dX;
              // Clamped here for the free mode; the locked branch below recomputes left from the
              // scale.
              left = clampHorizontal(left);
              float top;
              float right = frameRect.right;
              float bottom = frameRect.bottom;
              if (downY <= getRowY(0, touchDownFrame)) {
                top = frameRect.top + dY;
                if (lockRatio) {
                  // Locked ratio scales touchDownFrame about its fixed bottom-right corner, with
                  // the scale being the new width over the start width. With a 400x200 start frame
                  // whose right is 500 and bottom 400, a current width of 400 and dX of -20 give
                  // 420/400 = 1.05, so left becomes 500 - 420 = 80 and top 400 - 210 = 190.
                  float scaleFactor = (frameRect.width() - dX) / touchDownFrame.width();
                  left = touchDownFrame.right - touchDownFrame.width() * scaleFactor;
                  top = touchDownFrame.bottom - touchDownFrame.height() * scaleFactor;
                  float ratio = touchDownFrame.width() / touchDownFrame.height();
                  // If the scaled edge leaves the view, that edge is clamped to the padded area
                  // and the other one is recomputed from the start ratio, so the shape is kept;
                  // only one of the two edges is checked per move.
                  if (left < 0 || left > getMeasuredWidth()) {
                    left = clampHorizontal(left);
                    dX = frameRect.right - left;
                    top = frameRect.bottom - dX / ratio;
                  } else if (top < 0 || top > getMeasuredHeight()) {
                    top = clampVertical(top);
                    dY = frameRect.bottom - top;
                    left = frameRect.right - dY * ratio;
                  }
                  RectF chopFrame = new RectF(left, top, frameRect.right,
                      frameRect.bottom);
                  // When the result is below the minimum in either dimension, the shorter side is
                  // set to the minimum and the other follows from the ratio; e.g. with ratio 2 a
                  // 150x75 result pins the height to 200, so left lands 400 left of right.
                  if (chopFrame.width() < minFrameRect.width()
                      || chopFrame.height() < minFrameRect.height()) {
                    if (chopFrame.width() <= chopFrame.height()) {
                      left = frameRect.right - minFrameRect.width();
                      dX = frameRect.right - left;
                      top = frameRect.bottom - dX / ratio;
                    } else {
                      top = frameRect.bottom - minFrameRect.height();
                      dY = frameRect.bottom - top;
                      left = frameRect.right - dY * ratio;
                    }
                  }
                } else {
                  // Free mode clamps each edge on its own and pushes each side back up to the
                  // minimum separately, so width and height change independently.
                  top = clampVertical(top);
                  RectF chopFrame = new RectF(left, top, frameRect.right, frameRect.bottom);
                  if (chopFrame.width() < minFrameRect.width()) {
                    left = frameRect.right - minFrameRect.width();
                  }
                  if (chopFrame.height() < minFrameRect.height()) {
                    top = frameRect.bottom - minFrameRect.height();
                  }
                }
                // Right and bottom still hold the live frame's values, so only the top and left
                // edges move.
                frameRect.set(left, top, right, bottom);
              } else if (downY > getRowY(0, touchDownFrame)
                  && downY < getRowY(1, touchDownFrame)) {
                // The middle-left cell moves only the left edge, and only while the ratio is free.
                top = frameRect.top;
                bottom = frameRect.bottom;
                if (!lockRatio) {
                  RectF chopFrame = new RectF(left, top, right, bottom);
                  if (chopFrame.width() < minFrameRect.width()) {
                    left = frameRect.right - minFrameRect.width();
                  }
                  frameRect.set(left, top, right, bottom);
                }
              } else if (downY > getRowY(1, touchDownFrame)) {
                // Bottom-left cell follows the same scheme as the top-left one but anchors the
                // top-right corner of touchDownFrame, so the bottom edge grows with the scale.
                bottom = frameRect.bottom + dY;
                if (lockRatio) {
                  float scaleFactor = (frameRect.width() - dX) / touchDownFrame.width();
                  left = touchDownFrame.right - touchDownFrame.width() * scaleFactor;
                  bottom = touchDownFrame.top + touchDownFrame.height() * scaleFactor;
                  float ratio = touchDownFrame.width() / touchDownFrame.height();
                  if (left < 0 || left > getMeasuredWidth()) {
                    left = clampHorizontal(left);
                    dX = frameRect.right - left;
                    bottom = frameRect.top + dX / ratio;
                  } else if (bottom < 0 || bottom > getMeasuredHeight()) {
                    bottom = clampVertical(bottom);
                    dY = bottom - frameRect.top;
                    left = frameRect.right - dY * ratio;
                  }
                  RectF chopFrame = new RectF(left, frameRect.top, frameRect.right,
                      bottom);
                  if (chopFrame.width() < minFrameRect.width()
                      || chopFrame.height() < minFrameRect.height()) {
                    if (chopFrame.width() <= chopFrame.height()) {
                      left = frameRect.right - minFrameRect.width();
                      dX = frameRect.right - left;
                      bottom = frameRect.top + dX / ratio;
                    } else {
                      bottom = frameRect.top + minFrameRect.height();
                      dY = bottom - frameRect.top;
                      left = frameRect.right - dY * ratio;
                    }
                  }
                } else {
                  bottom = clampVertical(bottom);
                  RectF chopFrame = new RectF(left, frameRect.top, frameRect.right, bottom);
                  if (chopFrame.width() < minFrameRect.width()) {
                    left = frameRect.right - minFrameRect.width();
                  }
                  if (chopFrame.height() < minFrameRect.height()) {
                    bottom = frameRect.top + minFrameRect.height();
                  }
                }
                frameRect.set(left, frameRect.top, right, bottom);
              }
            } else if (downX > getColumnX(0, touchDownFrame)
                && downX < getColumnX(1, touchDownFrame)) {
              // In the middle column the top and bottom cells move only their own horizontal edge
              // and do nothing while the ratio is locked; the centre cell translates the frame.
              float left = frameRect.left;
              float right = frameRect.right;
              float top;
              float bottom;
              if (downY <= getRowY(0, touchDownFrame)) {
                top = frameRect.top + dY;
                top = clampVertical(top);
                bottom = frameRect.bottom;
                if (!lockRatio) {
                  RectF chopFrame = new RectF(left, top, right, bottom);
                  if (chopFrame.height() < minFrameRect.height()) {
                    top = frameRect.bottom - minFrameRect.height();
                  }
                  frameRect.set(left, top, right, bottom);
                }
              } else if (downY > getRowY(0, touchDownFrame)
                  && downY < getRowY(1, touchDownFrame)) {
                // The centre drag shortens each step so the frame stops at the view's edge instead
                // of resizing; e.g. with left at 10, a dX of -30 becomes -10. These checks use the
                // view's full size, not its padded area.
                if (frameRect.left + dX < 0) {
                  dX = -frameRect.left;
                } else if (frameRect.right + dX > getMeasuredWidth()) {
                  dX = getMeasuredWidth() - frameRect.right;
                }

                if (frameRect.top + dY < 0) {
                  dY = -frameRect.top;
                } else if (frameRect.bottom + dY > getMeasuredHeight()) {
                  dY = getMeasuredHeight() - frameRect.bottom;
                }
                frameRect.offset(dX, dY);
              } else if (downY > getRowY(1, touchDownFrame)) {
                top = frameRect.top;
                bottom = frameRect.bottom + dY;
                bottom = clampVertical(bottom);
                if (!lockRatio) {
                  RectF chopFrame = new RectF(left, top, right, bottom);
                  if (chopFrame.height() < minFrameRect.height()) {
                    bottom = frameRect.top + minFrameRect.height();
                  }
                  frameRect.set(left, top, right, bottom);
                }
              }
            } else {
              // The right column mirrors the left one, moving the right edge and keeping the left
              // edge fixed.
              float left = frameRect.left;
              float right = frameRect.right + dX;
              right = clampHorizontal(right);
              float top;
              float bottom = frameRect.bottom;
              if (downY <= getRowY(0, touchDownFrame)) {
                top = frameRect.top + dY;
                if (lockRatio) {
                  // Here the width grows with dX, and the fixed corner is the bottom-left of
                  // touchDownFrame.
                  float scaleFactor = (frameRect.width() + dX) / touchDownFrame.width();
                  right = touchDownFrame.left + touchDownFrame.width() * scaleFactor;
                  top = touchDownFrame.bottom - touchDownFrame.height() * scaleFactor;
                  float ratio = touchDownFrame.width() / touchDownFrame.height();
                  if (right < 0 || right > getMeasuredWidth()) {
                    right = clampHorizontal(right);
                    dX = right - frameRect.left;
                    top = frameRect.bottom - dX / ratio;
                  } else if (top < 0 || top > getMeasuredHeight()) {
                    top = clampVertical(top);
                    dY = frameRect.bottom - top;
                    right = frameRect.left + ratio * dY;
                  }
                  RectF chopFrame = new RectF(frameRect.left, top, right,
                      frameRect.bottom);
                  if (chopFrame.width() < minFrameRect.width() || chopFrame.height()
                      < minFrameRect.height()) {
                    if (chopFrame.width() <= chopFrame.height()) {
                      right = frameRect.left + minFrameRect.width();
                      dX = right - frameRect.left;
                      top = frameRect.bottom - dX / ratio;
                    } else {
                      top = frameRect.bottom - minFrameRect.height();
                      dY = frameRect.bottom - top;
                      right = frameRect.left + ratio * dY;
                    }
                  }
                } else {
                  top = clampVertical(top);
                  RectF chopFrame = new RectF(left, top, right, bottom);
                  if (chopFrame.width() < minFrameRect.width()) {
                    right = left + minFrameRect.width();
                  }
                  if (chopFrame.height() < minFrameRect.height()) {
                    top = frameRect.bottom - minFrameRect.height();
                  }
                }
                frameRect.set(left, top, right, bottom);
              } else if (downY > getRowY(0, touchDownFrame)
                  && downY < getRowY(1, touchDownFrame)) {
                top = frameRect.top;
                bottom = frameRect.bottom;
                if (!lockRatio) {
                  RectF chopFrame = new RectF(left, top, right, bottom);
                  if (chopFrame.width() < minFrameRect.width()) {
                    right = left + minFrameRect.width();
                  }
                  frameRect.set(left, top, right, bottom);
                }
              } else if (downY > getRowY(1, touchDownFrame)) {
                // Bottom-right cell keeps touchDownFrame's top-left corner fixed while scaling.
                bottom = frameRect.bottom + dY;
                if (lockRatio) {
                  float scaleFactor = (frameRect.width() + dX) / touchDownFrame.width();
                  right = touchDownFrame.left + touchDownFrame.width() * scaleFactor;
                  bottom = touchDownFrame.top + touchDownFrame.height() * scaleFactor;
                  float ratio = touchDownFrame.width() / touchDownFrame.height();
                  if (right < 0 || right > getMeasuredWidth()) {
                    right = clampHorizontal(right);
                    dX = right - frameRect.left;
                    bottom = frameRect.top + dX / ratio;
                  } else if (bottom < 0 || bottom > getMeasuredHeight()) {
                    bottom = clampVertical(bottom);
                    dY = bottom - frameRect.top;
                    right = frameRect.left + ratio * dY;
                  }
                  RectF chopFrame = new RectF(frameRect.left, frameRect.top, right, bottom);
                  if (chopFrame.width() < minFrameRect.width() || chopFrame.height()
                      < minFrameRect.height()) {
                    if (chopFrame.width() <= chopFrame.height()) {
                      right = frameRect.left + minFrameRect.width();
                      dX = right - frameRect.left;
                      bottom = frameRect.top + dX / ratio;
                    } else {
                      bottom = frameRect.top + minFrameRect.height();
                      dY = bottom - frameRect.top;
                      right = frameRect.left + ratio * dY;
                    }
                  }
                } else {
                  bottom = clampVertical(bottom);
                  RectF chopFrame = new RectF(frameRect.left, frameRect.top, right, bottom);
                  if (chopFrame.width() < minFrameRect.width()) {
                    right = frameRect.left + minFrameRect.width();
                  }
                  if (chopFrame.height() < minFrameRect.height()) {
                    bottom = frameRect.top + minFrameRect.height();
                  }
                }
                frameRect.set(frameRect.left, frameRect.top, right, bottom);
              }
            }
          }
          // Listeners hear from every drag move, even when the touch started outside touchBounds
          // and nothing changed.
          if (frameChangeListener != null) {
            frameChangeListener.onFrameChanged(new RectF(frameRect));
          }
          updateTouchBounds();
          lastRawX = event.getRawX();
          lastRawY = event.getRawY();
        } else if (touchMode == TOUCH_MODE_PINCH) {
          float moveSpan = getPinchSpan(event);
          // Scale is the current finger distance over the distance at second-finger down, applied
          // to touchDownFrame about its centre: spans of 100 then 150 turn a 400x200 frame centred
          // at (300, 300) into 600x300, from (0, 150) to (600, 450).
          float scale = moveSpan / pinchSpan;
          float left = touchDownFrame.centerX() - touchDownFrame.width() * scale / 2f;
          float top = touchDownFrame.centerY() - touchDownFrame.height() * scale / 2f;
          float right = touchDownFrame.centerX() + touchDownFrame.width() * scale / 2f;
          float bottom = touchDownFrame.centerY() + touchDownFrame.height() * scale / 2f;
          L.i("CropOnTouchEvent",
              " scale:" + scale + " x0:" + left + " y0:" + top + " x1:" + right + " y1:" + bottom);
          // Each edge is clamped on its own, so a frame that overflows one side stops growing
          // there and is no longer centred on the start centre.
          left = clampHorizontal(left);
          top = clampVertical(top);
          right = clampHorizontal(right);
          bottom = clampVertical(bottom);
          // Pinch applies only while the ratio is free and only when both sides stay strictly
          // larger than the minimum; otherwise that move leaves the frame as it was.
          if (!lockRatio) {
            RectF chopFrame = new RectF(left, top, right, bottom);
            if (chopFrame.width() > minFrameRect.width()
                && chopFrame.height() > minFrameRect.height()) {
              frameRect.set(left, top, right, bottom);
              if (frameChangeListener != null) {
                frameChangeListener.onFrameChanged(new RectF(frameRect));
              }
            }
          }
        }
        updateTouchBounds();
        invalidate();
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        // Up or cancel schedules the grid fade one second later, then falls through to reset the
        // touch mode the same way a lifted second finger does.
        animationHandler.sendEmptyMessageDelayed(1, 1000);
      case MotionEvent.ACTION_POINTER_UP:
        touchMode = TOUCH_MODE_NONE;
        break;
      default:
        break;
    }
    // Any event that leaves the width-to-height ratio outside 0.5 to 2 rolls the frame back to
    // where it was when this event began. Listeners are then sent the restored rect.
    float aspectRatio = frameRect.width() / frameRect.height();
    if (aspectRatio < 0.5 || aspectRatio > 2) {
      frameRect.set(old);
      if (frameChangeListener != null) {
        frameChangeListener.onFrameChanged(new RectF(frameRect));
      }
    }
    return true;
  }

  /**
   * Keeps y within the padded content area, between paddingTop and measured height minus
   * paddingBottom; e.g. with height 1000 and 20 padding on each side, 1010 becomes 980.
   */
  private float clampVertical(float y) {
    if (y < getPaddingTop()) {
      y = getPaddingTop();
    } else if (y > (getMeasuredHeight() - getPaddingBottom())) {
      y = getMeasuredHeight() - getPaddingBottom();
    }

    return y;
  }

  /**
   * Horizontal counterpart, using start padding as the lower bound and end padding as the upper
   * one.
   */
  private float clampHorizontal(float x) {
    if (x < getPaddingStart()) {
      x = getPaddingStart();
    } else if (x > getMeasuredWidth() - getPaddingEnd()) {
      x = getMeasuredWidth() - getPaddingEnd();
    }
    return x;
  }

  /**
   * Straight-line distance between the first two pointers; the event has to carry at least two.
   */
  private static float getPinchSpan(MotionEvent event) {
    float x = event.getX(0) - event.getX(1);
    float y = event.getY(0) - event.getY(1);
    return (float) Math.sqrt(x * x + y * y);
  }

  /**
   * Places the frame as given, with no clamping, minimum-size or ratio check, shows the grid at
   * full opacity with the lighter mask, and schedules the usual fade one second later. Listeners
   * get a copy of the new frame.
   */
  public void setFrameRect(RectF rectF) {
    frameRect.set(rectF);
    maskAlpha = 0.6f;
    linePaint.setAlpha(255);
    animationHandler.sendEmptyMessageDelayed(1, 1000);
    if (frameChangeListener != null) {
      frameChangeListener.onFrameChanged(new RectF(frameRect));
    }
    invalidate();
  }

  /**
   * Centres a frame of the requested size in the padded area after shrinking each side to fit it;
   * it reads the measured size, so it needs the view to be laid out. The first call stores this
   * frame as originFrameRect before the ratio trim.
   */
  public final void setFrameSize(float width, float height) {
    if (width > getMeasuredWidthExceptPadding()) {
      width = getMeasuredWidthExceptPadding();
    }
    if (height > getMeasureHeightExceptPadding()) {
      height = getMeasureHeightExceptPadding();
    }
    frameRect.left = (getMeasuredWidthExceptPadding() - width) / 2 + getPaddingStart();
    frameRect.right = frameRect.left + width;
    frameRect.top = (getMeasureHeightExceptPadding() - height) / 2 + getPaddingTop();
    frameRect.bottom = frameRect.top + height;

    if (originFrameRect == null) {
      originFrameRect = new RectF(frameRect);
    }
    // Trims the frame to at most 2:1 either way while keeping it centred; e.g. a 1000x300 frame
    // becomes 600x300, with left moved 200 inward.
    if (frameRect.width() > frameRect.height() * 2) {
      float dWidth = frameRect.height() * 2;
      float left = frameRect.left + (frameRect.width() - dWidth) / 2;
      frameRect.set(left, frameRect.top, left + dWidth, frameRect.bottom);
    } else if (frameRect.height() > frameRect.width() * 2) {
      float dHeight = frameRect.width() * 2;
      float top = frameRect.top + (frameRect.height() - dHeight) / 2;
      frameRect.set(frameRect.left, top, frameRect.right, top + dHeight);
    }
    updateTouchBounds();
    if (frameChangeListener != null) {
      frameChangeListener.onFrameChanged(new RectF(frameRect));
    }
    // The minimum comes from the requested, fit-to-area size rather than the trimmed frame,
    // truncated to whole pixels; sides of 200 or more, or 0 and below, become 200, so 150.7 gives
    // 150 and 0 gives 200.
    int tmpWidth = (int) width;
    if (tmpWidth >= 200 || tmpWidth <= 0) {
      tmpWidth = 200;
    }
    int tmpHeight = (int) height;
    if (tmpHeight >= 200 || tmpHeight <= 0) {
      tmpHeight = 200;
    }
    minFrameRect.set(new Rect(0, 0, tmpWidth, tmpHeight));
    invalidate();
  }

  /**
   * Height left after top and bottom padding; zero or negative before the view is measured.
   */
  private int getMeasureHeightExceptPadding() {
    return getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
  }

  private int getMeasuredWidthExceptPadding() {
    return getMeasuredWidth() - getPaddingStart() - getPaddingEnd();
  }

  /**
   * Rebuilt after frame changes, growing the frame outward by 50dp on each side.
   */
  private void updateTouchBounds() {
    touchBounds.set(frameRect);
    touchBounds.inset(-dpToPx(50), -dpToPx(50));
  }

  /**
   * Read on each move: locked mode makes corner drags keep touchDownFrame's shape and turns off
   * edge-only drags and pinch.
   */
  public void setLockRatio(boolean isRatio) {
    lockRatio = isRatio;
  }

  /**
   * Returns the stored rect itself rather than a copy, and null before the first setFrameSize.
   */
  public RectF getOriginFrameRectF() {
    return originFrameRect;
  }

  /**
   * A copy, so callers cannot move the frame through it.
   */
  public RectF getRectViewFrame() {
    return new RectF(frameRect);
  }

  public FrameChangeListener getFrameChangeListener() {
    return frameChangeListener;
  }

  public void setFrameChangeListener(FrameChangeListener frameChangeListener) {
    this.frameChangeListener = frameChangeListener;
  }
}
