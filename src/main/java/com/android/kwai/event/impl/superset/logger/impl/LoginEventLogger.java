/*
 * Login, registration and binding event logger. It does not extend BaseEventLogger, so it carries
 * no URL or element packages. Setters store values in a LoginEventBuilder. log() copies them into
 * a new EventProto.LoginEvent and queues a LoginLogTask on LogManager's handler.
 */
package com.android.kwai.event.impl.superset.logger.impl;

import com.android.kwai.event.impl.superset.logger.Logger;
import com.kuaishou.proto.log.event.message.nano.EventProto;
import com.velbeno.gifshow.log.LogManager;
import com.velbeno.gifshow.log.LoginLogTask;
import com.velbeno.gifshow.log.builder.event.LoginEventBuilder;
import com.velbeno.gifshow.log.utils.StringUtils;

/**
 * 登录、注册、绑定相关埋点
 */
public class LoginEventLogger implements Logger {

    /**
     * Collects every setter value until log() copies it into the proto.
     */
    private LoginEventBuilder mLoginEventBuilder = new LoginEventBuilder();

    LoginEventLogger() {
    }

    /**
     * 动作类型
     */
    public LoginEventLogger actionType(int actionType) {
        mLoginEventBuilder.actionType = actionType;
        return this;
    }

    /**
     * 第三方平台
     */
    public LoginEventLogger platform(int platform) {
        mLoginEventBuilder.platform = platform;
        return this;
    }

    /**
     * 登录状态码
     */
    public LoginEventLogger status(int status) {
        mLoginEventBuilder.status = status;
        return this;
    }

    /**
     * 登录来源
     */
    public LoginEventLogger source(int source) {
        mLoginEventBuilder.source = source;
        return this;
    }

    /**
     * 登录页面处于登录、注册、绑定环节哪一步
     */
    public LoginEventLogger step(int step) {
        mLoginEventBuilder.step = step;
        return this;
    }

    /**
     * 附加信息
     */
    public LoginEventLogger extraMessage(String extraMessage) {
        mLoginEventBuilder.extraMessage = extraMessage;
        return this;
    }

    /**
     * 在登录页面停留时长
     */
    public LoginEventLogger stayTime(int stayTime) {
        mLoginEventBuilder.stayTime = stayTime;
        return this;
    }

    public LoginEventLogger stepBack(boolean stepBack) {
        mLoginEventBuilder.stepBack = stepBack;
        return this;
    }

    /**
     * 事件id的唯一标识
     */
    public LoginEventLogger id(String id) {
        mLoginEventBuilder.id = id;
        return this;
    }

    @Override
    public void log() {
        // A new proto is built on each log(), so the values are fixed at call time. Setter calls
        // after log() affect only a later log().
        EventProto.LoginEvent loginEvent = new EventProto.LoginEvent();
        loginEvent.actionType = mLoginEventBuilder.actionType;
        loginEvent.platform = mLoginEventBuilder.platform;
        loginEvent.status = mLoginEventBuilder.status;
        loginEvent.source = mLoginEventBuilder.source;
        loginEvent.step = mLoginEventBuilder.step;
        // Of the fields copied, only the two strings go through nullToEmpty; the int and boolean
        // fields are copied as they are.
        loginEvent.extraMessage = StringUtils.nullToEmpty(mLoginEventBuilder.extraMessage);
        loginEvent.stayTime = mLoginEventBuilder.stayTime;
        loginEvent.stepBack = mLoginEventBuilder.stepBack;
        loginEvent.id = StringUtils.nullToEmpty(mLoginEventBuilder.id);
        LogManager manager = LogManager.getInstance();
        // The event is not sent here: it is wrapped in a LoginLogTask and handed to
        // manager.handler via post().
        manager.handler.post(new LoginLogTask(manager, loginEvent));
    }
}
