/*
 * Presenter that registers AppBarLayout offset listeners on its view proxy's listener list,
 * creating the list on first use.
 */
package xyz.fenverio.lolita.business.detail.presenter;

import android.os.Looper;
import android.support.design.widget.AppBarLayout;

import cn.elnenia.android.lib.mvp.BasePresenter;

import java.util.ArrayList;

import xyz.fenverio.lolita.business.detail.viewproxy.DetailAppBarLayoutViewProxy;

/**
 * 详情页中，AppBarLayout 的 Presenter
 */
public class DetailAppBarLayoutPresenter extends BasePresenter<DetailAppBarLayoutViewProxy> {

  public DetailAppBarLayoutPresenter(DetailAppBarLayoutViewProxy view) {
    super(view);
  }

  public final void addOffsetChangedListener(
      AppBarLayout.OnOffsetChangedListener listener) {
    DetailAppBarLayoutViewProxy view = mView;
    // Must run on the main thread; from any other thread it throws before touching the
    // unsynchronized ArrayList.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new RuntimeException("\u9700\u8981\u4e3b\u7ebf\u7a0b\u8fd0\u884c");
    }
    if (view.mListeners == null) {
      view.mListeners = new ArrayList<>();
    }
    // Null and already-registered listeners are ignored, so each listener appears at most once.
    if (listener != null && !view.mListeners.contains(listener)) {
      view.mListeners.add(listener);
    }
  }
}
