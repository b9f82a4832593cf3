/*
 * Plain data holder for one emoticon: image location, pixel size, package, name, type and tags,
 * all as public fields with no checks.
 */
package com.kwai.imsdk.payload;

/**
 * An emoticon the app sends as an emotion message: where its image is, its size, the package it
 * belongs to and its tags.
 */
public class Emoticon {
    public String url;
    public String id;
    public int height;
    public int width;
    public String packageId;
    public String name;
    public int type;
    /**
     * Null until assigned; each Tag is a name-value pair.
     */
    public Tag[] tags;

    /**
     * One name-value tag of an emoticon.
     */
    public static class Tag {
        public String name;
        public String value;
    }
}
