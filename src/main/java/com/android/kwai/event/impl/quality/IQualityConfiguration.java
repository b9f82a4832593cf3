package com.android.kwai.event.impl.quality;

import android.net.Uri;

import java.util.List;

/**
 * @describe 配置
 */

public interface IQualityConfiguration {
    /**
     * 可为空
     * 不需要统计的URL黑名单
     *
     * @return uri列表
     */
    List<Uri> getQualityBlackList();

    /**
     * 网络请求日志达到此数量并且连接网络的时候，就会送上报
     *
     * @return 阈值
     */
    int getQualityPostCountLimit();

    /**
     * 创建上报日志的发送器
     */
    IQualitySender createQualitySender();
}
