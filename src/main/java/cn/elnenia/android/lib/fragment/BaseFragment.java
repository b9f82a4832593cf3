/*
 * Fragment base that forwards its lifecycle to a LifecycleDispatcher. While attached to a
 * BaseActivity it also subscribes to that activity's back presses through an inner action
 * observer. Its observers' create and destroy follow the view rather than the fragment. A fragment
 * whose view is torn down and rebuilt therefore gives its observers a new onCreate and onDestroy
 * pair each time.
 */
package cn.elnenia.android.lib.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.observer.action.IActionObserver;
import cn.elnenia.android.lib.observer.lifecycle.ILifecycleObserver;
import cn.elnenia.android.lib.observer.lifecycle.LifecycleDispatcher;

/**
 * Fragment base of the MVP screens: inflates getLayoutResId, then runs parseBundle (the
 * arguments) and initObjects once the view exists, and hands its lifecycle to its observers. The
 * back presses of its BaseActivity reach them too.
 */
public abstract class BaseFragment extends Fragment {
    private final LifecycleDispatcher mDispatcher = new LifecycleDispatcher();
    /**
     * Only the back press is forwarded. Results reach the fragment through its own
     * onActivityResult override, so the host's copy is not passed on.
     */
    private final IActionObserver mHostActionObserver = new IActionObserver() {
        @Override
        public void onBackPressed() {
            BaseFragment.this.onBackPressed();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }
    };

    public int getLayoutResId() {
        return 0;
    }

    public void parseBundle(Bundle bundle) {
    }

    public void initObjects() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When attached to any other context, the fragment gets no back presses from its host.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).addActionObserver(mHostActionObserver);
        }
    }

    @Override
    public void onDetach() {
        // Removed before super.onDetach, while getActivity still returns the host.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).removeActionObserver(mHostActionObserver);
        }
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutResId = getLayoutResId();
        // With 0 the default Fragment view is null. A fragment with no view never gets
        // onViewCreated, so parseBundle, initObjects and the observers' onCreate do not run.
        return layoutResId == 0 ? super.onCreateView(inflater, container, savedInstanceState)
                : inflater.inflate(layoutResId, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parseBundle(getArguments());
        initObjects();
        // Comes after parseBundle and initObjects, so observers see the arguments and the objects.
        mDispatcher.onCreate();
    }

    public final <T extends View> T findViewById(int id) {
        // Returns null while there is no view. The cast is unchecked, so a wrong T fails where the
        // caller assigns the result.
        return getView() == null ? null : (T) getView().findViewById(id);
    }

    public void onBackPressed() {
        // Called for every back press of a BaseActivity host, whether or not this fragment is
        // visible. A subclass that overrides it must call super for the observers to hear it.
        mDispatcher.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mDispatcher.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        mDispatcher.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mDispatcher.onResume();
    }

    @Override
    public void onPause() {
        mDispatcher.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mDispatcher.onStop();
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Tells observers about hide and show, which show and hide transactions signal in place of
        // pause and resume.
        mDispatcher.onHiddenChanged(hidden);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mDispatcher.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Forwarded only when there is saved state.
        if (savedInstanceState != null) {
            mDispatcher.onRestoreSaveInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the onCreate sent from onViewCreated, so observers are torn down together
        // with the view.
        mDispatcher.onDestroy();
        super.onDestroyView();
    }

    public void addLifecycleObserver(ILifecycleObserver observer) {
        mDispatcher.addLifecycleObserver(observer);
    }

    public boolean removeLifecycleObserver(ILifecycleObserver observer) {
        return mDispatcher.removeLifecycleObserver(observer);
    }

    public void addActionObserver(IActionObserver observer) {
        mDispatcher.addActionObserver(observer);
    }

    public boolean removeActionObserver(IActionObserver observer) {
        return mDispatcher.removeActionObserver(observer);
    }
}
