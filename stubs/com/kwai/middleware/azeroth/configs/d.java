/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth.configs;

import android.app.Application;

/** The app's identity: application, product name, device, channel, user and its tokens. */
public interface d {
    Application m();

    /** product name (kpn) */
    String n();

    String o();

    /** global id */
    String p();

    String q();

    String r();

    String s();

    String t();

    String u();
}
