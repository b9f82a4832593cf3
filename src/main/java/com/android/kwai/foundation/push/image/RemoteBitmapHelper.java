/*
 * Loads a remote image as a Bitmap and blocks the calling thread until the image pipeline reports
 * success or failure. The subscriber runs on a cached pool and hands its result back through a
 * one-element array and a latch with a count of 1. Null is returned for a null context or empty
 * uri, on failure, or when the wait is interrupted. The wait has no timeout, so the call returns
 * only after one of the callbacks fires.
 */
package com.android.kwai.foundation.push.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import cn.elnenia.android.lib.utils.L;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.kwai.android.foundation.concurrent.ThreadPools;
import com.kwai.android.image.KwaiImg;

import java.util.concurrent.CountDownLatch;

public final class RemoteBitmapHelper {
    public static Bitmap loadBitmapSync(Context context, String iconUriStr) {
        L.d("PushRemoteBitmapHelper", "loadBitmapSync() called with: context = [" + context + "], uri = [" + iconUriStr + "]");
        if (context == null || TextUtils.isEmpty(iconUriStr)) {
            L.e("PushRemoteBitmapHelper", "loadBitmapSync: at last one of the params is null!");
            return null;
        }

        // A final one-element array lets the anonymous subscriber set the value that this method
        // returns.
        Bitmap resultBitmap[] = {null};
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        Uri uri = Uri.parse(iconUriStr);
        KwaiImg.with(context).fetchImage(uri, null).subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public final void onNewResultImpl(Bitmap bitmap) {
                L.d("PushRemoteBitmapHelper", "onNewResultImpl() called with: bitmap = [" + bitmap + "]");
                // Fresco recycles the bitmap once this callback returns, so a copy is kept.
                resultBitmap[0] = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
                countDownLatch.countDown();
            }

            @Override
            public final void onFailureImpl(DataSource<CloseableReference<CloseableImage>> resultDataSource) {
                L.d("PushRemoteBitmapHelper", "onFailureImpl() called with: dataSource = [" + resultDataSource + "]");
                // Counting down on failure as well releases the waiting caller; the result slot
                // stays null.
                countDownLatch.countDown();
            }
        }, ThreadPools.getCachedPool());
        try {
            if (resultBitmap[0] == null) countDownLatch.await();
        } catch (InterruptedException e) {
            L.e("PushRemoteBitmapHelper", "decorate: ", e);
        }
        return resultBitmap[0];
    }
}
