/*
 * Text overlay that reads the current page record from the Kanas singleton's lifecycle callbacks
 * and prints its name and params. It keeps no page state of its own, so its text changes only when
 * refresh is called.
 */
package com.kwai.kanas.debug;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.kwai.kanas.Kanas;
import com.kwai.kanas.page.PageRecord;

/**
 * Debug overlay that LifecycleCallbacks lays over each activity when the debug view is on: it
 * shows the page Kanas currently reports.
 */
public class DebugInfoView extends TextView {

  public DebugInfoView(Context context) {
    super(context);
    setTextColor(Color.WHITE);
    // Translucent black, alpha 0x99, so the page beneath stays visible.
    setBackgroundColor(0x99000000);
    setTextSize(10);
    refresh();
  }

  public void refresh() {
    // Both null callbacks and a null record fall through to the no-page text.
    PageRecord record = Kanas.Holder.INSTANCE.lifecycleCallbacks == null
        ? null : Kanas.Holder.INSTANCE.lifecycleCallbacks.getCurrentPageRecord();
    setText(record == null ? "Kanas: no page"
        : "Kanas page: " + record.name + "\nparams: " + record.getParams());
  }
}
