/*
 * Callback interface whose onLongClick runs once per long-click broadcast received.
 */
package com.android.kwai.qahelper;

public interface LongClickListener {
    void onLongClick();
}
