/*
 * Callback for a page-show event, built from a PageRecord plus action, state and attachment
 * details. The index, total and duration parameters are boxed, so they may be null.
 */
package com.kwai.kanas;

import com.kwai.kanas.page.PageRecord;

public interface PageShowListener {
  void addPageShowEvent(PageRecord pageRecord,
      int action,
      int urlPackageState,
      Integer urlPackageIndex,
      Integer urlPackageTotal,
      Long duration,
      boolean pageState,
      boolean isAttachedWindow);
}
