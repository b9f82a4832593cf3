/*
 * Keeps a download queue keyed by URL, persists it through DownloadManagerHelper, and runs at most
 * five downloads at once as coroutines on the main dispatcher. Each queued DownloadTask gets a
 * TaskHandle holding its job, progress and state. Setting a handle's state posts a notification to
 * every VoidCallback on the main thread, while per-URL DownloadListeners and the handle's own
 * listeners receive start, progress, success, failure and cancel events. enqueue either starts a
 * download or parks its URL in waitingUrls, and every finished job calls startNext to pull the
 * next waiting URL.
 */
package xyz.fenverio.lolita.framework.image.download

import cn.elnenia.android.lib.ContextProvider
import cn.elnenia.android.lib.utils.L
import java.io.File
import java.util.LinkedList
import java.util.concurrent.CancellationException
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import xyz.fenverio.lolita.business.main.profile.download.model.MediaType
import xyz.fenverio.lolita.framework.file.CacheDirs
import xyz.fenverio.lolita.framework.image.MediaUtils

internal object DownloadManager {

  /**
   * New tasks are inserted at the front, so this list and getUnfinishedItems run newest first.
   */
  private val tasks = LinkedList<DownloadTask>()

  /**
   * The URL is a task's identity: enqueue never adds a second task with the same URL, and every
   * lookup goes through it.
   */
  private val taskHandles = HashMap<String, TaskHandle>()
  private val listeners = HashMap<String, LinkedList<DownloadListener>>()
  /**
   * FIFO of URLs held back by the five-download limit; startNext polls the oldest.
   */
  private val waitingUrls = LinkedList<String>()

  private val callbacks = LinkedList<VoidCallback>()

  init {
    DownloadManagerHelper.loadTasks().forEach {
      tasks.add(it)
      // 加载的任务无法得知实际状态，按failure状态处理
      taskHandles[it.url] = TaskHandle(it, DownloadState.Failure)
    }
  }

  /**
   * 获取下载列表
   */
  @JvmStatic fun getUnfinishedItems(): List<MediaType.Downloading> {
    val result = ArrayList<MediaType.Downloading>()
    tasks.forEach { task ->
      val downloadState = taskHandles[task.url]?.state
      // Tasks with no handle or a Completed handle are left out, and a missing progress counts as
      // 0.
      val item = if (downloadState != null && downloadState != DownloadState.Completed) {
        MediaType.Downloading(
          task.url,
          taskHandles[task.url]?.progress ?: 0, downloadState, task.previewUrl, task, task.typeEnum
        )
      } else {
        null
      }
      if (item != null) {
        result.add(item)
      }
    }
    return result
  }

  /**
   * 获取下载列表
   */
  @JvmStatic fun getCachedFiles(): List<MediaType> {
    // 已下载列表
    val videos = CacheDirs.getDcimVideosDir().listFiles() ?: emptyArray()
    val images = CacheDirs.getDcimImagesDir().listFiles() ?: emptyArray()
    val fileList = arrayOf(*images, *videos)
    // Newest modification time first, e.g. a file modified at 200 comes before one modified at
    // 100.
    if (fileList.size > 1) {
      fileList.sortWith(Comparator { o1, o2 -> compareValues(o2.lastModified(), o1.lastModified()) })
    }
    val result = ArrayList<MediaType>()
    fileList.forEach {
      // Files whose path MediaType.match rejects are skipped.
      val item = MediaType.match(it.path)
      if (item != null) {
        result.add(item)
      }
    }
    return result
  }


  @JvmStatic fun addCallback(callback: VoidCallback) {
    callbacks.add(callback)
  }

  @JvmStatic fun removeCallback(callback: VoidCallback) {
    callbacks.remove(callback)
  }

  @JvmStatic fun addListener(task: DownloadTask, callback: DownloadListener) {
    val listeners = listeners.getOrPut(task.url) {
      LinkedList()
    }
    listeners.add(callback)
  }

  @JvmStatic fun removeListener(task: DownloadTask, callback: DownloadListener) {
    listeners[task.url]?.remove(callback)
  }


  /**
   * 更新下载状态
   */
  fun refreshTasks(save: Boolean) {
    notifyTasksChanged(save)
  }

  private fun notifyTasksChanged(save: Boolean) {
    // 文件缓存
    if (save) {
      DownloadManagerHelper.saveTasks(tasks)
    }
    // Callbacks run later on the main thread; tasks are written to storage only when save is true.
    GlobalScope.launch(Dispatchers.Main) {
      // 发出通知
      callbacks.forEach {
        it.callback()
      }
    }
  }

  @JvmStatic fun enqueue(task: DownloadTask) {
    if (tasks.none { it.url == task.url }) {
      // 如果下载列表中没有，则插入
      tasks.addFirst(task)
      taskHandles[task.url] = TaskHandle(
        task,
        DownloadState.Pending
      )
      notifyTasksChanged(true)
    }
    // A URL that is already downloading or waiting returns here, so repeated enqueue calls neither
    // start it twice nor queue it twice.
    if (taskHandles[task.url]?.state == DownloadState.Downloading ||
      waitingUrls.contains(task.url)
    ) {
      return
    }
    if (tasks.any { task1 -> task.url == task1.url }) {
      // 如果下载列表中存在则开启下载

      val downloadingCount = taskHandles.values.count { it.job?.isActive == true }
      if (downloadingCount >= 5) {
        taskHandles[task.url]?.state = DownloadState.Pending
        waitingUrls.add(task.url)
        return
      } else {
        // 标记为下载中并通知监听者
        taskHandles[task.url]?.onStart()
        val job = GlobalScope.launch(Dispatchers.Main) {
          try {
            // On success the task leaves the queue and storage, and its handle is dropped, so the
            // lines after the catch find no handle.
            val (file, watermarkCost) = DownloadManagerHelper.downloadFile(
              task = task,
              onProgressChange = this@DownloadManager::onProgressChanged
            )
            val targetFile = DownloadManagerHelper.renameTmpFile(file)
            taskHandles[task.url]?.onSuccess(targetFile, watermarkCost)
            tasks.removeAll { task.url == it.url }
            taskHandles.remove(task.url)
            refreshTasks(true)
          } catch (ignore: CancellationException) {
          } catch (e: Exception) {
            L.e(e)
            taskHandles[task.url]?.onFailure()
          }
          taskHandles[task.url]?.job = null
          // Also reached after failure or cancellation, so a waiting URL starts whenever a slot
          // frees up.
          startNext()
        }
        taskHandles[task.url]?.job = job
      }
    }
  }

  /**
   * The task stays in tasks in Paused state, so a later enqueue restarts it.
   */
  @JvmStatic fun pause(task: DownloadTask) {
    taskHandles[task.url]?.job?.cancel()
    taskHandles[task.url]?.job = null
    taskHandles[task.url]?.onCancel()
  }


  /**
   * 删除下载任务
   */
  @JvmStatic fun removeItem(item: MediaType) {
    // A Downloading item is cancelled and dropped from the handles, task list and waiting queue,
    // then saved; a Completed item only deletes its file, so the saved queue is unchanged.
    if (item is MediaType.Downloading) {
      // 下载中的任务
      val url = item.url
      taskHandles[url]?.job?.cancel()
      taskHandles.remove(url)
      tasks.removeAll { it.url == url }
      waitingUrls.remove(url)
      notifyTasksChanged(true)
    } else if (item is MediaType.Completed) {
      val path = item.path
      val file = File(path)
      if (file.exists()) {
        file.delete()
        MediaUtils.removeFromMediaStore(ContextProvider.getContext(), file) // 从媒体库中删除
      }
      notifyTasksChanged(false)
    }
  }

  /**
   * 进度回调
   */
  private fun onProgressChanged(task: DownloadTask, progress: Int) {
    L.d("DownloadManager", "[$progress] ${task.url} ")
    taskHandles[task.url]?.onProgress(progress)
  }

  private fun startNext() {
    val url = waitingUrls.poll() ?: return
    // A polled URL whose task is gone ends the chain without trying further waiting URLs.
    val task = tasks.firstOrNull { it.url == url } ?: return
    enqueue(task)
  }

  class TaskHandle(val task: DownloadTask, state: DownloadState?) : DownloadListener {

    private val listeners = arrayListOf(
      DownloadTracerFactory.createTracer(task), DownloadToastListener(
        task.feed
      )
    )

    var job: Job? = null

    var progress: Int = 0

    /**
     * Delegates.observable fires on every assignment, even when the value is the same, so each
     * state change triggers a callback notification.
     */
    var state: DownloadState? by Delegates.observable(state) { _, _, newValue ->
      notifyTasksChanged(false)
      L.d("DownloadManager", "${task.url} 发生变化 : $newValue")
    }

    override fun onStart() {
      state = DownloadState.Downloading
      notifyListeners { it.onStart() }
    }

    override fun onFailure() {
      state = DownloadState.Failure
      notifyListeners { it.onFailure() }
    }

    override fun onCancel() {
      state = DownloadState.Paused
      notifyListeners { it.onCancel() }
    }

    override fun onProgress(progress: Int) {
      // A repeated progress value is dropped, so listeners hear only changes.
      if (this.progress == progress) {
        return
      }
      this.progress = progress
      notifyListeners { it.onProgress(progress) }
    }

    override fun onSuccess(file: File, watermarkTime: Long) {
      state = DownloadState.Completed
      notifyListeners { it.onSuccess(file, watermarkTime) }
    }

    private fun notifyListeners(block: (DownloadListener) -> Unit) {
      // Listeners registered for the URL are told first, then the handle's tracer and toast
      // listener.
      DownloadManager.listeners[task.url]?.forEach { block(it) }
      listeners.forEach { block(it) }
    }
  }

}
