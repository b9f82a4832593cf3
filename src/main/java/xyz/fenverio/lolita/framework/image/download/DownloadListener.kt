/*
 * Callbacks for a download's lifecycle: start, progress, success with the file, cancel and
 * failure.
 */
package xyz.fenverio.lolita.framework.image.download

import java.io.File

interface DownloadListener {

  fun onStart()

  fun onProgress(progress: Int)

  fun onSuccess(file: File, watermarkTime: Long)

  fun onCancel()

  fun onFailure()
}
