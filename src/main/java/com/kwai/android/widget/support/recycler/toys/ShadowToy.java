/*
 * Draws a soft top shadow over a KwaiRecyclerView whenever its content can still scroll up, fading
 * from a faint black into transparent. The owning view calls dispatchDraw on each frame. The
 * gradient rectangle is built lazily on the first draw and rebuilt on the next draw after the
 * shadow height changes, while the vertical offset is read on every draw.
 */
package com.kwai.android.widget.support.recycler.toys;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.TypedValue;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;

public class ShadowToy {

    private KwaiRecyclerView mRecyclerView;
    private static final int SHADOW_START_COLOR = Color.parseColor("#1f000000");
    private static final int SHADOW_END_COLOR = Color.TRANSPARENT;

    private int mTranslateY = 0;
    private int mShadowHeightInDp = 10;

    private Paint mPaint;
    /**
     * Null until the first draw and after each height change; its width is the view's measured
     * width at the moment it is built.
     */
    private RectF mRect;

    public ShadowToy(KwaiRecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        paintPrepare();
    }

    private void paintPrepare() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    private void initRect() {
        mRect = new RectF();
        mRect.left = 0;
        mRect.top = 0;
        mRect.right = mRecyclerView.getMeasuredWidth();
        // Converts dp to pixels: 10 dp on a density-2 screen gives a strip 20 px tall.
        mRect.bottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mShadowHeightInDp,
                mRecyclerView.getContext().getResources().getDisplayMetrics());
        // Vertical gradient from the top to the bottom of the rect; CLAMP keeps pixels past either
        // end at that end's colour.
        Shader shader = new LinearGradient(mRect.left, mRect.top, mRect.left, mRect.bottom,
                SHADOW_START_COLOR, SHADOW_END_COLOR, Shader.TileMode.CLAMP);
        mPaint.setShader(shader);
    }

    public void dispatchDraw(Canvas canvas) {
        if (mRect == null) {
            initRect();
        }

        // -1 asks about scrolling toward the top, so the shadow shows only once the list has left
        // its first position.
        if (mRecyclerView.canScrollVertically(-1)) {
            // save and restore keep the translation from carrying over into later drawing on the
            // shared canvas.
            canvas.save();
            canvas.translate(0, mTranslateY);
            canvas.drawRect(mRect, mPaint);
            canvas.restore();
        }
    }

    public int getTranslateY() {
        return mTranslateY;
    }

    public int getShadowHeightInDp() {
        return mShadowHeightInDp;
    }

    public void setTranslateY(int translateY) {
        mTranslateY = translateY;
    }

    public void setShadowHeightInDp(int shadowHeightInDp) {
        mShadowHeightInDp = shadowHeightInDp;
        // Dropping the rect makes the next dispatchDraw rebuild it at the new height.
        mRect = null;
    }
}
