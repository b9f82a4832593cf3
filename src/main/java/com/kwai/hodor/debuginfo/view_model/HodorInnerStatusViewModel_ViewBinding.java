/*
 * Binder for HodorInnerStatusViewModel. The constructor finds eight views in the source by id:
 * seven TextViews, including the two clear-cache buttons, and one ProgressBar for the total cache
 * ratio. It stores them in the view model's fields, and unbind sets them back to null. Each lookup
 * throws if the id is absent or the view has another type, so the inner status layout must provide
 * all eight. unbind can run only once per binder.
 */
package com.kwai.hodor.debuginfo.view_model;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.danmaku.ijk.media.player.R;

public class HodorInnerStatusViewModel_ViewBinding implements Unbinder {
  private HodorInnerStatusViewModel target;

  public HodorInnerStatusViewModel_ViewBinding(HodorInnerStatusViewModel target, View source) {
    this.target = target;

    target.mTvQueueStatus = Utils.findRequiredViewAsType(source, R.id.tv_queue_status, "field 'mTvQueueStatus'", TextView.class);
    // The only lookup here that is not typed as TextView; it is checked as a ProgressBar.
    target.mPbTotalCacheRatio = Utils.findRequiredViewAsType(source, R.id.pb_total_cache_ratio, "field 'mPbTotalCacheRatio'", ProgressBar.class);
    target.mTvCacheTotalSpace = Utils.findRequiredViewAsType(source, R.id.tv_val_cache_total_space_info, "field 'mTvCacheTotalSpace'", TextView.class);
    // The clear buttons are typed as TextView, so any TextView subclass, such as Button, passes
    // the type check.
    target.mBtnClearMediaLruCache = Utils.findRequiredViewAsType(source, R.id.btn_clear_media_lru_cache, "field 'mBtnClearMediaLruCache'", TextView.class);
    target.mBtnClearMediaNeverCache = Utils.findRequiredViewAsType(source, R.id.btn_clear_media_never_cache, "field 'mBtnClearMediaNeverCache'", TextView.class);
    target.mTvMediaDirStatus = Utils.findRequiredViewAsType(source, R.id.tv_media_dir_status, "field 'mTvMediaDirStatus'", TextView.class);
    target.mTvTrafficCoordinatorStatus = Utils.findRequiredViewAsType(source, R.id.tv_traffic_coordinator_status, "field 'mTvTrafficCoordinatorStatus'", TextView.class);
    target.mTvNetworkMonitorStatus = Utils.findRequiredViewAsType(source, R.id.tv_network_monitor_status, "field 'mTvNetworkMonitorStatus'", TextView.class);
  }

  @Override
  public void unbind() {
    HodorInnerStatusViewModel target = this.target;
    // A second call throws, because target is null after the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvQueueStatus = null;
    target.mPbTotalCacheRatio = null;
    target.mTvCacheTotalSpace = null;
    target.mBtnClearMediaLruCache = null;
    target.mBtnClearMediaNeverCache = null;
    target.mTvMediaDirStatus = null;
    target.mTvTrafficCoordinatorStatus = null;
    target.mTvNetworkMonitorStatus = null;
  }
}
