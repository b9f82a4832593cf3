package com.kwai.imsdk;

import com.kwai.imsdk.msg.KwaiMsg;

import java.util.List;

/**
 * 会话列表更新监听
 */

public abstract class ConversationListener {

    /**
     * 默认优先级为 0
     */
    public int priority = 0;

    /**
     * @param conversationType 会话类型
     */
    public abstract void onMessages(int conversationType, List<KwaiMsg> messages);
}
