/*
 * Extends ILifecycleObserver with callbacks that mirror Activity or Fragment lifecycle steps,
 * including hidden-state changes and saving or restoring instance state through a Bundle.
 */
package cn.elnenia.android.lib.observer.lifecycle;

import android.os.Bundle;

/**
 * Activity或者Fragment等控件生命周期观察者接口
 */
public interface IComponentLifecycleObserver extends ILifecycleObserver {
    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onSaveInstanceState(Bundle outState);

    void onHiddenChanged(boolean hidden);

    void onRestoreSaveInstanceState(Bundle savedInstanceState);
}
