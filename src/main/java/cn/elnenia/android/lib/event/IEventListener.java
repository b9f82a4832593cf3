package cn.elnenia.android.lib.event;

/**
 * 事件侦听器
 */
public interface IEventListener<E> {
	/**
	 * 侦听到事件
	 * 
	 * @param pEventName
	 *            事件名称
	 * @param pEventData
	 *            事件数据
	 * @return boolean 事件是否被消耗
	 */
	public boolean onEvent(String pEventName, E pEventData);
}
