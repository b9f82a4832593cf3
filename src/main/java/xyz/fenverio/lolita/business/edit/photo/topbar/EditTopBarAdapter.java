/*
 * Builds the edit screen's top bar: a back arrow that flips to a forward arrow in right-to-left
 * layouts, and a white 20 sp single-line title. The end holds a red 52 by 26 dp next button. The
 * center view is laid out between the start and end button ids, so the end view sets its id for
 * that rule to resolve. Reused views keep their content; only the title text and its visibility
 * are refreshed.
 */
package xyz.fenverio.lolita.business.edit.photo.topbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.android.widget.utils.RtlUtil;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.framework.data.Font;
import xyz.fenverio.lolita.framework.widge.topbar.item.TopBarCenterTextAdapter;

/**
 * 应用标题栏适配器
 *
 */
public final class EditTopBarAdapter extends TopBarCenterTextAdapter {

    public EditTopBarAdapter(Activity activityIn) {
        super(activityIn);
    }

    @Override
    public final View getEndView(View convertView, ViewGroup parentView) {
        Context context = parentView.getContext();
        TextView textView;
        FrameLayout endBtnLayout;
        // The end button is built once; a reused convertView is returned as it is, since its label
        // never changes.
        if (convertView == null) {
            endBtnLayout = new FrameLayout(context);
            convertView = endBtnLayout;
            endBtnLayout.setLayoutParams(
                    new RelativeLayout.LayoutParams (
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            // Padding is relative, 5 dp on the start side and 16 dp on the end side, so it mirrors
            // in right-to-left layouts.
            endBtnLayout.setPaddingRelative(dip2px(5), 0, dip2px(16), 0);

            textView = new TextView(context);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setMaxLines(1);
            textView.setGravity(Gravity.CENTER);
            textView.setTypeface(Font.TYPEFACE_MEDIUM.getTypeface());
            textView.setText(R.string.edit_next_btn_text);
            textView.setBackgroundResource(R.drawable.selector_red_btn_bg);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams (
                    dip2px(52),dip2px(26));
            params.gravity = Gravity.CENTER;
            endBtnLayout.addView(textView, params);

            // getCenterView anchors the title to this id with START_OF, which keeps the title
            // clear of the button.
            endBtnLayout.setId(R.id.top_bar_end_btn_view_id);
        }

        return convertView;
    }

    @Override
    public final void applyNavIcon(ViewGroup parentView, ImageView navButtonIcon) {
        // In right-to-left layouts the back direction points right, so the forward drawable serves
        // as the back arrow.
        if (RtlUtil.isRtl(parentView)) {
            navButtonIcon.setImageResource(R.drawable.ic_nav_forward_white);
        } else {
            navButtonIcon.setImageResource(R.drawable.ic_nav_back_white);
        }
    }

    @Override
    public final View getCenterView(View convertView, ViewGroup parentView) {
        TextView textView;
        Context context = parentView.getContext();
        FrameLayout centerLayout;
        if (convertView == null) {
            centerLayout = new FrameLayout(context);
            convertView = centerLayout;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // END_OF and START_OF follow layout direction, placing the title between the start and
            // end buttons either way.
            params.addRule(RelativeLayout.END_OF, R.id.top_bar_start_btn_view_id);
            params.addRule(RelativeLayout.START_OF, R.id.top_bar_end_btn_view_id);
            centerLayout.setLayoutParams(params);

            textView = new TextView(context);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            textView.setMaxLines(1);
            textView.setGravity(Gravity.CENTER);
            textView.setTypeface(Font.TYPEFACE_MEDIUM.getTypeface());
            FrameLayout.LayoutParams frameLp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            frameLp.setMarginStart(dip2px(10));
            centerLayout.addView(textView, frameLp);
        } else {
            // The first child of a reused view is taken to be the title TextView added above.
            textView = (TextView) ((ViewGroup) convertView).getChildAt(0);
        }

        // INVISIBLE rather than GONE keeps the TextView in layout when the title is empty.
        if (!TextUtils.isEmpty(centerTextStr)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(centerTextStr);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
