// Stand-in for Flutter's io.flutter.embedding.engine.systemchannels.PlatformChannel (Flutter
// engine, not on Maven Central): the "flutter/platform" method channel. It passes Dart's
// SystemChrome.setSystemUIOverlayStyle and SystemNavigator.pop calls to its PlatformMessageHandler;
// other methods answer notImplemented.
package io.flutter.embedding.engine.systemchannels;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import java.util.List;
import java.util.Map;

public class PlatformChannel {
  private PlatformMessageHandler platformMessageHandler;

  public PlatformChannel(BinaryMessenger messenger) {
    new MethodChannel(messenger, "flutter/platform").setMethodCallHandler((call, result) -> {
      PlatformMessageHandler handler = platformMessageHandler;
      if (handler == null) {
        result.notImplemented();
      } else if ("SystemChrome.setSystemUIOverlayStyle".equals(call.method)) {
        Map<?, ?> style = call.arguments();
        handler.setSystemUiOverlayStyle(new SystemChromeStyle(
            (Integer) style.get("statusBarColor"),
            Brightness.fromValue((String) style.get("statusBarIconBrightness"))));
        result.success(null);
      } else if ("SystemNavigator.pop".equals(call.method)) {
        handler.popSystemNavigator();
        result.success(null);
      } else {
        result.notImplemented();
      }
    });
  }

  public void setPlatformMessageHandler(PlatformMessageHandler platformMessageHandler) {
    this.platformMessageHandler = platformMessageHandler;
  }

  public interface PlatformMessageHandler {
    void playSystemSound(SoundType soundType);

    void vibrateHapticFeedback(HapticFeedbackType feedbackType);

    void setPreferredOrientations(int androidOrientation);

    void setApplicationSwitcherDescription(AppSwitcherDescription description);

    void showSystemOverlays(List<SystemUiOverlay> overlays);

    void restoreSystemUiOverlays();

    void setSystemUiOverlayStyle(SystemChromeStyle systemUiOverlayStyle);

    void popSystemNavigator();

    CharSequence getClipboardData(ClipboardContentFormat format);

    void setClipboardData(String text);
  }

  public enum SoundType { CLICK }

  public enum HapticFeedbackType { STANDARD }

  public enum SystemUiOverlay { TOP_OVERLAYS, BOTTOM_OVERLAYS }

  public enum ClipboardContentFormat { PLAIN_TEXT }

  public enum Brightness {
    LIGHT("Brightness.light"), DARK("Brightness.dark");

    private final String encodedName;

    Brightness(String encodedName) {
      this.encodedName = encodedName;
    }

    /** The constant Dart names with value; null for null or an unknown name. */
    static Brightness fromValue(String value) {
      // The engine's fromValue throws NoSuchFieldException for a name it does not know, where this
      // one returns null.
      for (Brightness brightness : values()) {
        if (brightness.encodedName.equals(value)) {
          return brightness;
        }
      }
      return null;
    }
  }

  public static class AppSwitcherDescription {
    public final int color;
    public final String label;

    public AppSwitcherDescription(int color, String label) {
      this.color = color;
      this.label = label;
    }
  }

  /**
   * The engine's style also carries the system navigation bar colour, icon brightness and divider
   * colour; only the two status-bar fields exist here.
   */
  public static class SystemChromeStyle {
    public final Integer statusBarColor;
    public final Brightness statusBarIconBrightness;

    public SystemChromeStyle(Integer statusBarColor, Brightness statusBarIconBrightness) {
      this.statusBarColor = statusBarColor;
      this.statusBarIconBrightness = statusBarIconBrightness;
    }
  }
}
