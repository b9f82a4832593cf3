/*
 * Gives other presenters the current text of the upload description field; getEditText returns the
 * field's contents at the moment of the call.
 */
package xyz.fenverio.lolita.business.upload.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.upload.viewproxy.UploadEditViewProxy;

public class UploadEditPresenter extends BasePresenter<UploadEditViewProxy>
{
    public UploadEditPresenter(UploadEditViewProxy viewProxy)
    {
        super(viewProxy);
    }

    public final String getEditText()
    {
        return mView.mEditText.getText().toString();
    }
}
