/*
 * Draws its text twice on each frame to outline it: first as fill-and-stroke in the stroke colour,
 * then as plain fill in the normal text colour on top. Stroke colour and width come from the
 * strokeTextColor and strokeWidth attributes, default to black and 1dp, and can be replaced
 * through the setters.
 */
package com.kwai.android.widget.support.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.kwai.android.widget.R;
import com.kwai.android.widget.utils.JavaCalls;

/**
 * 前景可设置颜色和大小的textView
 */
public class KwaiStrokeTextView extends AppCompatTextView {
  private static final int DEFAULT_STROKE_COLOR = Color.BLACK;
  private static final int DEFAULT_STROKE_SIZE_DP = 1;

  private int mStrokeColor = DEFAULT_STROKE_COLOR;
  private int mStrokeWidth = 0;

  public KwaiStrokeTextView(Context context) {
    this(context, null);
  }

  public KwaiStrokeTextView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public KwaiStrokeTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KwaiStrokeTextView);

    mStrokeColor = typedArray.getColor(R.styleable.KwaiStrokeTextView_strokeTextColor, DEFAULT_STROKE_COLOR);
    // Converts the 1dp default to pixels for this display, for example 3 px at density 3.0.
    int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        DEFAULT_STROKE_SIZE_DP, context.getResources().getDisplayMetrics());

    mStrokeWidth = typedArray.getDimensionPixelSize(R.styleable.KwaiStrokeTextView_strokeWidth, defaultSize);
    typedArray.recycle();
  }

  public void setStrokeColor(int color) {
    mStrokeColor = color;
  }

  /**
   * Only stores the value; it takes effect the next time onDraw runs.
   */
  public void setStrokeWidth(int width) {
    mStrokeWidth = width;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // 只更改画笔描边风格
    TextPaint paint = getPaint();
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    paint.setStrokeJoin(Paint.Join.ROUND);
    //使用反射  默认颜色给strokeColor
    setCurrentTextColor(mStrokeColor);
    paint.setStrokeWidth(mStrokeWidth);
    // The first pass paints thickened glyphs in the stroke colour.
    super.onDraw(canvas);

    //描边绘制完成之后，更改画笔画实心风格
    paint.setStyle(Paint.Style.FILL);
    //使用反射  恢复内部实心颜色
    setCurrentTextColor(getTextColors().getColorForState(getDrawableState(), 0));
    // The second pass covers the stroke's inner half with the state-dependent text colour, leaving
    // only the outer edge of the stroke visible.
    super.onDraw(canvas);
  }

  private void setCurrentTextColor(int mStrokeColor) {
    // Writes the TextView's current-colour field by reflection, so the colour changes without
    // setTextColor, which would request another draw from inside onDraw.
    JavaCalls.setFieldValue(this, "mCurTextColor", mStrokeColor);
  }
}
