/*
 * Shows sports match cards that switch between a live and an upcoming style, driven by each item's
 * bottomStatus. bind fills text, colours, logos and listeners in one pass and records whether the
 * card is live. The window attach, detach and recycle hooks then resume, pause or reset the live
 * icon animation from that flag. Focus targets set through setFocusIds are kept in two fields,
 * written onto visible children at once and onto each card as it binds. Up and down D-pad presses
 * go to the caller's interceptors first, and pass on to normal focus movement when not consumed.
 */
package com.transsion.tvui.adapter

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import databinding.SportCardBinding
import androidx.core.content.ContextCompat
import com.transsion.baseui.R.color
import com.transsion.tvui.R
import com.transsion.tvui.viewmodel.HomeSportBottomStatus
import com.transsion.tvui.viewmodel.SportMatch

/**
 * 首页体育赛事卡片适配器。
 *
 * 核心能力：
 * 1) 展示首页体育 Tab 的底部赛事卡片（赛事信息、比分/赛程状态、队徽）；
 * 2) 管理卡片绑定与直播动画生命周期；
 * 3) 支持焦点 ID 分发与 D-pad 拦截回调。
 */
class SportCardAdapter(
    /** 焦点变化回调 (view, hasFocus, position)。 */
    private val onFocusChanged: (View, Boolean, Int) -> Unit,
    /** 队徽绑定回调 (imageView, logoUrl)。 */
    private val onBindTeamLogo: (ImageView, String) -> Unit,
    /** 卡片点击回调 (item, position)。 */
    private val onItemClick: (SportMatch, Int) -> Unit,
    /** 上键拦截回调：返回 true 表示事件已被消费。 */
    private val onDpadUpIntercept: () -> Boolean,
    /** 下键拦截回调：返回 true 表示事件已被消费。 */
    private val onDpadDownIntercept: () -> Boolean
) : ListAdapter<SportMatch, SportCardAdapter.SportViewHolder>(SportDiffCallback) {

    /**
     * Held only while attached, so setFocusIds can update visible children; when null, only later
     * binds pick up new targets.
     */
    private var recyclerView: RecyclerView? = null

    // 卡片向上/向下的焦点目标 ID。
    private var focusUpId: Int = View.NO_ID
    /**
     * Both targets are written as they stand, View.NO_ID included, in bind and in applyFocusIds.
     */
    private var focusDownId: Int = View.NO_ID

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SportViewHolder {
        val binding = SportCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SportViewHolder(binding)
    }

    override fun onBindViewHolder(holder: SportViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    /**
     * Attach restarts the animation only for holders whose last bind was live, which covers views
     * scrolled back on screen without a rebind.
     */
    override fun onViewAttachedToWindow(holder: SportViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.resumeLiveAnimation()
    }

    /**
     * Detach stops the animation with false but leaves isLive set, so a later attach can resume
     * it.
     */
    override fun onViewDetachedFromWindow(holder: SportViewHolder) {
        holder.pauseLiveAnimation()
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Recycling clears isLive so a pooled holder does not restart the animation before its next
     * bind.
     */
    override fun onViewRecycled(holder: SportViewHolder) {
        holder.resetLiveState()
        super.onViewRecycled(holder)
    }

    /**
     * Writes each target only where it differs, and only on children currently attached.
     */
    private fun applyFocusIds() {
        val currentRv = recyclerView ?: return
        for (index in 0 until currentRv.childCount) {
            val child = currentRv.getChildAt(index) ?: continue
            if (child.nextFocusUpId != focusUpId) {
                child.nextFocusUpId = focusUpId
            }
            if (child.nextFocusDownId != focusDownId) {
                child.nextFocusDownId = focusDownId
            }
        }
    }

    /**
     * 设置卡片焦点链的外部目标。
     */
    fun setFocusIds(nextUpId: Int, nextDownId: Int) {
        // Calls that change neither target are ignored; otherwise both fields are replaced
        // together and pushed to the visible cards.
        if (focusUpId == nextUpId && focusDownId == nextDownId) return
        focusUpId = nextUpId
        focusDownId = nextDownId
        applyFocusIds()
    }

    /**
     * 赛事卡片 ViewHolder。
     * 负责单卡 UI 渲染、直播动画开关与焦点样式切换。
     */
    inner class SportViewHolder(private val binding: SportCardBinding) : RecyclerView.ViewHolder(binding.root) {
        /** 当前卡片是否处于直播状态（用于 attach/detach 生命周期恢复动画）。 */
        private var isLive: Boolean = false

        /**
         * 显示点球比分时比分区域向左偏移，否则居中。
         */
        fun applyScoreLayoutBias(showPenaltyScore: Boolean) {
            // Returns without change if the group's params are not ConstraintLayout params. An
            // equal bias is skipped, so the layout params are not reassigned, which would request
            // a new layout.
            val layoutParams = binding.sportCenterGroup.layoutParams as? ConstraintLayout.LayoutParams ?: return
            val targetBias = if (showPenaltyScore) 0.42f else 0.5f
            if (layoutParams.horizontalBias == targetBias) return
            layoutParams.horizontalBias = targetBias
            binding.sportCenterGroup.layoutParams = layoutParams
        }

        /**
         * 绑定赛事数据与 UI 状态。
         * 该方法负责文本、图标、状态区域切换与点击/焦点交互注册。
         */
        fun bind(item: SportMatch) {
            val context = itemView.context
            // Only LIVE counts as live; every other status takes the upcoming style.
            val live = item.bottomStatus == HomeSportBottomStatus.LIVE
            isLive = live
            // 直播中且有点球比分时显示点球比分。
            val shouldShowPenaltyScore = live && item.isDisplayFinal
            // 第二行在直播中按“点球 / 常规文案”切换。
            val secondaryText = if (shouldShowPenaltyScore) {
                // For a live match with isDisplayFinal set, the second line is the formatted home
                // and away score; otherwise it is the date string.
                context.getString(
                    R.string.tv_home_sport_penalty_score_format,
                    item.hScore,
                    item.aScore
                )
            } else {
                item.date
            }
            val title = secondaryText
            // Decides the second line's visibility. A live match shows it only with the penalty
            // score, so a live match without isDisplayFinal hides it. A match that is not live
            // shows it whenever the date is not blank.
            val hasStarted = if (live) shouldShowPenaltyScore else title.isNotBlank()

            // Targets come from the current fields, so cards bound after setFocusIds match what
            // applyFocusIds wrote on the others.
            binding.root.nextFocusUpId = focusUpId
            binding.root.nextFocusDownId = focusDownId

            binding.sportLeagueName.text = item.matchRound
            binding.sportTeamHomeName.text = item.homeName
            binding.sportTeamAwayName.text = item.awayName
            binding.sportCenterPrimaryText.text = item.score
            // 第二行文案及其显隐。
            binding.sportCenterSecondaryText.text = title
            binding.sportCenterSecondaryText.visibility = if (hasStarted) View.VISIBLE else View.GONE

            // 按当前焦点初始化描边显隐。
            binding.sportFocusStroke.visibility = if (binding.root.isFocused) View.VISIBLE else View.GONE
            applyScoreLayoutBias(shouldShowPenaltyScore)

            onBindTeamLogo.invoke(binding.sportTeamHomeLogo, item.homeLogo)
            onBindTeamLogo.invoke(binding.sportTeamAwayLogo, item.awayLogo)

            binding.sportStatusText.text = context.getString(
                if (item.bottomStatus == HomeSportBottomStatus.LIVE) R.string.tv_home_sport_live else R.string.tv_home_sport_upcoming
            )
            // 直播标识仅在直播中显示并播放动画。
            binding.sportLiveIcon.visibility = if (live) View.VISIBLE else View.GONE
            // The icon is started or stopped on every bind, so a holder that was live stops its
            // animation when rebound to an upcoming match.
            if (live) {
                binding.sportLiveIcon.startLiveAnimation()
            } else {
                binding.sportLiveIcon.stopLiveAnimation()
            }
            // The live and upcoming groups and frames are toggled as exact opposites, so only one
            // style shows at a time.
            if (live) {
                binding.sportLiveGroup.visibility = View.VISIBLE
                binding.sportUpcomingGroup.visibility = View.GONE
                binding.sportUpcomingFrame.visibility = View.GONE
                binding.sportLiveFrame.visibility = View.VISIBLE
            } else {
                binding.sportLiveGroup.visibility = View.GONE
                binding.sportUpcomingGroup.visibility = View.VISIBLE
                binding.sportUpcomingFrame.visibility = View.VISIBLE
                binding.sportLiveFrame.visibility = View.GONE
            }

            val liveStart = ContextCompat.getColor(context, color.brand_new_gradient_start)
            val liveEnd = ContextCompat.getColor(context, color.brand_new_gradient_end)
            val scheduledColor = ContextCompat.getColor(context, color.white_50)
            val scheduledGlowColor = ContextCompat.getColor(context, color.white_80)
            // Live status text runs from the brand gradient start colour to its end colour.
            // Upcoming status uses white_50 for both ends, so it shows one flat colour.
            val statusColor = if (live) liveStart else scheduledColor
            val statusGlowColor = if (live) liveEnd else statusColor
            binding.sportStatusText.setGradientColors(statusColor, 0, statusGlowColor)

            // 点球比分使用品牌渐变色。
            val scoreColor = when {
                shouldShowPenaltyScore -> liveStart
                else -> scheduledGlowColor
            }
            // Outside the penalty case the second line uses flat white_80.
            val scoreGlowColor = when {
                shouldShowPenaltyScore -> liveEnd
                else -> scoreColor
            }
            binding.sportCenterSecondaryText.setGradientColors(scoreColor, 0, scoreGlowColor)

            // The spoken description always uses the main score, whatever the second line shows.
            binding.root.contentDescription = context.getString(
                R.string.tv_home_desc_sport_card_item,
                item.homeName,
                item.awayName,
                item.score
            )
            // Only the stroke follows focus here, with no resizing. The position is passed without
            // a check, so it may be NO_POSITION.
            binding.root.setOnFocusChangeListener { v, hasFocus ->
                binding.sportFocusStroke.visibility = if (hasFocus) View.VISIBLE else View.GONE
                onFocusChanged.invoke(v, hasFocus, bindingAdapterPosition)
            }

            // Clicks are ignored while the holder has no adapter position; the item passed is the
            // one captured at bind time.
            binding.root.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick.invoke(item, position)
                }
            }

            // Only key-down events reach the interceptors, and their return value decides whether
            // the press is consumed. Key-up and other keys return false, so default focus handling
            // still runs.
            binding.root.setOnKeyListener { _, keyCode, event ->
                if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
                when {
                    keyCode == KeyEvent.KEYCODE_DPAD_UP ->
                        onDpadUpIntercept.invoke()

                    keyCode == KeyEvent.KEYCODE_DPAD_DOWN ->
                        onDpadDownIntercept.invoke()

                    else -> false
                }
            }
        }

        /**
         * 恢复直播动画。
         * 适用于 Holder 重新 attach 窗口后的动效恢复。
         */
        fun resumeLiveAnimation() {
            // Nothing starts for an upcoming card, since bind set isLive to false for it.
            if (isLive) {
                binding.sportLiveIcon.startLiveAnimation()
            }
        }

        /**
         * 暂停直播动画。
         * 用于 Holder detach 场景，避免不可见视图持续执行循环动画。
         */
        fun pauseLiveAnimation() {
            binding.sportLiveIcon.stopLiveAnimation(false)
        }

        /**
         * 重置直播状态并停止动画。
         * 在回收时清理直播状态。
         */
        fun resetLiveState() {
            // Clearing the flag keeps resumeLiveAnimation from restarting the icon on a holder
            // that has not been rebound.
            isLive = false
            binding.sportLiveIcon.stopLiveAnimation()
        }
    }
}
