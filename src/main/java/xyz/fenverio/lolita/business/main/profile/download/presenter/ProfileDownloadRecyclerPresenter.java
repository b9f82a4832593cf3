/*
 * Loads the download list into the recycler adapter. Each load first requests the storage
 * permissions. Once they are granted, a background thread gathers unfinished downloads and then
 * cached files and posts the list to the view. There the empty-state view is toggled through
 * events and the adapter is updated by a diff. Loads start on create, on each DownloadManager
 * change callback, when the fragment is shown again, and on the profile refresh event while it is
 * shown.
 */
package xyz.fenverio.lolita.business.main.profile.download.presenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.view.View;

import cn.elnenia.android.lib.activity.permisstion.AuthorizationInfo;
import cn.elnenia.android.lib.activity.permisstion.callback.SimplePermissionCallback;
import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.utils.L;

import com.kwai.android.foundation.concurrent.ThreadPools;
import com.kwai.android.widget.support.recycler.adapter.utils.KwaiDiffUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.profile.download.adapter.DownloadRecycleAdapter;
import xyz.fenverio.lolita.business.main.profile.download.model.MediaType;
import xyz.fenverio.lolita.business.main.profile.download.viewproxy.ProfileDownloadRecyclerViewProxy;
import xyz.fenverio.lolita.framework.base.PermissionDialogHelper;
import xyz.fenverio.lolita.framework.image.download.DownloadManager;
import xyz.fenverio.lolita.framework.image.download.DownloadState;
import xyz.fenverio.lolita.framework.image.download.VoidCallback;
import xyz.fenverio.lolita.framework.widge.dialog.SimpleListDialog;

public class ProfileDownloadRecyclerPresenter extends BasePresenter<ProfileDownloadRecyclerViewProxy> implements IEventListener {
  private DownloadRecycleAdapter mAdapter;
  /**
   * Set while a permission request is pending. initData2 calls made meanwhile return at once and
   * are not queued, so a change reported during the request does not cause a second load.
   */
  private volatile boolean isRequestingPermission = false;

  public ProfileDownloadRecyclerPresenter(ProfileDownloadRecyclerViewProxy viewProxy) {
    super(viewProxy);
  }

  /** One instance, so removeCallback drops the callback that addCallback registered. */
  private final VoidCallback mTasksChangedCallback = this::initData2;

  @Override
  public void onCreate() {
    L.d("ProfileDownloadRecycler", "ProfileDownloadRecyclerPresenter onCreate() called");
    super.onCreate();
    // Fetched once; updateAdapter2 diffs each new list against this adapter's current items.
    mAdapter = mView.getDownloadRecycleAdapter();
    EventPublish.register("EVENT_PROFILE_REFRESH", this);
    DownloadManager.addCallback(mTasksChangedCallback);
    initData2();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    DownloadManager.removeCallback(mTasksChangedCallback);
    EventPublish.unRegister("EVENT_PROFILE_REFRESH", this);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    L.d("ProfileDownloadRecycler", "onHiddenChanged() called with: hidden = [" + hidden + "]");
    super.onHiddenChanged(hidden);
    if (hidden) {
      // While hidden, only the refresh event is dropped; the DownloadManager callback stays
      // registered and can still trigger loads.
      EventPublish.unRegister("EVENT_PROFILE_REFRESH", this);
    } else {
      EventPublish.register("EVENT_PROFILE_REFRESH", this);
      // Reloads on becoming visible, since refresh events were not received while hidden.
      initData2();
    }
  }

  private void initData2() {
    L.d("ProfileDownloadRecycler", "initData() called");
    if (isRequestingPermission) {
      return;
    }

    isRequestingPermission = true;

    requestPermission(new SimplePermissionCallback() {
      @Override
      public void onPermissionResult(List<AuthorizationInfo> requestResult) {
        // Cleared before branching, so a later call can request again whether access was granted
        // or refused.
        isRequestingPermission = false;
        if (!hasRefusePermission(requestResult)) {
          // 拿到权限后，在后台查询下载列表
          ThreadPools.submitToFixed(this::queryItems);
        } else {
          // On refusal the list is not queried, and the helper receives this callback, the results
          // and the refusal text.
          new PermissionDialogHelper(ProfileDownloadRecyclerPresenter.this.getAttachActivity())
                  .handleDeniedPermissions(this, requestResult,
                          ProfileDownloadRecyclerPresenter.this.getString(R.string.dialog_create_permission_refuse));
        }
      }

      // Runs on the fixed pool, with unfinished downloads first in the list and cached files after
      // them.
      private void queryItems() {
        List<MediaType> items = new ArrayList<>();
        items.addAll(DownloadManager.getUnfinishedItems());
        items.addAll(DownloadManager.getCachedFiles());

        // If the fragment was detached while querying, the results are dropped rather than posted.
        if (getAttachFragment() == null || !getAttachFragment().isAdded()) {
          return;
        }

        // Posted through the view so that the adapter update runs on the view's thread.
        ProfileDownloadRecyclerPresenter.this.mView.post(() -> this.updateAdapter2(items));
      }

      private void updateAdapter2(@SuppressLint("MissingPermission") List<MediaType> items) {
        L.d("ProfileDownloadRecycler", "updateAdapter() called with: items = [" + items + "]");
        if (items.isEmpty()){
          EventPublish.publish("EVENT_PROFILE_DOWNLOAD_NO_DATA_VISIBLE");
        } else {
          EventPublish.publish("EVENT_PROFILE_DOWNLOAD_NO_DATA_GONE");
        }

        mView.setAdapterIfNotSet();
        // Computed before the diff changes the adapter. Growing from 3 to 5 items scrolls back to
        // position 0, while a shrink or an equal count keeps the scroll position.
        final boolean notifyAll = items.size() > ProfileDownloadRecyclerPresenter.this.mAdapter.getInnerItemDataList().size();
        KwaiDiffUtil.Instance.newIns()
                .calculateDiffInnerItemAndUpdate(ProfileDownloadRecyclerPresenter.this.mAdapter, items)
                .dispatchUpdatesToAdapter();
        if (notifyAll) {
          ProfileDownloadRecyclerPresenter.this.mView.getAndroidView().scrollToPosition(0);
        }
      }
    }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  @SuppressLint("MissingPermission")
  public static void toggleDownload(MediaType.Downloading item) {
    // Paused or failed tasks are queued again and a running one is paused; any other state leaves
    // the task alone.
    if (item.state == DownloadState.Paused || item.state == DownloadState.Failure) {
      DownloadManager.enqueue(item.task);
    } else if (item.state == DownloadState.Downloading) {
      DownloadManager.pause(item.task);
    }
  }

  @SuppressLint("MissingPermission")
  public final void showMoreDialog(MediaType item) {
    // Completed items get no menu; other items get a dialog whose single entry deletes the item.
    if (item instanceof MediaType.Completed) {
      return;
    }
    SimpleListDialog dialog = new SimpleListDialog();
    dialog.setItems(getString(R.string.dialog_more_delete_text));
    // The tapped view and index are ignored, since delete is the only entry.
    dialog.listener = (view, i) -> ProfileDownloadRecyclerPresenter.deleteItem(dialog, item, view, i);
    dialog.show(Objects.requireNonNull(getAttachActivity()).getSupportFragmentManager(), "more_dialog");
  }

  private static void deleteItem(SimpleListDialog dialog, MediaType item, View view, int i) {
    dialog.dismissAllowingStateLoss();
    DownloadManager.removeItem(item);
  }

  @Override
  public boolean onEvent(String category, Object parameter) {
    if (category.equals("EVENT_PROFILE_REFRESH")) {
      initData2();
    }
    // Returns false even after handling the refresh event, unlike the empty-state presenter, which
    // returns true.
    return false;
  }
}
