/*
 * Centered progress dialog with a transparent background and an optional message line. The public
 * fields are read only in initData, so they must be set before the dialog is shown.
 */
package xyz.fenverio.lolita.framework.widge.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import cn.elnenia.android.lib.fragment.BaseDialogFragment;

import com.kwai.android.widget.support.progressbar.KwaiProgressBar;

import xyz.fenverio.lolita.business.R;

public final class ProgressDialogFragment extends BaseDialogFragment {

  private KwaiProgressBar progressBar;
  private TextView contentText;

  /**
   * Only read in initData; changing it afterwards has no effect.
   */
  public boolean dimBackground;
  public String message;

  @Override
  public final int getLayoutRes() {
    return R.layout.dialog_progress_layout;
  }

  @Override
  public final void findViews() {
    progressBar = ((KwaiProgressBar) findViewById(R.id.dialog_progress_bar));
    contentText = ((TextView) findViewById(R.id.dialog_progress_content));
  }

  @Override
  public final void initData() {
    progressBar.setColor(Color.parseColor("#C3FFFFFF"));
    Dialog dialog = getDialog();
    // With no dialog, both the dim setting and the message are skipped.
    if (dialog != null) {
      // when set, the window behind the dialog is not dimmed
      if (dimBackground) {
        dialog.getWindow().setDimAmount(0);
      }
      // A null or empty message keeps the layout's default text.
      if (!TextUtils.isEmpty(message)) {
        contentText.setText(message);
      }
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Applied on every resume, along with the transparent background.
    setDialogGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    setDialogBgColor(android.R.color.transparent);
  }
}
