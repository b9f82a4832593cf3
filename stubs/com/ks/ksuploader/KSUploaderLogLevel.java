/* Stand-in for the KS native uploader SDK (not available here). */
package com.ks.ksuploader;

/**
 * Log levels of the uploader.
 */
public enum KSUploaderLogLevel {
    KSUploaderLogLevel_Debug,
    KSUploaderLogLevel_Info,
    KSUploaderLogLevel_Warn,
    KSUploaderLogLevel_Error
}
