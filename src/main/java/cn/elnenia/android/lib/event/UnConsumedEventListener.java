package cn.elnenia.android.lib.event;

/**
 * Base for listeners that never consume. onEvent always returns false, so delivery goes on to
 * later listeners.
 */
public abstract class UnConsumedEventListener<E> implements IEventListener<E>{

	@Override
	public final boolean onEvent(String pEventName, E pEventData) {
		onUnconsumedEvent(pEventName, pEventData);
		return false;
	}
	public abstract void onUnconsumedEvent(String pEventName, E pEventData);

}
