/*
 * Callback interface whose onClick runs once per click broadcast received.
 */
package com.android.kwai.qahelper;

public interface ClickListener {
    void onClick();
}
