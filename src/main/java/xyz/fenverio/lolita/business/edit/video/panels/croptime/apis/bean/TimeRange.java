/*
 * A mutable time span with public start, end and duration.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean;

public final class TimeRange  {
    public double duration;
    public double start;
    public double end;

    public TimeRange(double duration, double startTime, double endTime) {
        this.duration = duration;
        this.start = startTime;
        this.end = endTime;
    }

    /**
     * Derives end from start and duration, so start 2 and duration 3 give end 5. The
     * three-argument form stores all three values as given.
     */
    public TimeRange(double startTime, double duration) {
        this.duration = duration;
        this.start = startTime;
        this.end = startTime + duration;
    }
}
