package com.kwai.video.clipkit.benchmark;

/**
 * Stand-in for the native ClipKit SDK's benchmark switch, turned on by the editor.
 */
public class ClipKitBenchmark {

    public static final class Manager {
        private static final Manager INSTANCE = new Manager();
        private volatile boolean enabled;

        public static Manager getInstance() {
            return INSTANCE;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
