/*
 * Fetches the click listener currently set on a view, through reflection. It calls View's
 * non-public getListenerInfo method and reads the mOnClickListener field of the object that method
 * returns. A null view, a missing method, a null holder or any reflective exception is logged or
 * printed and gives null. A view with no click listener also gives null.
 */
package com.kwai.android.widget.utils;

import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * View相关的Reflect帮助类
 */
public class ViewHackHelper {

    /**
     * 通过View 获取点击事件
     */
    public static View.OnClickListener getCurrentClickListener(View targetView) {
        if (null == targetView) {
            Log.e("getCurrentClickListener", "view is null");
            return null;
        }

        Method getListenerInfoM = null;
        try {
            // getDeclaredMethod searches only methods declared on View itself. setAccessible is
            // required because the method is not public.
            getListenerInfoM = View.class.getDeclaredMethod("getListenerInfo");
            getListenerInfoM.setAccessible(true);

        } catch (NoSuchMethodException e) {
            Log.e("getCurrentClickListener", "getListenerInfoM is reflect error " + e.getMessage());
        }
        if (null != getListenerInfoM) {
            try {
                Object listenerInfo = getListenerInfoM.invoke(targetView);
                if (null != listenerInfo) {
                    // getField finds only public fields, including inherited ones, on the holder's
                    // runtime class. A missing field throws NoSuchFieldException, which is caught
                    // below.
                    Field clickListenerF = listenerInfo.getClass().getField("mOnClickListener");
                    if (null != clickListenerF) {
                        // The cast is unchecked against the field's value. A null value is
                        // returned as null.
                        return (View.OnClickListener) clickListenerF.get(listenerInfo);
                    } else {
                        Log.e("getCurrentClickListener", "clickListenerF is null");
                    }
                } else {
                    Log.e("getCurrentClickListener", "listenerInfo is null");
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("getCurrentClickListener", "getListenerInfoM is null");
        }
        return null;
    }
}
