/*
 * Bottom dialog listing actions a web page supplied. Tapping a row calls the row's named
 * JavaScript callback on the attached web view with its param, then dismisses. initData sorts
 * items by index and adds one row per item in that order. setListener then pairs child i with
 * items.get(i). This pairing needs initData to run first and items to stay unchanged in between.
 */
package xyz.fenverio.lolita.framework.widge.dialog;

import android.support.annotation.Keep;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elnenia.android.lib.fragment.BaseDialogFragment;

import com.google.gson.annotations.SerializedName;
import com.kwai.android.widget.support.webview.view.KwaiWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.framework.color.DrawableTint;

public final class BottomJsListDialog extends BaseDialogFragment {

  /**
   * Must be filled before initData; rows are built only there.
   */
  public List<JsListItem> items = new ArrayList<>();

  /**
   * May stay null, in which case a tap only dismisses the dialog.
   */
  public KwaiWebView webView;

  @Override
  public final int getLayoutRes() {
    return R.layout.list_dialog_layout;
  }

  @Override
  public final void findViews() {
  }

  @Override
  public final void initData() {
    if (items.isEmpty()) {
      // Dismissal is only requested here. The code below still runs and adds no rows.
      dismissAllowingStateLoss();
    }
    LinearLayout root = (LinearLayout) getRoot();
    // Ascending by index, so items with indexes 2, 0, 1 are shown in the order 0, 1, 2. The sort
    // is stable, so items with equal indexes keep their list order.
    Collections
        .sort(items,
            (jsListItem, t1) -> jsListItem.getIndex() - t1
                .getIndex());
    for (JsListItem item : items) {
      TextView itemView = ((TextView) LayoutInflater.from(root.getContext())
          .inflate(R.layout.list_dialog_item_layout, root, false));
      itemView.setText(item.getItemName());
      DrawableTint.tintBackground(itemView);
      root.addView(itemView);
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    setDialogGravity(Gravity.BOTTOM);
    setDialogBgColor(android.R.color.transparent);
    setDialogSizeExactly(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  @Override
  public final void setListener() {
    // Child i matches items.get(i) only because rows were added in sorted order.
    for (int i = 0; i < ((LinearLayout) getRoot()).getChildCount(); i++) {
      View child = ((LinearLayout) getRoot()).getChildAt(i);
      JsListItem item = items.get(i);
      child.setOnClickListener(
          (v) -> dispatchItemClick(item, v));
    }
  }

  private void dispatchItemClick(JsListItem item, View v) {
    if (webView != null) {
      // The callback receives a single-element argument list holding the item's param, which may
      // be null.
      webView.callJavaScript(item.getCallbackFunctionName(), Collections.singletonList(item.getParam()));
    }
    dismissAllowingStateLoss();
  }

  @Keep
  public static class JsListItem {

    @SerializedName("itemName")
    private String mItemName;

    @SerializedName("callback")
    private String mCallbackFunctionName;

    @SerializedName("param")
    private String mParam;

    /**
     * Used only to order the rows.
     */
    @SerializedName("index")
    private int mIndex;

    public String getItemName() {
      return mItemName;
    }

    public JsListItem setItemName(String itemName) {
      mItemName = itemName;
      return this;
    }

    public String getCallbackFunctionName() {
      return mCallbackFunctionName;
    }

    public JsListItem setCallbackFunctionName(String callbackFunctionName) {
      mCallbackFunctionName = callbackFunctionName;
      return this;
    }

    public String getParam() {
      return mParam;
    }

    public JsListItem setParam(String param) {
      mParam = param;
      return this;
    }

    public int getIndex() {
      return mIndex;
    }

    public JsListItem setIndex(int index) {
      mIndex = index;
      return this;
    }
  }
}
