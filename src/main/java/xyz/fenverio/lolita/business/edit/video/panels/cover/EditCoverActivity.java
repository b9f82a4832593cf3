/*
 * Hosts the cover picker in a full-screen activity with a transparent status bar. start launches
 * it for a result with request code 1001 and passes the cover path and offset as extras.
 * parseBundle reads these back, and initObjects forwards them to CoverSelectorFragment as
 * arguments. While in the foreground the activity listens for EVENT_EDIT_VIDEO_POP and finishes on
 * any such event. On destroy it can release the shared preview controller held in memory storage.
 */
package xyz.fenverio.lolita.business.edit.video.panels.cover;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.kwai.android.foundation.crop.editor.PreviewController;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.bean.EditVideoTab;
import xyz.fenverio.lolita.framework.base.StatusBarActivity;

public class EditCoverActivity extends StatusBarActivity implements IEventListener {
    private String coverPath;
    /**
     * Falls back to Float.MIN_VALUE when the extra is missing, the same default the fragment uses.
     */
    private float offsetX;

    /**
     * Starts false; only when it is true does onDestroy release the shared controller.
     */
    private boolean clearCacheOnDestroy;

    @Override
    public int getContentLayoutResId() {
        return R.layout.edit_video_cover_activity_layout;
    }

    public static void start(BaseActivity activity, String coverPath, float offsetX) {
        Intent intent = new Intent(activity, EditCoverActivity.class);
        intent.putExtra("EXTRA_COVER_PATH", coverPath);
        intent.putExtra("EXTRA_OFFSET_X", offsetX);
        // The tab is sent as its ordinal, so reordering the EditVideoTab constants changes what a
        // reader of this extra sees.
        intent.putExtra("EXTRA_VIDEO_TAB", EditVideoTab.COVER_SELECTOR.ordinal());
        intent.putExtra("IS_START_ACTIVITY_FOR_RESULT", true);
        activity.startActivityForResult(intent, 1001);
    }

    @Override
    public void beforeContentViewLoaded() {
        super.beforeContentViewLoaded();
        // Runs before the content view is set, so the window is already full screen when the
        // layout is first inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void parseBundle(Bundle bundle) {
        super.parseBundle(bundle);
        if (bundle != null) {
            coverPath = bundle.getString("EXTRA_COVER_PATH");
            offsetX = bundle.getFloat("EXTRA_OFFSET_X", Float.MIN_VALUE);
        }
    }

    @Override
    public void initObjects() {
        super.initObjects();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Looking up by tag picks up a fragment the manager already holds instead of always
        // creating a new one.
        Fragment fragment = fragmentManager.findFragmentByTag(EditVideoTab.COVER_SELECTOR.name());
        // Any exception from setting arguments or running the transaction is caught and printed,
        // leaving the activity without the picker rather than crashing it.
        try {
            if (fragment == null) {
                fragment = new CoverSelectorFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_COVER_PATH", coverPath);
            bundle.putFloat("EXTRA_OFFSET_X", offsetX);
            fragment.setArguments(bundle);

            fragmentTransaction.add(R.id.edit_video_cover_activity_root, fragment, EditVideoTab.COVER_SELECTOR.name());
            fragmentTransaction.commit();
            // Executes the add immediately, so the fragment is attached before initObjects
            // returns.
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Registering here and unregistering in onPause limits the listener to the time the
        // activity is resumed.
        EventPublish.register("EVENT_EDIT_VIDEO_POP", this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventPublish.unRegister("EVENT_EDIT_VIDEO_POP", this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (clearCacheOnDestroy) {
            // The controller is shared through memory storage; removing the key after release
            // stops later lookups from getting the released instance.
            PreviewController previewController = (PreviewController) MemoryStorage.getInstance().get("CACHE_EDIT_SDK_CONTROLLER");
            if (previewController != null) {
                previewController.release();
            }
            MemoryStorage.getInstance().remove("CACHE_EDIT_SDK_CONTROLLER");
        }
    }

    @Override
    public boolean onEvent(String s, Object o) {
        // Any event delivered here closes the activity, whatever its name or payload, and the
        // method always returns false.
        finish();
        return false;
    }

    @Override
    public final int getStatusBarColor() {
        return Color.TRANSPARENT;
    }
}
