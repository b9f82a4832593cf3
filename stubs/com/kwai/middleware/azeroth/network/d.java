/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth.network;

/** Network builder: holds the app's extra-parameter provider. */
public class d {
    private b paramsProvider;

    public d a(b provider) {
        this.paramsProvider = provider;
        return this;
    }

    public b a() {
        return paramsProvider;
    }
}
