package com.kwai.video.clipkit.b;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native ClipKit SDK's hardware helper, under the shortened name its callers use:
 * a() lists the device's hardware as request parameters; a(track, config) tells whether the track
 * can use hardware decoding under the decoder config (a video track, a config with hardware
 * decoding on, and an HEVC decoder on the device).
 */
public final class f {
    private f() {
    }

    public static Map<String, String> a() {
        Map<String, String> info = new HashMap<>();
        info.put("manufacturer", String.valueOf(Build.MANUFACTURER));
        info.put("model", String.valueOf(Build.MODEL));
        info.put("board", String.valueOf(Build.BOARD));
        info.put("hardware", String.valueOf(Build.HARDWARE));
        info.put("abi", Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
        info.put("cpu_cores", String.valueOf(Runtime.getRuntime().availableProcessors()));
        info.put("max_memory", String.valueOf(Runtime.getRuntime().maxMemory()));
        return info;
    }

    public static boolean a(EditorSdk2.TrackAsset trackAsset, EditorSdk2.AndroidDecoderConfig config) {
        if (trackAsset == null || config == null || config.cvdType <= 0
                || (trackAsset.probedAssetFile != null && trackAsset.probedAssetFile.isImage)) {
            return false;
        }
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if ("video/hevc".equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }
}
