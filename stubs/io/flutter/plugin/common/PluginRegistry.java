// Stand-in for Flutter's v1 io.flutter.plugin.common.PluginRegistry (Flutter engine, not on Maven
// Central): plugins get a Registrar per key, which gives the messenger, the activity and the
// listeners for activity results, permission results and the end of the view.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import io.flutter.view.FlutterNativeView;

public interface PluginRegistry {

  Registrar registrarFor(String pluginKey);

  boolean hasPlugin(String pluginKey);

  /**
   * Narrower than the engine's Registrar, which also offers publish, textures, the view, asset
   * lookup and listeners for new intents and user-leave hints.
   */
  interface Registrar {
    Activity activity();

    Context context();

    BinaryMessenger messenger();

    Registrar addRequestPermissionsResultListener(RequestPermissionsResultListener listener);

    Registrar addActivityResultListener(ActivityResultListener listener);

    Registrar addViewDestroyListener(ViewDestroyListener listener);
  }

  interface RequestPermissionsResultListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
  }

  interface ActivityResultListener {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
  }

  interface ViewDestroyListener {
    boolean onViewDestroy(FlutterNativeView view);
  }
}
