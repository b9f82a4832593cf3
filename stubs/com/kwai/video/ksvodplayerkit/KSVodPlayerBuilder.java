package com.kwai.video.ksvodplayerkit;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for the native ksvodplayer SDK's player builder, with the shortened field names its
 * callers use: b context, c URL, d candidate URLs (used when c is empty), g play context, h how
 * the play was entered.
 */
public class KSVodPlayerBuilder {

    public enum VodPlayEnterType {
        CLICK
    }

    public Context b;
    public String c;
    public List<String> d;
    public i g;
    public VodPlayEnterType h;

    public KSVodPlayerBuilder(Context context) {
        b = context;
    }
}
