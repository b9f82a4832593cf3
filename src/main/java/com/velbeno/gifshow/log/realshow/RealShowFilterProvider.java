package com.velbeno.gifshow.log.realshow;

/**
 * Supplies the upload filter; init asks for it once and keeps it for every later flush.
 */
public interface RealShowFilterProvider {
    /**
     * 用于判断打包的 dataBody 是否需要上传. <br/>
     * 返回 true 表示需要上传, 否则会缓存到磁盘, 推迟到下次上传
     */
    UploadFilter getUploadFilter();
}
