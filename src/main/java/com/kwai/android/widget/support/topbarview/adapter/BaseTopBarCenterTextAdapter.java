/*
 * Supplies a top bar whose only content is a single-line centered title, leaving the start and end
 * slots empty. getCenterView builds or reuses a TextView and fills it from centerTextStr. When
 * centerTextStr is empty, it falls back to the Activity title or app name and caches that text.
 * setCenterTextStr updates the stored text and notifies the center slot.
 */
package com.kwai.android.widget.support.topbarview.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kwai.android.widget.R;

public class BaseTopBarCenterTextAdapter extends BaseTopBarAdapter {
    protected String centerTextStr = "";

    public BaseTopBarCenterTextAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getCenterView(View convertView, ViewGroup parent) {
        View view = null;
        TextView tv = null;
        Context context = parent.getContext();
        // A reused convertView must be a TextView, or the cast below throws ClassCastException.
        if (convertView == null) {
            view = tv = new TextView(context);
            tv.setTextColor(0xFF333333);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv.setMaxLines(1);
            tv.setGravity(Gravity.CENTER);
        } else {
            tv = (TextView) convertView;
            view = convertView;
        }
        if (!TextUtils.isEmpty(centerTextStr)) {
            tv.setText(centerTextStr);
        } else {
            // The Activity title overrides the app name; the chosen text is cached so later calls
            // skip this branch. An empty result leaves the TextView's existing text untouched.
            CharSequence name = context.getString(R.string.app_name);
            if (context instanceof Activity) {
                name = ((Activity) context).getTitle();
            }
            centerTextStr = name == null ? "" : name.toString();
            if (!TextUtils.isEmpty(name)) {
                tv.setText(name);
            }
        }
        return view;
    }

    /**
     * Returns null because this adapter supplies only a center view.
     */
    @Override
    public View getStartView(View convertView, ViewGroup parent) {
        return null;
    }


    @Override
    public View getEndView(View convertView, ViewGroup parent) {
        return null;
    }

    public String getCenterTextStr() {
        return centerTextStr;
    }

    /**
     * A null or empty value makes the next getCenterView fall back to the title again.
     */
    public void setCenterTextStr(String centerTextStr) {
        this.centerTextStr = centerTextStr;
        // 1 is the center index
        notifyItemChanged(1);
    }
}
