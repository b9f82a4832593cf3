package cn.elnenia.android.lib.mvp;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.observer.action.IActionObservable;
import cn.elnenia.android.lib.observer.action.IActionObserver;
import cn.elnenia.android.lib.observer.lifecycle.ILifecycleObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Android View代理基类，提供了对Android自定View进行便捷开发的方法
 * </p>
 */
public abstract class ViewProxy<Presenter extends BasePresenter,TargetView extends View> implements IBaseView,IActionObservable,ILifecycleObserver{
	
	private View mRootView;
	BaseActivity mBaseActivity;
	BaseFragment mBaseFragment;
	private boolean isCreated;
	/**
	 * Presenter层实现类，用来实现MVP结构模式中的Presenter层，可在{@link ViewProxy#initObjects()}中为其赋值
	 */
	public Presenter mPresenter;
	/**
	 * View层实现类，用来实现MVP结构模式中的View层，可在{@link ViewProxy#findViews()}中为其赋值
	 */
	public TargetView mView;
	
	private int mTargetViewId;
	
	/**
	 * Runnables passed to post before onCreate. They run in order once initialization has
	 * finished.
	 */
	private List<Runnable> mPaddingRunnable = new ArrayList<Runnable>();
	
	public ViewProxy(BaseActivity pBaseActivity, int pTargetViewId) {
		mRootView = pBaseActivity.getWindow().getDecorView();
		// pTargetViewId must be in the activity's view tree. Otherwise mView is null and
		// findViewById and getTag throw.
		mView = (TargetView) mRootView.findViewById(pTargetViewId);
		mTargetViewId = pTargetViewId;
		mBaseActivity = pBaseActivity;
		isCreated = false;
		// Observer registration is posted to the decor view's queue, so it runs after the
		// constructor and any subclass constructor return.
		pBaseActivity.getWindow().getDecorView().post(new Runnable() {
			
			@Override
			public void run() {
				addLifecycleObserver(ViewProxy.this);
			}
		});
	}
	public ViewProxy(BaseFragment pBaseFragment, int pTargetViewId) {
		// Build only after the fragment's view exists and while it is attached to a BaseActivity.
		// Both are used here without null checks.
		mRootView = pBaseFragment.getView();
		mView = (TargetView) mRootView.findViewById(pTargetViewId);
		mTargetViewId = pTargetViewId;
		mBaseFragment = pBaseFragment;
		mBaseActivity = (BaseActivity) pBaseFragment.getActivity();
		isCreated = false;
		mBaseActivity.getWindow().getDecorView().post(new Runnable() {
			
			@Override
			public void run() {
				addLifecycleObserver(ViewProxy.this);
			}
		});
	}
	/**
	 * 将mPresenter实现类绑定到当前View层实现类/实例
	 * 
	 * @param pPresenter
	 *            mPresenter实现类
	 * @see ViewProxy#mPresenter ViewProxy.mPresenter
	 */
	protected void attach(Presenter pPresenter) {
		mPresenter = pPresenter;
	}
	@Override
	public void onCreate() {
		// findViews runs first so the later steps can use the views. post keeps queueing until
		// every step is done.
		findViews();
		initObjects();
		initData();
		setListener();
		isCreated = true;
		executePaddingRun();
	}
	private void executePaddingRun() {
		// Iterate over a copy so that changes to the list during a run do not break iteration.
		for (Runnable runnable : new ArrayList<Runnable>(mPaddingRunnable)) {
			runnable.run();
		}
		mPaddingRunnable.clear();
	}
	/**
	 * 重写本方法可在本方法中初始化View依赖对象
	 */
	protected void initObjects() {
	}
	/**
	 * 重写本方法可在本方法中初始化数据
	 */
	protected void initData() {
	}
	/**
	 * 重写本方法可在本方法中实现View层监听
	 */
	protected void setListener() {
	}
	/**
	 * 重写本方法可在本方法中实现View层资源对象绑定
	 */
	protected void findViews() {
	}

	/**
	 * 等待UI初始化完成后执行
	 */
	public final void post(Runnable pPostRun) {
		// After creation, runnables go to the decor view's queue and do not run on the spot.
		if(isCreated){
			mBaseActivity.getWindow().getDecorView().post(pPostRun);
			return;
		}
		mPaddingRunnable.add(pPostRun);
	}
	
	public final <T extends View> T findViewById(int pViewId) {
		return mView.findViewById(pViewId);
	}
	public TargetView getAndroidView() {
		return mView;
	}
	@Override
	public final Context getContext() {
		return mBaseActivity;
	}
	public final Resources getResources() {
		return getContext().getResources();
	}
	@Override
	public final void addLifecycleObserver(ILifecycleObserver pIlifecycleObserver) {
		// Observers go to the fragment when the proxy was built from one, and otherwise to the
		// activity.
		if (mBaseFragment == null) {
			mBaseActivity.addLifecycleObserver(pIlifecycleObserver);
		} else {
			mBaseFragment.addLifecycleObserver(pIlifecycleObserver);
		}
	}
	@Override
	public final boolean removeLifecycleObserver(ILifecycleObserver pIlifecycleObserver) {
		if (mBaseFragment == null) {
			return mBaseActivity.removeLifecycleObserver(pIlifecycleObserver);
		} else {
			return mBaseFragment.removeLifecycleObserver(pIlifecycleObserver);
		}
	}
	@Override
	public final void addActionObserver(IActionObserver pIactionObserver) {
		if (mBaseFragment == null) {
			mBaseActivity.addActionObserver(pIactionObserver);
		} else {
			mBaseFragment.addActionObserver(pIactionObserver);
		}
	}
	@Override
	public final boolean removeActionObserver(IActionObserver pIactionObserver) {
		if (mBaseFragment == null) {
			return mBaseActivity.removeActionObserver(pIactionObserver);
		} else {
			return mBaseFragment.removeActionObserver(pIactionObserver);
		}
	}
	
	@Override
	public void onDestroy() {
	}
	
	public String getTag() {
		// For example, id 2131230800 on a TextView gives "2131230800@class
		// android.widget.TextView".
		return mTargetViewId + "@"+ mView.getClass().toString();
	}
}
