/*
 * Serves the android_page channel for Dart. startPage opens native detail, guest profile or web
 * view screens. closeSelf and closeSelfWithResult finish the host activity, and push starts an
 * image picker through an intent action. Calls that wait for a page keep their
 * MethodChannel.Result in pendingResults under the request code, and onActivityResult later
 * answers it with the result code and the returned extras as a map. When the Flutter view is
 * destroyed, every pending result gets an error and the table is cleared. One instance per
 * register call is shared by the channel, the result listener and the destroy listener.
 */
package xyz.fenverio.lolita.framework.flutter.plugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.FlutterNativeView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.guest.GuestProfileActivity;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.flutter.BundleConverter;
import xyz.fenverio.lolita.framework.webview.KwaiWebViewActivity;

/**
 * 功能：flutter页面跳转相关
 */
public class PageChannelHandler
    implements MethodChannel.MethodCallHandler,
        PluginRegistry.ActivityResultListener,
        PluginRegistry.ViewDestroyListener {

  /** 按requestCode保存等待页面返回结果的回调 */
  private final SparseArray<MethodChannel.Result> pendingResults = new SparseArray<>();

  /**
   * Supplies the current activity on each call; that activity may be null.
   */
  private final PluginRegistry.Registrar registrar;

  private PageChannelHandler(PluginRegistry.Registrar registrar) {
    this.registrar = registrar;
  }

  /**
   * The same instance is added as call handler, result listener and destroy listener, so all three
   * work on one pendingResults table.
   */
  public static void register(PluginRegistry.Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "android_page");
    PageChannelHandler instance = new PageChannelHandler(registrar);

    channel.setMethodCallHandler(instance);
    registrar.addActivityResultListener(instance);
    registrar.addViewDestroyListener(instance);
  }

  @Override
  public void onMethodCall(final MethodCall call, final MethodChannel.Result result) {
    Activity activity = registrar.activity();
    // With no activity, nothing can be started or finished, so every method fails here before any
    // argument is read.
    if (activity == null) {
      result.error("activity 不存在", "", null);
      return;
    }

    try {
      // param is an untyped map decoded from the Dart arguments, and each branch casts its own
      // keys. A wrong type or a missing key throws into the catch below, which answers false.
      Map param = call.argument("param");
      String route = call.argument("route");

      if ("startPage".equals(call.method)) {
        switch (route) {
          case "NativePageRoute.Detail":
            {
              // tabId must arrive as an int. The feed arrives as a JSON string and is parsed into
              // Feed with Gson.
              int tabId = (int) param.get("tabId");
              String feedJsonStr = (String) param.get("feedJsonStr");
              Feed feed = new Gson().fromJson(feedJsonStr, Feed.class);
              Integer requestCode = call.argument("requestCode");

              // Without a requestCode the page opens and Dart gets true at once. With one, the
              // Result is held until onActivityResult answers it.
              if (requestCode == null) {
                DetailActivity.startFromContext(activity, tabId, feed, "push");
                result.success(true);
              } else {
                DetailActivity.startFromActivity(
                    activity, tabId, feed, -1, "push", requestCode);
                pendingResults.put(requestCode, result);
              }
              break;
            }
          case "NativePageRoute.GuestProfile":
            {
              String userId = (String) param.get("userId");
              GuestProfileActivity.launch(activity, userId);
              result.success(true);
              break;
            }
          case "NativePageRoute.InnerWebView":
            {
              String url = (String) param.get("url");
              String title = (String) param.get("title");
              Map<String, String> queryParam = (Map<String, String>) param.get("queryParam");
              // The four launch overloads cover a title present or empty crossed with queryParam
              // present or absent. An empty title counts as absent.
              if (TextUtils.isEmpty(title)) {
                if (queryParam != null) {
                  KwaiWebViewActivity.launch(activity, url, queryParam);
                } else {
                  KwaiWebViewActivity.launch(activity, url);
                }
              } else {
                if (queryParam != null) {
                  KwaiWebViewActivity.launch(activity, url, title, queryParam);
                } else {
                  KwaiWebViewActivity.launch(activity, url, title);
                }
              }
              result.success(true);
              break;
            }
          default:
            result.notImplemented();
            break;
        }
      } else if ("closeSelf".equals(call.method)) {
        activity.finish();
        result.success(true);
      } else if ("closeSelfWithResult".equals((call.method))) {
        // Each entry becomes an extra of its own type, and values of other types, such as lists or
        // maps, are dropped. Example: {ok=true, count=2} gives a boolean extra ok and an int extra
        // count.
        Map params = call.argument("param");
        Intent intent = new Intent();
        Set keySet = params.keySet();
        Iterator iterator = keySet.iterator();
        while (iterator.hasNext()) {
          String key = (String) iterator.next();
          Object data = params.get(key);
          if (data instanceof String) {
            intent.putExtra(key, (String) data);
          } else if (data instanceof Integer) {
            intent.putExtra(key, (Integer) data);
          } else if (data instanceof Double) {
            intent.putExtra(key, (Double) data);
          } else if (data instanceof Float) {
            intent.putExtra(key, (Float) data);
          } else if (data instanceof Boolean) {
            intent.putExtra(key, (Boolean) data);
          } else if (data instanceof Long) {
            intent.putExtra(key, (Long) data);
          }
        }
        // The result is set before finish so the caller receives RESULT_OK with these extras.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
        result.success(true);
      } else if ("push".equals(call.method)) {
        String route2 = call.argument("route");
        Integer requestCode = call.argument("requestCode");
        // Both route and requestCode are required here, because push always waits for a result.
        if (route2 == null || route2.isEmpty()) {
          result.error("-1", "route can not be null", null);
          return;
        }
        if (requestCode == null) {
          result.error("-1", "requestCode can not be null", null);
          return;
        }
        switch (route2) {
          case "image_pick":
            Intent intent = new Intent("xyz.fenverio.lolita.memes.pick.chat.image");
            // The args map is turned into a Bundle by BundleConverter and added as extras to the
            // picker intent.
            intent.putExtras(BundleConverter.mapToBundle(call.argument("args")));
            registrar.activity().startActivityForResult(intent, requestCode);
            // A later call with the same requestCode replaces the Result stored here.
            pendingResults.put(requestCode, result);
            break;
          default:
            result.notImplemented();
        }
      } else {
        result.notImplemented();
      }
    } catch (Exception e) {
      // Any exception, including cast and parse failures, is reported to Dart as success(false)
      // rather than as an error.
      e.printStackTrace();
      result.success(false);
    }
  }

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only request codes stored by this handler are consumed here. Any other code returns false
    // and is not handled.
    MethodChannel.Result pendingResult = pendingResults.get(requestCode);
    if (pendingResult != null) {
      Map<String, Object> pendingResultData = new HashMap<>();
      // A null intent yields an empty data map. Example: resultCode -1 with the extra path=x is
      // sent as {data={path=x}, resultCode=-1}.
      pendingResultData.put(
          "data",
          data == null
              ? Collections.emptyMap()
              : BundleConverter.bundleToMap(data.getExtras()));
      pendingResultData.put("resultCode", resultCode);
      pendingResult.success(pendingResultData);
      // Removing the entry means each stored Result is answered at most once.
      pendingResults.remove(requestCode);
      return true;
    }

    return false;
  }

  @Override
  public boolean onViewDestroy(FlutterNativeView flutterNativeView) {
    // Each outstanding Result gets an error, because its page result can no longer be delivered to
    // this view. Clearing the table afterwards keeps a later result from reaching a stale
    // callback.
    for (int i = 0; i < pendingResults.size(); i++) {
      pendingResults.valueAt(i).error("不支持 startPageForResult", null, null);
    }
    pendingResults.clear();
    return false;
  }
}
