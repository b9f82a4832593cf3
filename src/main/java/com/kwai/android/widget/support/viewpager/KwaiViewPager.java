/*
 * Subclasses the support ViewPager without adding any behavior, passing both standard constructors
 * straight through, so it acts exactly like ViewPager.
 */
package com.kwai.android.widget.support.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The widget library's ViewPager, used with KwaiFragmentPagerAdapter and KwaiTabLayout.
 */
public class KwaiViewPager extends ViewPager {

    public KwaiViewPager(Context context) {
        super(context);
    }

    public KwaiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
