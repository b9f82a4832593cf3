// Stand-in for Flutter's v1 io.flutter.app.FlutterPluginRegistry (Flutter engine, not on Maven
// Central): hands out one Registrar per plugin key, all on the same FlutterNativeView messenger,
// and passes the hosting activity's results and the view's end to the listeners the plugins added.
package io.flutter.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.FlutterNativeView;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FlutterPluginRegistry implements PluginRegistry,
    PluginRegistry.RequestPermissionsResultListener,
    PluginRegistry.ActivityResultListener,
    PluginRegistry.ViewDestroyListener {

  private final FlutterNativeView mNativeView;
  private final Context mAppContext;
  private Activity mActivity;
  private final Set<String> mPluginKeys = new HashSet<>();
  private final List<RequestPermissionsResultListener> mRequestPermissionsResultListeners =
      new ArrayList<>();
  private final List<ActivityResultListener> mActivityResultListeners = new ArrayList<>();
  private final List<ViewDestroyListener> mViewDestroyListeners = new ArrayList<>();

  public FlutterPluginRegistry(FlutterNativeView nativeView, Context context) {
    mNativeView = nativeView;
    mAppContext = context;
  }

  @Override
  public boolean hasPlugin(String key) {
    return mPluginKeys.contains(key);
  }

  @Override
  public Registrar registrarFor(String pluginKey) {
    if (!mPluginKeys.add(pluginKey)) {
      throw new IllegalStateException("Plugin key " + pluginKey + " is already in use");
    }
    return new FlutterRegistrar();
  }

  /**
   * The engine's attach also takes the FlutterView; this one records only the activity that
   * Registrar.activity() returns.
   */
  public void attach(Activity activity) {
    mActivity = activity;
  }

  public void detach() {
    mActivity = null;
  }

  public void destroy() {
    detach();
    mPluginKeys.clear();
    mRequestPermissionsResultListeners.clear();
    mActivityResultListeners.clear();
    mViewDestroyListeners.clear();
  }

  @Override
  public boolean onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    for (RequestPermissionsResultListener listener : new ArrayList<>(mRequestPermissionsResultListeners)) {
      if (listener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    for (ActivityResultListener listener : new ArrayList<>(mActivityResultListeners)) {
      if (listener.onActivityResult(requestCode, resultCode, data)) {
        return true;
      }
    }
    return false;
  }

  /** True when a listener keeps the native view alive. */
  @Override
  public boolean onViewDestroy(FlutterNativeView view) {
    boolean handled = false;
    for (ViewDestroyListener listener : new ArrayList<>(mViewDestroyListeners)) {
      if (listener.onViewDestroy(view)) {
        handled = true;
      }
    }
    return handled;
  }

  private final class FlutterRegistrar implements Registrar {
    @Override
    public Activity activity() {
      return mActivity;
    }

    @Override
    public Context context() {
      return mAppContext;
    }

    @Override
    public BinaryMessenger messenger() {
      return mNativeView;
    }

    @Override
    public Registrar addRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
      mRequestPermissionsResultListeners.add(listener);
      return this;
    }

    @Override
    public Registrar addActivityResultListener(ActivityResultListener listener) {
      mActivityResultListeners.add(listener);
      return this;
    }

    @Override
    public Registrar addViewDestroyListener(ViewDestroyListener listener) {
      mViewDestroyListeners.add(listener);
      return this;
    }
  }
}
