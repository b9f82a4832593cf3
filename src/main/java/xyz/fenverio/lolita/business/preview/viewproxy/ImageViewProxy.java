/*
 * Lets the user drag and pinch-zoom the preview image by applying translation and scale to the
 * image view from raw touch events. mMoveType selects one-finger drag (1), two-finger gesture (2)
 * or none (0). The last pointer position and finger spacing are kept between move events, so each
 * move applies only the change since the previous one. onTouch returns true for every event, so
 * the view consumes all its touches.
 */
package xyz.fenverio.lolita.business.preview.viewproxy;

import android.view.MotionEvent;
import android.view.View;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.image.KwaiImageView;

import xyz.fenverio.lolita.business.preview.presenter.ImagePresenter;

public class ImageViewProxy extends ViewProxy<ImagePresenter, KwaiImageView> implements View.OnTouchListener {

    /**
     * Current zoom factor, kept between 0.7 and 2.0 by the move handler.
     */
    private float mScale = 1.0f;
    private float mTranslationX, mTranslationY;
    private float mRotation, mDegree;
    /**
     * Raw screen coordinates of the previous drag position.
     */
    private float mActionX, mActionY;
    /**
     * Distance between the first two pointers at the previous two-finger event.
     */
    private float mSpacing;
    private int mMoveType;

    public ImageViewProxy(BaseActivity baseActivity, int resId) {
        super(baseActivity, resId);
    }

    @Override
    public void setListener() {
        super.setListener();
        mView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw coordinates are screen-based, so they stay stable while the view itself moves under
        // the finger; view-relative coordinates would shift with each translation.
        float XX = event.getRawX();
        float YY = event.getRawY();
        // ACTION_MASK strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match
        // whichever finger caused them.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mMoveType = 1;
                mActionX = XX;
                mActionY = YY;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMoveType == 1) {
                    // Adds only the change since the last event; for example, moving from x=100 to
                    // x=130 shifts the view 30 px further.
                    mTranslationX = mTranslationX + XX - mActionX;
                    mTranslationY = mTranslationY + YY - mActionY;
                    mView.setTranslationX(mTranslationX);
                    mView.setTranslationY(mTranslationY);
                    mActionX = XX;
                    mActionY = YY;
                } else if (mMoveType == 2) {
                    float tempSpacing = getFingerSpacing(event);
                    // For example, a scale of 1.0 with spacing growing from 200 to 260 gives 1.3.
                    // The spacing is updated even when the new scale is rejected, so a rejected
                    // step does not carry into the next one.
                    float newScale = mScale * tempSpacing / mSpacing;
                    mSpacing = tempSpacing;
                    // Out-of-range results are dropped whole rather than clamped, so the scale
                    // stays at its last accepted value.
                    if (newScale >= 0.7f && newScale <= 2.0f) {
                        mScale = newScale;
                        mView.setScaleX(mScale);
                        mView.setScaleY(mScale);
                    }

                    //旋转
                    float tempDegree = getFingerRotation(event);
                    mRotation = mRotation + tempDegree - mDegree;
                    if (mRotation > 360) {
                        mRotation = mRotation - 360;
                    }

                    if (mRotation < -360) {
                        mRotation = mRotation + 360;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to the two-finger gesture and records the starting
                // spacing, so the first move compares against it.
                mMoveType = 2;
                mSpacing = getFingerSpacing(event);
                mDegree = getFingerRotation(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any finger lifting ends the gesture; dragging resumes only after a new
                // ACTION_DOWN.
                mMoveType = 0;
                break;
        }
        return true;
    }

    /**
     * 获取两指之间的距离
     */
    private static float getFingerSpacing(MotionEvent event) {
        // Uses pointer indices 0 and 1, so it needs at least two pointers on screen.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 计算两指之间的角度
     */
    private static float getFingerRotation(MotionEvent event) {
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(y, x));
    }
}
