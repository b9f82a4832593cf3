/*
 * Gson bean for one entry of ColdStartBean's feed_tabs: an id and a display name, left at 0 or
 * null when the key is missing.
 */
package xyz.fenverio.lolita.business.main.home.launcher.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * One tab of the home feed pager (e.g. Hot, Following).
 */
@Keep
public class FeedTab {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
