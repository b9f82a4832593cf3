/*
 * Wires Flutter method channels onto a PluginRegistry. A guard entry keyed by this class's
 * canonical name stops a second call on the same registry from registering anything. After the
 * guard, two channels are served by the static handlers here, and four plugin classes register
 * themselves through their own registrars. The android_log channel forwards Dart log calls to L
 * under a tag prefixed with Flutter_. The common_param channel answers lookups of HTTP common
 * params, login identity and tokens, the image cache directory and the device id. Neither handler
 * keeps state.
 */
package xyz.fenverio.lolita.framework.flutter;

import cn.elnenia.android.lib.utils.L;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.util.Map;

import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;
import xyz.fenverio.lolita.framework.file.CacheDirs;
import xyz.fenverio.lolita.framework.flutter.plugin.ImPlugin;
import xyz.fenverio.lolita.framework.flutter.plugin.KanasLogPlugin;
import xyz.fenverio.lolita.framework.flutter.plugin.PageChannelHandler;
import xyz.fenverio.lolita.framework.flutter.plugin.PermissionPlugin;
import xyz.fenverio.lolita.framework.net.interceptors.BizNetCommonParamInterceptor;
import xyz.fenverio.lolita.framework.services.apis.bean.InfraToken;

/**
 * 功能：flutter plugin注册方式
 */
final class ChannelRegistrar {

  static void registerChannels(PluginRegistry pluginRegistry) {
    // 防止重复注册
    final String alreadyRegisteredKey = ChannelRegistrar.class.getCanonicalName();
    if (pluginRegistry.hasPlugin(alreadyRegisteredKey)) {
      return;
    }
    // Claiming the key is what marks the registry as done; the registrar returned for it is not
    // used.
    pluginRegistry.registrarFor(alreadyRegisteredKey);

    // 注册log plugin
    final String key = "logChannel";
    // Each channel gets its own registrar key, and the Dart side must use the channel name
    // android_log to reach this handler.
    PluginRegistry.Registrar logRegistrar = pluginRegistry.registrarFor(key);
    MethodChannel logChannel = new MethodChannel(logRegistrar.messenger(), "android_log");
    logChannel.setMethodCallHandler(ChannelRegistrar::handleLogCall);

    // 注册 通用参数
    final String commonParamKey = "commonParamChannel";
    PluginRegistry.Registrar commonParamRegistrar = pluginRegistry.registrarFor(commonParamKey);
    MethodChannel commonParamChannel =
        new MethodChannel(commonParamRegistrar.messenger(), "common_param");
    commonParamChannel.setMethodCallHandler(ChannelRegistrar::handleCommonParamCall);

    // 注册android page切换plugin
    PageChannelHandler.register(
        pluginRegistry.registrarFor(PageChannelHandler.class.getCanonicalName()));

    PermissionPlugin.register(
        pluginRegistry.registrarFor(PermissionPlugin.class.getCanonicalName()));

    // 注册im plugin
    ImPlugin.register(pluginRegistry.registrarFor(ImPlugin.class.getCanonicalName()));

    // 注册埋点 plugin
    KanasLogPlugin.register(pluginRegistry.registrarFor(KanasLogPlugin.class.getCanonicalName()));
  }

  /**
   * A null tag becomes Flutter_null through String.valueOf, and a null msg is passed to L
   * unchanged. No branch replies through result, and names outside the five levels are ignored.
   */
  private static void handleLogCall(MethodCall call, MethodChannel.Result result) {
    String tag = call.argument("tag");
    String msg = call.argument("msg");
    tag = "Flutter_" + String.valueOf(tag);
    switch (call.method) {
      case "logE":
        L.e(tag, msg);
        break;
      case "logD":
        L.d(tag, msg);
        break;
      case "logW":
        L.w(tag, msg);
        break;
      case "logI":
        L.i(tag, msg);
        break;
      case "logV":
        L.v(tag, msg);
        break;
    }
  }

  /**
   * Each known name answers at once with result.success, and unknown names get notImplemented so
   * the Dart call sees a missing method.
   */
  private static void handleCommonParamCall(MethodCall call, MethodChannel.Result result) {
    switch (call.method) {
      case "getHttpCommonParam":
        {
          Map<String, String> map = BizNetCommonParamInterceptor.getCommonParam();
          result.success(map);
          break;
        }
      case "getUserId":
        {
          String currentLoginUserId =
              LoginManager.SingletonHolder.getInstance().getUserId2();
          result.success(currentLoginUserId);
          break;
        }
      case "getToken":
        {
          String token = LoginManager.SingletonHolder.getInstance().getToken();
          result.success(token);
          break;
        }
      case "getImServiceToken":
        {
          InfraToken tokenModel =
              LoginManager.SingletonHolder.getInstance().getInfraToken();
          // With no InfraToken stored, Dart receives null instead of an error.
          result.success(tokenModel == null ? null : tokenModel.getServiceToken());
          break;
        }
      case "getImageCacheDirectory":
        {
          File rootDir = CacheDirs.getCacheDir();
          File imageCacheDir = new File(rootDir, "flutter_image");
          // mkdirs and ensureNoMediaDir run only when the directory does not exist yet; an
          // existing directory is returned as it is, for example <cache dir>/flutter_image.
          if (!imageCacheDir.exists()) {
            imageCacheDir.mkdirs();
            CacheDirs.ensureNoMediaDir(imageCacheDir);
          }
          result.success(imageCacheDir.getAbsolutePath());
          break;
        }
      case "getDeviceId":
        {
          String deviceId = ScreenSize.getDeviceId();
          result.success(deviceId);
          break;
        }
      default:
        {
          result.notImplemented();
          break;
        }
    }
  }
}
