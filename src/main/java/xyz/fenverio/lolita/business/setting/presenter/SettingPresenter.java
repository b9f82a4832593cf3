/*
 * Logs page show events for the settings screen at three lifecycle points: creation, resume and
 * pause. Each handler builds a fresh UrlPackage with the same category and page. It sends that
 * package as both the current and the referring page. The handlers differ only in the action value
 * passed to the event builder.
 */
package xyz.fenverio.lolita.business.setting.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.event.KwaiEvent;
import com.kuaishou.proto.log.event.message.nano.EventProto;

import xyz.fenverio.lolita.business.setting.SettingActivity;

/**
 * Presenter of setting page
 */
public class SettingPresenter extends BasePresenter<SettingActivity> {

    public SettingPresenter(SettingActivity view) {
        super(view);
    }

    /**
     * Logs with action 1 when the presenter is created, after the base class has run its own
     * onCreate.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        EventProto.UrlPackage urlPackage = new EventProto.UrlPackage();
        urlPackage.category = 1;
        urlPackage.page = 5;
        KwaiEvent.getIns().legacy().showEvent().action(1)
                .status(1).urlPackage(urlPackage).referUrlPackage(urlPackage).log();
    }

    /**
     * Runs on every return to the foreground, so one visit can log several resume events. They are
     * sent with action 3.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventProto.UrlPackage urlPackage = new EventProto.UrlPackage();
        urlPackage.category = 1;
        urlPackage.page = 5;
        KwaiEvent.getIns().legacy().showEvent().action(3)
                .status(1).urlPackage(urlPackage).referUrlPackage(urlPackage).log();
    }

    /**
     * Pause is the counterpart of onResume and logs with action 2. A new UrlPackage is built here
     * as well, and it carries the same fields.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventProto.UrlPackage urlPackage = new EventProto.UrlPackage();
        urlPackage.category = 1;
        urlPackage.page = 5;
        KwaiEvent.getIns().legacy().showEvent().action(2)
                .status(1).urlPackage(urlPackage).referUrlPackage(urlPackage).log();
    }
}
