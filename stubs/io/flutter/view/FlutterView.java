// Stand-in for Flutter's v1 io.flutter.view.FlutterView (Flutter engine, not on Maven Central):
// an empty SurfaceView (nothing renders) bound to a FlutterNativeView, with the "flutter/platform"
// channel served by a plain handler on the hosting activity.
package io.flutter.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.view.SurfaceView;
import io.flutter.app.FlutterPluginRegistry;
import io.flutter.embedding.engine.systemchannels.PlatformChannel;
import java.util.List;

public class FlutterView extends SurfaceView {
  private final FlutterNativeView mNativeView;
  private final PlatformChannel platformChannel;

  public FlutterView(Context context, AttributeSet attrs, FlutterNativeView nativeView) {
    super(context, attrs);
    mNativeView = nativeView;
    platformChannel = new PlatformChannel(nativeView);
    platformChannel.setPlatformMessageHandler(new ViewPlatformHandler());
  }

  public FlutterNativeView getFlutterNativeView() {
    return mNativeView;
  }

  public FlutterPluginRegistry getPluginRegistry() {
    return mNativeView.getPluginRegistry();
  }

  /** Applies the platform requests that need no engine to this view and its activity. */
  private final class ViewPlatformHandler implements PlatformChannel.PlatformMessageHandler {
    @Override
    public void setSystemUiOverlayStyle(PlatformChannel.SystemChromeStyle style) {
      if (style.statusBarColor != null && getContext() instanceof Activity) {
        ((Activity) getContext()).getWindow().setStatusBarColor(style.statusBarColor);
      }
    }

    @Override
    public void playSystemSound(PlatformChannel.SoundType soundType) {
      // Plays a click for every sound type, whereas Flutter's platform plugin plays it only for
      // SoundType.CLICK.
      playSoundEffect(SoundEffectConstants.CLICK);
    }

    @Override
    public void vibrateHapticFeedback(PlatformChannel.HapticFeedbackType hapticFeedbackType) {
      // Always the virtual-key effect here, whereas Flutter maps each haptic type to its own
      // feedback constant.
      performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    /**
     * Ignored in this stub, unlike Flutter, which passes the orientations on as the activity's
     * requested orientation.
     */
    @Override
    public void setPreferredOrientations(int orientations) {
    }

    @Override
    public void setApplicationSwitcherDescription(
        PlatformChannel.AppSwitcherDescription description) {
    }

    @Override
    public void showSystemOverlays(List<PlatformChannel.SystemUiOverlay> overlays) {
    }

    @Override
    public void restoreSystemUiOverlays() {
    }

    @Override
    public void popSystemNavigator() {
      if (getContext() instanceof Activity) {
        ((Activity) getContext()).finish();
      }
    }

    @Override
    public CharSequence getClipboardData(PlatformChannel.ClipboardContentFormat format) {
      ClipboardManager clipboard =
          (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
      ClipData clip = clipboard.getPrimaryClip();
      return clip == null || clip.getItemCount() == 0 ? null
          : clip.getItemAt(0).coerceToText(getContext());
    }

    @Override
    public void setClipboardData(String text) {
      ClipboardManager clipboard =
          (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
      clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
  }
}
