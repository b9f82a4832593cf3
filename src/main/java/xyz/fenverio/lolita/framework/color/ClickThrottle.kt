/*
 * Wraps view click listeners so that clicks within 500 ms of the last accepted click are dropped,
 * using one timestamp shared by every throttled view in the process.
 */
@file:JvmName("ClickThrottle")

package xyz.fenverio.lolita.framework.color

import android.os.SystemClock
import android.view.View
import kotlin.math.abs

private var lastClickTime = 0L

fun View.setThrottledClickListener(listener: View.OnClickListener?) {
    if (listener == null) {
        setOnClickListener(null)
        return
    }
    setOnClickListener {
        if (isThrottled()) return@setOnClickListener
        listener.onClick(it)
    }
}

/**
 * A rejected click leaves lastClickTime unchanged: clicks at 1000, 1300 and 1600 ms pass, drop,
 * then pass.
 */
fun isThrottled(): Boolean {
    val currentTime = SystemClock.uptimeMillis()
    if (abs(currentTime - lastClickTime) < 500) {
        return true
    }
    lastClickTime = currentTime
    return false
}
