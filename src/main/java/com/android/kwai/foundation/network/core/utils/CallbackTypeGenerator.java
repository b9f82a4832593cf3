/*
 * Finds the class given as the type argument of IRpcService.Callback or
 * IRpcService.CallbackAdapter in a callback's class hierarchy. getCallbackTypeClass walks that
 * hierarchy breadth-first using two parallel queues: the classes to visit and, for each one, the
 * class that listed it as an interface or superclass. When the walk reaches Callback or
 * CallbackAdapter, it reads the generic declaration of the class that listed it and returns the
 * first type argument, reduced to its raw class. If nothing matches, it throws
 * ClassNotFoundException.
 */
package com.android.kwai.foundation.network.core.utils;

import com.android.kwai.foundation.network.IRpcService;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CallbackTypeGenerator {

    /**
     * Example: for class A implements IRpcService.Callback<List<String>>, A is dequeued first with
     * declarer null. Its interface Callback is then queued with declarer A. On Callback's turn,
     * A's generic interface Callback<List<String>> yields the argument List<String>, and the
     * result is List.class.
     */
    public static Class getCallbackTypeClass(IRpcService.Callback callback) throws ClassNotFoundException {

        List<Class<?>> classes = new ArrayList<>();
        classes.add(callback.getClass());
        // Always the same length as classes. Entry i holds the class that listed classes[i], and
        // it is null for the starting class.
        List<Class<?>> declarers = new ArrayList<>();
        declarers.add(null);
        Class callbackTypeClazz = null;
        Class parseClass = null;
        while (!classes.isEmpty()) {
            Class<?> cls = classes.remove(0);
            parseClass = declarers.remove(0);
            // parseClass is the class whose interfaces or superclass included cls, and its generic
            // interfaces or superclass are read here. The first dequeued class never matches,
            // because parseClass is still null then.
            if (parseClass != null && IRpcService.Callback.class.equals(cls)) {
                Type[] types = parseClass.getGenericInterfaces();
                for (Type type : types) {
                    try {
                        // 如果是带有范型的则获取参数范型值
                        Class paramClass = type instanceof ParameterizedType ?
                                (Class) ((ParameterizedType) type).getRawType() : (Class) type;
                        // A raw Callback with no type argument is passed over, and the walk goes
                        // on through the rest of the hierarchy.
                        if (IRpcService.Callback.class.equals(paramClass) && type instanceof ParameterizedType) {
                            Type typeArg = ((ParameterizedType) type).getActualTypeArguments()[0];
                            callbackTypeClazz = (Class) (typeArg instanceof ParameterizedType ?
                                    ((ParameterizedType) typeArg).getRawType() : typeArg);
                            break;
                        }
                    } catch (Exception e) {
                        // An argument that is neither a Class nor a ParameterizedType, such as a
                        // type variable, fails the cast and is printed here, and the next
                        // interface is tried.
                        e.printStackTrace();
                    }
                }
                if (callbackTypeClazz != null) {
                    break;
                }

            } else if (parseClass != null && IRpcService.CallbackAdapter.class.equals(cls)) {
                Type type = parseClass.getGenericSuperclass();
                if (type instanceof ParameterizedType) {
                    Type typeArg = ((ParameterizedType) type).getActualTypeArguments()[0];
                    callbackTypeClazz = (Class) (typeArg instanceof ParameterizedType ?
                            ((ParameterizedType) typeArg).getRawType() : typeArg);
                    break;
                }

            }


            // Interfaces are queued as well, so a Callback reached through a sub-interface is
            // matched with that sub-interface as its declarer.
            Class<?>[] interfaces = cls.getInterfaces();
            if (interfaces.length > 0) {
                classes.addAll(Arrays.asList(interfaces));
                declarers.addAll(Collections.nCopies(interfaces.length, cls));
            }

            Type type = cls.getGenericSuperclass();
            // 如果是带有范型的则获取原始类型
            if (type instanceof ParameterizedType) {
                type = ((ParameterizedType) type).getRawType();
            }
            Class<?> superCls = (Class<?>) type;
            // An interface yields null here and a direct subclass of Object yields Object, so each
            // branch of the walk stops at its top.
            if (superCls != null && !Object.class.equals(superCls)) {
                classes.add(superCls);
                declarers.add(cls);
            }
            parseClass = cls;
        }
        if (callbackTypeClazz != null) {
            return callbackTypeClazz;
        } else {
            // Reached when no Callback or CallbackAdapter carried a concrete argument, for example
            // a callback that implements raw Callback.
            throw new ClassNotFoundException("not found generic of bean, please set a generic of bean");
        }

    }
}
