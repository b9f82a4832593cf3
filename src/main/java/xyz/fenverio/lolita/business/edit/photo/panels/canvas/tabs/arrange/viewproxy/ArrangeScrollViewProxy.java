/*
 * Builds a row of seven arrangement indicators, one per ArrangeType, and wires their clicks to
 * apply that arrangement. Each indicator's background swaps images when it is selected.
 * initTypeViews must run before fillScrollView, because fillScrollView only lays out and binds
 * whatever the map holds. A click clears the presenter's selection and marks the tapped indicator.
 * It then hands the type, with the presenter's edit model and preview controller, to ArrangeLayout
 * and logs a click event.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.viewproxy;

import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.logging.EditEventLogger;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.bean.ArrangeType;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.indicator.ArrangeIndicator;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.layout.ArrangeLayout;
import xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.presenter.ArrangeScrollPresenter;

public class ArrangeScrollViewProxy extends ViewProxy<ArrangeScrollPresenter, View> {

  /**
   * A TreeMap orders entries by the keys' natural ordering, so the on-screen order follows
   * ArrangeType's ordering, not the order of the put calls below.
   */
  public Map<ArrangeType, ArrangeIndicator> mTypeViewMap = new TreeMap<>();

  public ArrangeScrollViewProxy(BaseFragment fragment, int viewId) {
    super(fragment, viewId);
  }

  public final void initTypeViews() {
    // Clearing first means a repeat call leaves exactly the seven fresh indicators created below.
    mTypeViewMap.clear();

    ArrangeIndicator full = new ArrangeIndicator(getContext());
    setSelectorBackground(full, R.drawable.ic_edit_arrange_full_normal,
            R.drawable.ic_edit_arrange_full_selected);
    mTypeViewMap.put(ArrangeType.FULL, full);

    ArrangeIndicator vertical = new ArrangeIndicator(getContext());
    setSelectorBackground(vertical, R.drawable.ic_edit_arrange_v_mid_normal,
        R.drawable.ic_edit_arrange_v_mid_selected);
    mTypeViewMap.put(ArrangeType.VERTICAL_MID, vertical);

    ArrangeIndicator horizontal = new ArrangeIndicator(getContext());
    setSelectorBackground(horizontal, R.drawable.ic_edit_arrange_h_mid_normal,
        R.drawable.ic_edit_arrange_h_mid_selected);
    mTypeViewMap.put(ArrangeType.HORIZONTAL_MID, horizontal);

    ArrangeIndicator vl = new ArrangeIndicator(getContext());
    setSelectorBackground(vl, R.drawable.ic_edit_arrange_v_left_normal,
        R.drawable.ic_edit_arrange_v_left_selected);
    mTypeViewMap.put(ArrangeType.VERTICAL_LEFT, vl);

    ArrangeIndicator vr = new ArrangeIndicator(getContext());
    setSelectorBackground(vr, R.drawable.ic_edit_arrange_v_right_normal,
        R.drawable.ic_edit_arrange_v_right_selected);
    mTypeViewMap.put(ArrangeType.VERTICAL_RIGHT, vr);

    ArrangeIndicator ht = new ArrangeIndicator(getContext());
    setSelectorBackground(ht, R.drawable.ic_edit_arrange_h_top_normal,
        R.drawable.ic_edit_arrange_h_top_selected);
    mTypeViewMap.put(ArrangeType.HORIZONTAL_TOP, ht);

    ArrangeIndicator hb = new ArrangeIndicator(getContext());
    setSelectorBackground(hb, R.drawable.ic_edit_arrange_h_bottom_normal,
        R.drawable.ic_edit_arrange_h_bottom_selected);
    mTypeViewMap.put(ArrangeType.HORIZONTAL_BOTTOM, hb);
  }

  public final void fillScrollView() {
    Iterator<ArrangeType> keyItr = mTypeViewMap.keySet().iterator();
    // The indicators go into the scroll view's first child, not the scroll view itself. Emptying
    // that child first keeps a second call from adding a duplicate set.
    ViewGroup scrollView = (ViewGroup) findViewById(R.id.arrange_scroll_view);
    ViewGroup scrollViewContainer = (ViewGroup) scrollView.getChildAt(0);
    scrollViewContainer.removeAllViews();
    while (keyItr.hasNext()) {
      ArrangeType type = keyItr.next();
      ArrangeIndicator view = mTypeViewMap.get(type);
      // Zero width with weight 1 lets a LinearLayout parent split the row equally, so each of the
      // seven indicators gets one seventh of the width.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
      params.weight = 1;
      scrollViewContainer.addView(view, params);
    }
    // Binding reads the same map, so it also depends on initTypeViews having filled it.
    bindClickListeners();
  }

  private void bindClickListeners() {
    for (ArrangeType key : mTypeViewMap.keySet()) {
      ArrangeIndicator v = mTypeViewMap.get(key);
      // The lambda captures this iteration's key and indicator, so each listener applies its own
      // type and selects its own view.
      v.setOnClickListener((view) -> onTypeSelected(key, v, view));
    }
  }

  private void onTypeSelected(ArrangeType key, ArrangeIndicator view, View v) {
    // Clearing the presenter's selection first leaves only the tapped indicator selected, which
    // switches its background to the selected image.
    mPresenter.clearSelection();
    view.setSelected(true);
    ArrangeLayout.applyArrange(key, mPresenter.mEditModel, mPresenter.mPreviewController);
    boolean isVideo = mPresenter.mPreviewController.isVideoSource();
    JsonObject jsonObject = new JsonObject();
    // The logged URL parameters are a JSON object holding the type's name, for example
    // {"arrange":"FULL"} for the full arrangement.
    jsonObject.addProperty("arrange", key.name());
    ClickEventLogger clickEventLogger = (ClickEventLogger) KwaiEvent.getIns()
            .legacy()
            .clickEvent()
            .type(1)
            .urlPackagePage(EditEventLogger.pageId(isVideo))
            .elementPackageType(1)
            .urlPackageParams(new Gson().toJson(jsonObject))
            .elementPackageAction2("CANVAS_ARRANGES");
    clickEventLogger.log();
  }

  private void setSelectorBackground(View view, int normalResId, int selectedResId) {
    StateListDrawable sd = new StateListDrawable();
    // StateListDrawable uses the first state set that matches, and the empty set matches every
    // state. It must therefore be added after the selected entry, or the selected image would
    // never show.
    sd.addState(new int[]{android.R.attr.state_selected},
        getContext().getResources().getDrawable(selectedResId));
    sd.addState(new int[]{}, getContext().getResources().getDrawable(normalResId));
    view.setBackground(sd);
  }

}
