/*
 * Looks up implementations of an interface through java.util.ServiceLoader, using the interface's
 * own class loader. load(clz) and load(clz, index) both build the full list with loadImplList and
 * then pick one entry by position.
 */
package cn.elnenia.android.lib.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

/**
 * @Description: 使用SPI的方式获取实现类工具类
 */
public class Spi {
    /**
     * 获取接口类的第一个实现类
     * @param clz
     * @param <E>
     * @return
     */
    public static <E> E load(Class<E> clz){
        return load(clz, 0);
    }

    /**
     * 获取接口类的具体实现集合类中第index个实现类实现
     * @param clz
     * @param index
     * @param <E>
     * @return
     */
    public static <E> E load(Class<E> clz, int index) {
        final List<E> impls = loadImplList(clz);
        // index must be non-negative. An index at or beyond the count gives null, and so does any
        // index when no implementation is registered.
        if (index < impls.size()) {
            return impls.get(index);
        } else {
            return null;
        }
    }

    /**
     * 获取接口类的所有实现类的集合
     * @param clz
     * @param <E>
     * @return
     */
    public static <E> List<E> loadImplList(Class<E> clz){
        List<E> impls = new ArrayList<>();
        if (null == clz) {
            Log.e("SPI", "load null clz error!");
        } else {
            // Providers are instantiated lazily inside next(), so a failing provider surfaces in
            // the loop below.
            Iterator<E> loader = ServiceLoader.load(clz, clz.getClassLoader()).iterator();
            try {
                while (loader.hasNext()) {
                    impls.add(loader.next());
                }
            } catch (Throwable e) {
                Log.e("SPI", "load " + clz.getSimpleName() + " error! " + e.getMessage());
            }
        }
        return impls;
    }
}
