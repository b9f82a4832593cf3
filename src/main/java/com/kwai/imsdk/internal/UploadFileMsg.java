/*
 * Base for messages that upload a local file. It stores the upload file name and checks before
 * upload that it names an existing file that is not a directory. It also resolves the upload URI
 * into candidate origin URLs, and subclasses supply how that URI is stored through setUploadUri
 * and getUploadUri.
 */
package com.kwai.imsdk.internal;

import android.net.Uri;
import android.text.TextUtils;

import com.kwai.imsdk.internal.dataobj.KwaiMessage;
import com.kwai.imsdk.internal.uri.KsUri;
import com.kwai.imsdk.internal.util.Optional;
import com.kwai.imsdk.msg.KwaiMsg;

import java.io.File;
import java.util.Collections;
import java.util.List;

public abstract class UploadFileMsg extends KwaiMsg {
    protected String mUploadFileName;

    public UploadFileMsg(int targetType, String target, String uploadFileName, byte[] extra) {
        super(targetType, target);
        mUploadFileName = uploadFileName;
        setExtra(extra);
    }

    @Deprecated
    public UploadFileMsg(KwaiMessage msgData) {
        super(msgData);
    }

    /**
     * Throws IllegalArgumentException when the path does not exist or is a directory.
     */
    protected void fileCheck(String path) {
        File originalFile = new File(path);

        if (!originalFile.exists()) {
            throw new IllegalArgumentException("file not exist");
        }

        if (originalFile.isDirectory()) {
            throw new IllegalArgumentException("unsupported path: Dir" + originalFile.getAbsolutePath());
        }
    }

    public List<String> getOriginUrl() {
        String uriPath = getUploadUri();
        if (TextUtils.isEmpty(uriPath)) return Collections.emptyList();

        Uri rawUri = Uri.parse(uriPath);
        String scheme = Optional.of(rawUri.getScheme()).or("");
        if (scheme.isEmpty() || scheme.contains("file")) {
            //本地资源
            return Collections.singletonList(uriPath);
        } else if ("ks://".contains(scheme)) {
            return ImManagerInternal
                .getInstance()
                .getFallbackServerList(new KsUri(uriPath));
        }
        //不支持的scheme
        return Collections.emptyList();
    }

    public void setUploadFile(String uploadFile) {
        mUploadFileName = uploadFile;
    }

    public String getUploadFile() {
        return mUploadFileName;
    }

    public abstract void setUploadUri(String uri);

    public abstract String getUploadUri();

    /**
     * Runs fileCheck on the stored file name, so it throws if the file is missing or is a
     * directory.
     */
    public void preProcessBeforeUpload() {
        fileCheck(mUploadFileName);
    }
}
