/* Stand-in for the KS native uploader SDK (not available here). */
package com.ks.ksuploader;

/**
 * Progress (0 to 100) and end of an upload.
 */
public interface KSUploaderListener {
    void onProgress(double uploadProgress);

    void onComplete(KSUploaderCloseReason reason, String responseJson, String statsJson, String fileKey, long sentBytes);
}
