/*
 * Supplies the preview top bar's two buttons: a close icon at the start and a white-tinted
 * overflow icon at the end. Each getter either builds a FrameLayout of top-bar button width
 * holding a centered ImageView sized by dip2px(24), or reuses the view passed in, and then sets
 * the icon. The IDs assigned to the containers are the same on every build, so each side's
 * container is always recognisable by its ID.
 */
package xyz.fenverio.lolita.business.preview.topbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kwai.android.widget.support.topbarview.adapter.SimpleBaseTopBarAdapter;

import xyz.fenverio.lolita.business.R;

public final class PreviewTopbarAdapter extends SimpleBaseTopBarAdapter {

    public PreviewTopbarAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public final View getStartView(View v, ViewGroup parent) {
        Context ctx = parent.getContext();

        ImageView imageView;
        // A null v means there is nothing to reuse; otherwise v is taken to be a container this
        // method built earlier, whose first child is the icon.
        if (v == null) {
            FrameLayout container = new FrameLayout(ctx);
            // Width comes from the top_bar_btn_width dimension truncated to int, and height fills
            // the bar.
            container.setLayoutParams(new RelativeLayout.LayoutParams((int) ctx.getResources().getDimension(R.dimen.top_bar_btn_width), ViewGroup.LayoutParams.MATCH_PARENT));
            v = container;

            imageView = new ImageView(ctx);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dip2px(24), dip2px(24));
            lp.gravity = Gravity.CENTER;
            imageView.setLayoutParams(lp);
            // The ID goes on the container, not on the icon.
            v.setId(R.id.top_bar_start_btn_view_id);
            container.addView(imageView);
        } else {
            imageView = (ImageView) ((ViewGroup) v).getChildAt(0);
        }

        // The icon is set on both paths, so a reused view shows it too.
        imageView.setImageResource(R.drawable.ic_nav_close_white);
        return v;
    }

    @Override
    public final View getEndView(View v, ViewGroup parent) {
        Context ctx = parent.getContext();

        ImageView imageView;
        if (v == null) {
            FrameLayout container = new FrameLayout(ctx);
            container.setLayoutParams(new RelativeLayout.LayoutParams((int) ctx.getResources().getDimension(R.dimen.top_bar_btn_width), ViewGroup.LayoutParams.MATCH_PARENT));
            v = container;

            imageView = new ImageView(ctx);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dip2px(24), dip2px(24));
            lp.gravity = Gravity.CENTER;
            imageView.setLayoutParams(lp);
            v.setId(R.id.top_bar_end_btn_view_id);
            container.addView(imageView);
        } else {
            imageView = (ImageView) ((ViewGroup) v).getChildAt(0);
        }

        // getDrawable can return null; the tint is applied only when it does not, and a null
        // clears the image.
        Drawable img = ctx.getDrawable(R.drawable.ic_article_more);
        if (img != null) {
            img.setTint(Color.WHITE);
        }
        imageView.setImageDrawable(img);
        return v;
    }
}
