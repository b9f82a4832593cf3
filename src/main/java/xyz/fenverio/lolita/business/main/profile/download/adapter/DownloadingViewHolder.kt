/*
 * Shows one in-progress download cell and acts as its DownloadListener once the adapter registers
 * it with DownloadManager. Callbacks from the download set the progress bar or call showState, and
 * the adapter calls the same methods at bind time to restore the current model.
 */
package xyz.fenverio.lolita.business.main.profile.download.adapter

import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.View

import com.kwai.android.widget.support.progressbar.KwaiProgressBar
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder

import java.io.File

import xyz.fenverio.lolita.business.R
import xyz.fenverio.lolita.framework.image.download.DownloadListener
import xyz.fenverio.lolita.framework.image.download.DownloadState

/**
 * itemSize is the square side set by the adapter and is read back when loading the cover.
 */
class DownloadingViewHolder(itemView: View, val itemSize: Int) :
    KwaiViewHolder(itemView), DownloadListener {


    override fun onStart() {
        showState(DownloadState.Downloading)
    }

    /**
     * Sets only the bar's value. Whether the bar is shown is decided by showState.
     */
    override fun onProgress(progress: Int) {
        val progressBar = itemView.findViewById<KwaiProgressBar>(R.id.progressDownload)!!
        progressBar.setProgress(progress)
    }

    override fun onSuccess(file: File, watermarkTime: Long) {
        // Nothing to update on success
    }

    /**
     * A cancelled download is shown as paused, with the start icon.
     */
    override fun onCancel() {
        showState(DownloadState.Paused)
    }

    override fun onFailure() {
        showState(DownloadState.Failure)
    }

    /**
     * Pending, Downloading, Failure and Paused each set the status icon and text. Any other state
     * returns early and leaves the icon, text and progress bar as they were.
     */
    fun showState(state: DownloadState) {
        // The progress bar is visible only while downloading. For example, Paused sets the pause
        // text and hides the bar.
        val visible = state == DownloadState.Downloading
        when (state) {
            DownloadState.Pending -> {
                itemView.findViewById<AppCompatImageView>(R.id.iconDownloadStatus)!!
                    .setImageResource(R.drawable.ic_download_waiting)

                itemView.findViewById<AppCompatTextView>(R.id.textDownloadStatus)!!
                    .setText(R.string.download_state_waiting)
            }

            DownloadState.Downloading -> {
                itemView.findViewById<AppCompatImageView>(R.id.iconDownloadStatus)!!
                    .setImageResource(R.drawable.ic_download_pause)

                itemView.findViewById<AppCompatTextView>(R.id.textDownloadStatus)!!
                    .setText(R.string.download_state_downloading)
            }

            DownloadState.Failure -> {
                itemView.findViewById<AppCompatImageView>(R.id.iconDownloadStatus)!!
                    .setImageResource(R.drawable.ic_download_failure)

                itemView.findViewById<AppCompatTextView>(R.id.textDownloadStatus)!!
                    .setText(R.string.download_state_failed)
            }

            DownloadState.Paused -> {

                itemView.findViewById<AppCompatImageView>(R.id.iconDownloadStatus)!!
                    .setImageResource(R.drawable.ic_download_start)

                itemView.findViewById<AppCompatTextView>(R.id.textDownloadStatus)!!
                    .setText(R.string.download_state_suspend)
            }
            else -> return

        }

        itemView.findViewById<KwaiProgressBar>(R.id.progressDownload)!!
            .visibility = if (visible) View.VISIBLE else View.GONE

    }


}
