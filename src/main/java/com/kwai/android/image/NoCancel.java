package com.kwai.android.image;

import com.kwai.android.image.interfaces.ICancel;

/**
 * Cancel executor with no action.
 */
public class NoCancel implements ICancel {
    /**
     * Does nothing.
     */
    @Override
    public void cancel() {

    }
}
