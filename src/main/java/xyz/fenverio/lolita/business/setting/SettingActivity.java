/*
 * Builds the settings screen and starts it. launch opens the screen from any Context. initObjects
 * pairs each row of setting_activity_layout with a view proxy bound to a widget id, then hands
 * that proxy to a matching presenter. The pairs cover the top bar, about, logout, clear cache,
 * feedback, super, block list and language. SettingPresenter takes the activity itself as its view
 * and logs page events. No presenter or proxy reference is kept in the activity, so every binding
 * comes from the constructors called in initObjects.
 */
package xyz.fenverio.lolita.business.setting;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.elnenia.android.lib.mvp.IBaseView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.setting.presenter.AboutPresenter;
import xyz.fenverio.lolita.business.setting.presenter.BlockListPresenter;
import xyz.fenverio.lolita.business.setting.presenter.ChangeLanguagePresenter;
import xyz.fenverio.lolita.business.setting.presenter.ClearCachePresenter;
import xyz.fenverio.lolita.business.setting.presenter.FeedbackPresenter;
import xyz.fenverio.lolita.business.setting.presenter.LogoutPresenter;
import xyz.fenverio.lolita.business.setting.presenter.SettingPresenter;
import xyz.fenverio.lolita.business.setting.presenter.SuperPresenter;
import xyz.fenverio.lolita.business.setting.viewproxy.AboutViewProxy;
import xyz.fenverio.lolita.business.setting.viewproxy.BlockListViewProxy;
import xyz.fenverio.lolita.business.setting.viewproxy.ChangeLanguageViewProxy;
import xyz.fenverio.lolita.business.setting.viewproxy.ClearCacheViewProxy;
import xyz.fenverio.lolita.business.setting.viewproxy.FeedbackViewProxy;
import xyz.fenverio.lolita.business.setting.viewproxy.LogoutViewProxy;
import xyz.fenverio.lolita.business.setting.viewproxy.SuperViewProxy;
import xyz.fenverio.lolita.framework.base.StatusBarActivity;
import xyz.fenverio.lolita.framework.widge.topbar.presenter.ReturnableTopBarPresenter;
import xyz.fenverio.lolita.framework.widge.topbar.viewproxy.ReturnableTopBarViewProxy;

/**
 * Setting page
 */
public class SettingActivity extends StatusBarActivity implements IBaseView {

    /**
     * Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
     * Activity, and an Application context is one. Only that case gets the flag. An Activity
     * context starts the screen in the caller's own task.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getContentLayoutResId() {
        return R.layout.setting_activity_layout;
    }

    /**
     * The top bar's centre text is set on the proxy before its presenter is built. Every other row
     * follows the same order: construct the proxy with its widget id from setting_activity_layout,
     * then pass it to the presenter constructor. A new row must do both steps, or its proxy is
     * never tied to a presenter.
     */
    @Override
    public void initObjects() {
        new SettingPresenter(this);
        ReturnableTopBarViewProxy returnableTopBarViewProxy =
                new ReturnableTopBarViewProxy(this, R.id.setting_topbar);
        returnableTopBarViewProxy.setCenterTextRes(R.string.activity_label_setting);
        new ReturnableTopBarPresenter(returnableTopBarViewProxy);
        AboutViewProxy aboutViewProxy = new AboutViewProxy(this, R.id.setting_about_btn);
        new AboutPresenter(aboutViewProxy);
        LogoutViewProxy logoutViewProxy = new LogoutViewProxy(this, R.id.setting_logout_btn);
        new LogoutPresenter(logoutViewProxy);
        ClearCacheViewProxy clearCacheViewProxy =
                new ClearCacheViewProxy(this, R.id.setting_clear_cache);
        new ClearCachePresenter(clearCacheViewProxy);
        FeedbackViewProxy feedbackViewProxy =
                new FeedbackViewProxy(this, R.id.setting_feedback_btn);
        new FeedbackPresenter(feedbackViewProxy);
        SuperViewProxy superViewProxy =
                new SuperViewProxy(this, R.id.setting_super_btn);
        new SuperPresenter(superViewProxy);
        BlockListViewProxy blockListViewProxy =
                new BlockListViewProxy(this, R.id.setting_block_list_btn);
        new BlockListPresenter(blockListViewProxy);
        ChangeLanguageViewProxy changeLanguageViewProxy =
                new ChangeLanguageViewProxy(this, R.id.setting_change_language);
        new ChangeLanguagePresenter(changeLanguageViewProxy);
    }
}
