/*
 * Generic result holder. A code of 0 marks success and carries a value; any other code leaves
 * value null.
 */
package com.kwai.imsdk.internal.data;

public final class Result2<T> {
    /**
     * 0:成功
     */
    public int code;
    /**
     * 错误信息
     */
    public String errorMsg;
    /**
     * 返回值
     */
    public T value;

    public Result2(T value) {
        this.value = value;
        this.code = 0;
    }

    /**
     * Leaves value and errorMsg null.
     */
    public Result2(int code) {
        this.code = code;
    }
}
