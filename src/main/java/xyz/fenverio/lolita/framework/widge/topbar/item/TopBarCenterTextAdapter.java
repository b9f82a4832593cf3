/*
 * Supplies the start and center views of a top bar, building each view on first request and
 * rebinding it when the bar passes a reused convertView. The start view is a fixed-width frame
 * holding a 24dp navigation icon and carries an id. The center view's END_OF layout rule uses that
 * id to place the title after the button. Setting the title stores it in the inherited
 * centerTextStr and calls notifyItemChanged(1), and the center view reads that field each time it
 * binds.
 */
package xyz.fenverio.lolita.framework.widge.topbar.item;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.android.widget.support.topbarview.adapter.BaseTopBarCenterTextAdapter;
import com.kwai.android.widget.utils.RtlUtil;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.framework.color.DrawableTint;
import xyz.fenverio.lolita.framework.data.Font;

/**
 * Top bar adapter with a navigation button at the start and a title text in the center.
 */
public class TopBarCenterTextAdapter extends BaseTopBarCenterTextAdapter {

    public TopBarCenterTextAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getStartView(View convertView, final ViewGroup parent) {
        final Context context = parent.getContext();
        // A view is built only when nothing is reused; later calls skip to the rebinding below.
        if (convertView == null) {
            FrameLayout topbarViewStart = new FrameLayout(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    (int) context.getResources().getDimension(R.dimen.top_bar_btn_width), ViewGroup.LayoutParams.MATCH_PARENT
            );
            topbarViewStart.setLayoutParams(layoutParams);

            ImageView imageView = new ImageView(context);
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(dip2px(24),
                    dip2px(24));
            imageParams.gravity = Gravity.CENTER;
            imageView.setLayoutParams(imageParams);

            topbarViewStart.addView(imageView);
            convertView = topbarViewStart;
            // The center view's END_OF rule refers to this id, so it must stay in sync with
            // getCenterView.
            convertView.setId(R.id.top_bar_start_btn_view_id);
        }
        // Child 0 is the image view added above; a reused view with another layout would fail this
        // cast.
        ImageView imageView = ((ImageView) ((ViewGroup) convertView).getChildAt(0));
        applyNavIcon(parent, imageView);
        return convertView;
    }

    @Override
    public View getCenterView(View convertView, final ViewGroup parent) {
        final Context context = parent.getContext();
        if (convertView == null) {
            FrameLayout topbarViewTitle = new FrameLayout(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.END_OF, R.id.top_bar_start_btn_view_id);
            topbarViewTitle.setLayoutParams(layoutParams);

            TextView centerTitle = new TextView(context);
            // Opaque, near-black ARGB text colour.
            centerTitle.setTextColor(0xFF121212);
            centerTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            centerTitle.setMaxLines(1);
            centerTitle.setGravity(Gravity.CENTER);
            centerTitle.setTypeface(Font.TYPEFACE_MEDIUM.getTypeface());

            FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            titleParams.setMarginStart(dip2px(10));

            topbarViewTitle.addView(centerTitle, titleParams);
            convertView = topbarViewTitle;
        }
        TextView textView = ((TextView) ((ViewGroup) convertView).getChildAt(0));
        // Null or empty text makes the title INVISIBLE, which keeps its layout space, unlike GONE.
        if (!TextUtils.isEmpty(centerTextStr)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(centerTextStr);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    protected void applyNavIcon(ViewGroup view, ImageView imageView) {
        // Under right-to-left layout the forward drawable is used, otherwise the back drawable;
        // both get the same tint selector.
        if (RtlUtil.isRtl(view)) {
            imageView.setImageResource(R.drawable.ic_nav_forward);
            DrawableTint.tintImage(imageView, R.color.selector_dark_color_button);
        } else {
            imageView.setImageResource(R.drawable.ic_nav_back);
            DrawableTint.tintImage(imageView, R.color.selector_dark_color_button);
        }
    }

    @Override
    public String getCenterTextStr() {
        return centerTextStr;
    }

    @Override
    public void setCenterTextStr(String centerTextStr) {
        this.centerTextStr = centerTextStr;
        // Triggers a rebind so the center view picks up the new text.
        notifyItemChanged(1);
    }
}
