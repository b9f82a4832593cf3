/*
 * Tracks one host's lifecycle as an ordered int state and passes each host event on to the
 * registered observers. The host must call the event methods in lifecycle order. Each method
 * updates mState before notifying anyone, and addLifecycleObserver reads mState to replay the
 * events a late observer missed. Every loop walks a fresh copy of its list, so an observer may add
 * or remove observers during a callback without a ConcurrentModificationException. An observer
 * added during a dispatch does not get that event, but the replay covers it. onDestroy ends the
 * cycle and empties both lists.
 */
package cn.elnenia.android.lib.observer.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import cn.elnenia.android.lib.observer.action.IActionObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the lifecycle and action observers of one host (BaseActivity or BaseFragment) and hands
 * them the host's events. An observer added late is brought up to the host's current state
 * (onCreate, then onStart and onResume while the host is started or resumed).
 */
public final class LifecycleDispatcher {
    /**
     * The values are ordered so that a >= comparison means "has at least reached this state".
     * DESTROYED sits below INITIAL, so an observer added after destruction gets no replay at all.
     */
    private static final int DESTROYED = -1, INITIAL = 0, CREATED = 1, STARTED = 2, RESUMED = 3;

    private final List<ILifecycleObserver> mLifecycleObservers = new ArrayList<>();
    private final List<IActionObserver> mActionObservers = new ArrayList<>();
    private int mState = INITIAL;

    public void addLifecycleObserver(ILifecycleObserver observer) {
        // Duplicates are found with equals, so adding the same observer twice has no effect.
        if (observer == null || mLifecycleObservers.contains(observer)) {
            return;
        }
        mLifecycleObservers.add(observer);
        if (mState >= CREATED) {
            observer.onCreate();
        }
        // Only component observers get the start and resume replay. Example: an observer added
        // while RESUMED gets onCreate, onStart, onResume in that order, while a plain observer
        // gets only onCreate.
        if (observer instanceof IComponentLifecycleObserver) {
            if (mState >= STARTED) {
                ((IComponentLifecycleObserver) observer).onStart();
            }
            if (mState == RESUMED) {
                ((IComponentLifecycleObserver) observer).onResume();
            }
        }
    }

    public boolean removeLifecycleObserver(ILifecycleObserver observer) {
        return mLifecycleObservers.remove(observer);
    }

    public void addActionObserver(IActionObserver observer) {
        // Action observers have no state to catch up on, so they are only stored.
        if (observer != null && !mActionObservers.contains(observer)) {
            mActionObservers.add(observer);
        }
    }

    public boolean removeActionObserver(IActionObserver observer) {
        return mActionObservers.remove(observer);
    }

    public void onCreate() {
        mState = CREATED;
        for (ILifecycleObserver observer : new ArrayList<>(mLifecycleObservers)) {
            observer.onCreate();
        }
    }

    public void onStart() {
        mState = STARTED;
        for (IComponentLifecycleObserver observer : components()) {
            observer.onStart();
        }
    }

    public void onResume() {
        mState = RESUMED;
        for (IComponentLifecycleObserver observer : components()) {
            observer.onResume();
        }
    }

    public void onPause() {
        // Pause and stop step the state back down, so an observer added after onStop gets only
        // onCreate.
        mState = STARTED;
        for (IComponentLifecycleObserver observer : components()) {
            observer.onPause();
        }
    }

    public void onStop() {
        mState = CREATED;
        for (IComponentLifecycleObserver observer : components()) {
            observer.onStop();
        }
    }

    /**
     * Save, restore and hidden-change events leave the state unchanged and are never replayed to
     * late observers.
     */
    public void onSaveInstanceState(Bundle outState) {
        for (IComponentLifecycleObserver observer : components()) {
            observer.onSaveInstanceState(outState);
        }
    }

    public void onRestoreSaveInstanceState(Bundle savedInstanceState) {
        for (IComponentLifecycleObserver observer : components()) {
            observer.onRestoreSaveInstanceState(savedInstanceState);
        }
    }

    public void onHiddenChanged(boolean hidden) {
        for (IComponentLifecycleObserver observer : components()) {
            observer.onHiddenChanged(hidden);
        }
    }

    public void onDestroy() {
        mState = DESTROYED;
        for (ILifecycleObserver observer : new ArrayList<>(mLifecycleObservers)) {
            observer.onDestroy();
        }
        // The lists are cleared only after every observer has had onDestroy. The action observers
        // are dropped too, so back-press and result events sent after this reach no one.
        mLifecycleObservers.clear();
        mActionObservers.clear();
    }

    public void onBackPressed() {
        for (IActionObserver observer : new ArrayList<>(mActionObservers)) {
            observer.onBackPressed();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActionObserver observer : new ArrayList<>(mActionObservers)) {
            observer.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns a filtered copy, which also serves as the snapshot for every loop that uses it.
     */
    private List<IComponentLifecycleObserver> components() {
        List<IComponentLifecycleObserver> list = new ArrayList<>();
        for (ILifecycleObserver observer : mLifecycleObservers) {
            if (observer instanceof IComponentLifecycleObserver) {
                list.add((IComponentLifecycleObserver) observer);
            }
        }
        return list;
    }
}
