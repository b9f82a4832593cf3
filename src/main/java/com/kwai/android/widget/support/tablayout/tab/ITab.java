/*
 * Abstraction over a tab view: text, colour and size setters, text width measuring, click and
 * visibility hooks, padding and measured-size queries, and access to the underlying View.
 */
package com.kwai.android.widget.support.tablayout.tab;

import android.view.View;

public interface ITab {
    CharSequence getText();

    void setText(String text);

    float measureText(String text);

    void setOnClickListener(View.OnClickListener listener);

    void setVisibility(int visibility);

    int getPaddingStart();

    int getPaddingEnd();

    int getMeasuredWidth();

    int getMeasuredHeight();

    View getView();

    void setTextColor(int color);

    void setTextSize(float textSize);

    void setTextSize(int unit, float textSize);
}
