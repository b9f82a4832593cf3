/*
 * Abstract UploadFileMsg for messages carrying several files. Subclasses expose their files
 * through getUploadFiles and receive each finished upload's url and remote path through
 * uploadFinished; mFiles keeps insertion order.
 */
package com.kwai.imsdk.internal;

import com.kwai.imsdk.internal.dataobj.KwaiMessage;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MultiFileMsg extends UploadFileMsg {

    protected final Map<String, File> mFiles = new LinkedHashMap<>();

    public MultiFileMsg(int targetType, String target, String type, byte[] extra) {
        super(targetType, target, type, extra);
    }

    public MultiFileMsg(KwaiMessage msgData) {
        super(msgData);
    }

    public abstract void uploadFinished(String url, String remotePath);

    public abstract Map<String, File> getUploadFiles();
}
