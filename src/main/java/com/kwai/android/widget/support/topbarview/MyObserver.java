/*
 * Callback contract notified per top-bar slot when content changes or invalidates.
 */
package com.kwai.android.widget.support.topbarview;

public interface MyObserver {

    void onChanged(@TopbarIndex int topbarIndex);

    void onInvalidated(@TopbarIndex int topbarIndex);

}
