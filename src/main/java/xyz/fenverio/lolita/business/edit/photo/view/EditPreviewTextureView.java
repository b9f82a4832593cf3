/*
 * Tracks one-finger drags and two-finger pinch/rotate gestures over the preview and reports them
 * through a listener, without moving the view itself. The pan position is in pixels and is reset
 * to the view's center whenever the measured size changes. Each move reports it as a percentage of
 * the measured size. A second finger going down records a baseline; later moves derive scale
 * (clamped to 0.3–2.0 and reported ×100) and rotation in degrees from that baseline.
 * hidePlaceholder resets all gesture state, and the setters can seed rotation and translation.
 */
package xyz.fenverio.lolita.business.edit.photo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.kwai.android.foundation.crop.PreviewContainerView;

public class EditPreviewTextureView extends PreviewContainerView {

  private float translateX;
  private float translateY;
  private float scale = 1.0F;
  private float rotate;
  private int touchMode;
  private float touchDownX;
  private float touchDownY;
  private float startDistance;
  private float startAngle;
  private float startScale = 1.0f;
  private float rotateStart;
  private int lastWidth;
  private int lastHeight;
  private float currentViewHeight;

  private GestureListener gestureListener;

  public EditPreviewTextureView(Context context, AttributeSet attrs) {
    super(context,attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Recentre only when the measured size changed, so a relayout at the same size keeps the
    // user's pan; e.g. a 1080×1920 measure puts the translation at (540, 960).
    if(lastHeight != getMeasuredHeight() || lastWidth != getMeasuredWidth()){
      translateX = 0.5f* MeasureSpec.getSize(widthMeasureSpec);
      translateY = 0.5f* MeasureSpec.getSize(heightMeasureSpec);
    }
    lastWidth = getMeasuredWidth();
    lastHeight = getMeasuredHeight();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Masking strips the pointer-index bits, so ACTION_POINTER_DOWN matches no matter which finger
    // went down.
    int action = (event.getAction() & MotionEvent.ACTION_MASK);
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        touchMode = 1;
        touchDownX = event.getRawX();
        touchDownY = event.getRawY();
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        // Baseline for the pinch: later moves compute scale and rotation against these values, not
        // step by step.
        touchMode = 2;
        startDistance = pointerDistance(event);
        startScale = scale;
        rotateStart = rotate;
        startAngle = pointerAngle(event);
        break;
      case MotionEvent.ACTION_CANCEL:
      // Lifting any finger ends the gesture; the remaining finger does nothing until a new
      // ACTION_DOWN or ACTION_POINTER_DOWN sets a mode again.
      case MotionEvent.ACTION_POINTER_UP:
      case MotionEvent.ACTION_UP:
        touchMode = 0;
        break;
      case MotionEvent.ACTION_MOVE:
        if (touchMode == 1) {
          // Raw screen coordinates are used and the down point moves after every event, so the
          // translation accumulates per-move deltas.
          translateX = translateX + event.getRawX() - touchDownX;
          translateY = translateY + event.getRawY() - touchDownY;
          if(gestureListener != null){
            // Reported as a percentage of the view size: translateX 540 in a 1080-wide view gives
            // 50.
            gestureListener.onTranslate(100*(translateX/getMeasuredWidth()),
                100*(translateY / getMeasuredHeight()));
          }
          touchDownX = event.getRawX();
          touchDownY = event.getRawY();
        } else if (touchMode == 2) {
          // Fingers that started 200 px apart and are now 300 px apart, with startScale 1, give
          // 1.5; the result is clamped to [0.3, 2.0] and sent as 150.
          scale = startScale * pointerDistance(event) / startDistance;
          if (scale < 0.3f) {
            scale = 0.3f;
          } else if (scale > 2.0f) {
            scale = 2.0f;
          }
          if(gestureListener != null){
            gestureListener.onScale(100 * scale);
          }
          // Adds the angle change since the pinch began to the rotation at that moment; a single
          // ±360 correction keeps it within about (-360, 360).
          rotate = rotateStart + pointerAngle(event) - startAngle;
          if (rotate > 360) {
            rotate -= 360;
          }
          if (rotate < -360) {
            rotate += 360;
          }
          if(gestureListener != null){
            gestureListener.onRotate(rotate);
          }
        }
      default:
        break;
    }
    return true;

  }

  /**
   * Reads pointer indices 0 and 1 in view-local coordinates, so the event must carry at least two
   * pointers.
   */
  private static float pointerDistance(MotionEvent event) {
    float x = event.getX(0) - event.getX(1);
    float y = event.getY(0) - event.getY(1);
    return (float) Math.sqrt(x * x + y * y);
  }

  /**
   * atan2 gives the direction from pointer 1 to pointer 0, in degrees within [-180, 180].
   */
  private static float pointerAngle(MotionEvent event) {
    double x = event.getX(0) - event.getX(1);
    double y = event.getY(0) - event.getY(1);
    return (float) Math.toDegrees(Math.atan2(y, x));
  }

  public void setOnGestureDetector(GestureListener listener){
    gestureListener = listener;
  }

  public interface GestureListener{
    void onTranslate(float translateX, float translateY);
    void onScale(float scale);
    void onRotate(float rotate);
  }

  /**
   * Puts the translation back at the current center with scale 1 and rotation 0; listeners are not
   * notified of the reset.
   */
  public final void hidePlaceholder(){
    touchMode = 0;
    rotate = 0;
    translateX = 0.5F * getMeasuredWidth();
    translateY = 0.5F * getMeasuredHeight();
    startScale = 0.0F;
    scale = 1.0F;
    rotateStart = startAngle = startDistance = touchDownX = touchDownY = 0.0F;
  }

  public void setRotate(float rotateParam) {
    // Sets the pinch baseline too, so a move before the next ACTION_POINTER_DOWN rotates from this
    // angle.
    rotate = rotateStart = rotateParam;
  }

  public float getTranslateX() {
    return translateX;
  }

  public float getTranslateY() {
    return translateY;
  }

  public float getScale() {
    return scale;
  }


  public float getRotate() {
    return rotate;
  }

  public void setTranslateX(float translateXParam) {
    this.translateX = translateXParam;
  }

  public void setTranslateY(float translateYParam) {
    this.translateY = translateYParam;
  }

  public void setCurrentViewHeight(float heightParam) {
    this.currentViewHeight = heightParam;
  }
  public float getCurrentViewHeight(){
    return currentViewHeight;
  }

}
