/*
 * Rating presenter for the home screen. On create it shows the rating dialog once when the stored
 * flag is set, then clears that flag. Exits are recorded with score 0, and the previous page is
 * reported as "Rating".
 */
package xyz.fenverio.lolita.business.main.launcher.presenter;

import cn.elnenia.android.lib.mvp.IBaseView;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;

import xyz.fenverio.lolita.framework.presenter.RatePresenter;

/**
 * Page : 首页评分
 */
public class HomeRatePresenter extends RatePresenter {

  public HomeRatePresenter(IBaseView view) {
    super(view);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    boolean isDialogShowed = SharedStorage.getInstance().getBooleanOrDefault("score_dialog_displayed", false);
    // Clearing the flag after showing means the dialog appears once per time the flag is set
    // elsewhere.
    if (isDialogShowed) {
      showRateDialog();
      SharedStorage.getInstance().putBoolean("score_dialog_displayed", false);
    }
  }

  @Override
  public void reportExit() {
    super.reportExit();
    // Records 0 through the inherited score service after the base exit report.
    mScoreService.record(0);
  }

  @Override
  public String getPrePage() {
    return "Rating";
  }
}
