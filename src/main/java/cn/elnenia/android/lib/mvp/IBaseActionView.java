package cn.elnenia.android.lib.mvp;

import cn.elnenia.android.lib.observer.action.IActionObservable;
import cn.elnenia.android.lib.observer.action.IActionObserver;
import cn.elnenia.android.lib.observer.lifecycle.ILifecycleObserver;

/**
 * A view that accepts both lifecycle and action observers, with a single observer type T
 * implementing both.
 */
public interface IBaseActionView<T extends ILifecycleObserver&IActionObserver> extends IBaseView<T>,IActionObservable<T> {

}
