/* Stand-in for the KS native uploader SDK (not available here). */
package com.ks.ksuploader;

/**
 * Why an upload ended.
 */
public enum KSUploaderCloseReason {
    KSUploaderCloseReason_UploadSucceeded(0),
    KSUploaderCloseReason_Cancelled(1),
    KSUploaderCloseReason_UploadFailed(2),
    KSUploaderCloseReason_NoServer(3);

    public final int value;

    KSUploaderCloseReason(int value) {
        this.value = value;
    }
}
