/*
 * First processor of every chain; it makes sure the home screen is on the activity stack before
 * handing over to the next processor. If home is already there, it hands over at once. Otherwise
 * it starts the splash screen and waits, through a one-shot stack listener, for a HomeActivity to
 * be pushed, then hands over 500 ms later.
 */
package xyz.fenverio.lolita.business.dispatch.processor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.elnenia.android.lib.activity.ActivityStack;
import cn.elnenia.android.lib.utils.L;

import xyz.fenverio.lolita.business.dispatch.processor.base.AbsUiRouteProcessor;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.business.splash.SplashActivity;

public final class HomeRouteProcessor extends AbsUiRouteProcessor {
    private static final String TAG = "HomeUiRouteProcessor";

    public HomeRouteProcessor(Bundle bundle) {
        // No path segments; only the launch extras are kept.
        super(null, bundle);
    }

    @Override
    public void onProcess(Context context) {
        L.d(TAG, "onProcess() called with: context = [" + context + "]");
        // An index of 0 or more means a HomeActivity is on the stack.
        boolean isHomeActive = ActivityStack.indexOf(HomeActivity.class) >= 0;
        if (isHomeActive) {
            L.d(TAG, "onProcess: Home is in the task of activities, jump to directly.");
            dispatchNext(context);
        } else {
            L.d(TAG, "addActivityChangeListener()");
            ActivityStack.addStackChangedListener(new ActivityStack.OnStackChangedAdapter() {
                @Override
                public void onPush(final Activity activity) {
                    super.onPush(activity);
                    if (activity instanceof HomeActivity) {
                        // Removed on the first HomeActivity push, so the handover is scheduled
                        // only once.
                        ActivityStack.removeStackChangedListener(this);
                        // continue to the target page shortly after Home has been pushed
                        handler.postDelayed(() -> continueToTarget(activity, context), 500);
                    }
                }

                private void continueToTarget(Activity activity, Context context) {
                    // If home is already closing, this processor finishes instead of dispatching
                    // the target.
                    if (activity.isFinishing()) {
                        finish();
                    } else {
                        dispatchNext(context);
                    }
                }
            });

            Intent intent = new Intent(context, SplashActivity.class);
            // Starting an activity from an application context needs the new-task flag.
            if (context instanceof Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (params != null) {
                intent.putExtra("is_from_push", params.getBoolean("is_from_push"));
            }
            context.startActivity(intent);
        }
        // Set on both paths, although on the waiting path the handover only comes later from the
        // listener.
        finished = true;
    }
}
