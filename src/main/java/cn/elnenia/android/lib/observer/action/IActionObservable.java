package cn.elnenia.android.lib.observer.action;

/**
 * 点击行为事件的被观察者接口
 * @param <T>
 */
public interface IActionObservable<T extends IActionObserver> {
    /**
     * 添加一个Action事件观察者
     * @param observer
     */
    void addActionObserver(T observer);


    /**
     * 删除一个Action事件观察者
     * @param observer
     */
    boolean removeActionObserver(T observer);
}
