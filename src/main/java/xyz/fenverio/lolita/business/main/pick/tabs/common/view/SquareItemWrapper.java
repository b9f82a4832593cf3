/*
 * Lays out its children in a square whose side is the width it is offered, ignoring the height it
 * is given.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 正方形
 */
public class SquareItemWrapper extends FrameLayout {
    public SquareItemWrapper(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Children are measured with the width spec on both axes, so a 300px-wide cell measures
        // each child against 300 by 300.
        measureChildren(widthMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(width, width);
    }

}
