/*
 * Finishes the hosting activity once a picked photo has been compressed, returning the original
 * intent as the result. When the compression callback arrives, the work is moved to the main
 * thread, where the compressed file's path is added to the intent.
 */
package xyz.fenverio.lolita.business.main.pick.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import xyz.fenverio.lolita.framework.image.ImageCompressor;
import xyz.fenverio.lolita.framework.widge.dialog.ProgressDialogFragment;

public final class PickResultCallback extends ImageCompressor.CompressCallback {
    final PickTopBarPresenter presenter;
    final Intent intent;
    final ProgressDialogFragment dialog;

    public PickResultCallback(
            PickTopBarPresenter topBarPresenter, Intent intent1,
            ProgressDialogFragment dialogFragment) {
        presenter = topBarPresenter;
        intent = intent1;
        dialog = dialogFragment;
    }

    @Override
    public final void onCompressed(final File file) {
        // Posting to the main looper keeps the dialog dismissal and the activity result and finish
        // on the UI thread, whatever thread delivers the callback.
        new Handler(Looper.getMainLooper()).post(
                () -> finishWithResult(file, intent, dialog));
    }

    private void finishWithResult(File file, Intent data,
            ProgressDialogFragment dialogFragment) {
        final Activity activity = presenter.getAttachActivity();
        // A presenter without an attached activity drops the result, and the progress dialog is
        // left as it is.
        if (activity == null) {
            return;
        }

        // A missing file still yields RESULT_OK, just without the compressed-path extra.
        if (file.exists()) {
            data.putExtra(PickTopBarPresenter.selectedCompressedPhotoPathKey, file.getAbsolutePath());
        }
        dialogFragment.dismissAllowingStateLoss();
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
