package config

/**
 * 试看配置：非会员可免费观看的集数、付费内容的试看秒数（远端配置，缺省值兜底）。
 * FreeEpisodeConfig / PaidPreviewConfig 都指向这里。
 */
object TrialConfig {
    private const val SCENE = "player_trial"

    /** 每季前几集免费（按季内位置计）。 */
    fun freeEpisodeCount(): Int = RemoteConfig.getInt(SCENE, "free_episode_count", 2)

    /** 付费内容的试看时长（秒）。 */
    fun freeTrialSeconds(): Int = RemoteConfig.getInt(SCENE, "free_trial_seconds", 300)
}
