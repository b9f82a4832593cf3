/*
 * Logs page show events for the login screen across its lifecycle and seeds the shared login
 * tracking state. onCreate stamps a login id and source page onto LoginEventTracker's static
 * fields and logs a show event. onResume logs a second show event with a different action code.
 * Both reset the start time, and onPause logs a third event carrying the milliseconds since the
 * latest reset, so each time cost covers one visible stretch.
 */
package xyz.fenverio.lolita.business.login.presenter;

import android.os.SystemClock;

import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.event.KwaiEvent;
import com.kuaishou.proto.log.event.message.nano.EventProto;
import com.velbeno.gifshow.log.LogManager;

import xyz.fenverio.lolita.business.login.LoginActivity;
import xyz.fenverio.lolita.business.login.logger.LoginEventTracker;

public class LoginPresenter extends BasePresenter<LoginActivity> {

    /**
     * Elapsed-realtime reading from the latest onCreate or onResume, which onPause subtracts from
     * the current reading.
     */
    private long mStartMills;

    /**
     * Page id supplied by the caller, copied into LoginEventTracker.source when onCreate runs.
     */
    private int mSourcePageId;

    public LoginPresenter(LoginActivity view, int sourcePageId) {
        super(view);
        mSourcePageId = sourcePageId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // remember when and from which page the login flow started
        LoginEventTracker.loginId = System.currentTimeMillis();
        LoginEventTracker.source = mSourcePageId;

        // record start time
        mStartMills = SystemClock.elapsedRealtime();
        // log show event
        EventProto.UrlPackage urlPackage = new EventProto.UrlPackage();
        urlPackage.category = 1;
        urlPackage.page = 54;
        urlPackage.url = "ks://overseaLogin";
        urlPackage.params = "";
        KwaiEvent.getIns().legacy().showEvent()
                .action(1)
                .status(1)
                .urlPackage(urlPackage)
                .referUrlPackage(urlPackage)
                .referElementPackage(null)
                .contentPackage(null)
                .log();
    }

    @Override
    public void onResume() {
        super.onResume();
        // record start time
        mStartMills = SystemClock.elapsedRealtime();
        // log show event
        EventProto.UrlPackage urlPackage = new EventProto.UrlPackage();
        urlPackage.category = 1;
        urlPackage.page = 54;
        urlPackage.url = "ks://overseaLogin";
        urlPackage.params = "";
        KwaiEvent.getIns().legacy().showEvent()
                .action(3)
                .status(1)
                .urlPackage(urlPackage)
                .referUrlPackage(urlPackage)
                .referElementPackage(null)
                .contentPackage(null)
                .log();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Example: resumed at 10000 ms and paused at 13500 ms gives 3500; the int cast holds spans
        // up to about 24.8 days.
        int timeCost = (int) (SystemClock.elapsedRealtime() - mStartMills);
        EventProto.UrlPackage urlPackage = new EventProto.UrlPackage();
        urlPackage.category = 1;
        urlPackage.page = 54;
        urlPackage.url = "ks://overseaLogin";
        urlPackage.params = "";
        // Unlike the other two events, the refer fields come from LogManager's secondary log
        // values rather than this page's own package.
        KwaiEvent.getIns().legacy().showEvent()
                .timeCost(timeCost)
                .action(2)
                .status(1)
                .urlPackage(urlPackage)
                .referUrlPackage(LogManager.getInstance().secondaryLogType)
                .referElementPackage(LogManager.getInstance().secondaryLogDetail)
                .contentPackage(null)
                .log();
    }
}
