/*
 * Decides whether a font download counts as a success. The response code must be from 1 to 299,
 * and the file must exist and be non-empty.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis;

import android.net.Uri;

import com.android.kwai.foundation.network.core.logicrecognize.ILogicRecognize;

import java.io.File;

/**
 * 字体资源判断是否下载成功的逻辑
 */
public class FileLogicRecognize implements ILogicRecognize<File> {
    @Override
    public boolean recognize(Uri uri, File file, int code) {
        // A code of 0 or below, or 300 and up, fails before the file is checked; for example, 304
        // is rejected.
        if (code >= 300 || code <= 0) {
            // error
            return false;
        }

        if (file == null) {
            return false;
        }

        if (!file.exists()) {
            return false;
        }

        if (file.length() == 0) {
            return false;
        }

        return true;
    }
}
