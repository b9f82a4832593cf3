/*
 * Wraps Java reflection to find classes, fields and methods by name, read and write fields, invoke
 * methods and build objects. Every class, field and method lookup is cached in three static
 * HashMaps that are never cleared or synchronised. Most operations come in pairs: the OrThrow form
 * lets exceptions propagate, while the plain form prints the stack trace and returns null. Field
 * and method lookups climb the superclass chain and call setAccessible(true), so private members
 * of a class or its ancestors can be reached.
 */
package com.kwai.android.widget.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 反射调用，缓存已查找到的类、方法和字段。
 */
@SuppressWarnings({"unused", "unchecked"})
public final class JavaCalls {
    // Keyed by fully qualified class name. It holds only classes that loaded successfully.
    private static final Map<String, Class<?>> CLASS_MAP = new HashMap<>();
    // Per class, keyed by the string from generateMethodKey, so overloads are cached apart.
    private static final Map<Class<?>, Map<String, Method>> METHOD_MAP = new HashMap<>();
    // Per class, keyed by field name. Inherited fields are cached under the class where the search
    // started.
    private static final Map<Class<?>, Map<String, Field>> FIELD_MAP = new HashMap<>();


    private JavaCalls() {
    }

    public static Class<?> getClass(String className) {
        try {
            return getClassOrThrow(className);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Class<?> getClassOrThrow(String className) throws ClassNotFoundException {
        Class<?> clazz = CLASS_MAP.get(className);
        // Only successful loads are cached, so a missing class is searched for again on every
        // call.
        if (clazz == null) {
            clazz = Class.forName(className);
            CLASS_MAP.put(className, clazz);
        }
        return clazz;
    }

    public static Field getField(Class<?> clazz, String fieldName) {
        try {
            return getFieldOrThrow(clazz, fieldName);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Field getFieldOrThrow(Class<?> clazz, String fieldName) throws NoSuchFieldException {
        // The per-class map is created before the search, so a failed lookup still leaves an empty
        // map behind.
        Map<String, Field> fields = FIELD_MAP.get(clazz);
        if (fields == null) {
            fields = new HashMap<>();
            FIELD_MAP.put(clazz, fields);
        }
        Field field = fields.get(fieldName);
        // For a field declared in superclass B of class C, C's lookup throws, clazz moves to B,
        // and the field is found there. It is then stored in C's map. After Object, whose
        // superclass is null, the last NoSuchFieldException is rethrown.
        while (field == null) {
            try {
                field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                fields.put(fieldName, field);
            } catch (NoSuchFieldException e) {
                Class<?> superClass = clazz.getSuperclass();
                if (superClass != null) {
                    clazz = superClass;
                } else {
                    throw e;
                }
            }
        }
        return field;
    }

    public static Method getMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        try {
            return getMethodOrThrow(clazz, methodName, parameterTypes);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Method getMethodOrThrow(Class<?> clazz, String methodName, Class<?>... parameterTypes) throws NoSuchMethodException {
        // Follows the same search and caching as getFieldOrThrow, but the key also includes the
        // parameter types.
        Map<String, Method> methods = METHOD_MAP.get(clazz);
        if (methods == null) {
            methods = new HashMap<>();
            METHOD_MAP.put(clazz, methods);
        }
        String methodKey = generateMethodKey(methodName, parameterTypes);
        Method method = methods.get(methodKey);
        while (method == null) {
            try {
                // getDeclaredMethod needs exact parameter types: int.class does not match
                // Integer.class, and a subtype does not match its supertype.
                method = clazz.getDeclaredMethod(methodName, parameterTypes);
                method.setAccessible(true);
                methods.put(methodKey, method);
            } catch (NoSuchMethodException e) {
                Class<?> superClass = clazz.getSuperclass();
                if (superClass != null) {
                    clazz = superClass;
                } else {
                    throw e;
                }
            }
        }
        return method;
    }

    // Builds keys such as "foo(int arg0, java.lang.String arg1)", and "foo()" for no parameters. A
    // null array is treated like an empty one.
    private static String generateMethodKey(String methodName, Class<?>... parameterTypes) {
        StringBuilder methodKey = new StringBuilder(methodName);
        methodKey.append("(");
        if (parameterTypes != null) {
            for (int i = 0; i < parameterTypes.length; i++) {
                Class<?> clazz = parameterTypes[i];
                methodKey.append(clazz.getName()).append(" arg").append(i);
                if (i < parameterTypes.length - 1) {
                    methodKey.append(", ");
                }
            }
        }
        methodKey.append(")");
        return methodKey.toString();
    }

    private static <T> T getFieldValue(String className, String fieldName, Object obj) {
        try {
            Class<?> clazz = getClassOrThrow(className);
            Field field = getFieldOrThrow(clazz, fieldName);
            // Passing null for obj works only for static fields. The cast is unchecked, so a wrong
            // T fails only where the caller uses the value.
            return (T) field.get(obj);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    private static <T> T callMethod(String className, String methodName, Object obj, Object[] args, Class<?>[] parameterTypes) {
        try {
            Class<?> clazz = getClassOrThrow(className);
            Method method = getMethodOrThrow(clazz, methodName, parameterTypes);
            // An exception thrown by the invoked method arrives wrapped in
            // InvocationTargetException and is swallowed below, giving null.
            return (T) method.invoke(obj, args);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取共有实例域、非共有实例域、共有静态域、非共有静态域的字段
     *
     * @param      <T>       返回类型
     * @param obj       反射目标
     * @param fieldName 字段名
     * @return 字段值
     */
    public static <T> T getFieldValue(Object obj, String fieldName) {
        try {
            // Looks up the runtime class of obj, so the search starts at the concrete subclass. A
            // null obj throws NullPointerException, which is caught here.
            return getFieldValue(obj.getClass().getName(), fieldName, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取共有实例域、非共有实例域、共有静态域、非共有静态域的字段
     *
     * @param      <T>       返回类型
     * @param obj       反射目标
     * @param fieldName 字段名
     * @return 字段值
     */
    public static <T> T getFieldValueOrThrow(Object obj, String fieldName) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        // The class goes through getClassOrThrow by name, which also caches it in CLASS_MAP.
        Class<?> clazz = getClassOrThrow(obj.getClass().getName());
        Field field = getFieldOrThrow(clazz, fieldName);
        return (T) field.get(obj);
    }

    /**
     * 获取共有静态域、非共有静态域的字段。
     *
     * @param      <T>       返回类型
     * @param className 类完全名
     * @param fieldName 字段名
     * @return 字段值
     */
    public static <T> T getStaticFieldValue(String className, String fieldName) {
        try {
            // A null receiver reads only static fields. For an instance field, Field.get(null)
            // throws, and the result is null.
            return getFieldValue(className, fieldName, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 设置共有、非共有实例域
     *
     * @param obj       实例
     * @param fieldName filed name
     * @param value     filed value
     */
    private static void setFieldValue(String className, String fieldName, Object obj, Object value) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        Class<?> clazz = getClassOrThrow(className);
        Field field = getFieldOrThrow(clazz, fieldName);
        // Field.set unboxes wrapper values for primitive fields. A value of the wrong type throws
        // IllegalArgumentException, which this method does not declare.
        field.set(obj, value);
    }

    /**
     * 设置共有、非共有实例域
     *
     * @param obj       实例
     * @param fieldName filed name
     * @param value     filed value
     */
    public static void setFieldValue(Object obj, String fieldName, Object value) {
        try {
            // Every failure, including a null obj, is printed and ignored, so the caller cannot
            // tell whether the value was set.
            setFieldValue(obj.getClass().getName(), fieldName, obj, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置共有、非共有实例域
     *
     * @param obj       实例
     * @param fieldName filed name
     * @param value     filed value
     */
    public static void setFieldValueOrThrow(Object obj, String fieldName, Object value) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        setFieldValue(obj.getClass().getName(), fieldName, obj, value);
    }

    /**
     * 调用共有、非共有的实例方法
     *
     * @param <T>             返回类型
     * @param obj             实例
     * @param methodName      method name
     * @param parameterValues 方法参数
     * @param parameterTypes  方法参数类型
     * @return 方法返回值
     */
    public static <T> T callMethod(Object obj, String methodName, Object[] parameterValues, Class[] parameterTypes) {
        try {
            // parameterTypes must match the declared ones exactly, for example int.class rather
            // than Integer.class. parameterValues are passed to invoke as they are.
            return callMethod(obj.getClass().getName(), methodName, obj, parameterValues, parameterTypes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 调用共有、非共有的实例方法
     *
     * @param <T>             返回类型
     * @param obj             实例
     * @param methodName      method name
     * @param parameterValues 方法参数
     * @param parameterTypes  方法参数类型
     * @return 方法返回值
     */
    public static <T> T callMethodOrThrow(Object obj, String methodName, Object[] parameterValues, Class[] parameterTypes) {
        // Delegates to the private callMethod, which catches every Throwable, so this method also
        // returns null on failure.
        return callMethod(obj.getClass().getName(), methodName, obj, parameterValues, parameterTypes);
    }

    /**
     * 调用共有、非共有的静态方法
     *
     * @param <T>             返回类型
     * @param className       类完全名
     * @param methodName      method name
     * @param parameterValues 方法参数
     * @param parameterTypes  方法参数类型
     * @return 方法返回值
     */
    public static <T> T callStaticMethod(String className, String methodName, Object[] parameterValues, Class[] parameterTypes) {
        try {
            // A null receiver makes invoke target a static method.
            return callMethod(className, methodName, null, parameterValues, parameterTypes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 调用共有、非共有的静态方法
     *
     * @param <T>             返回类型
     * @param className       类完全名
     * @param methodName      method name
     * @param parameterValues 方法参数
     * @param parameterTypes  方法参数类型
     * @return 方法返回值
     */
    public static <T> T callStaticMethodOrThrow(String className, String methodName, Object[] parameterValues, Class[] parameterTypes) {
        return callMethod(className, methodName, null, parameterValues, parameterTypes);
    }

    /**
     * 获取公共构造函数实例。
     *
     * @param clazz     类
     * @param parameter 参数值数组
     * @return 实例对象
     */
    public static <T> T newInstance(Class<?> clazz, Object... parameter) {
        try {
            return newInstanceOrThrow(clazz, parameter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取公共构造函数实例。
     *
     * @param clazz     类
     * @param parameter 参数值数组
     * @return 实例对象
     */
    public static <T> T newInstanceOrThrow(Class<?> clazz, Object... parameter) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // getConstructor finds only public constructors and is not cached. Types come from the
        // arguments' runtime classes, so newInstance(Foo.class, 5) looks for Foo(Integer) and
        // never Foo(int).
        Constructor<?> constructor = clazz.getConstructor(getParameterTypes(parameter));
        return (T) constructor.newInstance(parameter);
    }

    /**
     * 获取公共构造函数实例。
     *
     * @param className 类完全名
     * @param parameter 参数值数组
     * @return 实例对象
     */
    public static <T> T newInstance(String className, Object... parameter) {
        try {
            return newInstanceOrThrow(className, parameter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取公共构造函数实例。
     *
     * @param className 类完全名
     * @param parameter 参数值数组
     * @return 实例对象
     */
    public static <T> T newInstanceOrThrow(String className, Object... parameter) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Loads through Class.forName directly, not through CLASS_MAP.
        Class clazz = Class.forName(className);
        return newInstanceOrThrow(clazz, parameter);
    }

    /**
     * 参数值数组 转成 参数类型数组
     *
     * @param parameter value
     * @return value to type
     */
    private static Class<?>[] getParameterTypes(Object... parameter) {
        // A null or empty argument array gives null, which getConstructor treats as the
        // no-argument constructor.
        Class<?>[] parameterTypes = null;
        if (parameter != null) {
            if (parameter.length > 0) {
                parameterTypes = new Class<?>[parameter.length];
                for (int i = 0; i < parameter.length; i++) {
                    Object value = parameter[i];
                    // A null argument gives a null type entry in the array.
                    parameterTypes[i] = (value == null) ? null : value.getClass();
                }
            }
        }
        return parameterTypes;
    }
}
