package xyz.fenverio.lolita.framework.data.config;

/**
 * Whether the device id is a mock one (QA device-info dialog); ScreenSize loads and sets it.
 */
public final class MockConfig {
    public static boolean mockEnabled;

    private MockConfig() {
    }

    public static boolean isMockEnabled() {
        return mockEnabled;
    }
}
