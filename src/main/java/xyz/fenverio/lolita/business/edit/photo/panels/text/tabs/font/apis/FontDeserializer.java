package xyz.fenverio.lolita.business.edit.photo.panels.text.tabs.font.apis;

import android.net.Uri;

import com.android.kwai.foundation.network.core.deserializers.IDeserializer;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import xyz.fenverio.lolita.framework.file.CacheDirs;

/**
 * Saves the body to the font directory under the file_name query parameter; returns null on
 * IOException or on a path outside that directory.
 */
public class FontDeserializer implements IDeserializer<File> {
    public static final String URI_FILE_NAME_KEY = "file_name";

    @Override
    public File deserialize(Response response, Class cls) {
        try {
            BufferedSource body = response.body().source();
            String fileName = getFileName(response);
            File outDir = CacheDirs.getFontDir();
            File file = new File(outDir, fileName);

            // Names such as "../x.ttf" resolve outside the font directory and are refused.
            if (!isInsideDir(outDir, file)) {
                return null;
            }

            if (file.exists()) {
                file.delete();
                file.createNewFile();
            }

            BufferedSink sink = Okio.buffer(Okio.sink(file));
            sink.writeAll(body);
            sink.flush();

            return file;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The added separator keeps a sibling like "fonts2/a.ttf" from passing as inside "fonts", and
     * it also rejects the directory itself.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(dirPath + File.separator);
    }

    protected String getFileName(Response response) {
        return Uri.parse(response.request().url().toString()).getQueryParameter(URI_FILE_NAME_KEY);
    }
}
