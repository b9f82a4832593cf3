/*
 * Static file helpers: getFileExt works on the name alone, and copyFile streams bytes between
 * files and reports failure as false rather than throwing.
 */
package com.kwai.chat.components.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the IM components.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * The text after the last dot of the file name, without the dot; "" when there is none.
     */
    public static String getFileExt(String fileName) {
        if (fileName == null) {
            return "";
        }
        // Taking getName first keeps a dot in a folder name out of the result: "/a.b/c" gives ""
        // and "x.tar.gz" gives "gz".
        String name = new File(fileName).getName();
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    /**
     * Copies src to dst, creating dst's folder; false when the copy fails.
     */
    public static boolean copyFile(File src, File dst) {
        File parent = dst.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            // The mkdirs result is not checked; if the folder is still missing, opening dst throws
            // and the method returns false.
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of file, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
