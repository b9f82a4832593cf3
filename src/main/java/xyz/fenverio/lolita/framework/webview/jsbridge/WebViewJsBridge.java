/*
 * Exposes native functions to JavaScript running in a KwaiWebView. Some calls answer at once on
 * the bridge thread: business-result checks, login state, and user or system info as JSON. The
 * rest post their UI work to the main looper. Download and share both follow the same path: parse
 * a feed JSON, request storage permissions through the hosting BaseActivity, fetch the image with
 * ImageDownloader, then watermark still images before saving or sharing them. FeedEventLogger
 * records each stage along the way. The hosting activity is looked up again on each call, and the
 * last loading dialog is kept in a field so closeLoading can dismiss it later.
 */
package xyz.fenverio.lolita.framework.webview.jsbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.JavascriptInterface;

import cn.elnenia.android.lib.activity.ActivityStack;
import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.activity.permisstion.AuthorizationInfo;
import cn.elnenia.android.lib.activity.permisstion.callback.SimplePermissionCallback;

import com.android.kwai.foundation.share.ISystemType;
import com.android.kwai.foundation.share.ShareBuilder;
import com.android.kwai.foundation.share.ShareFactory;
import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.kwai.android.widget.support.toast.KwaiToast;
import com.kwai.android.widget.support.webview.view.KwaiWebView;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.login.apis.bean.LoginBean;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.FeedEventLogger;
import xyz.fenverio.lolita.framework.base.PermissionDialogHelper;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;
import xyz.fenverio.lolita.framework.locale.LanguageHelper;
import xyz.fenverio.lolita.framework.file.CacheDirs;
import xyz.fenverio.lolita.framework.file.FileUtils2;
import xyz.fenverio.lolita.framework.file.FileUtils2.BitmapUtils;
import xyz.fenverio.lolita.framework.image.MediaUtils;
import xyz.fenverio.lolita.framework.image.WaterMarker;
import xyz.fenverio.lolita.framework.image.download.ImageDownloader;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;
import xyz.fenverio.lolita.framework.network.NetworkTypeHelper;
import xyz.fenverio.lolita.framework.widge.dialog.BottomJsListDialog;
import xyz.fenverio.lolita.framework.widge.dialog.ProgressDialogFragment;
import xyz.fenverio.lolita.framework.widge.topbar.listener.TextChangeListener;

/**
 * 漫画侧 webview 通用 JsBridge
 *
 */
public final class WebViewJsBridge {
  /** 所属的WebView */
  protected KwaiWebView webView;
  /**
   * Receives the title text sent by setTopBarCenterContent, always from a task posted to the main
   * thread.
   */
  private TextChangeListener topBar;
  /**
   * Holds the dialog created by the most recent showLoading call; each new showLoading replaces
   * it, so closeLoading reaches only the last one shown.
   */
  private ProgressDialogFragment loadingDialog;

  /**
   * 构造函数
   *
   * @param webview WebView的实例
   */
  public WebViewJsBridge(KwaiWebView webview, TextChangeListener topBar) {
    this.webView = webview;
    this.topBar = topBar;
  }

  /** 判断接口返回的业务逻辑是否成功 */
  @JavascriptInterface
  public final boolean isLogicSuccess(String url, int logicCode, String object) {
    // Any exception from parsing the JSON or from the recognizer is printed and reported to the
    // page as false rather than thrown across the bridge.
    try {
      Gson gson = new Gson();
      BizBaseBean mBizBaseBean = gson.fromJson(object, BizBaseBean.class);
      // The parsed bean, the parsed url and the logic code from the page are passed unchanged to
      // BizNetLogicRecognize, which makes the actual decision.
      return new BizNetLogicRecognize<>().recognize(Uri.parse(url), mBizBaseBean, logicCode);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Returns the current LoginBean serialized by Gson while a user is logged in, and null
   * otherwise.
   */
  @JavascriptInterface
  public final String getUserInfo() {
    if (LoginManager.SingletonHolder.getInstance().isLoggedIn()) {
      LoginBean loginBean = LoginManager.SingletonHolder.getInstance().loginBean;
      Gson gson = new Gson();
      return gson.toJson(loginBean);
    }
    return null;
  }

  @JavascriptInterface
  public final String getSystemInfo() {
    // Builds a fresh flat JSON object on every call, so each value reflects the state at the
    // moment the page asks.
    JsonObject object = new JsonObject();
    object.addProperty("appLocale", LanguageHelper.getLocaleTag(LanguageHelper.getCurrentLocale()));
    object.addProperty("systemLocale", Locale.getDefault().toString());
    object.addProperty("appVersion", ScreenSize.getVersionName());
    object.addProperty("appVersionCode", ScreenSize.getVersionCode());
    object.addProperty("os", "Android");
    object.addProperty("mod", Build.MANUFACTURER + "(" + Build.MODEL + ")");
    object.addProperty("did", ScreenSize.getDeviceId());
    // Prefixes the Android release string, so release 13 gives COMICS_ANDROID_13.
    object.addProperty("systemVersion", "COMICS_ANDROID_" + Build.VERSION.RELEASE);
    object.addProperty("channel", ScreenSize.getChannel());
    object.addProperty("country_code", ScreenSize.getCountryCode());
    // The result is read as a two-element array: index 0 is the width and index 1 is the height.
    int[] screenSize = ScreenSize.getScreenSize();
    object.addProperty("screenWidth", screenSize[0]);
    object.addProperty("screenHeight", screenSize[1]);
    object.addProperty("density", ScreenSize.getDensity());
    object.addProperty("networkType", NetworkTypeHelper.getNetworkType2());
    // The getInstance result is discarded; llsid is then read through the static getOrDefault,
    // which falls back to an empty string when the key is absent.
    MemoryStorage.getInstance();
    object.addProperty("llsid", MemoryStorage.getOrDefault("CACHE_LLSID_CACHE", ""));
    return new Gson().toJson(object);
  }

  /** 下载操作 */
  @JavascriptInterface
  public final void downloadImage(final String url, final int position,
      final String objectstr) {
    // The activity is resolved on the JavaScript bridge thread before posting; the permission
    // request, toasts and downloads are then started from the main thread.
    final BaseActivity activity = getActivity();
    new Handler(Looper.getMainLooper()).post(() -> startDownload(objectstr, activity, position, url));
  }

  private void startDownload(String objectstr, final BaseActivity activity,
      final int position, final String url) {
    final Feed feed = parseFeed(objectstr);
    // A null feed covers both a Gson exception and null or empty input. It is reported to Bugly
    // and shown as a failure toast, and no permission is ever requested.
    if (feed == null) {
      CrashReport.postCatchedException(
          new RuntimeException(
              "js call download() feed deserialize failed objectstr:" + String.valueOf(objectstr)));
      KwaiToast.error(activity, R.string.toast_download_failed).show();
      return;
    }
    // The callback runs once the user has answered the request for both storage permissions; the
    // download starts only if neither permission was refused.
    activity.requestPermission(new SimplePermissionCallback() {
          @Override
          public final void onPermissionResult(List<AuthorizationInfo> infos) {
            // The start is logged before the refusal check, so a refused request still gets a
            // start record followed by a failure record with zero elapsed time.
            FeedEventLogger.logDownloadStart(position, feed);
            if (hasRefusePermission(infos)) {
              FeedEventLogger.logDownloadFailure(position, feed, 0,
                  new RuntimeException("permission refuse"));
              KwaiToast.error(activity, R.string.toast_download_failed).show();
              // The helper receives this same callback together with the permission results and
              // the refusal message.
              new PermissionDialogHelper(activity).handleDeniedPermissions(this, infos,
                  activity.getString(R.string.dialog_create_permission_refuse));
              return;
            }
            // elapsedRealtime is monotonic, so the durations below are not affected by wall-clock
            // changes; every duration is measured from this point, after permission was granted.
            final long downloadStartTime = SystemClock.elapsedRealtime();
            KwaiToast.info(activity, R.string.toast_downloading).show();
            ImageDownloader.download2(Uri.parse(url),
                new ImageDownloader.DownloadCallback() {
                  @Override
                  public final void onSuccess(File source) {
                    long downloadEndTime = SystemClock.elapsedRealtime();
                    // The photo type is compared with the IMAGE enum ordinal; any other value
                    // takes the GIF branch, which copies the file without a watermark.
                    if (feed.getPhoto().type == Feed.Photo.Type.IMAGE.ordinal()) {
                      Bitmap bitmap = BitmapUtils.decodeBitmap(source);
                      Bitmap waterMarked = WaterMarker.addWatermark(activity, bitmap);
                      if (waterMarked != null) {
                        // The file name is built as userId_photoId.jpg under the DCIM images
                        // directory, so user 42 and photo 7 give 42_7.jpg, and downloading the
                        // same photo again targets the same file.
                        File file = new File(CacheDirs.getDcimImagesDir(), feed.getUser().getId()
                            + "_" + feed.getPhoto().photoId + ".jpg");
                        BitmapUtils.saveBitmap(waterMarked, file);
                        long onDiskTime = SystemClock.elapsedRealtime();
                        // Two durations are logged: save time and total time. With start 1000,
                        // download end 1800 and on-disk 2100, save time is 300 ms and total time
                        // is 1100 ms.
                        FeedEventLogger.logDownloadFinish(position, feed, onDiskTime - downloadEndTime,
                            onDiskTime - downloadStartTime);
                        MediaUtils.scanMediaFile(activity, file);
                      } else {
                        long failureTime = SystemClock.elapsedRealtime();
                        // A null watermark result is logged as a failure with the elapsed time
                        // since the download started.
                        FeedEventLogger.logDownloadFailure(position, feed, failureTime - downloadStartTime,
                            new RuntimeException("water marker failure"));
                        KwaiToast.error(activity, R.string.toast_download_failed).show();
                      }
                    } else {
                      // gif download
                      FeedEventLogger.logDownloadFinish(position, feed, 0, downloadEndTime - downloadStartTime);
                      // The finish record above carries zero on-disk time and only the network
                      // duration. The source is then copied byte for byte to userId_photoId.gif
                      // and passed to the media scanner.
                      File dest = new File(CacheDirs.getDcimImagesDir(),
                          feed.getUser().getId() + "_" + feed.getPhoto().photoId + ".gif");
                      FileUtils2.copyFile(source.getAbsolutePath(), dest.getAbsolutePath());
                      MediaUtils.scanMediaFile(activity, dest);
                    }
                  }

                  @Override
                  public final void onFailure() {
                    // A download failure is logged with the time elapsed since the download
                    // started.
                    long failureTime = SystemClock.elapsedRealtime();
                    FeedEventLogger.logDownloadFailure(position, feed, failureTime - downloadStartTime,
                        new RuntimeException("download image failure"));
                    KwaiToast.error(activity, R.string.toast_download_failed).show();
                  }
                });
          }
        }, "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_EXTERNAL_STORAGE");
  }

  @JavascriptInterface
  public final void showShareDialog(String url, final int position,
      final String objectstr, final String callback) {
    // As with downloadImage, the activity is taken on the bridge thread and the work is posted to
    // the main looper; url is the image that will be downloaded and shared.
    final BaseActivity activity = getActivity();
    new Handler(Looper.getMainLooper()).post(() -> startShare(objectstr, activity, position, callback, url));
  }

  private void startShare(String objectstr, final BaseActivity activity,
      final int position, final String callback, final String url) {
    final Feed feed = parseFeed(objectstr);
    // A feed that fails to parse is reported to Bugly with a share-specific message and a
    // share-failure toast, without any permission request.
    if (feed == null) {
      CrashReport.postCatchedException(
          new RuntimeException(
              "js call showShareDialog() feed deserialize failed objectstr:" + String
                  .valueOf(objectstr)));
      KwaiToast.error(activity, R.string.toast_share_failed).show();
      return;
    }
    // The page's callback is told the permission outcome as the string "false" or "true" before
    // any download begins.
    activity.requestPermission(new SimplePermissionCallback() {
          @Override
          public final void onPermissionResult(List<AuthorizationInfo> infos) {
            FeedEventLogger.logShareStart(position, feed);
            if (hasRefusePermission(infos)) {
              // callJavaScript is given the callback name and a one-element argument list.
              webView.callJavaScript(callback, Collections.singletonList("false"));
              FeedEventLogger.logShareFailure(position, feed,
                  new RuntimeException("permission refuse"));
              KwaiToast.error(activity, R.string.toast_share_failed).show();
              new PermissionDialogHelper(activity).handleDeniedPermissions(this, infos,
                  activity.getString(R.string.dialog_create_permission_refuse));
              return;
            }
            webView.callJavaScript(callback, Collections.singletonList("true"));
            // This progress dialog is local to one share request and is separate from
            // loadingDialog; it stays up while the image downloads.
            ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
            progressDialogFragment.show(activity.getSupportFragmentManager(), "progress_dialog");

            ImageDownloader.download2(Uri.parse(url),
                new ImageDownloader.DownloadCallback() {
                  @Override
                  public final void onSuccess(File source) {
                    // Images are decoded and watermarked and the resulting bitmap is shared; other
                    // types share the downloaded file as it is.
                    if (feed.getPhoto().type == Feed.Photo.Type.IMAGE.ordinal()) {
                      Bitmap bitmap = BitmapUtils.decodeBitmap(source);
                      Bitmap waterMarked = WaterMarker.addWatermark(activity, bitmap);
                      if (waterMarked != null) {
                        // Both branches use the system share with the IMG type, taking their text
                        // and title from string resources.
                        ShareFactory.create(activity).getSystemType().createBuilder(ISystemType.Type.IMG)
                            .setText(activity.getString(R.string.share_dialog_title))
                            .setBitmap(waterMarked)
                            .setTitle(activity.getString(R.string.share_content_text))
                            .share(new ShareBuilder.ShareCallback() {
                              @Override
                              public final void onSuccess() {
                                // Only a successful share is logged as done; a share failure just
                                // shows a toast.
                                FeedEventLogger.logShareDone(position, feed);
                              }

                              @Override
                              public final void onFailure() {
                                KwaiToast.error(activity, R.string.toast_share_failed).show();
                              }
                            });
                      } else {
                        KwaiToast.error(activity, R.string.toast_share_failed).show();
                        FeedEventLogger.logShareFailure(position, feed,
                            new RuntimeException("water marker failure"));
                      }
                    } else {
                      // Non-image content is shared through setFile pointing at the downloaded
                      // source, with no watermark.
                      ShareFactory.create(activity).getSystemType().createBuilder(ISystemType.Type.IMG)
                          .setText(activity.getString(R.string.share_dialog_title))
                          .setFile(source)
                          .setTitle(activity.getString(R.string.share_content_text))
                          .share(new ShareBuilder.ShareCallback() {
                            @Override
                            public final void onSuccess() {
                              FeedEventLogger.logShareDone(position, feed);
                            }

                            @Override
                            public final void onFailure() {
                              KwaiToast.error(activity, R.string.toast_share_failed).show();
                              progressDialogFragment.dismissAllowingStateLoss();
                            }
                          });
                    }
                    // The dialog is dismissed once the share has been started, whichever branch
                    // ran. dismissAllowingStateLoss avoids the exception a plain dismiss would
                    // raise after the activity has saved its state.
                    progressDialogFragment.dismissAllowingStateLoss();
                  }

                  @Override
                  public final void onFailure() {
                    // A failed download shows a toast, logs a share failure and closes the
                    // progress dialog; the page was already told "true" earlier.
                    KwaiToast.error(activity, R.string.toast_share_failed).show();
                    FeedEventLogger.logShareFailure(position, feed,
                        new RuntimeException("share image download failure"));
                    progressDialogFragment.dismissAllowingStateLoss();
                  }
                });
          }
        }, "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.READ_EXTERNAL_STORAGE");
  }

  /**
   * Returns null on any Gson exception, and also when the input is null or empty, since Gson
   * yields null for those.
   */
  private static Feed parseFeed(String objectstr) {
    Feed feed = null;
    try {
      Gson gson = new Gson();
      feed = gson.fromJson(objectstr, Feed.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return feed;
  }

  @JavascriptInterface
  public final void showLoading(final String message, final boolean dimBackground) {
    // The bridge call returns at once; the dialog is created later on the main thread.
    new Handler(Looper.getMainLooper()).post(() -> showLoadingDialog(message, dimBackground));
  }

  private void showLoadingDialog(String message, boolean dimBackground) {
    // A new fragment is built on every call, and its message and dim flag are set before it is
    // shown under a fixed tag.
    loadingDialog = new ProgressDialogFragment();
    loadingDialog.message = message;
    loadingDialog.dimBackground = dimBackground;
    loadingDialog.show(getActivity().getSupportFragmentManager(), "webview_showloading");
  }

  @JavascriptInterface
  public final void closeLoading() {
    // Posted to the main looper like showLoading, so a closeLoading that follows a showLoading
    // runs after it.
    new Handler(Looper.getMainLooper()).post(() -> dismissLoadingDialog());
  }

  private void dismissLoadingDialog() {
    // checked on the main thread, after a showLoading posted before this has run
    if (loadingDialog != null) {
      loadingDialog.dismissAllowingStateLoss();
    }
  }

  /**
   * The JSON is parsed on the bridge thread, so malformed input returns false at once; true only
   * means that parsing succeeded and showing the dialog was posted.
   */
  @JavascriptInterface
  public final boolean showListDialog(String json) {
    try {
      Gson gson = new Gson();
      final List<BottomJsListDialog.JsListItem> items = gson
          .fromJson(json, new TypeToken<List<BottomJsListDialog.JsListItem>>() {
          }.getType());
      new Handler(Looper.getMainLooper()).post(() -> showJsListDialog(items));
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  private void showJsListDialog(List<BottomJsListDialog.JsListItem> items) {
    // The dialog is given the WebView and the parsed items; its list is cleared first so that only
    // these items appear.
    BottomJsListDialog dialog = new BottomJsListDialog();
    dialog.webView = webView;
    dialog.items.clear();
    dialog.items.addAll(items);
    dialog.show(getActivity().getSupportFragmentManager(), "webview_list_dialog");
  }

  @JavascriptInterface
  public final void setTopBarCenterContent(final String content) {
    new Handler(Looper.getMainLooper()).post(() -> setTopBarCenter(content));
  }

  private void setTopBarCenter(String content) {
    // Runs on the main thread and passes the page's text through unchanged.
    topBar.onTextChanged(content);
  }

  @JavascriptInterface
  public final boolean isLogin() {
    // Answers synchronously on the bridge thread with the current login state.
    return LoginManager.SingletonHolder.getInstance().isLoggedIn();
  }

  /**
   * Uses the WebView's own context when it is a BaseActivity; otherwise it takes the instance from
   * ActivityStack and casts it to BaseActivity.
   */
  private BaseActivity getActivity() {
    BaseActivity activity;
    Context context = webView.getContext();
    if (!(context instanceof BaseActivity)) {
      activity = (BaseActivity) ActivityStack.takeInstance();
    } else {
      activity = (BaseActivity) context;
    }
    return activity;
  }
}
