package com.android.kwai.foundation.share.impl.system.sharer;

import android.content.Context;

import com.android.kwai.foundation.share.ShareBuilder;

import java.io.File;
import java.util.List;

final class DelegatingSharer implements Sharer {

    private FileSharer delegate;

    public DelegatingSharer(Context context, List<File> files, String title, String shareText) {
        delegate = new FileSharer(context, files, title, shareText);
    }

    @Override
    public final void execute(ShareBuilder.ShareCallback callback) {
        delegate.execute(callback);
    }

}
