/*
 * Activity base that turns the platform lifecycle into fixed template steps and forwards every
 * lifecycle and action event to a LifecycleDispatcher. The observers are registered through the
 * add and remove methods. Start events reach the observers after the platform's handling and
 * teardown events before it, so observers still see the activity in its prior state. The activity
 * also owns one PermissionCompat, and the system's permission answers are routed to it.
 */
package cn.elnenia.android.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import cn.elnenia.android.lib.activity.permisstion.PermissionCompat;
import cn.elnenia.android.lib.activity.permisstion.callback.SimplePermissionCallback;
import cn.elnenia.android.lib.observer.action.IActionObservable;
import cn.elnenia.android.lib.observer.action.IActionObserver;
import cn.elnenia.android.lib.observer.lifecycle.ILifecycleObserver;
import cn.elnenia.android.lib.observer.lifecycle.LifecycleDispatcher;

/**
 * Activity base of the MVP screens. onCreate runs, in order: parseBundle (the intent's extras),
 * beforeContentViewLoaded, inflateContentView (getContentLayoutResId), onContentViewLoaded,
 * findViews, initObjects, initData, setListener, then onCreate of the lifecycle observers. The
 * observers (presenters, view proxies) get the lifecycle and the back and result actions; back
 * leaves the screen only when onBackPressedCall returns true.
 */
public abstract class BaseActivity extends AppCompatActivity implements IActionObservable<IActionObserver> {
    /**
     * Bundle key under which the support FragmentActivity saves its fragments' state.
     */
    private static final String FRAGMENTS_TAG = "android:support:fragments";

    private final LifecycleDispatcher mDispatcher = new LifecycleDispatcher();
    private PermissionCompat mPermissionCompat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, which restores fragments from this key; removing the key
        // makes the re-created activity start with no fragments.
        if (savedInstanceState != null && isClearFragmentsInBundle()) {
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onCreate(savedInstanceState);
        // Created here, so requestPermission works only from onCreate on.
        mPermissionCompat = new PermissionCompat(this);
        // parseBundle gets null when there is no intent or the intent has no extras.
        parseBundle(getIntent() == null ? null : getIntent().getExtras());
        beforeContentViewLoaded();
        inflateContentView();
        onContentViewLoaded();
        findViews();
        initObjects();
        initData();
        setListener();
        // Observers get onCreate only after all template steps, so they can use the found views
        // and the initialised objects.
        mDispatcher.onCreate();
    }

    /**
     * 0 means no layout: inflateContentView then sets no content, leaving it to a subclass.
     */
    public int getContentLayoutResId() {
        return 0;
    }

    public void parseBundle(Bundle bundle) {
    }

    public void beforeContentViewLoaded() {
    }

    public void inflateContentView() {
        int layoutResId = getContentLayoutResId();
        if (layoutResId != 0) {
            setContentView(layoutResId);
        }
    }

    public void onContentViewLoaded() {
    }

    public void findViews() {
    }

    public void initObjects() {
    }

    public void initData() {
    }

    public void setListener() {
    }

    /** Saved fragments are dropped on re-creation when this returns true. */
    public boolean isClearFragmentsInBundle() {
        return false;
    }

    /** @return true to let back leave the screen, after the observers had it. */
    public boolean onBackPressedCall() {
        return true;
    }

    public Context getContext() {
        return this;
    }

    public void requestPermission(SimplePermissionCallback callback, String... permissions) {
        mPermissionCompat.requestPermission(callback, permissions);
    }

    /** Opens the system settings page of this app. */
    public void launchSystemSetting() {
        // Targets this package's app-details settings page; NEW_TASK opens it in a task of its
        // own.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper returns false for codes it did not issue. That result is ignored here, so
        // such answers reach only super.
        mPermissionCompat.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Observers, including attached BaseFragments, see every back press, even one that
        // onBackPressedCall then holds back.
        mDispatcher.onBackPressed();
        if (onBackPressedCall()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mDispatcher.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mDispatcher.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDispatcher.onResume();
    }

    @Override
    protected void onPause() {
        // Teardown goes to the observers before super, the reverse of the start events.
        mDispatcher.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mDispatcher.onStop();
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Observers write after super, so their keys sit beside the platform's state in the same
        // bundle.
        mDispatcher.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The system calls this only when there is saved state, and does so after onStart.
        mDispatcher.onRestoreSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        mDispatcher.onDestroy();
        super.onDestroy();
    }

    public void addLifecycleObserver(ILifecycleObserver observer) {
        mDispatcher.addLifecycleObserver(observer);
    }

    public boolean removeLifecycleObserver(ILifecycleObserver observer) {
        return mDispatcher.removeLifecycleObserver(observer);
    }

    /**
     * Action observers get back presses and activity results; BaseFragment registers itself here
     * when it is attached.
     */
    public void addActionObserver(IActionObserver observer) {
        mDispatcher.addActionObserver(observer);
    }

    public boolean removeActionObserver(IActionObserver observer) {
        return mDispatcher.removeActionObserver(observer);
    }
}
