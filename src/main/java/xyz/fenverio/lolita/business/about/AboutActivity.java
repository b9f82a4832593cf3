/*
 * Builds the About screen: the layout comes from the returned resource id, and initObjects pairs
 * each widget with a view proxy and a presenter built around that proxy. The five pairs are the
 * top bar, the version text, the policy row, the rate row and the icon. The activity keeps no
 * reference to the presenters it creates.
 */
package xyz.fenverio.lolita.business.about;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.about.presenter.IconPresenter;
import xyz.fenverio.lolita.business.about.presenter.PolicyPresenter;
import xyz.fenverio.lolita.business.about.presenter.VersionPresenter;
import xyz.fenverio.lolita.business.about.viewproxy.IconViewProxy;
import xyz.fenverio.lolita.business.about.viewproxy.PolicyViewProxy;
import xyz.fenverio.lolita.business.about.viewproxy.RateViewProxy;
import xyz.fenverio.lolita.business.about.viewproxy.VersionViewProxy;
import xyz.fenverio.lolita.framework.base.StatusBarActivity;
import xyz.fenverio.lolita.framework.presenter.RatePresenter;
import xyz.fenverio.lolita.framework.widge.topbar.presenter.ReturnableTopBarPresenter;
import xyz.fenverio.lolita.framework.widge.topbar.viewproxy.ReturnableTopBarViewProxy;

public class AboutActivity extends StatusBarActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        // Only an Application context gets FLAG_ACTIVITY_NEW_TASK, because the platform refuses to
        // start an activity from that context without a new task.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.about_activity_layout;
    }

    @Override
    public void initObjects() {

        // The title is set on the proxy before its presenter is built around it.
        ReturnableTopBarViewProxy topbar = new ReturnableTopBarViewProxy(this, R.id.about_topbar);
        topbar.setCenterTextRes(R.string.activity_label_about);
        new ReturnableTopBarPresenter(topbar);

        // VersionPresenter writes the app version name into this text view.
        VersionViewProxy versionViewProxy = new VersionViewProxy(this, R.id.about_version_tv);
        new VersionPresenter(versionViewProxy);

        PolicyViewProxy policyViewProxy = new PolicyViewProxy(this, R.id.about_policy_btn);
        new PolicyPresenter(policyViewProxy);

        RateViewProxy rateViewProxy = new RateViewProxy(this, R.id.about_rate_btn);
        new RatePresenter(rateViewProxy);

        // Taps on the icon advance a counter held on IconPresenter, and a long press at the right
        // count stores a flag.
        IconViewProxy iconViewProxy = new IconViewProxy(this, R.id.about_icon);
        new IconPresenter(iconViewProxy);
    }
}
