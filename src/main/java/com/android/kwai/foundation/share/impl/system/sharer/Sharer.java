/*
 * Single-operation contract each share kind implements: launch the share and report through the
 * callback, which may be null.
 */
package com.android.kwai.foundation.share.impl.system.sharer;

import com.android.kwai.foundation.share.ShareBuilder;

interface Sharer {

    void execute(ShareBuilder.ShareCallback callback);
}
