/*
 * Hosts Flutter routes in a fragment activity. The static openRoute helpers build a route string,
 * optionally with query parameters, and pass it as the route extra with ACTION_RUN.
 * openRouteForResult does the same from an Activity with request code 1000. On creation the
 * activity registers generated plugins and then ChannelRegistrar's channels, and sets a
 * translucent surface with a transparent status bar. It also wraps the FlutterView's platform
 * message handler through reflection, so that a status bar icon brightness set from Dart is
 * mirrored on the native bar. Last, it stores the RPC base URL under platform_host in the
 * RpcFlutterPlugin prefs.
 */
package xyz.fenverio.lolita.framework.flutter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.kwai.android.widget.support.statuslightning.StatusBarCompat;

import io.flutter.app.FlutterFragmentActivity;
import io.flutter.embedding.engine.systemchannels.PlatformChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;
import io.flutter.view.FlutterView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;

public class KwaiFlutterActivity extends FlutterFragmentActivity {

  /**
   * Shortcut with no query data, so the route string is just the encoded path.
   */
  public static void openRoute(Context context, String route) {
    openRoute(context, route, null);
  }

  /**
   * 打开flutter route
   *
   * @param route 注意：不能带query参数！！！ 需要的话，使用第三个参数传递。
   * @param data 作为query参数拼接到route上，值为null的项会被忽略
   */
  public static void openRoute(Context context, String route, Map<String, String> data) {
    // Example: route /a with data {id=1, x=null} builds /a?id=1. The null-valued entry is skipped,
    // and Uri.Builder encodes keys and values.
    Uri.Builder builder = new Uri.Builder().path(route);
    if (data != null) {
      for (Map.Entry<String, String> entry : data.entrySet()) {
        if (entry.getValue() != null) {
          builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
      }
    }

    Intent intent = new Intent(context, KwaiFlutterActivity.class);
    // An Application context has no task of its own, so starting an activity from it needs
    // FLAG_ACTIVITY_NEW_TASK. An Activity context does not.
    if (context instanceof Application) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    intent.putExtra("route", builder.build().toString());
    intent.setAction(Intent.ACTION_RUN);
    context.startActivity(intent);
  }

  /**
   * Only an Activity can receive a result, so any other context starts nothing. The route is
   * passed exactly as given, without query building.
   */
  public static void openRouteForResult(Context context, String route) {
    if (context instanceof Activity) {
      Intent intent = new Intent(context, KwaiFlutterActivity.class);
      intent.putExtra("route", route);
      intent.setAction(Intent.ACTION_RUN);
      ((Activity) context).startActivityForResult(intent, 1000);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Generated plugins are registered first, then ChannelRegistrar, whose guard key turns a
    // repeat call on the same registry into a no-op.
    GeneratedPluginRegistrant.registerWith(this);
    ChannelRegistrar.registerChannels(this);
    getFlutterView().getHolder().setFormat(PixelFormat.TRANSLUCENT);
    StatusBarCompat.setStatusBarFullTransparent(this);
    StatusBarCompat.setStatusBarBgLightning(this, getResources().getColor(R.color.status_bar_bg));

    // 通过反射包装原有的platformMessageHandler，在flutter设置状态栏样式时同步原生状态栏
    try {
      FlutterView flutterView = getFlutterView();
      // The private platformChannel field of FlutterView and the platformMessageHandler field of
      // PlatformChannel are read by reflection. If either lookup throws, the catch below leaves
      // the original handler in place.
      final Field platformChannelF = flutterView.getClass().getDeclaredField("platformChannel");
      platformChannelF.setAccessible(true);
      final PlatformChannel platformChannel =
          (PlatformChannel) platformChannelF.get(flutterView);

      final Field field = platformChannel.getClass().getDeclaredField("platformMessageHandler");
      field.setAccessible(true);
      final PlatformChannel.PlatformMessageHandler handler =
          (PlatformChannel.PlatformMessageHandler) field.get(platformChannel);
      // The replacement forwards every call to the original handler, so the default behaviour is
      // kept. Only setSystemUiOverlayStyle adds native work after forwarding.
      platformChannel.setPlatformMessageHandler(
          new PlatformChannel.PlatformMessageHandler() {
            @Override
            public void setSystemUiOverlayStyle(PlatformChannel.SystemChromeStyle systemChromeStyle) {
              handler.setSystemUiOverlayStyle(systemChromeStyle);

              // Only a style that sets statusBarIconBrightness touches the native bar. LIGHT
              // passes true, and any other value passes false.
              if (systemChromeStyle.statusBarIconBrightness != null) {
                StatusBarCompat.setStatusBarFullTransparent(KwaiFlutterActivity.this);
                StatusBarCompat.setStatusBarBgLightning(KwaiFlutterActivity.this,
                    systemChromeStyle.statusBarIconBrightness == PlatformChannel.Brightness.LIGHT);
              }
            }

            @Override
            public void playSystemSound(PlatformChannel.SoundType soundType) {
              handler.playSystemSound(soundType);
            }

            @Override
            public void vibrateHapticFeedback(PlatformChannel.HapticFeedbackType hapticFeedbackType) {
              handler.vibrateHapticFeedback(hapticFeedbackType);
            }

            @Override
            public void setPreferredOrientations(int orientations) {
              handler.setPreferredOrientations(orientations);
            }

            @Override
            public void setApplicationSwitcherDescription(
                PlatformChannel.AppSwitcherDescription appSwitcherDescription) {
              handler.setApplicationSwitcherDescription(appSwitcherDescription);
            }

            @Override
            public void showSystemOverlays(List<PlatformChannel.SystemUiOverlay> list) {
              handler.showSystemOverlays(list);
            }

            @Override
            public void restoreSystemUiOverlays() {
              handler.restoreSystemUiOverlays();
            }

            @Override
            public void popSystemNavigator() {
              handler.popSystemNavigator();
            }

            @Override
            public CharSequence getClipboardData(
                PlatformChannel.ClipboardContentFormat clipboardContentFormat) {
              // The clipboard text comes back from the original handler unchanged.
              return handler.getClipboardData(clipboardContentFormat);
            }

            @Override
            public void setClipboardData(String s) {
              handler.setClipboardData(s);
            }
          });
    } catch (Exception e) {
      // Because setPlatformMessageHandler is the last step in the try, a failure anywhere before
      // it leaves the unwrapped handler installed. Only the status bar sync is lost.
      e.printStackTrace();
    }

    // This runs on every creation, so the prefs always hold the base URL current at the last open.
    SharedStorage.getApplyPrefs("RpcFlutterPlugin")
        .putString("platform_host", RpcServiceHelper.getBaseUrl());
  }

  @Override
  public void onPostResume() {
    // On each resume the bar is reset to transparent with the flag true. This overrides any style
    // Dart set earlier until Dart sends a new one.
    super.onPostResume();
    StatusBarCompat.setStatusBarFullTransparent(this);
    StatusBarCompat.setStatusBarBgLightning(this, true);
  }
}
