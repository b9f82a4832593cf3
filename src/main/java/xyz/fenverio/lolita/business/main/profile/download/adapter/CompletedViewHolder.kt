/*
 * Holds a bound completed-download cell together with the square size its image is decoded to.
 */
package xyz.fenverio.lolita.business.main.profile.download.adapter

import android.view.View

import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder

class CompletedViewHolder(itemView: View, val itemSize: Int) : KwaiViewHolder(itemView)
