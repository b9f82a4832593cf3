/*
 * Placeholder header presenter that createPresenter falls back to when reflective creation throws.
 * It overrides nothing, so it only does the base class sizing and url lookup and binds no content.
 */
package xyz.fenverio.lolita.business.detail.presenter;

import xyz.fenverio.lolita.business.detail.viewproxy.DetailHeaderUnknownViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;

/**
 * {@link DetailHeaderUnknownViewProxy} 的占位型 {@link DetailHeaderUnknownPresenter}
 */
public class DetailHeaderUnknownPresenter
    extends BaseDetailHeaderItemPresenter<DetailHeaderUnknownViewProxy> {

  public DetailHeaderUnknownPresenter(DetailHeaderUnknownViewProxy view, Feed feed, int tabId,
      String source) {
    super(view, feed, tabId, source);
  }
}
