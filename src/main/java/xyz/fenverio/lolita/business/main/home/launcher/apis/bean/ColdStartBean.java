/*
 * Gson target for the cold-start config reply; the launcher reads it through the getters, and
 * ColdStartCache saves and reloads the same object as JSON. Every field is filled only from the
 * JSON key named in its @SerializedName. Renaming a key therefore breaks both the live reply and
 * any file already cached under the old name. A key missing from the reply leaves the Java
 * default: 0 for the ids and interval, false for the switches, and null for decodeConfig and
 * appEncryptKey.
 */
package xyz.fenverio.lolita.business.main.home.launcher.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

/**
 * Reply of rest/n/config/coldStart: the home and sticker tabs with their defaults, the decoder
 * settings, the log interval, the push switches and the score-dialog flag.
 */
@Keep
public class ColdStartBean extends BizBaseBean {
    /**
     * Starts as an empty list, so a reply without feed_tabs gives getFeedTabs() an empty list
     * instead of null; Gson keeps this initializer because the class has a no-arg constructor.
     */
    @SerializedName("feed_tabs")
    private List<FeedTab> feedTabs = new ArrayList<>();
    @SerializedName("default_tab_id")
    private int defaultTabId;
    @SerializedName("sticker_tabs")
    private List<StickerTab> stickerTabs = new ArrayList<>();
    @SerializedName("default_sticker_tab_id")
    private int defaultStickerTabId;
    @SerializedName("decode_config")
    private DecodeConfig decodeConfig;
    @SerializedName("log_send_interval")
    private long logSendInterval;
    @SerializedName("push_enable")
    private boolean pushEnable;
    @SerializedName("message_push_enable")
    private boolean messagePushEnable;
    @SerializedName("content_push_enable")
    private boolean contentPushEnable;
    @SerializedName("show_score_in_feed")
    private boolean showScoreInFeed;
    @SerializedName("app_encrypt_key")
    private String appEncryptKey;

    /**
     * Returns the list itself, so changes a caller makes show up in this bean and in whatever
     * ColdStartCache saves next.
     */
    public List<FeedTab> getFeedTabs() {
        return feedTabs;
    }

    public int getDefaultTabId() {
        return defaultTabId;
    }

    public List<StickerTab> getStickerTabs() {
        return stickerTabs;
    }

    public int getDefaultStickerTabId() {
        return defaultStickerTabId;
    }

    public DecodeConfig getDecodeConfig() {
        return decodeConfig;
    }

    public long getLogSendInterval() {
        return logSendInterval;
    }

    public boolean isPushEnable() {
        return pushEnable;
    }

    public boolean isMessagePushEnable() {
        return messagePushEnable;
    }

    public boolean isContentPushEnable() {
        return contentPushEnable;
    }

    public boolean isShowScoreInFeed() {
        return showScoreInFeed;
    }

    public String getAppEncryptKey() {
        return appEncryptKey;
    }

    /** The video decoder the editor SDK uses (EditorSdk2.AndroidDecoderConfig). */
    @Keep
    public static class DecodeConfig {
        @SerializedName("cvd_type")
        private int cvdType;
        @SerializedName("cvd_cache_on")
        private boolean cvdCacheOn;
        @SerializedName("tvd_type")
        private int tvdType;

        public int getCvdType() {
            return cvdType;
        }

        public boolean getCvdCacheOn() {
            return cvdCacheOn;
        }

        public int getTvdType() {
            return tvdType;
        }
    }
}
