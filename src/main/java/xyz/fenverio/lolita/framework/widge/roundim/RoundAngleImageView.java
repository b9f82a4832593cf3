/*
 * An image view that clips its drawing to a rectangle with a separately set radius for each
 * corner. onLayout caches the view size, and each onDraw builds a clip path from that size and the
 * four radii before the image is drawn. Corners are quadratic curves with the corner point as
 * control, not circular arcs. Before API 18 the view uses a software layer, because hardware
 * canvases did not support clipPath there.
 */
package xyz.fenverio.lolita.framework.widge.roundim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class RoundAngleImageView extends AppCompatImageView {
    private float viewWidth;
    private float viewHeight;
    private int radius;
    private int radiusMode = 0;
    private int leftTopRadius;
    private int rightTopRadius;
    private int rightBottomRadius;
    private int leftBottomRadius;

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        configureLayerType();
    }

    private RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureLayerType();
    }

    private void configureLayerType() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Widest pair of corner radii on each axis. For example, left-top 10, left-bottom 20 and
        // right-top and right-bottom 5 need at least 25px of width; a smaller view is drawn
        // unclipped.
        final int leftAndRight = Math.max(leftTopRadius, leftBottomRadius) + Math.max
                (rightTopRadius, rightBottomRadius);
        final int topAndBottom = Math.max(leftTopRadius, rightTopRadius) + Math.max
                (leftBottomRadius, rightBottomRadius);

        if (viewWidth >= leftAndRight && viewHeight > topAndBottom) {
            Path path = new Path();

            // The path runs clockwise, starting on the top edge just after the top-left curve and
            // closing back at the same point.
            path.moveTo(leftTopRadius, 0);

            path.lineTo(viewWidth - rightTopRadius, 0);
            path.quadTo(viewWidth, 0, viewWidth, rightTopRadius);

            path.lineTo(viewWidth, viewHeight - rightBottomRadius);
            path.quadTo(viewWidth, viewHeight, viewWidth - rightBottomRadius, viewHeight);

            path.lineTo(leftBottomRadius, viewHeight);
            path.quadTo(0, viewHeight, 0, viewHeight - leftBottomRadius);

            path.lineTo(0, leftTopRadius);
            path.quadTo(0, 0, leftTopRadius, 0);

            // The clip must be set before super.onDraw so the image is drawn inside it.
            canvas.clipPath(path);
        }

        super.onDraw(canvas);
    }

    /**
     * Set the same corner radius
     */
    public void setRadius(int radius) {
        // The setters only store the values; new radii take effect at the next onDraw.
        this.radius = radius;
        setLeftTopRadius(this.radius);
        setRightTopRadius(this.radius);
        setRightBottomRadius(this.radius);
        setLeftBottomRadius(this.radius);
    }

    /**
     * Set the radius of the upper left corner
     */
    public void setLeftTopRadius(int leftTopRadius) {
        this.leftTopRadius = leftTopRadius;
    }

    /**
     * Set the radius of the upper right corner
     */
    public void setRightTopRadius(int rightTopRadius) {
        this.rightTopRadius = rightTopRadius;
    }

    /**
     * Set the lower right corner radius
     */
    public void setRightBottomRadius(int rightBottomRadius) {
        this.rightBottomRadius = rightBottomRadius;
    }

    /**
     * Set the radius of the lower left corner
     */
    public void setLeftBottomRadius(int leftBottomRadius) {
        this.leftBottomRadius = leftBottomRadius;
    }
}
