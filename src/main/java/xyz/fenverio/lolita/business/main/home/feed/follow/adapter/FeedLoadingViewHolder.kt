/*
 * Holds a feed loading row and looks up its progress bar once on creation. @JvmField exposes
 * loadingBar to Java as a plain field.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.adapter

import android.view.ViewGroup

import com.kwai.android.widget.support.progressbar.KwaiProgressBar
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder

import xyz.fenverio.lolita.business.R

class FeedLoadingViewHolder(parent: ViewGroup, layoutId: Int) :
    KwaiViewHolder(parent, layoutId) {

  @JvmField
  val loadingBar: KwaiProgressBar = findViewById(R.id.feed_loading_progressbar)
}
