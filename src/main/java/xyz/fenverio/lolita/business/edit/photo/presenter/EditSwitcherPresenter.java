/*
 * Runs the photo editor's bottom tool panels as a stack of fragments on the support
 * FragmentManager back stack, with each entry and fragment tag named after its BottomTool. A panel
 * change comes from the forward and back events, from the initial tool in onCreate, or from the
 * back key. Each change publishes focus, top bar, content height and animation progress events.
 * Backing out pops one panel, or asks before leaving when one is left. mCurrentBottomTool and
 * mRootBottomFragment carry the state between these paths. The listeners registered in onCreate
 * are removed again in onDestroy.
 */
package xyz.fenverio.lolita.business.edit.photo.presenter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.kwai.android.foundation.crop.editor.PreviewController;
import com.kwai.android.widget.support.dialog.KwaiDialog;

import java.util.HashMap;
import java.util.Map;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.EditPhotoActivity;
import xyz.fenverio.lolita.business.edit.photo.bean.BottomParamWrapper;
import xyz.fenverio.lolita.business.edit.photo.bean.BottomTool;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.CanvasFragment;
import xyz.fenverio.lolita.business.edit.photo.panels.crop.EditCropPanelFragment;
import xyz.fenverio.lolita.business.edit.photo.panels.cropvideo.EditCropVideoFragment;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.StickerPanelFragment;
import xyz.fenverio.lolita.business.edit.photo.panels.text.EditTextFragment;
import xyz.fenverio.lolita.business.edit.photo.panels.tools.ToolPanelFragment;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.CropTimeFragment;

public class EditSwitcherPresenter extends BasePresenter<EditPhotoActivity> {
  /**
   * The one running mode animation; it is cancelled before a new one starts and on destroy, so two
   * animators never publish values at once.
   */
  private ValueAnimator mEditModeChangeAnimator;
  /**
   * Set only while the quit dialog is open; the dismiss listener clears it and onDestroy dismisses
   * it if it is still open.
   */
  private KwaiDialog mQuitAlertDialog;
  /**
   * When true, confirming the quit also exits the whole application through ActivityStack after
   * finishing this screen.
   */
  private final boolean mFromShare;

  /**
   * The tool whose panel is on top. showToolFragment ignores a request for this same tool, and
   * handleBackAction resets it from the new top entry's name.
   */
  private BottomTool mCurrentBottomTool;

  /**
   * The root panel fragment, hidden while another tool's panel is shown and shown again when back
   * returns to Root.
   */
  private Fragment mRootBottomFragment;

  /**
   * May be null, in which case onCreate opens the root panel instead.
   */
  private final BottomParamWrapper mInitialBottomTool;

  /**
   * Maps BottomTool names to panel classes. A tool with no entry makes showToolFragment's lookup
   * give null, and the exception that follows is caught and printed there.
   */
  private Map<String, Class<? extends BaseFragment>> mFragmentMap = new HashMap<>();

  /**
   * One listener serves both the forward and the back event ids; handleToolFragmentEvent tells
   * them apart by id and ignores any other id.
   */
  private IEventListener<BottomParamWrapper> mChangeToolFragmentListener =
      this::handleToolFragmentEvent;

  public EditSwitcherPresenter(EditPhotoActivity activity, boolean fromShare,
      BottomParamWrapper initialBottomTool) {
    super(activity);
    mFromShare = fromShare;
    mInitialBottomTool = initialBottomTool;
  }

  private boolean handleToolFragmentEvent(String eventId, BottomParamWrapper bottomParamWrapper) {
    switch (eventId) {
      case "EVENT_EDIT_TOOL_FORWARD_FRAGMENT":
        showToolFragment(bottomParamWrapper);
        break;
      case "EVENT_EDIT_TOOL_BACK_FRAGMENT":
        handleBackAction();
        break;
    }
    return false;
  }

  private IEventListener mBottomHeightChangeStartAnimationListener =
      this::onBottomHeightChangeStart;

  private boolean onBottomHeightChangeStart(String eventId, Object object) {
    startEditModeChangeAnimation();
    return false;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    mFragmentMap.clear();
    // Keys are enum name() values, the same strings used as fragment tags and back stack names,
    // which handleBackAction turns back into a BottomTool with valueOf.
    mFragmentMap.put(BottomTool.Root.name(), ToolPanelFragment.class);
    mFragmentMap.put(BottomTool.Canvas.name(), CanvasFragment.class);
    mFragmentMap.put(BottomTool.Text.name(), EditTextFragment.class);
    mFragmentMap.put(BottomTool.Crop.name(), EditCropPanelFragment.class);
    mFragmentMap.put(BottomTool.Sticker.name(), StickerPanelFragment.class);
    mFragmentMap.put(BottomTool.CropTime.name(), CropTimeFragment.class);
    mFragmentMap.put(BottomTool.CropVideoFrame.name(), EditCropVideoFragment.class);

    EventPublish.register("EVENT_EDIT_TOOL_FORWARD_FRAGMENT", mChangeToolFragmentListener);
    EventPublish.register("EVENT_EDIT_TOOL_BACK_FRAGMENT", mChangeToolFragmentListener);
    EventPublish.register("EVENT_EDIT_BOTTOM_HEIGHT_CHANGED_START_ANIMATION",
        mBottomHeightChangeStartAnimationListener);
    // The initial tool becomes the first back stack entry. If it is not Root, no root fragment
    // exists, so one back press already reaches the quit dialog.
    if (mInitialBottomTool != null) {
      showToolFragment(mInitialBottomTool);
    } else {
      showToolFragment(BottomParamWrapper.createRoot());
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    EventPublish.unRegister("EVENT_EDIT_TOOL_FORWARD_FRAGMENT", mChangeToolFragmentListener);
    EventPublish.unRegister("EVENT_EDIT_TOOL_BACK_FRAGMENT", mChangeToolFragmentListener);
    EventPublish.unRegister("EVENT_EDIT_BOTTOM_HEIGHT_CHANGED_START_ANIMATION",
        mBottomHeightChangeStartAnimationListener);

    // The animator is stopped first so it publishes no further values while the panels are popped.
    cancelEditModeChangeAnimation();

    try {
      FragmentManager fm = getAttachActivity()
          .getSupportFragmentManager();
      // Pops the back stack until it is empty. Any exception ends the loop and is ignored.
      while (fm.popBackStackImmediate()) {
      }
    } catch (Exception ignored) {

    }

    EventPublish.publish("EVENT_EDIT_DISABLE_FOCUS_ALL_SCALABLE_VIEW", false);

    if (mQuitAlertDialog != null) {
      mQuitAlertDialog.dismiss();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    FragmentManager fm = ((BaseActivity) getContext()).getSupportFragmentManager();
    // super.onBackPressed runs first; handleBackAction follows only while the back stack holds at most one entry.
    if (fm.getBackStackEntryCount() <= 1) {
      handleBackAction();
    }
  }

  /**
   * With at most one entry left, back asks whether to quit; otherwise it pops the top panel and
   * takes the tool from the new top entry. For example, a stack of Root and Text has two entries,
   * the pop leaves Root, and the root panel is shown again.
   */
  private void handleBackAction() {
    FragmentManager fm = ((BaseActivity) getContext()).getSupportFragmentManager();
    if (fm.getBackStackEntryCount() <= 1) {
      mQuitAlertDialog = new KwaiDialog.Builder(getContext())
          .content(getString(R.string.dialog_edit_retain_user_content_text))
          .positiveButton(getString(R.string.dialog_confirm_text_btn),
              (dialog) -> quitEditing(dialog))
          .negativeButton(getString(R.string.dialog_cancel_text_btn),
              Dialog::dismiss)
          .onDismissListener(this::onQuitDialogDismissed)
          .show();
    } else {
      fm.popBackStackImmediate();
      FragmentManager.BackStackEntry entry =
          fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
      if (entry != null) {
        mCurrentBottomTool = BottomTool.valueOf(entry.getName());
      }
      // Only a return to Root shows the root panel again and resets focus, content height and the
      // animation; a return to another tool just refreshes the top bar.
      if (mCurrentBottomTool == BottomTool.Root) {
        if (mRootBottomFragment != null) {
          FragmentTransaction transaction = fm.beginTransaction();
          transaction.show(mRootBottomFragment);
          transaction.commit();
          fm.executePendingTransactions();
        }

        EventPublish.publish("EVENT_EDIT_DISABLE_FOCUS_ALL_SCALABLE_VIEW", false);
        EventPublish.publish("EVENT_EDIT_BOTTOM_CONTENT_HEIGHT_CHANGED",
            LinearLayout.LayoutParams.MATCH_PARENT);
        startEditModeChangeAnimation();
      }
      publishTopBarVisibility();
    }
  }

  /**
   * The cached preview controller is released and its key removed from MemoryStorage, so later
   * lookups of that key find nothing, before the activity finishes.
   */
  private void quitEditing(Dialog dialog) {
    dialog.dismiss();

    PreviewController controller = (PreviewController) MemoryStorage.getInstance()
        .get("CACHE_EDIT_SDK_CONTROLLER");
    if (controller != null) {
      controller.release();
      MemoryStorage.getInstance().remove("CACHE_EDIT_SDK_CONTROLLER");
    }

    ((BaseActivity) getContext()).finish();

    if (mFromShare) {
      cn.elnenia.android.lib.activity.ActivityStack.exitApplication();
    }
  }

  /**
   * Cleared so onDestroy does not dismiss a dialog that is already closed.
   */
  private void onQuitDialogDismissed(DialogInterface dialog) {
    mQuitAlertDialog = null;
  }

  /**
   * Adds the requested tool's panel on top of the current ones and records it as the current tool.
   * A repeat of the current tool, or a tool whose container id is 0, is ignored.
   */
  private void showToolFragment(BottomParamWrapper wrapper) {
    BottomTool tool = wrapper.tool;

    if (mCurrentBottomTool == tool) {
      return;
    }

    if (tool.contentLayoutResId == 0) {
      return;
    }

    FragmentManager fm = ((BaseActivity) getContext()).getSupportFragmentManager();
    // Root first pops the whole back stack, so afterwards the root panel is the only entry. The
    // focus flag is false for Root and true for every other tool.
    if (tool == BottomTool.Root) {
      try {
        while (fm.popBackStackImmediate()) {
        }
      } catch (Exception ignored) {
      }
      EventPublish.publish("EVENT_EDIT_DISABLE_FOCUS_ALL_SCALABLE_VIEW", false);
    } else {
      EventPublish.publish("EVENT_EDIT_DISABLE_FOCUS_ALL_SCALABLE_VIEW", true);
    }
    FragmentTransaction transaction = fm.beginTransaction();
    // A fragment still held under the tool's tag is reused, and a new instance is created only
    // when none is found.
    Fragment toolFragment = fm.findFragmentByTag(tool.name());
    try {
      if (toolFragment == null) {
        toolFragment = mFragmentMap.get(tool.name()).newInstance();
      }
      // Arguments are set only for a non-empty bundle, so an empty one leaves a reused fragment's
      // earlier arguments in place.
      if (wrapper.bundle != null && !wrapper.bundle.isEmpty()) {
        toolFragment.setArguments(wrapper.bundle);
      }
      // The panel is added rather than replaced, so earlier panels stay attached and only the root
      // panel is hidden explicitly.
      transaction.add(tool.contentLayoutResId, toolFragment, tool.name());

      // Set before publishTopBarVisibility, which reads it.
      mCurrentBottomTool = tool;

      if (mCurrentBottomTool == BottomTool.Root) {
        mRootBottomFragment = toolFragment;
      } else {
        if (mRootBottomFragment != null) {
          transaction.hide(mRootBottomFragment);
        }
      }

      publishTopBarVisibility();
      // The entry name is the tool name, which handleBackAction reads back after a pop.
      transaction.addToBackStack(tool.name());
      transaction.commit();
      // The commit is applied at once, so the height event and animation below follow the panel
      // that is now shown.
      fm.executePendingTransactions();
      EventPublish.publish("EVENT_EDIT_BOTTOM_CONTENT_HEIGHT_CHANGED",
          LinearLayout.LayoutParams.MATCH_PARENT);
      startEditModeChangeAnimation();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Publishes true only while Root is current; EditTopBarPresenter passes the value to
   * switchVisibilityStatus.
   */
  private void publishTopBarVisibility() {
    EventPublish.publish("EVENT_EDIT_TOPBAR_HIDDEN_SWITCH", mCurrentBottomTool == BottomTool.Root);
  }

  /**
   * Restarts the mode animation: it runs from 0 to 1 over 300 ms with deceleration and publishes
   * every frame's value.
   */
  private void startEditModeChangeAnimation() {
    cancelEditModeChangeAnimation();

    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
    valueAnimator.setDuration(300);
    valueAnimator.setInterpolator(new DecelerateInterpolator());
    valueAnimator.addUpdateListener(
        (animator) -> publishAnimationValue(animator));
    valueAnimator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {
      }

      @Override
      public void onAnimationEnd(Animator animator) {
        final ValueAnimator va = (ValueAnimator) animator;
        // An animator that ends without playing any time sent no frame, so its current value is
        // posted once to the main thread and listeners still receive a value.
        if (va.getCurrentPlayTime() == 0) {
          new Handler(Looper.getMainLooper())
              .post(() -> publishAnimationValue(va));
        }
      }

      @Override
      public void onAnimationCancel(Animator animator) {
      }

      @Override
      public void onAnimationRepeat(Animator animator) {
      }
    });
    valueAnimator.start();

    mEditModeChangeAnimator = valueAnimator;
  }

  private static void publishAnimationValue(ValueAnimator valueAnimator) {
    EventPublish.publish("EVENT_EDIT_MODE_CHANGE_ANIMATION_VALUE", valueAnimator.getAnimatedValue());
  }

  private void cancelEditModeChangeAnimation() {
    if (mEditModeChangeAnimator == null) {
      return;
    }

    // Listeners are removed before cancel, because cancel would otherwise call onAnimationEnd and
    // could post one more value.
    mEditModeChangeAnimator.removeAllUpdateListeners();
    mEditModeChangeAnimator.removeAllListeners();

    mEditModeChangeAnimator.cancel();
  }
}
