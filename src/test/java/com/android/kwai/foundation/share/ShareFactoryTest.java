/*
 * Checks ShareFactory's system share path for an image. The bitmap ends up as a non-empty .jpg in
 * the activity's external cache, and it is offered through a content URI inside a chooser that
 * wraps a SEND intent. The success callback has run before share returns.
 */
package com.android.kwai.foundation.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareFactoryTest {

    @Test
    public void sharingABitmapOpensTheChooserWithAContentUri() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both storage permissions are granted before sharing, so the outcome checked below is the
        // one with storage access.
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final List<String> outcome = new ArrayList<>();

        ShareFactory.create(activity).getSystemType().createBuilder(ISystemType.Type.IMG)
                .setText("look").setTitle("Share via")
                .setBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
                .share(new ShareBuilder.ShareCallback() {
                    @Override
                    public void onSuccess() {
                        outcome.add("success");
                    }

                    @Override
                    public void onFailure() {
                        outcome.add("failure");
                    }
                });

        // Checked without draining the looper, so the callback must have run during share itself,
        // and exactly once.
        assertEquals(List.of("success"), outcome);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("look", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("xyz.fenverio.lolita.memes.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(".jpg"));
        // The URI's last segment names the file in the external cache. A length above zero shows
        // the bitmap was actually written.
        File saved = new File(activity.getExternalCacheDir(), uri.getLastPathSegment());
        assertTrue(saved.length() > 0);
    }
}
