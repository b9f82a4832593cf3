/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth.configs;

/** The init config as the SDK's users read it; user values are read anew on every call. */
public final class AzerothConfig {
    private final d init;
    private final boolean debug;

    public AzerothConfig(d init, boolean debug) {
        this.init = init;
        this.debug = debug;
    }

    public String getUserId() {
        return init.r();
    }

    public String userId() {
        return init.r();
    }

    public String getDeviceId() {
        return init.o();
    }

    public String getGlobalId() {
        return init.p();
    }

    public String getChannel() {
        return init.q();
    }

    public String productName() {
        return init.n();
    }

    public String getSid() {
        return init.s();
    }

    public String getServiceToken() {
        return init.t();
    }

    public String getSecurity() {
        return init.u();
    }

    public boolean isDebug() {
        return debug;
    }
}
