/*
 * An instance wrapper over LegacyEventFactory: each method forwards to the same-named static
 * factory method and returns a new event logger. Callers set fields on that logger in a chain and
 * finish with log(). The class has no state, so one instance can serve any number of callers.
 */
package com.android.kwai.event.impl.superset;

import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger;
import com.android.kwai.event.impl.superset.logger.impl.LegacyEventFactory;
import com.android.kwai.event.impl.superset.logger.impl.LoginEventLogger;
import com.android.kwai.event.impl.superset.logger.impl.RealShowEventLogger;
import com.android.kwai.event.impl.superset.logger.impl.SearchEventLogger;
import com.android.kwai.event.impl.superset.logger.impl.ShareEventLogger;
import com.android.kwai.event.impl.superset.logger.impl.ShowEventLogger;
import com.android.kwai.event.impl.superset.logger.impl.TaskEventLogger;
import com.android.kwai.event.impl.superset.logger.impl.VideoStatEventLogger;

public class SupersetLegacy {

    public SupersetLegacy() {
    }

    /**
     * Each call builds a new logger. A caller that wants a second event should call this again
     * rather than reuse a logger that has already been logged.
     */
    public ClickEventLogger clickEvent() {
        return LegacyEventFactory.clickEvent();
    }

    public SearchEventLogger searchEvent() {
        return LegacyEventFactory.searchEvent();
    }

    public ShareEventLogger shareEvent() {
        return LegacyEventFactory.shareEvent();
    }

    public ShowEventLogger showEvent() {
        return LegacyEventFactory.showEvent();
    }

    public TaskEventLogger taskEvent() {
        return LegacyEventFactory.taskEvent();
    }

    public LoginEventLogger loginEvent() {
        return LegacyEventFactory.loginEvent();
    }

    public RealShowEventLogger realShowEvent() {
        return LegacyEventFactory.realShowEvent();
    }

    public VideoStatEventLogger videoStatEvent() {
        return LegacyEventFactory.videoStatEvent();
    }

}
