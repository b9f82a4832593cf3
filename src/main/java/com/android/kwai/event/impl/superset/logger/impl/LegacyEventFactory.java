/*
 * The single place where the legacy event loggers are created. Their constructors are
 * package-private, so code outside this package gets loggers only through these static methods.
 * Every call returns a new instance with empty builders.
 */
package com.android.kwai.event.impl.superset.logger.impl;

public final class LegacyEventFactory {

    /**
     * Private constructor: the class offers only static methods and is never instantiated.
     */
    private LegacyEventFactory() {
    }

    /**
     * 点击事件埋点
     */
    public static ClickEventLogger clickEvent() {
        return new ClickEventLogger();
    }

    /**
     * 搜索事件埋点
     */
    public static SearchEventLogger searchEvent() {
        return new SearchEventLogger();
    }

    /**
     * 分享事件埋点
     */

    public static ShareEventLogger shareEvent() {
        return new ShareEventLogger();
    }

    /**
     * 展示页面埋点
     */

    public static ShowEventLogger showEvent() {
        return new ShowEventLogger();
    }

    /**
     * 任务条件及相关信息
     */

    public static TaskEventLogger taskEvent() {
        return new TaskEventLogger();
    }

    /**
     * 登录、注册、绑定相关埋点
     */

    public static LoginEventLogger loginEvent() {
        return new LoginEventLogger();
    }

    public static RealShowEventLogger realShowEvent() {
        return new RealShowEventLogger();
    }

    /**
     * 视频状态
     */
    public static VideoStatEventLogger videoStatEvent() {
        return new VideoStatEventLogger();
    }

}
