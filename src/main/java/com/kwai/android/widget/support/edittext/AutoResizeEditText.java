/*
 * Fits the text into the view's height by trying sizes from the stored maximum downward in 1-pixel
 * steps. It stops at the first size whose StaticLayout, at the inner width, is no taller than the
 * inner height, and never goes below 8sp. Text edits, size changes and explicit setTextSize calls
 * all rerun the fit. The mResizing flag keeps the fit's own setTextSize call from being taken as a
 * new maximum.
 */
package com.kwai.android.widget.support.edittext;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * EditText whose text size shrinks, down to a minimum, until the text fits its height; the size it
 * was given (in XML or by setTextSize) is the maximum it grows back to.
 */
public class AutoResizeEditText extends AppCompatEditText {

    private static final float MIN_TEXT_SIZE_SP = 8;

    private float mMaxTextSize;
    /**
     * True only while resizeText applies its chosen size, so the setTextSize override leaves
     * mMaxTextSize alone.
     */
    private boolean mResizing;

    public AutoResizeEditText(Context context) {
        super(context);
        mMaxTextSize = getTextSize();
    }

    public AutoResizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaxTextSize = getTextSize();
    }

    public AutoResizeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMaxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!mResizing) {
            mMaxTextSize = getTextSize();
            resizeText();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            resizeText();
        }
    }

    private void resizeText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // mMaxTextSize is 0 until a constructor assigns it, and a view not yet laid out has no
        // room, so both cases leave the size unchanged.
        if (mMaxTextSize <= 0 || width <= 0 || height <= 0) {
            return;
        }
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        CharSequence text = getText();
        // Measures with a copy of the view's paint, so measuring never changes the size the view
        // draws with.
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        // Example: with a maximum of 48px and a minimum of 8sp at density 2 (16px), text that
        // first fits at 40px is measured at 48, 47 … 40, which is nine layouts, and 40 is applied.
        while (size > minSize && textHeight(text, paint, size, width) > height) {
            size = Math.max(minSize, size - 1);
        }
        if (size != getTextSize()) {
            mResizing = true;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            mResizing = false;
        }
    }

    private int textHeight(CharSequence text, TextPaint paint, float size, int width) {
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        return layout.getHeight();
    }
}
