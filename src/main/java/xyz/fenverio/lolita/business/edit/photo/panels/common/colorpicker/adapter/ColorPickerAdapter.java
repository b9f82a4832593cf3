/*
 * Fills a RecyclerView of color-picker items from ColorPickerBean data, picking one of three item
 * layouts by the bean's type. The constructor caches normal and highlight sizes from dimension
 * resources. Binding writes one of these sizes into each color or image item's layout params,
 * chosen by whether the item is selected. Each bind attaches a fresh click listener holding that
 * item's bean, and a click hands the bean to the optional OnColorPickListener. The adapter itself
 * never changes any bean's selected flag, so highlights only move when the data is updated and
 * rebound.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewType;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.bean.ColorPickerBean;
import xyz.fenverio.lolita.framework.widge.roundim.RoundAngleImageView;

public final class ColorPickerAdapter extends KwaiRecyclerAdapter {

  private Context context;
  /**
   * int[] boardSize 非高亮色板，包括单色和背景色板
   */
  private int[] boardSize = new int[2];
  /**
   * int[] highlightSize 高亮色板，包括单色和背景色板
   */
  private int[] highlightSize = new int[2];
  public OnColorPickListener listener;

  public ColorPickerAdapter(Context context) {
    this.context = context;
    // Index 0 holds width and index 1 height. getDimension returns pixels as a float, and the int
    // cast drops any fraction.
    boardSize[0] = (int) context.getResources().getDimension(R.dimen.pick_color_board_width);
    boardSize[1] = (int) context.getResources().getDimension(R.dimen.pick_color_board_height);
    highlightSize[0] = (int) context.getResources().getDimension(R.dimen.pick_color_board_width_highlight);
    highlightSize[1] = (int) context.getResources().getDimension(R.dimen.pick_color_board_height_highlight);
  }

  // view types: 1 = color, 2 = image, 3 = unselected
  @Override
  public final int getInnerItemViewType(int position) {
    // Any type other than IMAGE or COLOR, including null, falls through to the unselected code 3.
    ColorPickerBean.Type type = ((ColorPickerBean) getInnerItemDataList().get(position)).type;
    if (type == ColorPickerBean.Type.IMAGE) {
      return KwaiViewType.makeKwaiViewType(2, KwaiViewType.SYMBOL_ITEM);
    } else if (type == ColorPickerBean.Type.COLOR) {
      return KwaiViewType.makeKwaiViewType(1, KwaiViewType.SYMBOL_ITEM);
    } else {
      return KwaiViewType.makeKwaiViewType(3, KwaiViewType.SYMBOL_ITEM);
    }
  }

  @Override
  public final RecyclerView.ViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int type) {

    // getOriginViewType recovers the 1 to 3 code packed by makeKwaiViewType. All three cases use
    // ColorPickerViewHolder and differ only in layout; any other code returns null.
    switch (KwaiViewType.getOriginViewType(type)) {
      case 1:
        return new ColorPickerViewHolder(parent, R.layout.edit_color_picker_view_item_layout);
      case 2:
        return new ColorPickerViewHolder(parent, R.layout.edit_color_picker_imageview_item_layout);
      case 3:
        return new ColorPickerViewHolder(parent, R.layout.edit_color_picker_unselected_item_layout);
    }
    return null;
  }

  @Override
  public final void onBindInnerItemItemViewHolder(RecyclerView.ViewHolder holder, int section, int position, Object innerItem) {

    ColorPickerViewHolder colorPickerViewHolder = (ColorPickerViewHolder) holder;
    ColorPickerBean colorPickerBean = (ColorPickerBean) innerItem;
    switch (KwaiViewType.getOriginViewType(colorPickerViewHolder.getItemViewType())) {

      case 1:
        colorPickerViewHolder.itemView.setBackground(colorPickerBean.icon);
        applyItemLayout(colorPickerViewHolder, colorPickerBean);
        break;
      // Image items need itemView to be a RoundAngleImageView; the bean's radius is truncated to
      // int.
      case 2:
        ((RoundAngleImageView) colorPickerViewHolder.itemView).setImageDrawable(colorPickerBean.icon);
        ((RoundAngleImageView) colorPickerViewHolder.itemView).setRadius((int) colorPickerBean.getRadius());
        applyItemLayout(colorPickerViewHolder, colorPickerBean);
        break;
      case 3:
        // The unselected item only mirrors the selected flag and keeps the size from its layout.
        colorPickerViewHolder.itemView.setSelected(colorPickerBean.selected);
        break;
    }
    // Replaced on every bind so a recycled view reports the bean it currently shows.
    colorPickerViewHolder.itemView.setOnClickListener(v -> this.onItemClick(section, position, colorPickerBean, v));
  }

  private void onItemClick(int section, int position, ColorPickerBean innerItem, View view) {
    // With no listener set, clicks are ignored.
    if (listener != null) {
      listener.onColorPicked(innerItem);
    }
  }

  private void applyItemLayout(ColorPickerViewHolder colorPickerViewHolder, ColorPickerBean colorPickerBean) {
    // Selected items grow to the highlight size and move by the height difference. For example, a
    // 40 px board and a 48 px highlight give a translation of -8, lifting the item 8 px.
    if (colorPickerBean.selected) {
      colorPickerViewHolder.itemView.getLayoutParams().width = highlightSize[0];
      colorPickerViewHolder.itemView.getLayoutParams().height = highlightSize[1];
      colorPickerViewHolder.itemView.setTranslationY(boardSize[1] - highlightSize[1]);
    } else {
      colorPickerViewHolder.itemView.getLayoutParams().width = boardSize[0];
      colorPickerViewHolder.itemView.getLayoutParams().height = boardSize[1];
      // Resetting to zero matters because holders are recycled: a view last bound as selected
      // would otherwise stay shifted.
      colorPickerViewHolder.itemView.setTranslationY(0f);
    }
  }

  public static final class ColorPickerViewHolder extends KwaiViewHolder {

    public ColorPickerViewHolder(ViewGroup parent, int layoutResId) {
      super(parent, layoutResId);
    }
  }

  public interface OnColorPickListener {
    void onColorPicked(ColorPickerBean colorPickerBean);
  }
}
