/*
 * Binder for HodorConfigPanelViewModel. The constructor looks up each of its nine TextView fields
 * in the source view by id and requires that the view exists and is a TextView; unbind sets the
 * fields back to null. Because every lookup throws on a missing id, the config panel layout must
 * contain all nine ids. The fields are package-private, which lets this binder in the same package
 * assign them directly. The binder holds the target only until unbind, and a second unbind throws.
 */
package com.kwai.hodor.debuginfo.view_model;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.danmaku.ijk.media.player.R;

public class HodorConfigPanelViewModel_ViewBinding implements Unbinder {
  private HodorConfigPanelViewModel target;

  /**
   * The string in each call names the field in the exception thrown when the id is absent or the
   * view has another type.
   */
  public HodorConfigPanelViewModel_ViewBinding(HodorConfigPanelViewModel target, View source) {
    this.target = target;

    target.mTvScopeUp = Utils.findRequiredViewAsType(source, R.id.tv_scope_up, "field 'mTvScopeUp'", TextView.class);
    target.mTvScopeDown = Utils.findRequiredViewAsType(source, R.id.tv_scope_down, "field 'mTvScopeDown'", TextView.class);
    target.mTvClearCache = Utils.findRequiredViewAsType(source, R.id.tv_clear_cache, "field 'mTvClearCache'", TextView.class);
    target.mTvReduceThreadWorker = Utils.findRequiredViewAsType(source, R.id.tv_reduce_thread_worker, "field 'mTvReduceThreadWorker'", TextView.class);
    target.mTvCurrentThreadWorker = Utils.findRequiredViewAsType(source, R.id.tv_current_thread_worker_cnt, "field 'mTvCurrentThreadWorker'", TextView.class);
    target.mTvAddThreadWorker = Utils.findRequiredViewAsType(source, R.id.tv_add_thread_worker, "field 'mTvAddThreadWorker'", TextView.class);
    target.mTvReduceHodorTcpMaxConnects = Utils.findRequiredViewAsType(source, R.id.tv_reduce_hodor_tcp_max_connects, "field 'mTvReduceHodorTcpMaxConnects'", TextView.class);
    target.mTvCurrentHodorTcpMaxConnects = Utils.findRequiredViewAsType(source, R.id.tv_current_hodor_tcp_max_connects, "field 'mTvCurrentHodorTcpMaxConnects'", TextView.class);
    target.mTvAddHodorTcpMaxConnects = Utils.findRequiredViewAsType(source, R.id.tv_add_hodor_tcp_max_connects, "field 'mTvAddHodorTcpMaxConnects'", TextView.class);
  }

  @Override
  public void unbind() {
    HodorConfigPanelViewModel target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind throw at once instead of clearing the fields a
    // second time.
    this.target = null;

    target.mTvScopeUp = null;
    target.mTvScopeDown = null;
    target.mTvClearCache = null;
    target.mTvReduceThreadWorker = null;
    target.mTvCurrentThreadWorker = null;
    target.mTvAddThreadWorker = null;
    target.mTvReduceHodorTcpMaxConnects = null;
    target.mTvCurrentHodorTcpMaxConnects = null;
    target.mTvAddHodorTcpMaxConnects = null;
  }
}
