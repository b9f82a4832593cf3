/*
 * Routes messages of the main ActivityThread's internal Handler through mCallback, which hook
 * installs by reflection. The callback runs the handler's own handleMessage inside a try block and
 * hands any Throwable, with the main thread, to the ExceptionDispatcher, so it does not propagate
 * out of the main looper. Before mH is found, or after unHook, the callback returns false.
 * Handler.dispatchMessage then falls back to its normal handling.
 */
package com.android.tony.defenselib.hook;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.tony.defenselib.handler.ExceptionDispatcher;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HookHandle implements IHook {
    private boolean isHooked;
    private Handler.Callback mCallback = new Handler.Callback() {


        @Override
        public boolean handleMessage(Message msg) {

            if (mH == null) {
                return false;
            }

            if (!isHooked) {
                return false;
            }

            // Dispatch to ActivityThread's handler and report any crash instead of letting it propagate
            try {
                mH.handleMessage(msg);
            } catch (Throwable throwable) {
                mExceptionDispatcher.uncaughtExceptionHappened(Looper.getMainLooper().getThread(), throwable);
            }
            // True tells dispatchMessage the message is done, preventing a second handleMessage
            // call after the one above.
            return true;
        }
    };
    private ExceptionDispatcher mExceptionDispatcher;
    private Handler mH;

    public HookHandle(ExceptionDispatcher dispatcher) {
        mExceptionDispatcher = dispatcher;
    }

    @Override
    public void hook() {
        if (isHooked()) {
            return;
        }
        try {
            // Reads the current ActivityThread's mH field and replaces that Handler's mCallback;
            // any reflection failure leaves isHooked false.
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThread.getDeclaredMethod("currentActivityThread");
            Object targetActivityThread = currentActivityThread.invoke(null);
            Field mH = activityThread.getDeclaredField("mH");
            mH.setAccessible(true);
            Object o = mH.get(targetActivityThread);
            this.mH = (Handler) o;

            Field mCallback = Handler.class.getDeclaredField("mCallback");
            mCallback.setAccessible(true);
            // Overwrites any callback the handler already had; the earlier callback is not
            // chained.
            mCallback.set(o, this.mCallback);
            isHooked = true;
        } catch (Exception e) {
            e.printStackTrace();
            isHooked = false;
        }
    }
    @Override
    public void unHook() {
        // mH reference is kept; only the flag is cleared.
        isHooked = false;
    }

    @Override
    public boolean isHooked() {
        return isHooked;
    }


    /**
     * Sends an empty message with what 134 straight to the ActivityThread handler, so it passes
     * through mCallback only when hooked.
     */
    public void testCrash() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThread.getDeclaredMethod("currentActivityThread");
            Object targetActivityThread = currentActivityThread.invoke(null);
            Field mH = activityThread.getDeclaredField("mH");
            mH.setAccessible(true);
            Handler sH = (Handler) mH.get(targetActivityThread);
            sH.sendEmptyMessage(134);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }


}
