package cn.elnenia.android.lib.observer.lifecycle;

/**
 * 生命周期的被观察者接口
 * @param <T>
 */
public interface ILifecycleObservable<T extends ILifecycleObserver> {
    /**
     * 添加一个生命周期的观察者
     * @param observer
     */
    void addLifecycleObserver(T observer);


    /**
     * 删除一个生命周期的观察者
     * @param observer
     */
    boolean removeLifecycleObserver(T observer);
}
