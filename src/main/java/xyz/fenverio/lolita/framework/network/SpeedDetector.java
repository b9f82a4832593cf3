/*
 * Eagerly created singleton holding speed-sampling state: start and end times, a sample list, a
 * named HandlerThread and a public speed value.
 */
package xyz.fenverio.lolita.framework.network;

import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;

public final class SpeedDetector {

    private static final SpeedDetector INSTANCE = new SpeedDetector();

    private volatile long startTime = 0;
    private volatile long endTime = 0;
    private volatile List<Long> samples = new ArrayList<>();
    private HandlerThread detectThread = new HandlerThread(
            "detect_speed_thread");
    public long speed=0;

    private SpeedDetector() {
    }

    /**
     * Returns the single instance created when the class loads.
     */
    public static SpeedDetector getInstance() {
        return INSTANCE;
    }

}
