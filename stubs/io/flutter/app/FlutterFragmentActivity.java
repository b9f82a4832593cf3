// Stand-in for Flutter's v1 embedding io.flutter.app.FlutterFragmentActivity (Flutter engine, not
// on Maven Central): shows an empty FlutterView (no Dart runs), is the PluginRegistry of its
// FlutterNativeView, and passes activity results, permission results and its end to the plugins.
package io.flutter.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.FlutterNativeView;
import io.flutter.view.FlutterView;

/**
 * The engine's activity also forwards new intents, user-leave hints, back presses and pause and
 * resume to its view and plugins; this one forwards only activity results, permission results and
 * destroy.
 */
public class FlutterFragmentActivity extends FragmentActivity implements PluginRegistry {
  private FlutterView flutterView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FlutterNativeView nativeView = new FlutterNativeView(getApplicationContext());
    flutterView = new FlutterView(this, null, nativeView);
    setContentView(flutterView);
    nativeView.getPluginRegistry().attach(this);
  }

  public FlutterView getFlutterView() {
    return flutterView;
  }

  @Override
  public Registrar registrarFor(String pluginKey) {
    return flutterView.getPluginRegistry().registrarFor(pluginKey);
  }

  @Override
  public boolean hasPlugin(String pluginKey) {
    return flutterView.getPluginRegistry().hasPlugin(pluginKey);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (!flutterView.getPluginRegistry().onActivityResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    flutterView.getPluginRegistry().onRequestPermissionsResult(requestCode, permissions,
        grantResults);
  }

  @Override
  protected void onDestroy() {
    FlutterNativeView nativeView = flutterView.getFlutterNativeView();
    if (!nativeView.getPluginRegistry().onViewDestroy(nativeView)) {
      nativeView.destroy();
    } else {
      nativeView.getPluginRegistry().detach();
    }
    super.onDestroy();
  }
}
