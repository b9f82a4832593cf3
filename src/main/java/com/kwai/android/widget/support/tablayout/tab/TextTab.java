/*
 * Plain text tab in which the inherited AppCompatTextView supplies most ITab methods; it adds a
 * String setText, width measuring through its paint, and returns itself as the view.
 */
package com.kwai.android.widget.support.tablayout.tab;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

public class TextTab extends AppCompatTextView implements ITab {

  public TextTab(Context context) {
    super(context);
  }

  @Override
  public void setText(String text) {
    super.setText(text);
  }

  @Override
  public float measureText(String text) {
    // Falls back to a width of 0 when no paint is available.
    if (getPaint() != null) {
      return getPaint().measureText(text);
    }
    return 0.f;
  }

  @Override
  public View getView() {
    return this;
  }

}
