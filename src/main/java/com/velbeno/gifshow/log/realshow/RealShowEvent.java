/*
 * Entity for one real-show event queued for upload: an optional row id, the llsid it is grouped
 * by, encoded content and a delayed flag.
 */
package com.velbeno.gifshow.log.realshow;

public class RealShowEvent {
    public Long id;

    public long llsid;

    // protobuf 编码后的数据
    public byte[] content;
    public boolean isDelayLog;

    private RealShowEvent() { }

    public RealShowEvent(Long id, long llsid, byte[] content, boolean isDelayLog) {
        this.id = id;
        this.llsid = llsid;
        this.content = content;
        this.isDelayLog = isDelayLog;
    }

    public static void setContent(RealShowEvent event, byte[] content) {
        event.content = content;
    }

    public static void clearDelayLog(RealShowEvent event) {
        event.isDelayLog = false;
    }

    public static void setLlsid(RealShowEvent event, long llsid) {
        event.llsid = llsid;
    }

    /**
     * Gives callers an empty event through the private constructor; its content is null and must
     * be set before reporting, since the CONTENT column is NOT NULL.
     */
    public static final class Holder {
        public RealShowEvent event = new RealShowEvent();
    }
}
