/*
 * Callbacks a host sends its observers at creation and destruction.
 */
package cn.elnenia.android.lib.observer.lifecycle;

/**
 * 生命周期观察者接口：宿主创建与销毁
 */
public interface ILifecycleObserver {
    void onCreate();

    void onDestroy();
}
