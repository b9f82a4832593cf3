/*
 * Gson maps the JSON keys of the encode-settings response onto this object. The top level and the
 * nested ImportParams both carry x264 parameter strings for normal and cellular networks, an x264
 * preset, and an output width and height. @Keep stops code shrinking from stripping a class that
 * Gson fills by reflection. Fields are read only through getters and have no setters.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;

@Keep
public class EncodeConfig extends BizBaseBean {
    @SerializedName("importParams")
    private ImportParams mImportParams;
    @SerializedName("x264Params")
    private String mX264Params;
    /**
     * This is a separate parameter string for cellular connections. It is used alongside
     * mX264Params and does not replace it.
     */
    @SerializedName("x264ParamsCellular")
    private String mX264ParamsCellular;
    @SerializedName("id")
    private String mId;
    /**
     * If the JSON leaves out width or height, they keep the int default of 0, so callers should
     * treat 0 as "not given".
     */
    @SerializedName("width")
    private int mWidth;
    @SerializedName("height")
    private int mHeight;
    @SerializedName("x264Preset")
    private String mX264Preset;

    public ImportParams getImportParams() {
        return mImportParams;
    }

    public String getX264Params() {
        return mX264Params;
    }

    public String getX264ParamsCellular() {
        return mX264ParamsCellular;
    }

    public String getId() {
        return mId;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getX264Preset() {
        return mX264Preset;
    }

    @Keep
    public static class ImportParams {
        @SerializedName("x264Params")
        private String mX264Params;
        @SerializedName("x264ParamsCellular")
        private String mX264ParamsCellular;
        @SerializedName("x264Preset")
        private String mX264Preset;
        @SerializedName("width")
        private int mWidth;
        @SerializedName("height")
        private int mHeight;

        public String getX264Params() {
            return mX264Params;
        }

        public String getX264ParamsCellular() {
            return mX264ParamsCellular;
        }

        public String getX264Preset() {
            return mX264Preset;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }
}
