/*
 * Base presenter that observes the lifecycle and actions of the component behind its view. A
 * presenter either owns a view or borrows one from a parent presenter. Either way it registers
 * itself on that view as a lifecycle observer, and also as an action observer when the view is an
 * IActionObservable. It reads context and resources through the view. The lifecycle and action
 * callbacks are empty hooks for subclasses.
 */
package cn.elnenia.android.lib.mvp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.activity.permisstion.callback.SimplePermissionCallback;
import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.observer.action.IActionObservable;
import cn.elnenia.android.lib.observer.action.IActionObserver;
import cn.elnenia.android.lib.observer.lifecycle.IComponentLifecycleObserver;

/**
 * Presenter of the MVP screens. It observes its view's host: on a ViewProxy it is attached as the
 * proxy's presenter and registers once the proxy has found its views, so its onCreate can use
 * them; on an activity or fragment that is a view itself it registers at once.
 */
public class BasePresenter<V extends IBaseView> implements IComponentLifecycleObserver, IActionObserver {
    /**
     * Public and mutable. Every helper reads the context through it, so they all need a non-null
     * view.
     */
    public V mView;

    @SuppressWarnings("unchecked")
    public BasePresenter(V view) {
        mView = view;
        // A null view is neither attached nor registered.
        if (view instanceof ViewProxy) {
            final ViewProxy proxy = (ViewProxy) view;
            proxy.attach(this);
            // The presenter is attached at once but registered later, so the proxy already knows
            // it before any lifecycle call arrives.
            proxy.post(new Runnable() {
                @Override
                public void run() {
                    register();
                }
            });
        } else if (view != null) {
            register();
        }
    }

    /**
     * A presenter working for another one: it shares that presenter's view, which stays attached
     * to the other, and follows the same lifecycle.
     */
    public BasePresenter(BasePresenter<V> parent) {
        // Reads the parent's view once; a later change to the parent's mView is not followed.
        mView = parent.mView;
        // There is no attach here, so the proxy keeps the parent as its presenter.
        if (mView instanceof ViewProxy) {
            ((ViewProxy) mView).post(new Runnable() {
                @Override
                public void run() {
                    register();
                }
            });
        } else if (mView != null) {
            register();
        }
    }

    @SuppressWarnings("unchecked")
    private void register() {
        // Runs once per constructor call, so two presenters on one view are registered separately.
        mView.addLifecycleObserver(this);
        if (mView instanceof IActionObservable) {
            ((IActionObservable) mView).addActionObserver(this);
        }
    }

    public Context getContext() {
        return mView.getContext();
    }

    public V getView() {
        return mView;
    }

    /** The activity the view lives in; null when its context is no BaseActivity. */
    public BaseActivity getAttachActivity() {
        Context context = getContext();
        return context instanceof BaseActivity ? (BaseActivity) context : null;
    }

    /** The fragment the view lives in (its proxy's, or the view itself); null on an activity. */
    public BaseFragment getAttachFragment() {
        if (mView instanceof ViewProxy) {
            // Returns whatever the proxy holds in mBaseFragment, which may be null.
            return ((ViewProxy) mView).mBaseFragment;
        }
        return mView instanceof BaseFragment ? (BaseFragment) mView : null;
    }

    /** Asks the attached activity for the permissions; the callback gets the refused ones. */
    public void requestPermission(SimplePermissionCallback callback, String... permissions) {
        // Needs a BaseActivity context, since getAttachActivity returns null otherwise. The
        // callback receives one entry per requested permission, refused or not.
        getAttachActivity().requestPermission(callback, permissions);
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        // Formats the string resource with the arguments, as Context.getString does.
        return getContext().getString(resId, formatArgs);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    @Override
    public void onRestoreSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
