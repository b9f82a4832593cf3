/*
 * A ButterKnife binder that sets the four view fields of HodorDebugInfoView from a source view by
 * resource id and sets them back to null in unbind. The one-argument constructor uses the target
 * itself as the source. Each findRequired call throws if the id is absent or, for the content
 * field, if the view is not a ViewGroup, and the message names the field.
 */
package com.kwai.hodor.debuginfo;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.danmaku.ijk.media.player.R;

public class HodorDebugInfoView_ViewBinding implements Unbinder {
  private HodorDebugInfoView target;

  public HodorDebugInfoView_ViewBinding(HodorDebugInfoView target) {
    this(target, target);
  }

  public HodorDebugInfoView_ViewBinding(HodorDebugInfoView target, View source) {
    this.target = target;

    target.mFlHodorContent = Utils.findRequiredViewAsType(source, R.id.fl_hodor_content, "field 'mFlHodorContent'", ViewGroup.class);
    target.mSwitchButton = Utils.findRequiredView(source, R.id.tv_hodor_switch, "field 'mSwitchButton'");
    target.mTabBtnInnerStatus = Utils.findRequiredView(source, R.id.tab_btn_inner_status, "field 'mTabBtnInnerStatus'");
    target.mTabBtnConfigPanel = Utils.findRequiredView(source, R.id.tab_btn_config_panel, "field 'mTabBtnConfigPanel'");
  }

  @Override
  public void unbind() {
    HodorDebugInfoView target = this.target;
    // unbind works once; a second call throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFlHodorContent = null;
    target.mSwitchButton = null;
    target.mTabBtnInnerStatus = null;
    target.mTabBtnConfigPanel = null;
  }
}
