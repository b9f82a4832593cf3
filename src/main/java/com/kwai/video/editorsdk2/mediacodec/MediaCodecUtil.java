/*
 * Helpers for preparing Android MediaCodec encoding: copying a bundled asset to a file, and
 * adjusting a MediaFormat before an encoder is configured. setBitrateMode and setProfileAndLevel
 * both read the format's KEY_MIME and look up the first matching encoder through findEncoder. They
 * write only the keys that this encoder's reported capabilities accept. On API levels below 21, or
 * when no encoder matches, they leave the format unchanged.
 */
package com.kwai.video.editorsdk2.mediacodec;

import android.annotation.TargetApi;
import android.content.res.AssetManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaCodecUtil {
    /**
     * Pixel layouts paired with fixed integer codes: NotSupport is -1 and the others count up from
     * 0.
     */
    public static enum ColorFormat {
        COLOR_FormatNotSupport(-1),
        COLOR_FormatI420(0),
        COLOR_FormatYV12(1),
        COLOR_FormatNV21(2),
        COLOR_FormatNV12(3);

        private int value;

        private ColorFormat(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }

        /**
         * Returns the numeric code as text, for example "3" for NV12, not the constant name;
         * name() still gives the name.
         */
        public final String toString() {
            return String.valueOf(this.value);
        }
    }


    /**
     * Copies the asset in 1 KB chunks to a temporary path, the target plus "_" plus the current
     * time in milliseconds, then renames it to the target, so the target appears only after the
     * copy has finished. Errors from opening, reading or writing reach the caller, while errors
     * from closing are ignored.
     */
    public static void copyAsset(AssetManager asset, String from, String to) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            // Write to a temporary file first, then rename it into place.
            String tmp = to + "_" + System.currentTimeMillis();
            in = asset.open(from);

            File outFile = new File(tmp);
            out = new FileOutputStream(outFile);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            // Closed before the rename so all bytes are written out first; the second close in the
            // finally block has no effect on an already closed FileOutputStream.
            out.close();

            outFile.renameTo(new File(to));

        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Sets KEY_BITRATE_MODE, preferring VBR and falling back to CBR; if the encoder reports
     * neither, the format gets no bitrate mode from here.
     */
    public static void setBitrateMode(MediaFormat format) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        String mime = format.getString(MediaFormat.KEY_MIME);

        MediaCodecInfo info = findEncoder(mime);
        if (info == null) {
            return;
        }

        MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(mime);
        if (caps == null) {
            return;
        }

        MediaCodecInfo.EncoderCapabilities ecaps = caps.getEncoderCapabilities();
        if (ecaps == null) {
            return;
        }

        if (ecaps.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR)) {
            format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        } else if (ecaps.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR)) {
            format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        }
    }

    /**
     * Tests the requested pair by building a probe video format of w by h carrying that profile
     * and level and asking the encoder's capabilities about it; only a supported pair is copied
     * into format, otherwise format keeps any profile and level it already had.
     */
    public static void setProfileAndLevel(MediaFormat format, int w, int h, int profile, int level) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        String mime = format.getString(MediaFormat.KEY_MIME);

        MediaCodecInfo info = findEncoder(mime);
        if (info == null) {
            return;
        }

        MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(mime);
        if (caps == null) {
            return;
        }

        MediaFormat tmp = MediaFormat.createVideoFormat(mime, w, h);
        tmp.setInteger(MediaFormat.KEY_PROFILE, profile);
        tmp.setInteger(MediaFormat.KEY_LEVEL, level);
        if (caps.isFormatSupported(tmp)) {
            format.setInteger(MediaFormat.KEY_PROFILE, profile);
            format.setInteger(MediaFormat.KEY_LEVEL, level);
        }
    }

    // find first encoder that supports the mime type.
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static MediaCodecInfo findEncoder(String mime) {
        MediaCodecInfo info;

        // Scans codecs in MediaCodecList index order, skipping decoders, so the result is the
        // first listed encoder with a type equal to mime ignoring case, or null when there is
        // none.
        int N = MediaCodecList.getCodecCount();

        for (int i = 0; i < N; ++i) {
            info = MediaCodecList.getCodecInfoAt(i);
            if (info.isEncoder()) {
                String[] types = info.getSupportedTypes();
                for (int j = 0; j < types.length; ++j) {
                    if (types[j].equalsIgnoreCase(mime)) {
                        return info;
                    }
                }
            }
        }
        return null;
    }
}
