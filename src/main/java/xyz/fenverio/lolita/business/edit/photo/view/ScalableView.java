/*
 * A movable frame that holds an image inside a bordered inner layout. It has a delete button at
 * the top-start corner and a scale/rotate handle at the bottom-end corner. Touching the body
 * focuses it and drags it by view translation. Two fingers on the body, or one finger on the
 * handle, resize the layout params and rotate the whole view. Each drag, in-range resize and
 * rotation is written to the attached CropState, so setModel must be called before any gesture
 * arrives. Focus, delete and double tap are reported through three listener interfaces.
 */
package xyz.fenverio.lolita.business.edit.photo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.elnenia.android.lib.utils.L;

import com.kwai.android.image.KwaiImageView;
import com.kwai.android.widget.utils.RtlUtil;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.cropstate.CropState;

public final class ScalableView extends FrameLayout {


  public FrameLayout outerLayout;
  public ImageView contentImage;
  private Bitmap currentBitmap;
  public ImageView deleteButton;
  public ImageView scaleButton;


  private float translateX;
  private float translateY;
  /**
   * scale is the logical size factor; after each move it is held within [0.65, 2.0], while
   * rotation is kept in degrees, roughly [0, 360).
   */
  public float scale = 1.0F;
  public float rotation;
  private int touchMode;
  private float touchDownX;
  private float touchDownY;
  private float startDistance;
  private float startAngle;
  public float startScale = 1.0f;
  public float rotationStart = 0.0f;


  /**
   * Width and height captured when a gesture starts; each move resizes from this snapshot times
   * the finger-distance ratio.
   */
  private int[] initialSize = new int[2];
  /**
   * Screen coordinates of the view's center, computed when the handle is pressed; single-pointer
   * distance and angle are measured from this point.
   */
  private int[] center = new int[2];
  boolean focused = false;

  private boolean disallowTouchEvent = false;

  private FocusedListener focusedListener;
  private DeleteListener deleteListener;
  private DoubleClickListener doubleClickListener;

  public CropState model;

  public int paddingHorizontal;
  public int paddingVertical;

  /**
   * Elapsed-realtime milliseconds of the previous ACTION_DOWN, used for the 300 ms double-tap
   * test.
   */
  private long lastClickTime;

  public ScalableView(Context context) {
    super(context, null, 0);

    // Lets children draw past this view's bounds.
    setClipChildren(false);

    // The inner layout draws a 1 dp white stroke along its edges, only while the view is focused.
    outerLayout = new FrameLayout(getContext()) {

      private Rect rect = new Rect();
      private Paint paint = new Paint();
      private float lineWidth = TypedValue
          .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

      @Override
      protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focused) {
          paint.setAntiAlias(false);
          paint.setStyle(Paint.Style.STROKE);
          paint.setColor(0xFFFFFFFF);
          paint.setStrokeWidth(lineWidth);
          // Inset by the stroke width so the stroke lies fully inside the layout.
          rect.set((int) lineWidth, (int) lineWidth,
              (int) (outerLayout.getMeasuredWidth() - lineWidth),
              (int) (outerLayout.getMeasuredHeight() - lineWidth));
          canvas.drawRect(rect, paint);
        }
      }
    };
    LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    // The margin is half of the 29 dp button size on each side, so each corner button is centred
    // on a corner of the frame.
    lp.setMargins((int) (dpToPx(29) / 2.0F), (int) (dpToPx(29) / 2.0F),
        (int) (dpToPx(29) / 2.0F), (int) (dpToPx(29) / 2.0F));
    // At the initial scale of 1.0 this gives 15 dp of padding on all sides of outerLayout.
    updatePadding();
    outerLayout.setLayoutParams(lp);
    outerLayout.setClipChildren(false);
    this.addView(outerLayout);

    deleteButton = new ImageView(getContext());
    lp = new LayoutParams(dpToPx(29), dpToPx(29));
    lp.gravity = Gravity.START | Gravity.TOP;
    deleteButton.setLayoutParams(lp);
    deleteButton.setImageResource(R.drawable.ic_edit_text_scalable_view_close);
    deleteButton.setOnClickListener(this::onDeleteClicked);
    this.addView(deleteButton);

    scaleButton = new ImageView(getContext());
    lp = new LayoutParams(dpToPx(29), dpToPx(29));
    lp.gravity = Gravity.END | Gravity.BOTTOM;
    scaleButton.setLayoutParams(lp);
    if(RtlUtil.isRtlByLocale()){
      scaleButton.setImageResource(R.drawable.ic_edit_text_scalable_view_scale_rtl);
    } else {
      scaleButton.setImageResource(R.drawable.ic_edit_text_scalable_view_scale_ltr);
    }
    scaleButton.setOnTouchListener(this::onScaleHandleTouch);
    this.addView(scaleButton);

    setFocus(false);

    // After the first layout, the measured size is written into explicit width and height, which
    // the resize code later scales. The listener removes itself, so this runs only once.
    this.addOnLayoutChangeListener(new OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
          int oldTop, int oldRight, int oldBottom) {
        ScalableView.this.removeOnLayoutChangeListener(this);
        ViewGroup.LayoutParams layoutParams = ScalableView.this.getLayoutParams();
        layoutParams.width = ScalableView.this.getMeasuredWidth();
        layoutParams.height = ScalableView.this.getMeasuredHeight();
        ScalableView.this.setLayoutParams(layoutParams);
      }
    });
  }

  /**
   * Below scale 1 the padding shrinks with scale, and vertical padding is half of horizontal. E.g.
   * at density 3, 15 dp is 45 px, so scale 0.8 gives 36 horizontal and 18 vertical. At scale 1 or
   * more, every side gets 15 dp.
   */
  private void updatePadding() {
    if(scale < 1.0F){
      paddingVertical = (int) (dpToPx(15)*scale)/2;
      paddingHorizontal = (int) (dpToPx(15)*scale);
      outerLayout.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
    } else {
      paddingVertical = dpToPx(15);
      paddingHorizontal = dpToPx(15);
      outerLayout.setPadding(dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(15));
    }

  }

  private void onDeleteClicked(View v) {
    if (deleteListener != null) {
      deleteListener.onDelete(this);
    }
  }

  private boolean onScaleHandleTouch(View v, MotionEvent ev) {
    // Up and cancel release the parent's intercept lock and return early; every other action
    // blocks the parent from taking over the gesture.
    if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
      v.getParent().requestDisallowInterceptTouchEvent(false);
      return true;
    }
    v.getParent().requestDisallowInterceptTouchEvent(true);

    int action = (ev.getAction() & MotionEvent.ACTION_MASK);
    switch (action) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_POINTER_DOWN:
      case MotionEvent.ACTION_POINTER_UP:
        // Down and pointer changes all re-snapshot the size, center, distance, angle, scale and
        // rotation, so the gesture continues from the current state.
        initialSize[0] = getMeasuredWidth();
        initialSize[1] = getMeasuredHeight();
        // screen position of the view's center, taking the current rotation into account
        double d = Math
            .sqrt(initialSize[0] * initialSize[0] + initialSize[1] * initialSize[1]);
        // dA is the angle of the diagonal; adding the view's rotation turns the half-diagonal into
        // the offset from the on-screen location to the center. An unrotated 200×100 view gives
        // d≈223.6, dA≈26.6° and an offset of (100, 50).
        double dA = Math.toDegrees(Math.atan2(initialSize[1], initialSize[0]));
        double dDx = Math.cos(Math.toRadians(getRotation() + dA)) * d;
        double dDy = Math.sin(Math.toRadians(getRotation() + dA)) * d;
        int[] c = new int[2];
        getLocationOnScreen(c);
        center[0] = c[0] + (int) (dDx / 2);
        center[1] = c[1] + (int) (dDy / 2);
        // With one pointer these measure from the center, so dragging the handle away from it
        // enlarges the view and circling it rotates.
        startDistance = pointerDistance(ev);
        startAngle = pointerAngle(ev);
        startScale = scale;
        rotationStart = rotation;
        break;
      case MotionEvent.ACTION_MOVE:
        // The size follows the finger-distance ratio against initialSize only while scale stays in
        // [0.65, 2.0]. Outside that range the layout and model keep their last values, and scale
        // is clamped afterwards.
        scale = startScale * pointerDistance(ev) / startDistance;
        if (scale <= 2.0F && scale >=0.65F) {
          float ratio = pointerDistance(ev) / startDistance;
          LayoutParams lp = (LayoutParams) this.getLayoutParams();
          lp.width = (int) (initialSize[0] * ratio);
          lp.height = (int) (initialSize[1] * ratio);
          this.setLayoutParams(lp);
          this.setMinimumHeight(lp.height);
          this.setMinimumWidth(lp.width);
          model.setScale(scale);
          updatePadding();
        }
        if (scale > 2.0F) {
          scale = 2.0F;
        } else if (scale < 0.65F){
          scale = 0.65F;
        }

        // Rotation is wrapped once into about [0, 360); the buttons get the opposite angle so
        // their icons stay upright on screen.
        rotation = rotationStart + pointerAngle(ev) - startAngle;
        if (rotation > 360) {
          rotation -= 360;
        }
        if (rotation < 0) {
          rotation += 360;
        }
        setRotation(rotation);
        model.setRotation(rotation);
        scaleButton.setRotation(-rotation);
        deleteButton.setRotation(-rotation);
        break;
    }

    return true;
  }

  public final void setFocus(boolean focused) {
    this.focused = focused;
    if (focused) {
      // While focused, outerLayout gets a faint black tint (alpha 0x1A) behind the content.
      outerLayout.setBackgroundColor(Color.parseColor("#1A000000"));
      deleteButton.setVisibility(VISIBLE);
      scaleButton.setVisibility(VISIBLE);
    } else {
      outerLayout.setBackgroundColor(Color.TRANSPARENT);
      deleteButton.setVisibility(INVISIBLE);
      scaleButton.setVisibility(INVISIBLE);
    }
    // Redraws outerLayout so that its onDraw adds or removes the border according to the new flag.
    outerLayout.invalidate();
  }

  @Override
  public final boolean isFocused() {
    return focused;
  }

  public final void setDisallowTouchEvent(boolean disallow) {
    this.disallowTouchEvent = disallow;
  }

  /**
   * Creates the image view once inside outerLayout; later calls reuse it and only swap the bitmap.
   * If the existing view is a KwaiImageView, the call throws IllegalStateException.
   */
  public final void setContentImage(Bitmap bmp) {
    if (contentImage == null) {
      contentImage = new ImageView(getContext());
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
          LayoutParams.MATCH_PARENT);
      lp.gravity = Gravity.CENTER;
      contentImage.setLayoutParams(lp);
      outerLayout.addView(contentImage);
    } else {
      if (contentImage instanceof KwaiImageView) {
        throw new IllegalStateException("请重新创建一个ScalableView");
      }
    }
    currentBitmap = bmp;
    contentImage.setImageBitmap(bmp);
    contentImage.requestLayout();
  }

  public final Bitmap getCurrentBitmap() {
    return currentBitmap;
  }

  public final void setModel(CropState model) {
    this.model = model;
  }

  public final CropState getModel() {
    return model;
  }

  @Override
  public final boolean dispatchTouchEvent(MotionEvent ev) {
    boolean dispatchResult = super.dispatchTouchEvent(ev);
    // While touches are disallowed, children still receive the event, but it is reported as
    // consumed so it does not go on to views underneath.
    return disallowTouchEvent || dispatchResult;
  }

  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    // With touches disallowed, the default FrameLayout handling runs instead, skipping focus, drag
    // and pinch.
    if (disallowTouchEvent) {
      return super.onTouchEvent(event);
    }

    int action = (event.getAction() & MotionEvent.ACTION_MASK);
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        setFocus(true);
        if (focusedListener != null) {
          focusedListener.onFocused(this);
        }
        // A down within 300 ms of the previous down counts as a double tap. Since lastClickTime
        // updates on every down, three quick taps fire the listener twice.
        long currentClickTime = SystemClock.elapsedRealtime();
        if(currentClickTime - lastClickTime <= 300){
          if(doubleClickListener != null){
            doubleClickListener.onDoubleClick(this);
          }
        }
        lastClickTime = SystemClock.elapsedRealtime();
        touchMode = 1;
        touchDownX = event.getRawX();
        touchDownY = event.getRawY();
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        touchMode = 2;
        // The center is not recomputed here; with two fingers down, distance and angle come from
        // the pointer pair.
        initialSize[0] = getMeasuredWidth();
        initialSize[1] = getMeasuredHeight();
        startDistance = pointerDistance(event);
        startAngle = pointerAngle(event);
        startScale = scale;
        rotationStart = rotation;
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_POINTER_UP:
      case MotionEvent.ACTION_UP:
        touchMode = 0;
        break;
      case MotionEvent.ACTION_MOVE:
        if (touchMode == 1) {
          // Translation accumulates raw screen deltas; the model gets the values truncated to int.
          translateX = translateX + event.getRawX() - touchDownX;
          translateY = translateY + event.getRawY() - touchDownY;
          setTranslationX(translateX);
          setTranslationY(translateY);
          model.setPosition(new int[]{(int) translateX, (int) translateY});
          touchDownX = event.getRawX();
          touchDownY = event.getRawY();
        } else if (touchMode == 2) {
          // Applies the same range check, clamp and rotation wrap as the handle path, with the
          // ratio taken between the two fingers.
          scale = startScale * pointerDistance(event) / startDistance;
          if (scale <= 2.0f && scale >= 0.65f) {
            float ratio = pointerDistance(event) / startDistance;
            LayoutParams lp = (LayoutParams) this.getLayoutParams();
            lp.width = (int) (initialSize[0] * ratio);
            lp.height = (int) (initialSize[1] * ratio);
            this.setLayoutParams(lp);
            updatePadding();
            model.setScale(scale);
          }
          if (scale > 2.0f) {
            scale = 2.0f;
          } else if (scale < 0.65f){
            scale = 0.65f;
          }

          rotation = rotationStart + pointerAngle(event) - startAngle;
          if (rotation > 360) {
            rotation -= 360;
          }
          if (rotation < 0) {
            rotation += 360;
          }
          L.i("ScalableView", "rotation:" + rotation);
          setRotation(rotation);
          model.setRotation(rotation);
          scaleButton.setRotation(-rotation);
          deleteButton.setRotation(-rotation);
        }
    }
    return true;
  }


  private float pointerDistance(MotionEvent event) {
    // With one pointer, or when index 1 is being lifted from two, the raw position is measured
    // from the center. With more than two pointers and index 1 lifting, pointers 0 and 2 are used
    // to skip the leaving finger. Otherwise pointers 0 and 1 are used.
    if (event.getPointerCount() == 1 || (event.getPointerCount() == 2 && isSecondPointerUp(event))) {
      float x = event.getRawX() - center[0];
      float y = event.getRawY() - center[1];
      return (float) Math.sqrt(x * x + y * y);
    } else if (event.getPointerCount() > 2 && isSecondPointerUp(event)) {
      float x = event.getX(0) - event.getX(2);
      float y = event.getY(0) - event.getY(2);
      return (float) Math.sqrt(x * x + y * y);
    } else {
      float x = event.getX(0) - event.getX(1);
      float y = event.getY(0) - event.getY(1);
      return (float) Math.sqrt(x * x + y * y);
    }
  }

  /**
   * Chooses pointers the same way as pointerDistance and returns the atan2 direction in degrees
   * within [-180, 180].
   */
  private float pointerAngle(MotionEvent event) {
    if (event.getPointerCount() == 1 || (event.getPointerCount() == 2 && isSecondPointerUp(event))) {
      double x = event.getRawX() - center[0];
      double y = event.getRawY() - center[1];
      return (float) Math.toDegrees(Math.atan2(y, x));
    } else if (event.getPointerCount() > 2 && isSecondPointerUp(event)) {
      double x = event.getX(0) - event.getX(2);
      double y = event.getY(0) - event.getY(2);
      return (float) Math.toDegrees(Math.atan2(y, x));
    } else {
      double x = event.getX(0) - event.getX(1);
      double y = event.getY(0) - event.getY(1);
      return (float) Math.toDegrees(Math.atan2(y, x));
    }
  }

  // true while the pointer at index 1 is being lifted
  private static boolean isSecondPointerUp(MotionEvent event) {
    return event.getActionIndex() == 1 && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
  }

  /**
   * The result is truncated toward zero; e.g. 29 dp at density 2.625 gives 76 px.
   */
  public final int dpToPx(int dp) {
    return (int) TypedValue
        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getContext().getResources().getDisplayMetrics());
  }

  public final void setOnFocusedListener(FocusedListener listener) {
    this.focusedListener = listener;
  }

  public final void setOnDeleteListener(DeleteListener listener) {
    this.deleteListener = listener;
  }

  public final void setOnDoubleClickListener(DoubleClickListener listener){
    this.doubleClickListener = listener;
  }

  public final ImageView getContentIm() {
    return contentImage;
  }

  public final float getContentViewX() {
    // Uses the view's x, which includes its translation, plus outerLayout's start margin and start
    // padding, so the result is the left edge of the image area within the parent.
    return getX() +
        ((FrameLayout.LayoutParams)outerLayout.getLayoutParams()).getMarginStart()+
        outerLayout.getPaddingStart();
  }

  public final float getContentViewY() {
    // Does the same as getContentViewX on the vertical axis, using the top margin and top padding.
    return getY() +
        ((FrameLayout.LayoutParams)outerLayout.getLayoutParams()).topMargin+
        outerLayout.getPaddingTop();
  }

  public final FrameLayout getOuterLayout() {
    return outerLayout;
  }

  public final CropState getScalableModelInterface() {
    return model;
  }

  public interface FocusedListener {

    void onFocused(ScalableView scalableView);
  }

  /**
   * Called when the delete button is clicked; this view does not remove itself, so the listener
   * must do it.
   */
  public interface DeleteListener {

    void onDelete(ScalableView scalableView);
  }

  /**
   * Called from onTouchEvent when two ACTION_DOWN events fall within 300 ms of each other.
   */
  public interface DoubleClickListener{
    void onDoubleClick(ScalableView scalableView);
  }
}
