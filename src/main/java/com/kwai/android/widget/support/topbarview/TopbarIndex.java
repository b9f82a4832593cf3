package com.kwai.android.widget.support.topbarview;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <pre>
 *    0 前左
 *    1 中
 *    2 后右
 * </pre>
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({0, 1, 2})
public @interface TopbarIndex {
}
