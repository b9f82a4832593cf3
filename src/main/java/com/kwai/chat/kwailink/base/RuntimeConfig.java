/*
 * Immutable holder of a single power-save switch, set once at construction and read through
 * isEnablePowerSave.
 */
package com.kwai.chat.kwailink.base;

/**
 * Runtime switches of the link.
 */
public class RuntimeConfig {
    private final boolean enablePowerSave;

    public RuntimeConfig(boolean enablePowerSave) {
        this.enablePowerSave = enablePowerSave;
    }

    public boolean isEnablePowerSave() {
        return enablePowerSave;
    }
}
