/*
 * Callback contract for receiving back-press and activity-result events forwarded from an Activity
 * or Fragment.
 */
package cn.elnenia.android.lib.observer.action;

import android.content.Intent;

/**
 * Activity或者Fragment中类似onBackPressed()、onActivityResult()
 * 等事件的观察者
 */
public interface IActionObserver {
    void onBackPressed();
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
