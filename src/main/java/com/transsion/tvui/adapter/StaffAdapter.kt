/*
 * Shows a cast and crew list, where each row has a name, a character and a circular avatar.
 * setStaffList replaces the whole list and triggers a full refresh. Each holder wraps a view
 * binding. bind either loads the avatar through ImageLoader at a size computed by resolveSize, or
 * shows a gray color when there is no URL.
 */
package com.transsion.tvui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.transsion.baseui.R
import com.transsion.tvdata.bean.BffStaffInfo
import app.binding.DrawerCastCrewBinding
import image.ImageLoader

class StaffAdapter : RecyclerView.Adapter<StaffAdapter.StaffViewHolder>() {

    private var staffList: List<BffStaffInfo> = emptyList()

    inner class StaffViewHolder(val binding: DrawerCastCrewBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(staffInfo: BffStaffInfo) {
            with(binding) {
                tvCastName.text = staffInfo.name.orEmpty()
                tvCastRole.text = staffInfo.character.orEmpty()

                val avatarUrl = staffInfo.avatarUrl
                // For a null or empty URL, the gray color resource is set directly and no load
                // starts.
                if (avatarUrl.isNullOrEmpty()) {
                    ivCastAvatar.setImageResource(R.color.gray_dark_20)
                } else {
                    // Before layout the measured size is 0, so resolveSize falls back to the
                    // layout params.
                    val targetWidth = resolveSize(ivCastAvatar.width, ivCastAvatar.layoutParams.width)
                    val targetHeight = resolveSize(ivCastAvatar.height, ivCastAvatar.layoutParams.height)
                    ImageLoader.with(itemView.context)
                        .load(avatarUrl)
                        .placeholder(R.color.gray_dark_20)
                        .width(targetWidth)
                        .height(targetHeight)
                        .circle(true)
                        .into(ivCastAvatar)
                }
            }
        }

        private fun resolveSize(primarySize: Int, layoutSize: Int): Int {
            // Example: an avatar not yet laid out with WRAP_CONTENT (-2) fails both checks, so it
            // gets 48 dp, which is 96 px at density 2.0.
            val resolved = primarySize.takeIf { it > 0 } ?: layoutSize.takeIf { it > 0 } ?: (48 * itemView.resources.displayMetrics.density).toInt()
            return resolved
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StaffViewHolder {
        val binding = DrawerCastCrewBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return StaffViewHolder(binding)
    }

    override fun onBindViewHolder(holder: StaffViewHolder, position: Int) {
        val staffInfo = staffList[position]
        holder.bind(staffInfo)
    }

    override fun getItemCount(): Int = staffList.size

    fun setStaffList(newItems: List<BffStaffInfo>) {
        staffList = newItems
        // Every row is rebound, with no diffing.
        notifyDataSetChanged()
    }
}
