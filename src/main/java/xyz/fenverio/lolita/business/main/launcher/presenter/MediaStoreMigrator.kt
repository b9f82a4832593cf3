/*
 * Runs a one-time media scan. The first call records a "synced" flag in shared prefs and submits a
 * background task. That task passes each file in the DCIM video and image cache directories to
 * MediaUtils.scanMediaFile. Later calls return at once.
 */
package xyz.fenverio.lolita.business.main.launcher.presenter

import cn.elnenia.android.lib.ContextProvider

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage
import com.kwai.android.foundation.concurrent.ThreadPools

import xyz.fenverio.lolita.framework.file.CacheDirs
import xyz.fenverio.lolita.framework.image.MediaUtils

import java.io.File

/**
 * 媒体存储迁移，只执行一次
 */
object MediaStoreMigrator {

  @JvmStatic
  fun migrateMediaStore() {
    val storage = SharedStorage.getApplyPrefs("media_store_migrate")
    if (storage.getBooleanOrDefault("synced", false)) {
      return
    }
    // The flag is written before the task is submitted, so the scan is not repeated even if the
    // task never finishes.
    storage.putBoolean("synced", true)
    ThreadPools.submitToCached(MediaCleanupTask)
  }

  private object MediaCleanupTask : Runnable {
    override fun run() {
      // listFiles returns null for a missing or unreadable directory, and the ?. calls then skip
      // that directory.
      val dcimVideos = CacheDirs.getDcimVideosDir().listFiles()
      val dcimImages = CacheDirs.getDcimImagesDir().listFiles()
      dcimVideos?.forEach { scanFile(it) }
      dcimImages?.forEach { scanFile(it) }
    }

    private fun scanFile(file: File) {
      if (!file.exists()) {
        return
      }
      MediaUtils.scanMediaFile(ContextProvider.getContext(), file)
    }
  }
}
