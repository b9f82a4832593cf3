/*
 * Builds, with Enhancer, a runtime subclass of a given Instrumentation type whose intercepted
 * calls pass through intercept. A non-exempt onException is reported and answered with true. Other
 * calls are forwarded to the wrapped instance. Any throwable they raise is unwrapped and reported,
 * unless exempt, rather than rethrown.
 */
package com.android.tony.defenselib.hook;

import android.app.Instrumentation;
import android.content.Context;
import android.os.Looper;

import com.android.cglib.proxy.Enhancer;
import com.android.cglib.proxy.MethodInterceptor;
import com.android.cglib.proxy.MethodProxy;
import com.android.tony.defenselib.handler.ExceptionDispatcher;

import java.lang.reflect.InvocationTargetException;

public class InstrumentationProxy implements MethodInterceptor {
    private Instrumentation mInstrumentation;
    private Context context;

    public InstrumentationProxy(Context context, Instrumentation instrumentation, ExceptionDispatcher dispatcher) {
        this.context = context;
        this.mInstrumentation = instrumentation;
        this.mExceptionDispatcher = dispatcher;
    }

    private ExceptionDispatcher mExceptionDispatcher;

    public Instrumentation getProxy(Class<? extends Instrumentation> clz) {
        Enhancer enhancer = new Enhancer(context);
        enhancer.setSuperclass(clz);
        enhancer.setInterceptor(this);
        return (Instrumentation) enhancer.create();
    }

    @Override
    public Object intercept(Object obj, Object[] args, MethodProxy methodProxy) {

        // args[1] is the Throwable parameter of Instrumentation.onException(Object, Throwable);
        // returning true marks it handled, while exempt exceptions fall through to the wrapped
        // instance.
        if ("onException".equals(methodProxy.getMethodName()) && !ExceptionDispatcher.hasExemptException((Throwable)args[1])) {
            mExceptionDispatcher.uncaughtExceptionHappened(Looper.getMainLooper().getThread(), (Throwable)args[1]);
            return Boolean.TRUE;
        }

        try {
            return methodProxy.invokeSuper(mInstrumentation,args);
        }catch (Throwable throwable) {
            // Unwraps the reflective InvocationTargetException, so the exemption check and the
            // dispatcher see the real cause.
            if (throwable instanceof InvocationTargetException) {
                Throwable target = ((InvocationTargetException) throwable).getTargetException();
                if (target != null) {
                    throwable = target;
                }
            }

            if (!ExceptionDispatcher.hasExemptException(throwable)) {
                mExceptionDispatcher.uncaughtExceptionHappened(Looper.getMainLooper().getThread(), throwable);
            }
        }

        // Every failed call returns null, including calls whose exempt exception was not reported.
        return null;
    }
}
