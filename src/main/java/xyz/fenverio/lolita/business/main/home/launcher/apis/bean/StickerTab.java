/*
 * Gson bean for one entry of ColdStartBean's sticker_tabs, holding an id, a name and the keyword
 * list.
 */
package xyz.fenverio.lolita.business.main.home.launcher.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One tab of the editor's sticker board, with the keywords its stickers are searched by.
 */
@Keep
public class StickerTab {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    /**
     * Initialized empty so a tab sent without keywords still returns a list; getKeywords hands out
     * this same mutable list.
     */
    @SerializedName("keywords")
    private ArrayList<String> keywords = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getKeywords() {
        return keywords;
    }
}
