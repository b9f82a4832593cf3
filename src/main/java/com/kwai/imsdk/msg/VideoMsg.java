package com.kwai.imsdk.msg;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;

import com.kuaishou.im.message.ImMessage;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.FileUtils;
import com.kwai.imsdk.internal.ImManagerInternal;
import com.kwai.imsdk.internal.MultiFileMsg;
import com.kwai.imsdk.internal.SdkConfig;
import com.kwai.imsdk.internal.dataobj.KwaiMessage;
import com.kwai.imsdk.internal.uri.KsUri;
import com.kwai.imsdk.internal.util.Optional;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class VideoMsg extends MultiFileMsg {
    private String mCoverUri;
    private String mType;
    private int mWidth;
    private int mHeight;
    private int mDuration;

    public static String KEY_VIDEO = "_video";
    public static String KEY_COVER = "_cover";

    /**
     * Once set, this protobuf is what the getters read and what is serialized into the content
     * bytes; while it is null the plain fields above are used.
     */
    private ImMessage.Video mVideo;

    public VideoMsg(KwaiMessage kmsg) {
        super(kmsg);
    }

    public VideoMsg(int chatType, String targetId,
                    String uploadUri,
                    String coverUri,
                    String type,
                    int width,
                    int height,
                    int duration) {
        // Passes all String arguments, so this resolves to the String constructor below with no
        // extra bytes.
        this(chatType, targetId, uploadUri, coverUri, type, width, height, duration, null);
    }

    public VideoMsg(int chatType, String targetId,
                    Uri uploadUri,
                    Uri coverUri,
                    String type,
                    int width,
                    int height,
                    int duration,
                    byte[] extra) {
        super(chatType, targetId, uploadUri.toString(), extra);
        // Type 4 marks a video message; both field-setting constructors set it.
        setMsgType(4);
        if (mVideo == null) {
            mVideo = new ImMessage.Video();
        }
        if (uploadUri != null && !TextUtils.isEmpty(uploadUri.toString())) {
            mVideo.uri = uploadUri.toString();
        }
        if (coverUri != null && !TextUtils.isEmpty(coverUri.toString())) {
            mVideo.coverUri = coverUri.toString();
        }
        if (!TextUtils.isEmpty(type)) {
            mVideo.type = type;
        }
        mVideo.width = width;
        mVideo.height = height;
        mVideo.duration = duration;

        // An empty or null type is kept as "" here, while the protobuf type is left unset in that
        // case.
        mType = TextUtils.isEmpty(type) ? "" : type;
        mWidth = width;
        mHeight = height;
        mDuration = duration;
        // The content bytes are written only after every protobuf field is filled, so the stored
        // content matches the getters.
        setContentBytes(com.google.protobuf.nano.MessageNano.toByteArray(mVideo));
    }

    public VideoMsg(int chatType, String targetId,
                    String uploadUri,
                    String coverUri,
                    String type,
                    int width,
                    int height,
                    int duration,
                    byte[] extra) {
        super(chatType, targetId, uploadUri, extra);
        setMsgType(4);
        // No protobuf is built here, so getUploadUri returns null and the setters below do nothing
        // until preProcessBeforeUpload runs.
        mCoverUri = coverUri;
        mType = type;
        mWidth = width;
        mHeight = height;
        mDuration = duration;
    }

    public int getHeight() {
        if (mVideo != null) {
            return mVideo.height;
        }
        return mHeight;
    }

    public int getWidth() {
        if (mVideo != null) {
            return mVideo.width;
        }
        return mWidth;
    }

    public int getDuration() {
        if (mVideo != null) {
            return mVideo.duration;
        }
        return mDuration;
    }

    /**
     * Only takes effect once mVideo exists; the new value is serialized at once so the content
     * bytes stay current.
     */
    public void setCoverUri(String coverUri) {
        if (mVideo != null) {
            mVideo.coverUri = coverUri;
            setContentBytes(com.google.protobuf.nano.MessageNano.toByteArray(mVideo));
        }
    }

    public String getCoverUri() {
        if (mVideo != null) {
            return mVideo.coverUri;
        }
        return mCoverUri;
    }

    @Override
    public void setUploadUri(String uploadUri) {
        if (mVideo != null) {
            mVideo.uri = uploadUri;
            setContentBytes(com.google.protobuf.nano.MessageNano.toByteArray(mVideo));
        }
    }

    @Override
    public String getUploadUri() {
        if (mVideo != null) {
            return mVideo.uri;
        }
        return null;
    }

    public String getType() {
        if (mVideo != null) {
            return mVideo.type;
        }
        return mType;
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void preProcessBeforeUpload() {
        ImMessage.Video video = new ImMessage.Video();
        mFiles.clear();
        video.uri = Optional.of(buildUploadUri(KEY_VIDEO, getUploadFile())).or("");
        video.coverUri = Optional.of(buildUploadUri(KEY_COVER, getCoverUri())).or("");

        video.width = getWidth();
        video.height = getHeight();
        video.duration = getDuration();
        // With no explicit type, the upload file name's extension is used as the type.
        video.type = TextUtils.isEmpty(mType) ? FileUtils.getFileExt(mUploadFileName) : mType;
        mVideo = video;
        setContentBytes(com.google.protobuf.nano.MessageNano.toByteArray(mVideo));
    }

    /**
     * For a URI that SdkConfig treats as local, its path is checked, registered in mFiles under
     * the key, and returned as a file: URI; any other URI is returned unchanged and is not added
     * to the upload set.
     */
    private String buildUploadUri(String key, String fileUri) {
        if (SdkConfig.isLocalUri(fileUri)) {
            String path = Uri.parse(fileUri).getPath();
            fileCheck(path);
            File file = new File(path);
            mFiles.put(key, file);
            return Uri.fromFile(file).toString();
        } else {
            return fileUri;
        }
    }

    @Override
    public Map<String, File> getUploadFiles() {
        // Fills the upload set on demand when preProcessBeforeUpload has not populated it; a null
        // URI contributes no entry.
        if (mFiles.isEmpty()) {
            if (getUploadUri() != null) {
                buildUploadUri(KEY_VIDEO, getUploadUri());
            }
            if (getCoverUri() != null) {
                buildUploadUri(KEY_COVER, getCoverUri());
            }
        }

        return mFiles;
    }

    @Override
    public String getName() {
        return "imsdk_video_msg";
    }

    @Override
    public String getSummary() {
        return ImManagerInternal.getInstance().getLocalizedName(this);
    }

    @Override
    public void handleContent(byte[] content) {
        // On a parse failure the error is only logged and mVideo keeps its earlier value.
        try {
            mVideo = com.google.protobuf.nano.MessageNano.mergeFrom(new ImMessage.Video(), content);
        } catch (Exception e) {
            MyLog.e(e);
        }
    }

    private List<String> getOriginUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return Collections.emptyList();
        } else if (!url.startsWith("ks://")) {
            return Collections.singletonList(url);
        } else {
            return ImManagerInternal.getInstance().getFallbackServerList(new KsUri(url));
        }
    }

    public List<String> getOriginCoverUrl() {
        return getOriginUrl(getCoverUri());
    }

    public List<String> getOriginVideoUrl() {
        return getOriginUrl(getUploadUri());
    }

    @Override
    public void uploadFinished(String key, String url) {
        if (TextUtils.equals(key, KEY_COVER)) {
            setCoverUri(url);
        } else if (TextUtils.equals(key, KEY_VIDEO)) {
            setUploadUri(url);
        } else {
            MyLog.e("path key not support.");
        }
    }
}
