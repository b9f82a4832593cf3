/*
 * Resumes interrupted downloads: when a partial '.download' file exists for the URL, the request
 * is re-sent asking for bytes from that file's current length onward; otherwise the original
 * request goes out unchanged.
 */
package xyz.fenverio.lolita.framework.image.download.api

import cn.elnenia.android.lib.utils.L
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 实现分片获取中间件
 */
class PartialContentInterceptor : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response {
    val req = chain.request()

    //先判断本地是否存在同名的'xxx.download'文件, 如果存在, 就取它的大小,然后从这个大小的偏移位置处要数据, 若成功的, 就以追加的模式写到此文件尾部.
    val url = req.url().toString()
    val file = PartialFileDeserializer.getCacheFile(url, true)
    if (!file.exists()) {
      return chain.proceed(req)
    }

    //指定偏移量重新发起请求
    val range = "bytes=${file.length()}-"
    val response = chain.proceed(req.newBuilder().header("Range", range).build())
    // A 416 means the stored length is already at or past the resource's end, e.g. "bytes=500-"
    // against a 500-byte body; the response is closed so its connection is released before the
    // retry.
    if (416 == response.code()) {
      response.close()
      //偏移量已无效, 不带Range重新发起原请求
      return chain.proceed(req)
    }
    L.d("PartialContentInterceptor", "正在下载 ${req.url()}, 响应码: ${response.code()}")
    return response
  }
}
