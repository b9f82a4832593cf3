/*
 * Wraps a notice text and its spans, replacing null inputs with empty values so that neither field
 * is ever null after construction.
 */
package com.kwai.imsdk.internal.data;

import com.kwai.chat.components.mylogger.MyLog;

import java.util.Collections;
import java.util.List;

/**
 * 多格式通知的文本及其各段内容
 */
public final class MultiformatNotice {
    public MultiformatNotice(String text, List<NoticeSpan> notices) {
        this.notices = notices;
        this.text = text;

        // A null span list becomes an immutable empty list, so it cannot be added to later.
        if (notices == null) {
            this.notices = Collections.emptyList();
        }

        if (text == null) {
            this.text = "";
            MyLog.e("MessageUtils", "multiformatNotice text=null");
        }
    }

    private String text;


    private List<NoticeSpan> notices;

    /**
     * Immutable piece of the notice: its content and its start and end positions within text.
     */
    public static final class NoticeSpan {
        /**
         * 该段内容
         */
        private final String content;
        /**
         * 这段内容在text中对应的位置
         */
        private final int start;
        private final int end;

        public NoticeSpan(int start, int end, String content) {
            this.content = content;
            this.start = start;
            this.end = end;
        }
    }
}
