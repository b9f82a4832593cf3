package cn.elnenia.android.lib.event;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p>消息发布</p>
 */
public class EventPublish {	
	/**
	 * Listeners by event name, in delivery order. They are held weakly, so registering does not
	 * keep a listener alive.
	 */
	private  static final Map<String, List<EqualsWeakReference<? extends IEventListener>>> mReceiverMap = new HashMap<String, List<EqualsWeakReference<? extends IEventListener>>>();
	
	/**
	 * Sticky events keep the last data for each name and replay it to listeners as they register.
	 * A null value still counts, because presence is checked with containsKey.
	 */
	private  static final Map<String, Object> mStackEventCache = new HashMap<String, Object>();
	/**
	 * 消息侦听器优先级
	 *
	 */
	public static enum Priority {
		/**
		 * HIGHT puts the listener at the front of the list, so it is offered each event before
		 * NORMAL listeners and can consume it first.
		 */
		HIGHT, NORMAL;
	}
	/**
	 * 注册一个Event侦听器
	 * @param pEventName Event名称
	 * @param pIlister Event侦听器
	 * @param pPriority 侦听器执行优先级 
	 * @return True 注册成功，False 已经被注册了
	 */
	public static boolean register(String pEventName, IEventListener pIlister, Priority pPriority) {
		if (pIlister == null) {
			return false;
		}
		boolean result = false;
		synchronized (EventPublish.mReceiverMap) {
			List<EqualsWeakReference<? extends IEventListener>> mIListerList = mReceiverMap.get(pEventName);
			if(mIListerList == null){
				mIListerList = new ArrayList<EqualsWeakReference<? extends IEventListener>>();
				mReceiverMap.put(pEventName, mIListerList);
			}
			List<EqualsWeakReference<? extends IEventListener>> mCopyRecords = new ArrayList<EqualsWeakReference<? extends IEventListener>>(mIListerList);
			// Duplicates are found by equality of the referenced listener. Registering the same
			// listener again returns false and keeps its first position.
			if(!mCopyRecords.contains(new EqualsWeakReference<IEventListener>(pIlister))){
				if(pPriority == Priority.HIGHT){
					mIListerList.add(0, new EqualsWeakReference<IEventListener>(pIlister));
				}else {
					mIListerList.add(new EqualsWeakReference<IEventListener>(pIlister));
				}
				result = true;
			}
			// The sticky replay runs even if the listener was already registered. It runs on the
			// calling thread while the map lock is held.
			final Map<String, Object> mCache;
			synchronized (mStackEventCache) {
				mCache = new HashMap<String, Object>(mStackEventCache);
			}
			if(mCache.containsKey(pEventName)){
				pIlister.onEvent(pEventName, mCache.get(pEventName));
			}
		}
		return result;
	}
	
	public static boolean register(String pEventName, IEventListener pIlister) {
		return register(pEventName, pIlister, Priority.NORMAL);
	}
	
	public static void unRegister(IEventListener pIlister) {
		if (pIlister == null) {
			return;
		}
		Map<String, List<EqualsWeakReference<? extends IEventListener>>> mCurrentRecord;
		synchronized (EventPublish.mReceiverMap) {
			// Scan a snapshot, because unRegister(eventName, ...) replaces map entries during this
			// loop.
			mCurrentRecord = new HashMap<String, List<EqualsWeakReference<? extends IEventListener>>>(mReceiverMap);
		}
		for (String eventName : mCurrentRecord.keySet()) {
			List<EqualsWeakReference<? extends IEventListener>> mIListerList = mCurrentRecord.get(eventName);
			if(mIListerList != null){
				List<EqualsWeakReference<? extends IEventListener>> mCopyRecords = new ArrayList<EqualsWeakReference<? extends IEventListener>>(mIListerList);
				for (WeakReference<? extends IEventListener> mIListener : mCopyRecords) {
					if(pIlister.equals(mIListener.get())){
						unRegister(eventName, pIlister);
					}
				}
			}else {
				return ;
			}
		}
	}
	
	public static void unRegister(String pEventName, IEventListener pIlister) {
		if (pIlister == null) {
			return;
		}
		synchronized (EventPublish.mReceiverMap) {
			List<EqualsWeakReference<? extends IEventListener>> mIListerList = mReceiverMap.get(pEventName);
			if (mIListerList == null) {
				return;
			}
			// Edit a copy and put it back, so lists already taken by publish stay unchanged.
			// Cleared references are dropped in the same pass. A name with no listeners left keeps
			// an empty list.
			List<EqualsWeakReference<? extends IEventListener>> mCopyRecords = new ArrayList<EqualsWeakReference<? extends IEventListener>>(mIListerList);
			Iterator<EqualsWeakReference<? extends IEventListener>> mIterator =  mCopyRecords.iterator();
			 while (mIterator.hasNext()) {
				EqualsWeakReference<? extends IEventListener> mIListener = mIterator.next();
				if(mIListener.get() == null){
					mIterator.remove();
				}else if(pIlister.equals(mIListener.get())){
					mIterator.remove();
				}
			}
			mReceiverMap.put(pEventName, mCopyRecords);
		}
	}
	
	public static void publish(final String pEventName, final Object pEventData) {
		Map<String, List<EqualsWeakReference<? extends IEventListener>>> mCurrentRecord;
		Object mEventData = pEventData;
		synchronized (EventPublish.mReceiverMap) {
			mCurrentRecord = new HashMap<String, List<EqualsWeakReference<? extends IEventListener>>>(mReceiverMap);
		}
		List<EqualsWeakReference<? extends IEventListener>> mIListerList = mCurrentRecord.get(pEventName);
		if(mIListerList == null){
			return ;
		}
		final List<EqualsWeakReference<? extends IEventListener>> mCopyRecords = new ArrayList<EqualsWeakReference<? extends IEventListener>>(mIListerList);
		// Off the main thread, delivery is posted to the main looper, so listeners always run on
		// the main thread. A thread with no looper also takes this branch.
		if(Looper.myLooper() != Looper.getMainLooper()){
			final Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					for (EqualsWeakReference<? extends IEventListener> mIListener : mCopyRecords) {
						IEventListener IListener = mIListener.get();
						// A listener that returns true consumes the event, and later listeners do
						// not get it.
						if(IListener != null && IListener.onEvent(pEventName, mEventData)){
							break;
						}
					}
				}
			});
			return ;
		}else {
			for (EqualsWeakReference<? extends IEventListener> mIListener : mCopyRecords) {
				IEventListener IListener = mIListener.get();
				if(IListener != null && IListener.onEvent(pEventName, mEventData)){
					break;
				}
			}
		}
		
	}
	
	public static void publish(String eventName) {
		publish(eventName, null);
	}
	
	public static void publishStick(String pEventName) {
		publishStick(pEventName, null);
	}
	
	public static void publishStick(String pEventName, Object pEventData) {
		// Replace any cached sticky data for this name, then deliver the new data to current
		// listeners.
		synchronized (mStackEventCache) {
			final Map<String, Object> mCache = new HashMap<String, Object>(mStackEventCache);
			if(mCache.containsKey(pEventName)){
				removeStick(pEventName);
			}
			mStackEventCache.put(pEventName, pEventData);
		}
		publish(pEventName, pEventData);
	}
	
	public static void removeStick(String pEventName) {
		synchronized (mStackEventCache) {
			mStackEventCache.remove(pEventName);
		}
	}
	
	/**
	 * Weak reference that compares and hashes by its referent, so list contains() and equals()
	 * match the same listener.
	 */
	static class EqualsWeakReference<T> extends WeakReference<T>{

		public EqualsWeakReference(T reference) {
			super(reference);
		}
		public EqualsWeakReference(T reference, ReferenceQueue<? super T> referenceQueue) {
			super(reference, referenceQueue);
		}
		
		@Override
		public int hashCode() {
			T data = get();
			// Cleared references hash to -1 and never compare equal, not even to themselves.
			if(data == null){
				return -1;
			}else {
				return data.hashCode();
			}
		}
		
		@Override
		public boolean equals(Object obj) {
			if(!(obj instanceof WeakReference)){
				return false;
			}
			T data = get();
			Object data1 = ((WeakReference<? extends Object>)obj).get();
			if(data1 == null || data == null){
				return false;
			}else {
				return data.equals(data1);
			}
		}
		
	}
}
