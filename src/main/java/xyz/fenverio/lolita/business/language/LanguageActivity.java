/*
 * Opens a language-selection screen and builds it from its content layout, with a top bar titled
 * from a string resource and a list driven by LanguageRecyclerPresenter.
 */
package xyz.fenverio.lolita.business.language;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.language.presenter.LanguageRecyclerPresenter;
import xyz.fenverio.lolita.business.language.viewproxy.LanguageRecyclerViewProxy;
import xyz.fenverio.lolita.framework.base.StatusBarActivity;
import xyz.fenverio.lolita.framework.widge.topbar.presenter.ReturnableTopBarPresenter;
import xyz.fenverio.lolita.framework.widge.topbar.viewproxy.ReturnableTopBarViewProxy;

public class LanguageActivity extends StatusBarActivity {
    /**
     * Works from any Context, including the Application.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LanguageActivity.class);
        // A non-activity Application context needs the new-task flag; without it
        // startActivity throws.
        if ((context instanceof Application)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public int getContentLayoutResId() {
        return R.layout.language_activity_layout;
    }

    public void initObjects() {
        super.initObjects();
        // Both view ids must exist in language_activity_layout, which getContentLayoutResId
        // supplies.
        ReturnableTopBarViewProxy returnableTopBarViewProxy = new ReturnableTopBarViewProxy(this, R.id.language_topbar);
        ReturnableTopBarPresenter returnableTopBarPresenter = new ReturnableTopBarPresenter(returnableTopBarViewProxy);
        returnableTopBarPresenter.mView.setCenterTextRes(R.string.setting_change_language_text);
        new LanguageRecyclerPresenter(new LanguageRecyclerViewProxy(this, R.id.language_list));
    }
}
