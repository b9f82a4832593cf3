/*
 * Drives the editor's top bar: it sets the centre title and shows or hides the bar when the
 * switcher publishes the top bar switch event. It reads the cached preview controller once in
 * onCreate and pushes the project to the player on each resume. Its public fields are read by
 * ThumbnailResultListener.
 */
package xyz.fenverio.lolita.business.edit.photo.presenter;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.kwai.android.foundation.crop.editor.PreviewController;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.viewproxy.EditTopBarViewProxy;

public class EditTopBarPresenter extends BasePresenter<EditTopBarViewProxy> {
  public List<String> mEditTextList = new ArrayList<>();
  public PreviewController mPreviewController;
  /**
   * ThumbnailResultListener reads this to decide whether the exported result counts as a photo.
   */
  public boolean mHasDuration;

  private IEventListener<Boolean> mTopbarSwitchListener = this::handleTopBarSwitch;

  public EditTopBarPresenter(EditTopBarViewProxy view) {
    super(view);
  }

  /**
   * The value is true while Root is the current tool.
   */
  private boolean handleTopBarSwitch(String key, Boolean visible) {
    mView.switchVisibilityStatus(visible);
    return false;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    EditTopBarViewProxy view = mView;
    view.mEditTopBarAdapter.setCenterTextStr(getString(R.string.activity_label_edit_text));

    EventPublish.register("EVENT_EDIT_TOPBAR_HIDDEN_SWITCH", mTopbarSwitchListener);

    MemoryStorage memoryService = MemoryStorage.getInstance();
    // Null when nothing is stored under the key at this point, which the check in onResume allows
    // for.
    mPreviewController =
        (PreviewController) memoryService.get("CACHE_EDIT_SDK_CONTROLLER");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventPublish.unRegister("EVENT_EDIT_TOPBAR_HIDDEN_SWITCH", mTopbarSwitchListener);
  }

  /**
   * EditSwitcherPresenter handles this event like a back press: it pops one panel, or asks before
   * quitting when one is left.
   */
  public static void sendBackFragmentEvent() {
    EventPublish.publish("EVENT_EDIT_TOOL_BACK_FRAGMENT");
  }

  @Override
  public void onResume() {
    super.onResume();
    // The project is pushed to the player again on every resume. A file that failed to load
    // leaves no controller, and the screen is already finishing then.
    if (mPreviewController != null) {
      mPreviewController.syncProject();
    }
  }
}
