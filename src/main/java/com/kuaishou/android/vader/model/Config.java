package com.kuaishou.android.vader.model;

/**
 * Pipeline settings (none are read yet).
 */
public final class Config {
}
