/*
 * Items match by id. A matched card counts as unchanged only when equals() holds for the two
 * matches; otherwise it is rebound.
 */
package com.transsion.tvui.adapter

import androidx.recyclerview.widget.DiffUtil
import com.transsion.tvui.viewmodel.SportMatch

/** Diff of the Home sports row ([SportCardAdapter]): one card per match id, rebound when any field changes. */
object SportDiffCallback : DiffUtil.ItemCallback<SportMatch>() {
    override fun areItemsTheSame(oldItem: SportMatch, newItem: SportMatch): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: SportMatch, newItem: SportMatch): Boolean = oldItem == newItem
}
