package xyz.fenverio.lolita.framework.image.download.api

import cn.elnenia.android.lib.utils.L
import com.android.kwai.foundation.network.core.deserializers.IDeserializer
import okhttp3.Response
import okio.Okio
import xyz.fenverio.lolita.framework.file.CacheDirs
import java.io.File
import java.io.IOException

/**
 * 断点续传反序列化器
 */
class PartialFileDeserializer : IDeserializer<File> {

  companion object {
    private const val UNKNOWN_FILE_NAME = "unknow_file_name"

    /**
     * Keeps everything after the first "/" and before the query, so "x/y/z?a=1" becomes "y/z": the
     * request (which carries the common params) and the task's own URL name the same file. A URL
     * with no slash gets a fixed name, so all such URLs share one file.
     */
    fun getCacheFile(url: String, isDownloadingFile: Boolean): File {
      var filePath = url.substringBefore('?')
      val seperatorIndex = filePath.indexOf("/")
      if (seperatorIndex != -1) {
        filePath = filePath.substring(seperatorIndex + 1)
      } else {
        filePath = UNKNOWN_FILE_NAME
      }
      val downloadDir = CacheDirs.getDownloadDir()
      val cacheFile = File(downloadDir,
          if (isDownloadingFile) //下载中的文件, 增加.download后缀
            "$filePath.download" else filePath)
      // Comparing canonical paths plus a trailing separator rejects names that use ".." and
      // sibling directories that share the prefix.
      val basePath = File(downloadDir, "").canonicalPath
      val cachePath = cacheFile.canonicalPath
      if (!cachePath.startsWith(basePath.trimEnd(File.separatorChar) + File.separator)) {
        throw IOException("Cache file is outside the download directory: $url")
      }
      return cacheFile
    }
  }

  /**
   * 反序列化成File类型, 注意目标类型不是空
   *
   * @param response 回包内容
   * @param destClz  目标类型
   * @return 下载完成的文件; 响应码不是200或206, 或者没有响应体时为null
   */
  override fun deserialize(response: Response, destClz: Class<*>): File? {
    val url = response.request().url().toString()
    val file = getCacheFile(url, false)
    // When the finished file exists, the response body is never read.
    if (file.exists()) {   //如果文件已经是下载完成版本了, 就说明无需分片下载了
      return file
    } else {
      //继续走分片下载逻辑
      val fileDownloading = getCacheFile(url, true)
      val code = response.code()
      if (code == 200 || code == 206) {
        //表示成功, 处理返回
        if (fileDownloading.exists() && fileDownloading.length() > 0 && code == 200) {
          //出现了断点后续传问题
          L.e("PartialFileDeserializer", "响应成功且文件已存在,但不是断点续传响应码! $url 文件地址: ${file.path}")
          fileDownloading.delete()
        }
        response.body()?.run {
          //以追加模式写入下载中的文件
          fileDownloading.parentFile?.mkdirs()
          val bufferedSink = Okio.buffer(Okio.appendingSink(fileDownloading))
          try {
            bufferedSink.writeAll(source())
          } finally {
            // Closing (which flushes) in finally keeps the bytes written before a failure, so the
            // next request resumes from there.
            bufferedSink.close()
          }
          // The final name only appears after writeAll returns.
          fileDownloading.renameTo(file)
          return file
        }
      }
      return null
    }
  }
}
