/*
 * Download task states; holders persist one by its enum name.
 */
package xyz.fenverio.lolita.framework.image.download

enum class DownloadState {
    Downloading, Failure, Pending, Completed, Paused
}
