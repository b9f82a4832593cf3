/*
 * Drives an in-app rating prompt: showRateDialog shows a RateDialog and logs an impression, and
 * the dialog's submit and cancel callbacks lead to handleScoreSubmit and reportExit. Every event
 * is logged under page RATING_ELICITING with JSON params that carry the page name from getPrePage.
 * A submission above three stars opens a store listing, a lower one opens a feedback web page, and
 * in both cases the score is posted through mScoreService. onCreate must run before any
 * submission, because that is where the service is created.
 */
package xyz.fenverio.lolita.framework.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.activity.permisstion.utils.ManufacturerUtils;
import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.mvp.IBaseView;

import com.android.kwai.event.KwaiEvent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.JsonObject;
import com.kuaishou.proto.log.event.message.nano.EventProto;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.about.RateDialog;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;
import xyz.fenverio.lolita.framework.presenter.apis.IScoreService;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

public class RatePresenter extends BasePresenter<IBaseView> {

  /**
   * Null until onCreate assigns it; handleScoreSubmit calls record on it for every submission.
   */
  protected IScoreService mScoreService;

  public RatePresenter(IBaseView view) {
    super(view);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    mScoreService = RpcServiceHelper.createService(getContext(), IScoreService.class);
  }

  /**
   * The hosting context must be a BaseActivity, because the dialog is shown through its support
   * fragment manager under the tag "rate_dialog". Taps outside the dialog do not dismiss it.
   */
  public final void showRateDialog() {
    RateDialog rateDialog = new RateDialog();
    rateDialog.submitListener = view -> handleScoreSubmit(rateDialog, view);
    rateDialog.cancelListener = dialog -> onRateDialogDismissed(dialog);
    rateDialog.setCanceledOnTouchOutside(false);
    rateDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "rate_dialog");

    // Logs the show event, with params as a JSON string such as {"pre-page":"Setting"} under the
    // default getPrePage.
    String prePage = getPrePage();
    EventProto.UrlPackage urlPackage = new EventProto.UrlPackage();
    urlPackage.page2 = "RATING_ELICITING";
    JsonObject params = new JsonObject();
    params.addProperty("pre-page", prePage);
    urlPackage.params = params.toString();
    KwaiEvent.getIns().legacy()
        .showEvent()
        .urlPackage(urlPackage)
        .log();
  }

  private void onRateDialogDismissed(DialogInterface dialog) {
    reportExit();
  }

  /**
   * Logs the dismissal as a CLICK_EXIT click, with the same page and params as the show event.
   */
  protected void reportExit() {
    String prePage = getPrePage();
    EventProto.UrlPackage urlPackage = new EventProto.UrlPackage();
    urlPackage.page2 = "RATING_ELICITING";
    JsonObject params = new JsonObject();
    params.addProperty("pre-page", prePage);
    urlPackage.params = params.toString();
    KwaiEvent.getIns().legacy()
        .clickEvent()
        .urlPackage(urlPackage)
        .elementPackageAction2("CLICK_EXIT")
        .log();
  }

  /**
   * Asks the package manager for the package info: a NameNotFoundException or a missing package
   * manager gives false, and any other result gives true.
   */
  private boolean isPackageInstalled(String packagename) {
    try {
      PackageManager packageManager = getContext().getPackageManager();
      if (packageManager == null){
        return false;
      }
      packageManager.getPackageInfo(packagename, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * Picks a destination from the star rating, then records the score on the server and logs the
   * submit click. Each store launch catches every exception, so a failed launch does not skip the
   * record and log steps below.
   */
  private void handleScoreSubmit(RateDialog rateDialog, View view) {

    int score = rateDialog.rating;
    // Example: a rating of 4 or 5 goes to a store listing, and a rating of 3 or lower goes to the
    // feedback page.
    if (score > 3) {
      // 大于 3 星跳转 GP
      if (ManufacturerUtils.isHuawei() &&
          "huawei".equalsIgnoreCase(ScreenSize.getChannel())) {
        Uri uri = Uri.parse("market://details?id=" + ScreenSize.getAppPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.huawei.appmarket");
        try {
          getContext().startActivity(intent);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else if (GoogleApiAvailability.getInstance()
          .isGooglePlayServicesAvailable(getContext()) != ConnectionResult.SUCCESS
          && !isPackageInstalled("com.android.vending")) {
        // Reached when Google Play services are unavailable and the Play Store package is not
        // installed, so the https listing page is opened instead.
        try {
          Intent intent = new Intent();
          intent.setAction(Intent.ACTION_VIEW);
          intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
              + ScreenSize.getAppPackageName()));
          final String packageName = "android";
          // If the default resolution lands on the system package "android", no single default
          // handler was picked, so the intent is pinned to the stock browser activity.
          if (packageName.equals(getContext().getPackageManager().resolveActivity(intent,
              PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName)) {
            intent.setClassName("com.android.browser",
                "com.android.browser.BrowserActivity");
          }
          getContext().startActivity(intent);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        // Otherwise the https Play listing is opened with a plain VIEW intent, leaving the choice
        // of handler to the system.
        try {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setAction(Intent.ACTION_VIEW);
          intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
              + ScreenSize.getAppPackageName()));
          getContext().startActivity(intent);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } else {
      // Ratings of three stars or fewer open the feedback page in the in-app web view, titled with
      // the feedback label.
      KwaiWebViewActivity.launch(getContext(),
          "https://m.app.example/feedback",
          getString(R.string.activity_label_feedback));
    }
    // Runs after every branch above, so each submission is recorded whichever destination was
    // opened.
    mScoreService.record(score);

    // The submit log adds the score to params, giving for example
    // {"score":5,"pre-page":"Setting"}, and sends CLICK_SUBMIT in an element package.
    String prePage = getPrePage();
    EventProto.UrlPackage urlPackage = new EventProto.UrlPackage();
    urlPackage.page2 = "RATING_ELICITING";
    EventProto.ElementPackage elementPackage = new EventProto.ElementPackage();
    elementPackage.action2 = "CLICK_SUBMIT";
    JsonObject params = new JsonObject();
    params.addProperty("score", score);
    params.addProperty("pre-page", prePage);
    urlPackage.params = params.toString();
    KwaiEvent.getIns().legacy()
        .clickEvent()
        .urlPackage(urlPackage)
        .elementPackage(elementPackage)
        .log();
  }

  /**
   * Page name attached as "pre-page" to the show, exit and submit events; overriding it changes
   * the value in all three.
   */
  protected String getPrePage() {
    return "Setting";
  }
}
