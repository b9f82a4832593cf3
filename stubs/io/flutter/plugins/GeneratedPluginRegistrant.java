// Stand-in for io.flutter.plugins.GeneratedPluginRegistrant, which the Flutter tool generates
// from the Dart app's plugin list: registers the project's Flutter plugins with a registry, once.
package io.flutter.plugins;

import com.android.kwai.foundation.flutter_crash_plugin.CrashMethodHandler;
import com.android.kwai.foundation.im_plugin.ImPlugin;
import com.android.kwai.foundation.rpc_flutter_plugin.FlutterRpcPlugin;
import io.flutter.plugin.common.PluginRegistry;
import xyz.fenverio.flutter.debug.DebugMethodHandler;

public final class GeneratedPluginRegistrant {
  private GeneratedPluginRegistrant() {
  }

  public static void registerWith(PluginRegistry registry) {
    if (alreadyRegisteredWith(registry)) {
      return;
    }
    CrashMethodHandler.registerWith(registry.registrarFor(
        "com.android.kwai.foundation.flutter_crash_plugin.CrashMethodHandler"));
    FlutterRpcPlugin.registerWith(registry.registrarFor(
        "com.android.kwai.foundation.rpc_flutter_plugin.FlutterRpcPlugin"));
    DebugMethodHandler.registerWith(registry.registrarFor(
        "xyz.fenverio.flutter.debug.DebugMethodHandler"));
    ImPlugin.registerWith(registry.registrarFor(
        "com.android.kwai.foundation.im_plugin.ImPlugin"));
  }

  private static boolean alreadyRegisteredWith(PluginRegistry registry) {
    final String key = GeneratedPluginRegistrant.class.getCanonicalName();
    if (registry.hasPlugin(key)) {
      return true;
    }
    registry.registrarFor(key);
    return false;
  }
}
