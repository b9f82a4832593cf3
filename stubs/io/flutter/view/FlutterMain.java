// Stand-in for Flutter's v1 io.flutter.view.FlutterMain (Flutter engine, not on Maven Central).
// The engine would load its native library and the Dart snapshot here; the stand-in has neither.
package io.flutter.view;

import android.content.Context;

public final class FlutterMain {
  private FlutterMain() {
  }

  /**
   * Does nothing on any thread, while the engine's version throws IllegalStateException when
   * called off the main thread.
   */
  public static void startInitialization(Context applicationContext) {
    // nothing to load: no native engine
  }
}
