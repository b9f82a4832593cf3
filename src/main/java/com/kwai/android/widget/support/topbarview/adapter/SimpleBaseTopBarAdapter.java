/*
 * Abstract base that returns null for the start, center and end slots. Subclasses override only
 * the slots they fill.
 */
package com.kwai.android.widget.support.topbarview.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public abstract class SimpleBaseTopBarAdapter extends BaseTopBarAdapter {
    public SimpleBaseTopBarAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getStartView(View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public View getCenterView(View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public View getEndView(View convertView, ViewGroup parent) {
        return null;
    }
}
