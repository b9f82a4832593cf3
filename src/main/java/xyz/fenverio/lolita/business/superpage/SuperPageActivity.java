/*
 * A developer screen with a developer-mode switch and a top bar titled "超级模式". The start method
 * launches it. parseBundle shows the "msg" extra as a toast and sets a native result on the web
 * router. initObjects wires each view proxy to its presenter.
 */
package xyz.fenverio.lolita.business.superpage;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.kwai.android.widget.support.toast.KwaiToast;
import com.kwai.android.widget.support.webview.router.KwaiWebRouter;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.superpage.presenter.DeveloperPresenter;
import xyz.fenverio.lolita.business.superpage.viewproxy.DeveloperViewProxy;
import xyz.fenverio.lolita.framework.base.StatusBarActivity;
import xyz.fenverio.lolita.framework.widge.topbar.presenter.ReturnableTopBarPresenter;
import xyz.fenverio.lolita.framework.widge.topbar.viewproxy.ReturnableTopBarViewProxy;

public class SuperPageActivity extends StatusBarActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, SuperPageActivity.class);
        // An Application context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to
        // start the activity from it.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.super_page_activity_layout;
    }

    @Override
    public void parseBundle(Bundle bundle) {
        super.parseBundle(bundle);

        if (bundle != null) {
            // The toast shows fixed fallback text when the bundle has no "msg" entry.
            KwaiToast.info(this, bundle.getString("msg", "没取到")).show();

            KwaiWebRouter.setResultForNative(2);
        }
    }

    @Override
    public void initObjects() {
        // Each presenter is given its view proxy when it is built. The presenters are not kept in
        // fields here.
        DeveloperViewProxy developerViewProxy = new DeveloperViewProxy(this, R.id.super_change_developer_mode_btn);
        new DeveloperPresenter(developerViewProxy);

        ReturnableTopBarViewProxy superTopBar = new ReturnableTopBarViewProxy(this, R.id.super_topbar);
        superTopBar.setCenterText("超级模式");
        new ReturnableTopBarPresenter(superTopBar);
    }
}
