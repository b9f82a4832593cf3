/*
 * Hosts the text editing panel: it reads the text model to edit from its arguments, then creates
 * the root and bottom bar view proxies and a presenter for each. Only the bottom bar presenter
 * receives the model. parseBundle must run before initObjects, or that presenter receives null.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text;

import android.os.Bundle;

import cn.elnenia.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.text.bean.TextModel;
import xyz.fenverio.lolita.business.edit.photo.panels.text.presenter.EditTextBottomBarPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.text.presenter.EditTextRootPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.text.viewproxy.EditTextBottomBarViewProxy;
import xyz.fenverio.lolita.business.edit.photo.panels.text.viewproxy.EditTextRootViewProxy;

public class EditTextFragment extends BaseFragment {

    private TextModel model;

    @Override
    public int getLayoutResId() {
        return R.layout.edit_text_fragment_layout;
    }

    @Override
    public void parseBundle(Bundle bundle) {
        super.parseBundle(bundle);
        if(bundle!=null){
            // A null bundle or a missing key leaves model null.
            model = (TextModel) bundle.getParcelable("EDIT_TEXT_CURRENT_TEXT_MODEL");
        }
    }

    @Override
    public void initObjects() {
        EditTextRootViewProxy mRootViewProxy = new EditTextRootViewProxy(this,R.id.edit_text_root);
        new EditTextRootPresenter(mRootViewProxy);
        // Bound to the same root id as the root proxy.
        EditTextBottomBarViewProxy mBottomBarViewProxy = new EditTextBottomBarViewProxy(this,R.id.edit_text_root);
        new EditTextBottomBarPresenter(mBottomBarViewProxy,model);
    }
}
