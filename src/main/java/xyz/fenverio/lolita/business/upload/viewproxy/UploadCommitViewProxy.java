/*
 * Wraps the submit TextView. A click forwards to the presenter's commit, and the presenter can
 * turn the button off with disableSubmit.
 */
package xyz.fenverio.lolita.business.upload.viewproxy;

import android.view.View;
import android.widget.TextView;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.upload.presenter.UploadCommitPresenter;

public class UploadCommitViewProxy extends ViewProxy<UploadCommitPresenter, TextView> {

  public UploadCommitViewProxy(final BaseActivity context, final int id) {
    super(context, id);
  }

  @Override
  public void setListener() {
    mView.setOnClickListener(this::onClick);
  }

  private void onClick(View it) {
    mPresenter.commit();
  }

  /**
   * A disabled view no longer fires its click listener, so this button cannot trigger commit
   * again.
   */
  public final void disableSubmit() {
    mView.setEnabled(false);
  }
}
