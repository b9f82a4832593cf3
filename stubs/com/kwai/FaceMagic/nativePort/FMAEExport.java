package com.kwai.FaceMagic.nativePort;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the FaceMagic native engine's MV template exporter. The native engine is not
 * rebuilt: an export is valid when its config file exists, it renders nothing (texture 0) and
 * reports no replaceable areas.
 */
public class FMAEExport {

    public enum DecryptKey {
        None,
        Preset_1,
        Preset_2,
        Preset_3,
        Preset_4,
        Preset_5
    }

    private final File config;
    private final FMAEAssetsManager assetsManager = new FMAEAssetsManager();
    private float time;

    private FMAEExport(File config) {
        this.config = config;
    }

    public static FMAEExport create(String templateDirectory, String configJsonPath, DecryptKey decryptKey) {
        File config = new File(configJsonPath);
        if (!config.isAbsolute()) {
            config = new File(templateDirectory, configJsonPath);
        }
        return new FMAEExport(config);
    }

    public boolean isValid() {
        return config.isFile();
    }

    public FMAEAssetsManager assetsManager() {
        return assetsManager;
    }

    public void updateTo(float seconds) {
        time = seconds;
    }

    public void render() {
    }

    public int getResult() {
        return 0;
    }

    public List<FMAEAssetsManager.FMAEReplaceableArea> getReplaceableAreas() {
        return new ArrayList<>();
    }

    public List<FMAEAssetsManager.FMAEReplaceableArea> getReplaceableAreas(FMAEAssetsManager.FMAEReplaceAreaRule rule) {
        return new ArrayList<>();
    }

    public void release() {
    }
}
