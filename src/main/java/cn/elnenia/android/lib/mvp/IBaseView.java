package cn.elnenia.android.lib.mvp;

import android.content.Context;

import cn.elnenia.android.lib.observer.lifecycle.ILifecycleObservable;
import cn.elnenia.android.lib.observer.lifecycle.ILifecycleObserver;

/**
 * View contract. getContext gives the Android Context the view belongs to.
 */
public interface IBaseView<T extends ILifecycleObserver> extends ILifecycleObservable<T>{
	public Context getContext();
	
}
