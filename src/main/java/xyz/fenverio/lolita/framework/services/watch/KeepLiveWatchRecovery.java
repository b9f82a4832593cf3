/*
 * A one-shot lifecycle observer that waits for a watched BaseActivity to resume and then runs a
 * pending task. The owner sets mWatchActivity and mPaddingRunnable and registers the observer; the
 * first onResume unregisters it, clears the activity reference and runs the task. If the activity
 * is destroyed first, it only unregisters, so the task never runs. All other lifecycle callbacks
 * do nothing.
 */
package xyz.fenverio.lolita.framework.services.watch;

import android.os.Bundle;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.observer.lifecycle.IComponentLifecycleObserver;
import cn.elnenia.android.lib.utils.L;

import com.velbeno.gifshow.log.utils.SafeTask;

/**
 * 进程伪保活监听恢复器
 */
public class KeepLiveWatchRecovery implements IComponentLifecycleObserver {

	public KeepLiveWatchRecovery() {
		L.i("KeepLiveWatchRecovery", "KeepLive创建了");
	}

	/**
	 * 被观察的Activity, 其恢复时执行后续操作
	 */
	public BaseActivity mWatchActivity;

	/**
	 * The task to run on resume. It runs at most once per registration, because onResume
	 * unregisters the observer before calling it.
	 */
	public SafeTask mPaddingRunnable;

	@Override
	public void onResume() {
		L.i("KeepLiveWatchRecovery", "KeepLive 观察者被唤醒了");

		// 解除对观察对象的生命周期观察
		if (mWatchActivity != null) {
			// Unregistering before running the task keeps a later resume of the same activity from
			// firing the task again.
			mWatchActivity.removeLifecycleObserver(this);
			mWatchActivity = null;
			L.i("KeepLiveWatchRecovery", "KeepLive 解除观察");
		}

		// 执行后续代码
		if (mPaddingRunnable != null) {
			L.i("KeepLiveWatchRecovery", "KeepLive 执行后续操作");
			mPaddingRunnable.run();
		}
	}

	@Override
	public void onDestroy() {
		if (mWatchActivity != null) {
			L.i("KeepLiveWatchRecovery", "KeepLive 解除观察 原因是被观察对象销毁了");
			// Once unregistered, this observer no longer receives onResume, so the pending task is
			// dropped.
			mWatchActivity.removeLifecycleObserver(this);
		}
	}

	@Override
	public void onCreate() {

	}

	@Override
	public void onStart() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onRestoreSaveInstanceState(Bundle savedInstanceState) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onHiddenChanged(boolean hidden) {

	}
}
