/*
 * Computes the MD5 digest of a file's contents by streaming it through MessageDigest in 8 KiB
 * chunks. Both overloads let I/O and algorithm errors reach the caller.
 */
package com.kwai.chat.components.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests of files.
 */
public final class MD5Utils {
    private MD5Utils() {
    }

    public static byte[] getFileMD5Digest(String path) throws IOException, NoSuchAlgorithmException {
        // The path is wrapped in a File without any check, so a bad path fails when the stream
        // opens.
        return getFileMD5Digest(new File(path));
    }

    /**
     * The 16-byte MD5 of the file's content.
     */
    public static byte[] getFileMD5Digest(File file) throws IOException, NoSuchAlgorithmException {
        // try-with-resources closes the stream even when reading or digesting throws.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return digest.digest();
        }
    }
}
