/*
 * Adapts a Kotlin lambda to IRpcService.ResponseProgressListener, passing each progress change's
 * current and total values through unchanged.
 */
package xyz.fenverio.lolita.framework.image.download

import com.android.kwai.foundation.network.IRpcService

class ProgressListenerAdapter(
  private val callback: (current: Long, total: Long) -> Unit) : IRpcService.ResponseProgressListener {

  override fun onResponseProgressChanged(current: Long, total: Long) {
    callback(current, total)
  }

}
