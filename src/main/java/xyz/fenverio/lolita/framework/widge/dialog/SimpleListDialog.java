/*
 * Bottom list dialog of plain strings. setItems fills the list, initData inflates one tinted
 * TextView per string, and setListener reports the tapped row's view and position to the listener.
 * Unlike BottomJsListDialog, a tap does not dismiss the dialog.
 */
package xyz.fenverio.lolita.framework.widge.dialog;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elnenia.android.lib.fragment.BaseDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.framework.color.DrawableTint;

public final class SimpleListDialog extends BaseDialogFragment {

  /**
   * When null, taps do nothing.
   */
  public ItemClickListener listener;
  private List<String> items = new ArrayList<>();

  @Override
  public final int getLayoutRes() {
    return R.layout.list_dialog_layout;
  }

  @Override
  public final void initData() {
    if (items.isEmpty()) {
      // Dismissal is only requested here. No rows are added after it.
      dismissAllowingStateLoss();
    }
    LinearLayout root = (LinearLayout) getRoot();
    for (String item : items) {
      TextView itemView = ((TextView) LayoutInflater.from(root.getContext())
          .inflate(R.layout.list_dialog_item_layout, root, false));
      itemView.setText(item);
      DrawableTint.tintBackground(itemView);
      root.addView(itemView);
    }
  }

  @Override
  public final void setListener() {
    // The child count is read once, and i is copied to index so each click lambda captures its own
    // position.
    for (int i = 0, count = ((ViewGroup) getRoot()).getChildCount(); i < count; i++) {
      View child = ((ViewGroup) getRoot()).getChildAt(i);
      int index = i;
      child.setOnClickListener((v) -> dispatchItemClick(child, index, v));
    }
  }

  private void dispatchItemClick(View child, int index, View v) {
    if (listener != null) {
      // The dialog stays open after this; the listener must dismiss it if needed.
      listener.onItemClick(child, index);
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    setDialogGravity(Gravity.BOTTOM);
    setDialogBgColor(android.R.color.transparent);
    setDialogSizeExactly(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  /**
   * Replaces any earlier items. For example, setItems("A", "B") followed by a tap on B reports
   * position 1.
   */
  public final void setItems(String... strings) {
    items.clear();
    items.addAll(Arrays.asList(strings));
  }

  public interface ItemClickListener {

    void onItemClick(View view, int position);
  }
}
