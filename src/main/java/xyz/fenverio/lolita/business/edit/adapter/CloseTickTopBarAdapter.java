/*
 * Builds a top bar with a close icon at the start, a white center title and a tick icon at the
 * end, on top of a base adapter that supplies the center TextView. The start and end views are
 * built the same way. Each is a FrameLayout with the fixed button width, full height and a ripple
 * background, holding a centered 24 dp ImageView. When a convertView is passed back, its first
 * child is reused and only the icon is reset.
 */
package xyz.fenverio.lolita.business.edit.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.android.widget.support.topbarview.adapter.BaseTopBarCenterTextAdapter;

import xyz.fenverio.lolita.business.R;

/**
 * Custom Nav Header View
 *
 */
public class CloseTickTopBarAdapter extends BaseTopBarCenterTextAdapter {

    public CloseTickTopBarAdapter(Activity activityIn) {
        super(activityIn);
    }

    /**
     * Stores the title in the inherited centerTextStr, which getCenterView reads later; the
     * one-argument constructor leaves it unset.
     */
    public CloseTickTopBarAdapter(Activity activityIn, String centerTextStr) {
        super(activityIn);
        this.centerTextStr = centerTextStr;
    }

    @Override
    public View getStartView(View convertView, ViewGroup parentView) {
        Context context = parentView.getContext();
        FrameLayout startBtnLayout;
        ImageView navButtonIcon;
        // A null convertView means first use. Otherwise the view built here earlier is reused, and
        // its child at index 0 is taken to be the icon.
        if (convertView == null) {
            startBtnLayout = new FrameLayout(context);
            convertView = startBtnLayout;
            startBtnLayout.setLayoutParams(
                    new RelativeLayout.LayoutParams((int) context.getResources()
                            .getDimension(R.dimen.top_bar_btn_width),
                            ViewGroup.LayoutParams.MATCH_PARENT));

            navButtonIcon = new ImageView(context);
            FrameLayout.LayoutParams navBtnIconLp = new FrameLayout.LayoutParams(dip2px(24),
                    dip2px(24));
            navBtnIconLp.gravity = Gravity.CENTER;
            navButtonIcon.setLayoutParams(navBtnIconLp);

            startBtnLayout.addView(navButtonIcon);
            startBtnLayout.setBackgroundResource(R.drawable.ripple_background_bg);
        } else {
            navButtonIcon = (ImageView) ((ViewGroup) convertView).getChildAt(0);
        }

        // The icon is set on both paths, so a reused view also shows the close drawable.
        navButtonIcon.setImageResource(R.drawable.ic_nav_close_white);

        return convertView;
    }

    @Override
    public View getCenterView(View convertView, ViewGroup parentView) {
        boolean isEmptyText = TextUtils.isEmpty(centerTextStr);
        // The base class builds or reuses the TextView; only its text and colour are changed here.
        TextView textView = (TextView) super.getCenterView(convertView, parentView);
        // An empty or null title clears the text instead of keeping whatever a reused view showed
        // before.
        if (isEmptyText) {
            textView.setText("");
        } else {
            textView.setText(centerTextStr);
        }
        textView.setTextColor(Color.WHITE);
        return textView;
    }


    @Override
    public View getEndView(View convertView, ViewGroup parentView) {
        Context context = parentView.getContext();
        FrameLayout endBtnLayout;
        ImageView navButtonIcon;
        if (convertView == null) {
            endBtnLayout = new FrameLayout(context);
            convertView = endBtnLayout;
            endBtnLayout.setLayoutParams(
                new RelativeLayout.LayoutParams((int) context.getResources()
                    .getDimension(R.dimen.top_bar_btn_width),
                    ViewGroup.LayoutParams.MATCH_PARENT));

            navButtonIcon = new ImageView(context);
            FrameLayout.LayoutParams navBtnIconLp = new FrameLayout.LayoutParams(dip2px(24),
                dip2px(24));
            navBtnIconLp.gravity = Gravity.CENTER;
            navButtonIcon.setLayoutParams(navBtnIconLp);

            endBtnLayout.addView(navButtonIcon);
            endBtnLayout.setBackgroundResource(R.drawable.ripple_background_bg);
        } else {
            navButtonIcon = (ImageView) ((ViewGroup) convertView).getChildAt(0);
        }

        // Same layout as the start view; only the drawable differs, here the tick.
        navButtonIcon.setImageResource(R.drawable.ic_nav_tick_white);

        return convertView;
    }
}
