/*
 * Shares plain text through the system chooser. execute builds an ACTION_SEND intent typed
 * text/plain with the text as EXTRA_TEXT, wraps it in a chooser titled with the given title, and
 * starts it. The callback, which may be null, gets onSuccess once the chooser starts, or onFailure
 * if any step throws.
 */
package com.android.kwai.foundation.share.impl.system.sharer;

import android.content.Context;
import android.content.Intent;

import com.android.kwai.foundation.share.ISystemType;
import com.android.kwai.foundation.share.ShareBuilder;

final class TextSharer implements Sharer {

    private Context context;
    private String text;
    private String title;

    public TextSharer(Context context, String shareText, String title) {
        this.context = context;
        this.text = shareText;
        this.title = title;
    }

    @Override
    public final void execute(ShareBuilder.ShareCallback callback) {
        // There is no empty check here, so a null or empty text still opens the chooser.
        try {
            Intent textIntent = new Intent();
            textIntent.setAction(Intent.ACTION_SEND);
            textIntent.setType(ISystemType.Type.TEXT.value);
            textIntent.putExtra(Intent.EXTRA_TEXT, text);
            // Type and extra must be set before this line, since the variable then refers to the
            // chooser intent.
            textIntent = Intent.createChooser(textIntent, title);
            context.startActivity(textIntent);
            // Success means the chooser was started, not that a target app received the text.
            if (null != callback) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onFailure();
            }
        }
    }
}
