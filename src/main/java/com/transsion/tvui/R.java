package com.transsion.tvui;

/** The resource ids of this package, one nested class per resource type. */
public final class R {
  private R() {
  }

  /**
   * Holds the color resource IDs for this module. Fields are public static but not final, so their
   * values can change when the app is linked and they cannot be used as switch case labels. Each
   * value follows the Android 0xPPTTEEEE form: package 0x7f, type 0x06 for colors, then the entry
   * index.
   */
  public static final class color {
    /**
     * All IDs in this class share the 0x7f06 prefix. A value with any other type byte would resolve
     * to a different kind of resource.
     */
    public static int ad_close_button_text_color = 0x7f06002d;

    public static int channel_overlay_animation = 0x7f0600d1;

    public static int channel_overlay_kids = 0x7f0600d2;

    public static int channel_overlay_movie = 0x7f0600d3;

    public static int channel_overlay_shorttv = 0x7f0600d4;

    public static int channel_overlay_tv = 0x7f0600d5;

    public static int content_top_gradient_end = 0x7f060123;

    public static int content_top_gradient_mid = 0x7f060124;

    public static int content_top_gradient_start = 0x7f060125;

    public static int detail_episodePlayingBg = 0x7f06014e;

    public static int detail_episodePlayingText = 0x7f06014f;

    public static int movie_list_gradient_end = 0x7f06040d;

    public static int movie_list_gradient_mid = 0x7f06040e;

    public static int movie_list_gradient_start = 0x7f06040f;

    public static int rating_star = 0x7f060462;

    public static int search_dark_text = 0x7f060469;

    public static int search_page_bg = 0x7f06046a;

    public static int selector_search_icon_tint = 0x7f06046f;

    public static int text_detail_btn_focused = 0x7f060492;

    public static int tv_detail_preview_countdown_bg = 0x7f060497;

    public static int tv_detail_remove_ads_gradient_end = 0x7f060498;

    public static int tv_detail_remove_ads_gradient_start = 0x7f060499;

    public static int tv_detail_remove_ads_text = 0x7f06049a;

    public static int tv_history_confirm_selected_text = 0x7f0604a2;

    public static int tv_history_confirm_title_text = 0x7f0604a3;

    public static int tv_home_sport_live_bg_end = 0x7f0604a4;

    public static int tv_home_sport_live_bg_start = 0x7f0604a5;

    public static int tv_home_sport_live_bottom_bg_end = 0x7f0604a6;

    public static int tv_home_sport_live_bottom_bg_start = 0x7f0604a7;

    public static int tv_live_countdown_value = 0x7f0604ad;

    public static int tv_member_badge_premium_bg = 0x7f0604af;

    public static int tv_member_badge_premium_icon = 0x7f0604b0;

    public static int tv_qr_login_banner_bg_center = 0x7f0604b2;

    public static int tv_qr_login_banner_bg_end = 0x7f0604b3;

    public static int tv_qr_login_banner_bg_start = 0x7f0604b4;

    public static int tv_vip_pay_benefit_bg = 0x7f0604be;

    public static int tv_vip_pay_benefit_icon_bg = 0x7f0604bf;

    public static int tv_vip_pay_benefit_icon_stroke = 0x7f0604c0;

    public static int tv_vip_pay_bg = 0x7f0604c1;

    public static int tv_vip_pay_dark_text = 0x7f0604c2;

    public static int tv_vip_pay_dialog_bg = 0x7f0604c3;

    public static int tv_vip_pay_dialog_mask = 0x7f0604c4;

    public static int tv_vip_pay_gold_text = 0x7f0604c5;

    public static int tv_vip_pay_hot_end = 0x7f0604c6;

    public static int tv_vip_pay_hot_start = 0x7f0604c7;

    public static int tv_vip_pay_info_bg = 0x7f0604c8;

    public static int tv_vip_pay_page_bg_bottom = 0x7f0604c9;

    public static int tv_vip_pay_page_bg_glow = 0x7f0604ca;

    public static int tv_vip_pay_page_bg_top = 0x7f0604cb;

    public static int tv_vip_pay_page_bg_warm = 0x7f0604cc;

    public static int tv_vip_pay_premium_tag_end = 0x7f0604cd;

    public static int tv_vip_pay_premium_tag_start = 0x7f0604ce;

    public static int tv_vip_pay_qr_card_end = 0x7f0604cf;

    public static int tv_vip_pay_qr_card_start = 0x7f0604d0;

    public static int tv_vip_pay_sku_selected_end = 0x7f0604d1;

    public static int tv_vip_pay_sku_selected_start = 0x7f0604d2;

    public static int tv_vip_pay_sku_unselected_bg = 0x7f0604d3;

    /**
     * The private constructor stops instantiation, because the class only carries static IDs.
     */
    private color() {
    }
  }

  /**
   * Holds the dimension resource IDs. Type byte 0x07 marks each entry as a dimension, so these are
   * read with getDimension or getDimensionPixelSize, not as plain ints.
   */
  public static final class dimen {
    public static int tv_bottom_actions_hint_margin_top = 0x7f07039d;

    public static int tv_bottom_actions_margin_top = 0x7f07039e;

    public static int tv_history_card_focus_stroke = 0x7f07039f;

    public static int tv_home_banner_panel_height = 0x7f0703a0;

    public static int tv_home_banner_thumbnails_margin_top = 0x7f0703a1;

    public static int tv_main_top_nav_search_min_width = 0x7f0703a4;

    public static int tv_page_scroll_padding_bottom = 0x7f0703a6;

    public static int tv_poster_card_content_inset = 0x7f0703a7;

    public static int tv_poster_card_corner_radius = 0x7f0703a8;

    public static int tv_poster_card_cover_bottom_gap = 0x7f0703a9;

    public static int tv_poster_card_cover_top_corner = 0x7f0703aa;

    public static int tv_poster_card_stroke_width = 0x7f0703ab;

    public static int tv_poster_card_title_height = 0x7f0703ac;

    public static int tv_poster_card_title_margin_bottom = 0x7f0703ad;

    public static int tv_search_result_grid_min_height = 0x7f0703ae;

    public static int tv_search_result_grid_padding_horizontal = 0x7f0703af;

    public static int tv_search_scroll_bottom_padding = 0x7f0703b0;

    /**
     * Not meant to be instantiated.
     */
    private dimen() {
    }
  }

  /**
   * Holds the drawable resource IDs, all with type byte 0x08. Some names here, such as text_color_*
   * and tint_color_*, sit under drawable. Looking them up as color resources would fail the type
   * check.
   */
  public static final class drawable {
    /**
     * The entry index is the low 16 bits. For example, 0x7f0800b3 is entry 0x00b3 (179) of type
     * 0x08.
     */
    public static int bg_ad_countdown_remove_ads = 0x7f0800b3;

    public static int bg_card_gradient = 0x7f0800bc;

    public static int bg_content_top_gradient = 0x7f0800c0;

    public static int bg_countdown_overlay = 0x7f0800c1;

    public static int bg_detail_action_btn = 0x7f0800c3;

    public static int bg_detail_fullscreen_btn = 0x7f0800c4;

    public static int bg_detail_fullscreen_btn_paid = 0x7f0800c5;

    public static int bg_detail_more_btn = 0x7f0800c6;

    public static int bg_detail_nav_remove_ads = 0x7f0800c7;

    public static int bg_detail_nav_tab = 0x7f0800c8;

    public static int bg_episode_item = 0x7f0800ca;

    public static int bg_fullscreen_trial_entry = 0x7f0800d5;

    public static int bg_fullscreen_trial_go_premium = 0x7f0800d6;

    public static int bg_home_ad_popup_close_btn = 0x7f0800d9;

    public static int bg_home_filter_item = 0x7f0800da;

    public static int bg_live_fullscreen_bottom_gradient = 0x7f0800db;

    public static int bg_live_fullscreen_top_gradient = 0x7f0800dc;

    public static int bg_live_line_item = 0x7f0800dd;

    public static int bg_live_line_item_selected = 0x7f0800de;

    public static int bg_live_match_card = 0x7f0800df;

    public static int bg_live_match_card_live = 0x7f0800e0;

    public static int bg_live_player_area = 0x7f0800e1;

    public static int bg_live_player_gradient = 0x7f0800e2;

    public static int bg_live_preview_nav_tab = 0x7f0800e3;

    public static int bg_movie_list_top_overlay = 0x7f0800e5;

    public static int bg_pause_ad = 0x7f0800eb;

    public static int bg_player_border = 0x7f0800ec;

    public static int bg_player_bottom_gradient = 0x7f0800ed;

    public static int bg_premium_banner = 0x7f0800ee;

    public static int bg_premium_banner_clip = 0x7f0800ef;

    public static int bg_season_item = 0x7f080109;

    public static int bg_tv_qr_login_bottom_banner = 0x7f080112;

    public static int bg_vip_pay_user_circle = 0x7f080115;

    public static int delete_normal_bg = 0x7f080135;

    public static int delete_select = 0x7f080136;

    public static int delete_selected_bg = 0x7f080137;

    public static int delete_unselect = 0x7f080138;

    public static int detail_top_logo = 0x7f08013e;

    public static int detail_video_full_start = 0x7f08013f;

    public static int ic_arrow_right = 0x7f0801d7;

    public static int ic_arrow_up = 0x7f0801d8;

    public static int ic_arrow_up_dark = 0x7f0801d9;

    public static int ic_arrow_up_light = 0x7f0801da;

    public static int ic_back_button = 0x7f0801db;

    public static int ic_collection_edit = 0x7f0801e6;

    public static int ic_collection_exit_edit = 0x7f0801e7;

    public static int ic_detail_added = 0x7f0801e8;

    public static int ic_detail_collection = 0x7f0801e9;

    public static int ic_detail_episode_member_premium = 0x7f0801ea;

    public static int ic_detail_nav_remove_ads = 0x7f0801eb;

    public static int ic_detail_nav_remove_ads_focused = 0x7f0801ec;

    public static int ic_detail_nav_remove_ads_state = 0x7f0801ed;

    public static int ic_fullscreen = 0x7f0801f8;

    public static int ic_history_card_action = 0x7f0801fb;

    public static int ic_home_all_history_clock = 0x7f0801fc;

    public static int ic_home_sport_live_gradient = 0x7f0801fd;

    public static int ic_live_default = 0x7f080200;

    public static int ic_live_history = 0x7f080201;

    public static int ic_live_home = 0x7f080202;

    public static int ic_live_line_playing = 0x7f080203;

    public static int ic_nav_history = 0x7f08020e;

    public static int ic_nav_home = 0x7f08020f;

    public static int ic_nav_search = 0x7f080210;

    public static int ic_ok_button = 0x7f080211;

    public static int ic_play = 0x7f080213;

    public static int ic_play_arrow = 0x7f080214;

    public static int ic_project_vip_logo = 0x7f08021e;

    public static int ic_search_action_clear = 0x7f080223;

    public static int ic_search_action_delete = 0x7f080224;

    public static int ic_search_input = 0x7f080228;

    public static int ic_search_light = 0x7f080229;

    public static int ic_search_space = 0x7f08022a;

    public static int ic_short_tv_type = 0x7f080233;

    public static int ic_star_rating = 0x7f080237;

    public static int ic_tv_banner_play = 0x7f080248;

    public static int ic_tv_bottom_actions_back_key = 0x7f080249;

    public static int ic_tv_member_badge_premium = 0x7f08024a;

    public static int ic_type_anim = 0x7f08024d;

    public static int ic_type_kids = 0x7f08024e;

    public static int ic_type_movie = 0x7f08024f;

    public static int ic_type_short_tv = 0x7f080250;

    public static int ic_type_tv_show = 0x7f080251;

    public static int ic_vip_benefit_no_ads = 0x7f080253;

    public static int ic_vip_benefit_quality = 0x7f080254;

    public static int ic_vip_benefit_unlimited = 0x7f080255;

    public static int ic_vip_pay_avatar_default = 0x7f080256;

    public static int ic_vip_pay_sku_arrow = 0x7f080257;

    public static int icon_home_banner_play = 0x7f080259;

    public static int icon_search_back = 0x7f08025a;

    public static int icon_type_movie = 0x7f08025b;

    public static int icon_type_tv = 0x7f08025c;

    public static int icon_video_loading = 0x7f08025e;

    public static int playing_episode = 0x7f0802c5;

    public static int text_color_detail_action_btn = 0x7f08032d;

    public static int text_color_detail_fullscreen_btn = 0x7f08032e;

    public static int text_color_detail_more_btn = 0x7f08032f;

    public static int text_color_detail_nav_remove_ads = 0x7f080330;

    public static int text_color_detail_nav_tab = 0x7f080331;

    public static int tint_color_detail_action_btn = 0x7f080332;

    public static int tint_color_detail_fullscreen_btn = 0x7f080333;

    public static int tint_color_detail_more_btn = 0x7f080334;

    public static int tint_color_detail_nav_remove_ads = 0x7f080335;

    public static int tint_color_detail_nav_tab = 0x7f080336;

    public static int tv_home_hero_overlay_gradient = 0x7f08033a;

    public static int tv_home_history_focus_ring = 0x7f08033b;

    public static int tv_home_shelf_ad_focus_ring = 0x7f08033c;

    public static int tv_qr_login_arrow = 0x7f08034c;

    public static int tv_qr_login_bottom_banner = 0x7f08034d;

    public static int tv_qr_login_download_qr = 0x7f08034e;

    public static int tv_qr_login_guide = 0x7f08034f;

    public static int tv_vip_pay_page_bg = 0x7f080351;

    /**
     * Not meant to be instantiated.
     */
    private drawable() {
    }
  }

  /**
   * Holds the view ID resources, all with type byte 0x0a. These IDs must be unique within a view
   * hierarchy for findViewById to return the intended view. Because the fields are not final, code
   * that needs constants (switch labels, annotations) has to compare with if/else instead.
   */
  public static final class id {
    /**
     * Entries are sorted by name and their indices increase with it. Gaps between indices, such as
     * 0x0039 to 0x003a, are not meaningful here.
     */
    public static int actionBackTop = 0x7f0a0037;

    public static int actionBackTopIcon = 0x7f0a0038;

    public static int actionBackTopText = 0x7f0a0039;

    public static int actionClear = 0x7f0a003a;

    public static int actionClearIcon = 0x7f0a003b;

    public static int actionClearText = 0x7f0a003c;

    public static int actionDelete = 0x7f0a003d;

    public static int actionDeleteIcon = 0x7f0a003e;

    public static int actionDeleteText = 0x7f0a003f;

    public static int actionDoubleBackHintBackIcon = 0x7f0a0040;

    public static int actionDoubleBackHintPrefix = 0x7f0a0041;

    public static int actionDoubleBackHintRow = 0x7f0a0042;

    public static int actionDoubleBackHintSuffix = 0x7f0a0043;

    public static int actionEdit = 0x7f0a0046;

    public static int actionEditIcon = 0x7f0a0047;

    public static int actionEditText = 0x7f0a0048;

    public static int actionSearchBottom = 0x7f0a0049;

    public static int actionSearchBottomIcon = 0x7f0a004a;

    public static int actionSearchBottomText = 0x7f0a004b;

    public static int adBurlBg = 0x7f0a0061;

    public static int adChoicesCard = 0x7f0a0062;

    public static int adChoicesView = 0x7f0a0063;

    public static int adContainer = 0x7f0a0066;

    public static int adIconCard = 0x7f0a0069;

    public static int adIconView = 0x7f0a006a;

    public static int adMediaCard = 0x7f0a006b;

    public static int adMediaView = 0x7f0a006c;

    public static int adTagContainer = 0x7f0a006d;

    public static int adTagView = 0x7f0a006e;

    public static int addedDialogContainer = 0x7f0a0083;

    public static int addedDialogMask = 0x7f0a0084;

    public static int advertiser = 0x7f0a0087;

    public static int allHistoryIcon = 0x7f0a008c;

    public static int allHistoryTitle = 0x7f0a008d;

    public static int bannerCardCover = 0x7f0a00aa;

    public static int bannerCardRoot = 0x7f0a00ab;

    public static int bannerFocusStroke = 0x7f0a00ac;

    public static int bannerMainCard = 0x7f0a00ad;

    public static int bannerMainCover = 0x7f0a00ae;

    public static int bannerMetaContainer = 0x7f0a00af;

    public static int bannerMetaDividerAfterRating = 0x7f0a00b0;

    public static int bannerMetaDividerAfterType = 0x7f0a00b1;

    public static int bannerMetaDividerAfterYear = 0x7f0a00b2;

    public static int bannerMetaGenre = 0x7f0a00b3;

    public static int bannerMetaRating = 0x7f0a00b4;

    public static int bannerMetaStar = 0x7f0a00b5;

    public static int bannerMetaVideoType = 0x7f0a00b6;

    public static int bannerMetaYear = 0x7f0a00b7;

    public static int bannerPanel = 0x7f0a00b8;

    public static int bannerRecycler = 0x7f0a00b9;

    public static int bannerSmallPlayContainer = 0x7f0a00ba;

    public static int bannerTitle = 0x7f0a00bb;

    public static int bgView = 0x7f0a00c2;

    public static int bottomBar = 0x7f0a00c5;

    public static int btnBackToTop = 0x7f0a00d8;

    public static int btnBannerGoPremium = 0x7f0a00d9;

    public static int btnCollection = 0x7f0a00da;

    public static int btnCollectionConfirmCancel = 0x7f0a00db;

    public static int btnCollectionConfirmClear = 0x7f0a00dc;

    public static int btnExitCancel = 0x7f0a00de;

    public static int btnExitExit = 0x7f0a00df;

    public static int btnFullScreen = 0x7f0a00e0;

    public static int btnGoPremium = 0x7f0a00e2;

    public static int btnHistoryConfirmCancel = 0x7f0a00e3;

    public static int btnHistoryConfirmClear = 0x7f0a00e4;

    public static int btnLiveBackHome = 0x7f0a00e7;

    public static int btnLogoutCancel = 0x7f0a00f5;

    public static int btnLogoutConfirm = 0x7f0a00f6;

    public static int btnMoreDetails = 0x7f0a00f8;

    public static int btnNavHistory = 0x7f0a00f9;

    public static int btnNavHome = 0x7f0a00fa;

    public static int btnNavRemoveAds = 0x7f0a00fb;

    public static int btnNavSearch = 0x7f0a00fc;

    public static int btnPaymentFailedOk = 0x7f0a00ff;

    public static int btnPlayFullScreen = 0x7f0a0100;

    public static int btnProtectLater = 0x7f0a0101;

    public static int btnProtectLogin = 0x7f0a0102;

    public static int btnRetry = 0x7f0a0107;

    public static int btnSearch = 0x7f0a0109;

    public static int btnTransferAdd = 0x7f0a010b;

    public static int btnTransferSkip = 0x7f0a010c;

    public static int btnVipLogin = 0x7f0a010f;

    public static int btnVipRestore = 0x7f0a0110;

    public static int cardBackground = 0x7f0a0124;

    public static int cardSeparator = 0x7f0a0125;

    public static int channelBottomActions = 0x7f0a0138;

    public static int channelRoot = 0x7f0a0139;

    public static int channelScrollView = 0x7f0a013a;

    public static int channelStateHost = 0x7f0a013b;

    public static int channelTopOverlay = 0x7f0a013c;

    public static int collectionCardRoot = 0x7f0a0153;

    public static int collectionConfirmDialog = 0x7f0a0154;

    public static int collectionConfirmTitle = 0x7f0a0155;

    public static int collectionEditFragmentContainer = 0x7f0a0156;

    public static int collectionEmptyHint = 0x7f0a0157;

    public static int collectionFragmentContainer = 0x7f0a0158;

    public static int collectionRecycler = 0x7f0a0159;

    public static int collectionTitle = 0x7f0a015a;

    public static int contentArea = 0x7f0a0168;

    public static int contentBottomActions = 0x7f0a0169;

    public static int contentCardBackground = 0x7f0a016b;

    public static int contentCardRoot = 0x7f0a016c;

    public static int contentGridRecycler = 0x7f0a016d;

    public static int contentListFragmentContainer = 0x7f0a016f;

    public static int contentPanel = 0x7f0a0170;

    public static int contentScrollView = 0x7f0a0171;

    public static int contentStateHost = 0x7f0a0172;

    public static int countdownArea = 0x7f0a017b;

    public static int countdownGroup = 0x7f0a017c;

    public static int countdownView = 0x7f0a017d;

    public static int countryFilterRecycler = 0x7f0a017f;

    public static int dimOverlay = 0x7f0a019d;

    public static int dividerAfterRating = 0x7f0a01af;

    public static int dividerAfterType = 0x7f0a01b0;

    public static int dividerAfterYear = 0x7f0a01b1;

    public static int exitDialogContainer = 0x7f0a01e1;

    public static int exitDialogMask = 0x7f0a01e2;

    public static int exitDialogTitle = 0x7f0a01e3;

    public static int filterChipText = 0x7f0a0225;

    public static int fragmentContainer = 0x7f0a0246;

    public static int fullscreenIcon = 0x7f0a0249;

    public static int genreFilterRecycler = 0x7f0a024b;

    public static int historyActionIcon = 0x7f0a0268;

    public static int historyCardBackground = 0x7f0a0269;

    public static int historyCardCover = 0x7f0a026a;

    public static int historyCardRoot = 0x7f0a026b;

    public static int historyCardTitle = 0x7f0a026c;

    public static int historyConfirmDialog = 0x7f0a026d;

    public static int historyConfirmMask = 0x7f0a026e;

    public static int historyConfirmTitle = 0x7f0a026f;

    public static int historyEditFragmentContainer = 0x7f0a0270;

    public static int historyEmptyState = 0x7f0a0271;

    public static int historyFocusRing = 0x7f0a0272;

    public static int historyFragmentContainer = 0x7f0a0273;

    public static int historyProgressFill = 0x7f0a0274;

    public static int historyProgressTrack = 0x7f0a0275;

    public static int historyRecycler = 0x7f0a0276;

    public static int historyTitle = 0x7f0a0277;

    public static int historyWatchProgress = 0x7f0a0278;

    public static int homeAdNativeView = 0x7f0a027a;

    public static int homeAdPopupBackHint = 0x7f0a027b;

    public static int homeAdPopupCloseButton = 0x7f0a027c;

    public static int homeAdPopupContainer = 0x7f0a027d;

    public static int homeAdPopupWebView = 0x7f0a027e;

    public static int homeAdRowContainer = 0x7f0a027f;

    public static int homeBottomActions = 0x7f0a0281;

    public static int homeCustomRecycler = 0x7f0a0282;

    public static int homeCustomTitle = 0x7f0a0283;

    public static int homeFilterRecycler = 0x7f0a0284;

    public static int homeFilterTitle = 0x7f0a0285;

    public static int homeHeroBackground = 0x7f0a0286;

    public static int homeHeroMask = 0x7f0a0287;

    public static int homeRoot = 0x7f0a0288;

    public static int homeScrollView = 0x7f0a0289;

    public static int homeStateHost = 0x7f0a028a;

    public static int home_banner_first_thumbnail = 0x7f0a028b;

    public static int home_custom_image = 0x7f0a028c;

    public static int home_custom_item_title = 0x7f0a028d;

    public static int hotWordRecycler = 0x7f0a0291;

    public static int id_test_bg = 0x7f0a0298;

    public static int infoCard = 0x7f0a02ad;

    public static int itemLineRoot = 0x7f0a02b5;

    public static int ivAwayTeamLogo = 0x7f0a02bb;

    public static int ivBackButton = 0x7f0a02bd;

    public static int ivBackIcon = 0x7f0a02be;

    public static int ivBannerGoPremiumIcon = 0x7f0a02c1;

    public static int ivBannerOkIcon = 0x7f0a02c2;

    public static int ivCastAvatar = 0x7f0a02c6;

    public static int ivCollection = 0x7f0a02ca;

    public static int ivCover = 0x7f0a02cb;

    public static int ivDelete = 0x7f0a02cd;

    public static int ivDrawerStar = 0x7f0a02ce;

    public static int ivDrawerVideoType = 0x7f0a02cf;

    public static int ivEpisodeMemberIcon = 0x7f0a02d0;

    public static int ivFullScreenIcon = 0x7f0a02d3;

    public static int ivFullScreenPremium = 0x7f0a02d4;

    public static int ivFullscreenHintIcon = 0x7f0a02d5;

    public static int ivFullscreenIcon = 0x7f0a02d6;

    public static int ivGoPremiumIcon = 0x7f0a02d7;

    public static int ivHomeTeamLogo = 0x7f0a02d9;

    public static int ivLinePlaying = 0x7f0a02dd;

    public static int ivLiveDefault = 0x7f0a02de;

    public static int ivMoviePreviewPremium = 0x7f0a02e0;

    public static int ivNavHistory = 0x7f0a02e1;

    public static int ivNavHome = 0x7f0a02e2;

    public static int ivNavLogo = 0x7f0a02e3;

    public static int ivNavPremium = 0x7f0a02e4;

    public static int ivNavRemoveAds = 0x7f0a02e5;

    public static int ivNavSearch = 0x7f0a02e6;

    public static int ivOkButtonIcon = 0x7f0a02e7;

    public static int ivOkIcon = 0x7f0a02e8;

    public static int ivPauseAdOkIcon = 0x7f0a02ea;

    public static int ivPauseAdPlayIcon = 0x7f0a02eb;

    public static int ivPlayFullScreen = 0x7f0a02ec;

    public static int ivPlayPremium = 0x7f0a02ee;

    public static int ivPlayerCover = 0x7f0a02ef;

    public static int ivPlayerPlaceholder = 0x7f0a02f0;

    public static int ivPlayingIndicator = 0x7f0a02f1;

    public static int ivPremiumBadgeIcon = 0x7f0a02f3;

    public static int ivSearch = 0x7f0a02f6;

    public static int ivStar = 0x7f0a02f9;

    public static int ivStickyStar = 0x7f0a02fc;

    public static int ivStickyVideoType = 0x7f0a02fd;

    public static int ivVideoLoading = 0x7f0a0301;

    public static int ivVideoType = 0x7f0a0302;

    public static int keyboardPanel = 0x7f0a032c;

    public static int keyboardScrollView = 0x7f0a032e;

    public static int layoutBackHint = 0x7f0a0342;

    public static int layoutBottomActions = 0x7f0a0343;

    public static int layoutDescription = 0x7f0a0344;

    public static int layoutDrawerMeta = 0x7f0a0345;

    public static int layoutEpisodeContent = 0x7f0a0346;

    public static int layoutEpisodeMemberTag = 0x7f0a0347;

    public static int layoutErrorOverlay = 0x7f0a0348;

    public static int layoutLiveFinished = 0x7f0a034a;

    public static int layoutMeta = 0x7f0a034b;

    public static int layoutMoviePreviewCountdown = 0x7f0a034c;

    public static int layoutNavBar = 0x7f0a034d;

    public static int layoutPressOkHint = 0x7f0a034e;

    public static int layoutPreviewBanner = 0x7f0a034f;

    public static int layoutPreviewExpired = 0x7f0a0350;

    public static int layoutRightContent = 0x7f0a0351;

    public static int layoutStickyHeader = 0x7f0a0353;

    public static int layoutStickyInfo = 0x7f0a0354;

    public static int layoutStickyMeta = 0x7f0a0355;

    public static int linesGroup = 0x7f0a0368;

    public static int monthlyHotTag = 0x7f0a03be;

    public static int movieListFragmentContainer = 0x7f0a03c2;

    public static int navHistory = 0x7f0a03ee;

    public static int navHome = 0x7f0a03ef;

    public static int navLogo = 0x7f0a03f0;

    public static int navPremiumTab = 0x7f0a03f1;

    public static int navSearch = 0x7f0a03f2;

    public static int okIcon = 0x7f0a0411;

    public static int pauseAdContainer = 0x7f0a0434;

    public static int pauseAdHintContainer = 0x7f0a0435;

    public static int pauseAdIconContainer = 0x7f0a0436;

    public static int pauseAdOverlayInfo = 0x7f0a0437;

    public static int pauseAdPlayerAnchor = 0x7f0a0438;

    public static int playerAnchor = 0x7f0a043f;

    public static int playerBottomGradient = 0x7f0a0440;

    public static int playerClickArea = 0x7f0a0441;

    public static int playerControlBar = 0x7f0a0442;

    public static int playerFocusBorder = 0x7f0a0443;

    public static int playerSettingsPanel = 0x7f0a0444;

    public static int playerViewContainer = 0x7f0a0445;

    public static int posterCardCover = 0x7f0a044b;

    public static int posterCardPanel = 0x7f0a044c;

    public static int posterCardTitle = 0x7f0a044d;

    public static int posterCornerBadge = 0x7f0a044e;

    public static int posterMemberAudioBadge = 0x7f0a0450;

    public static int premiumBadge = 0x7f0a0451;

    public static int prerollAdSkipButton = 0x7f0a0453;

    public static int pressOkHintArea = 0x7f0a0454;

    public static int pressOkHintPrefix = 0x7f0a0455;

    public static int pressOkHintSuffix = 0x7f0a0456;

    public static int previewingHintRow = 0x7f0a0458;

    public static int progressBar = 0x7f0a045a;

    public static int recommendCardRoot = 0x7f0a046d;

    public static int recommendEmptyState = 0x7f0a046e;

    public static int removeAdsArea = 0x7f0a048a;

    public static int removeAdsOkIcon = 0x7f0a048b;

    public static int removeAdsPrefix = 0x7f0a048c;

    public static int removeAdsPremiumIcon = 0x7f0a048d;

    public static int removeAdsSuffix = 0x7f0a048e;

    public static int resultPanel = 0x7f0a0492;

    public static int resultStateHost = 0x7f0a0493;

    public static int rvDrawerCast = 0x7f0a04ac;

    public static int rvEpisodes = 0x7f0a04ad;

    public static int rvLiveLines = 0x7f0a04af;

    public static int rvRecommend = 0x7f0a04b0;

    public static int rvSeasons = 0x7f0a04b1;

    public static int scrollPanel = 0x7f0a04c5;

    public static int scrollView = 0x7f0a04c6;

    public static int searchBackIcon = 0x7f0a04c9;

    public static int searchFragmentContainer = 0x7f0a04cb;

    public static int searchInputContainer = 0x7f0a04cc;

    public static int searchInputEditText = 0x7f0a04cd;

    public static int searchInputIcon = 0x7f0a04ce;

    public static int searchInputUnderline = 0x7f0a04cf;

    public static int searchKeyboardRecycler = 0x7f0a04d0;

    public static int searchResultFragmentContainer = 0x7f0a04d1;

    public static int searchResultGridRecycler = 0x7f0a04d2;

    public static int searchResultScroll = 0x7f0a04d3;

    public static int searchScrollContent = 0x7f0a04d4;

    public static int searchTabRecycler = 0x7f0a04d5;

    public static int sectionContainer = 0x7f0a04e1;

    public static int sectionRecycler = 0x7f0a04e2;

    public static int sectionTitle = 0x7f0a04e3;

    public static int shelfCardRoot = 0x7f0a0521;

    public static int skipHintArea = 0x7f0a052a;

    public static int skipHintIcon = 0x7f0a052b;

    public static int skipHintPrefix = 0x7f0a052c;

    public static int skipHintSuffix = 0x7f0a052d;

    public static int skuMonthlyCard = 0x7f0a0531;

    public static int skuQuarterlyCard = 0x7f0a0532;

    public static int skuYearlyCard = 0x7f0a0533;

    public static int sortFilterRecycler = 0x7f0a053b;

    public static int sportBottomLiveBackground = 0x7f0a054f;

    public static int sportBottomStatusBackground = 0x7f0a0550;

    public static int sportBottomStatusContainer = 0x7f0a0551;

    public static int sportBottomStatusText = 0x7f0a0552;

    public static int sportCardLiveBackground = 0x7f0a0553;

    public static int sportCardRoot = 0x7f0a0554;

    public static int sportCardUpcomingBackground = 0x7f0a0555;

    public static int sportCenterContent = 0x7f0a0556;

    public static int sportCenterPrimaryText = 0x7f0a0557;

    public static int sportCenterScoreContainer = 0x7f0a0558;

    public static int sportCenterSecondaryText = 0x7f0a0559;

    public static int sportContainer = 0x7f0a055a;

    public static int sportContentContainer = 0x7f0a055b;

    public static int sportFocusStroke = 0x7f0a055c;

    public static int sportLiveIcon = 0x7f0a055d;

    public static int sportRecycler = 0x7f0a055e;

    public static int sportRoundText = 0x7f0a055f;

    public static int sportTeamAwayContainer = 0x7f0a0560;

    public static int sportTeamAwayLogo = 0x7f0a0561;

    public static int sportTeamAwayName = 0x7f0a0562;

    public static int sportTeamHomeContainer = 0x7f0a0563;

    public static int sportTeamHomeLogo = 0x7f0a0564;

    public static int sportTeamHomeName = 0x7f0a0565;

    public static int sportTitle = 0x7f0a0566;

    public static int stickyInfoBackground = 0x7f0a0578;

    public static int stickyLeftBottomBackground = 0x7f0a0579;

    public static int stickyLeftMiddleBackground = 0x7f0a057a;

    public static int stickyLeftTopBackground = 0x7f0a057b;

    public static int stickyPlayerAnchor = 0x7f0a057c;

    public static int stickyPlayerClickArea = 0x7f0a057d;

    public static int storeMarkContainer = 0x7f0a057f;

    public static int storeMarkView = 0x7f0a0580;

    public static int sub_operation_filter_icon = 0x7f0a0585;

    public static int sub_operation_filter_title = 0x7f0a0586;

    public static int suggestPanel = 0x7f0a058f;

    public static int suggestTitle = 0x7f0a0590;

    public static int tabAll = 0x7f0a0599;

    public static int tabContainer = 0x7f0a059a;

    public static int tabKids = 0x7f0a059b;

    public static int tabMovie = 0x7f0a059d;

    public static int tabScrollView = 0x7f0a059e;

    public static int tabShortTv = 0x7f0a059f;

    public static int tabTvShow = 0x7f0a05a0;

    public static int topBar = 0x7f0a05d0;

    public static int topLayout = 0x7f0a05d1;

    public static int topNavBar = 0x7f0a05d2;

    public static int topOverlay = 0x7f0a05d4;

    public static int tvAwayTeamName = 0x7f0a05ef;

    public static int tvBackHintPrefix = 0x7f0a05f0;

    public static int tvBackHintSuffix = 0x7f0a05f1;

    public static int tvBannerGoPremiumText = 0x7f0a05f2;

    public static int tvBannerHintPrefix = 0x7f0a05f3;

    public static int tvBannerPreviewing = 0x7f0a05f4;

    public static int tvBannerUnlockSuffix = 0x7f0a05f5;

    public static int tvCastLabel = 0x7f0a05fb;

    public static int tvCastName = 0x7f0a05fc;

    public static int tvCastRole = 0x7f0a05fd;

    public static int tvCollection = 0x7f0a0600;

    public static int tvCountdownLabel = 0x7f0a0603;

    public static int tvCountdownValue = 0x7f0a0604;

    public static int tvDescription = 0x7f0a0609;

    public static int tvDrawerGenre = 0x7f0a060b;

    public static int tvDrawerRating = 0x7f0a060c;

    public static int tvDrawerTitle = 0x7f0a060d;

    public static int tvDrawerYear = 0x7f0a060e;

    public static int tvEpisodeNum = 0x7f0a0610;

    public static int tvEpisodesTitle = 0x7f0a0611;

    public static int tvErrorInfo = 0x7f0a0612;

    public static int tvForYouTitle = 0x7f0a0614;

    public static int tvFullScreen = 0x7f0a0615;

    public static int tvGenre = 0x7f0a0616;

    public static int tvGoPremiumText = 0x7f0a0617;

    public static int tvHomeTeamName = 0x7f0a061a;

    public static int tvLineButton = 0x7f0a061d;

    public static int tvLinesHint = 0x7f0a061e;

    public static int tvLiveFinishInfo = 0x7f0a061f;

    public static int tvLiveFinished = 0x7f0a0620;

    public static int tvMatchDate = 0x7f0a0623;

    public static int tvMatchTime = 0x7f0a0624;

    public static int tvMatchTitle = 0x7f0a0625;

    public static int tvMonthlyPrice = 0x7f0a0627;

    public static int tvMonthlyTitle = 0x7f0a0628;

    public static int tvMoviePreviewCountdown = 0x7f0a0629;

    public static int tvMoviePreviewUnlock = 0x7f0a062a;

    public static int tvMoviePreviewing = 0x7f0a062b;

    public static int tvNavHistory = 0x7f0a062d;

    public static int tvNavHome = 0x7f0a062e;

    public static int tvNavLogo = 0x7f0a062f;

    public static int tvNavPremium = 0x7f0a0630;

    public static int tvNavRemoveAds = 0x7f0a0631;

    public static int tvNavSearch = 0x7f0a0632;

    public static int tvNotStartedHint = 0x7f0a0633;

    public static int tvOption = 0x7f0a0634;

    public static int tvOverviewContent = 0x7f0a0638;

    public static int tvPageTitle = 0x7f0a0639;

    public static int tvPauseAdAppName = 0x7f0a063a;

    public static int tvPauseAdHintOkAction = 0x7f0a063b;

    public static int tvPauseAdHintPressOk = 0x7f0a063c;

    public static int tvPauseAdTitle = 0x7f0a063d;

    public static int tvPenaltyScore = 0x7f0a063e;

    public static int tvPlayFullScreen = 0x7f0a063f;

    public static int tvPlayerView = 0x7f0a0640;

    public static int tvPosterCornerBadgeLabel = 0x7f0a0641;

    public static int tvPosterMemberTextBadgeLabel = 0x7f0a0642;

    public static int tvPosterMemberTextBadgeMemberContainer = 0x7f0a0643;

    public static int tvPosterMemberTextBadgeMemberIcon = 0x7f0a0644;

    public static int tvPosterMemberTextBadgeRoot = 0x7f0a0645;

    public static int tvPremiumBadge = 0x7f0a0646;

    public static int tvPressOkHint = 0x7f0a0647;

    public static int tvPressOkHintEnd = 0x7f0a0648;

    public static int tvPressOkHintPrefix = 0x7f0a0649;

    public static int tvPressOkHintSuffix = 0x7f0a064a;

    public static int tvPreviewExpiredDesc = 0x7f0a064b;

    public static int tvPreviewExpiredTitle = 0x7f0a064c;

    public static int tvPreviewTimer = 0x7f0a064d;

    public static int tvQrCodeFrame = 0x7f0a064e;

    public static int tvQrCodeImage = 0x7f0a064f;

    public static int tvQrLoginArrow = 0x7f0a0650;

    public static int tvQrLoginBackHint = 0x7f0a0651;

    public static int tvQrLoginBackHintIcon = 0x7f0a0652;

    public static int tvQrLoginBackHintPrefix = 0x7f0a0653;

    public static int tvQrLoginBackHintSuffix = 0x7f0a0654;

    public static int tvQrLoginBottomBanner = 0x7f0a0655;

    public static int tvQrLoginBottomBannerBg = 0x7f0a0656;

    public static int tvQrLoginBottomBannerDesc = 0x7f0a0657;

    public static int tvQrLoginBottomBannerQr = 0x7f0a0658;

    public static int tvQrLoginBottomBannerTitle = 0x7f0a0659;

    public static int tvQrLoginGuideImage = 0x7f0a065a;

    public static int tvQrLoginLoadingContainer = 0x7f0a065b;

    public static int tvQrLoginLoadingIcon = 0x7f0a065c;

    public static int tvQrLoginLoadingMask = 0x7f0a065d;

    public static int tvQrLoginLoadingText = 0x7f0a065e;

    public static int tvQrLoginMainRow = 0x7f0a065f;

    public static int tvQrLoginRoot = 0x7f0a0660;

    public static int tvQrLoginStepText = 0x7f0a0661;

    public static int tvQrLoginTitle = 0x7f0a0662;

    public static int tvQuarterlyPrice = 0x7f0a0664;

    public static int tvQuarterlyTitle = 0x7f0a0665;

    public static int tvRating = 0x7f0a0666;

    public static int tvRetryText = 0x7f0a0668;

    public static int tvRound = 0x7f0a0669;

    public static int tvSeasonLabel = 0x7f0a066a;

    public static int tvSeasonsCount = 0x7f0a066b;

    public static int tvStickyDescription = 0x7f0a0675;

    public static int tvStickyGenre = 0x7f0a0676;

    public static int tvStickyRating = 0x7f0a0677;

    public static int tvStickyTitle = 0x7f0a0678;

    public static int tvStickyYear = 0x7f0a0679;

    public static int tvTitle = 0x7f0a068a;

    public static int tvYear = 0x7f0a068e;

    public static int tvYearlyPrice = 0x7f0a068f;

    public static int tvYearlyTitle = 0x7f0a0690;

    public static int vPlayerMask = 0x7f0a06d8;

    public static int viewDrawerRatingPrefixDivider = 0x7f0a06f0;

    public static int viewPlayerBottomGradient = 0x7f0a06f6;

    public static int viewVideoTypeDivider = 0x7f0a06fa;

    public static int vipBackHint = 0x7f0a0709;

    public static int vipBenefitCard = 0x7f0a070a;

    public static int vipBenefitDivider1 = 0x7f0a070b;

    public static int vipBenefitDivider2 = 0x7f0a070c;

    public static int vipBenefitGroupNoAds = 0x7f0a070d;

    public static int vipBenefitGroupQuality = 0x7f0a070e;

    public static int vipBenefitGroupUnlimited = 0x7f0a070f;

    public static int vipBenefitGuideOneThird = 0x7f0a0710;

    public static int vipBenefitGuideTwoThird = 0x7f0a0711;

    public static int vipBenefitIconNoAds = 0x7f0a0712;

    public static int vipBenefitIconQuality = 0x7f0a0713;

    public static int vipBenefitIconUnlimited = 0x7f0a0714;

    public static int vipBenefitNoAds = 0x7f0a0715;

    public static int vipBenefitQuality = 0x7f0a0716;

    public static int vipBenefitUnlimited = 0x7f0a0717;

    public static int vipDialogMask = 0x7f0a0718;

    public static int vipInfoCard = 0x7f0a0719;

    public static int vipLoginTip = 0x7f0a071a;

    public static int vipLogoutDialog = 0x7f0a071b;

    public static int vipLogoutDialogDesc = 0x7f0a071c;

    public static int vipLogoutDialogTitle = 0x7f0a071d;

    public static int vipPayFragmentContainer = 0x7f0a071e;

    public static int vipPayRoot = 0x7f0a071f;

    public static int vipPayTitle = 0x7f0a0720;

    public static int vipPaymentFailedDialog = 0x7f0a0721;

    public static int vipPaymentFailedDialogDesc = 0x7f0a0722;

    public static int vipPaymentFailedDialogTitle = 0x7f0a0723;

    public static int vipPlanTag = 0x7f0a0724;

    public static int vipPlanTagLogged = 0x7f0a0725;

    public static int vipPlanTagPremiumGuest = 0x7f0a0726;

    public static int vipPlanTagPremiumGuestIcon = 0x7f0a0727;

    public static int vipPlanTagPremiumGuestText = 0x7f0a0728;

    public static int vipPlanTagPremiumGuestValidity = 0x7f0a0729;

    public static int vipPlanTagPremiumLogged = 0x7f0a072a;

    public static int vipPlanTagPremiumLoggedIcon = 0x7f0a072b;

    public static int vipPlanTagPremiumLoggedText = 0x7f0a072c;

    public static int vipPlanTagPremiumLoggedValidity = 0x7f0a072d;

    public static int vipProtectLoginDialog = 0x7f0a072e;

    public static int vipProtectLoginDialogDesc = 0x7f0a072f;

    public static int vipProtectLoginDialogTitle = 0x7f0a0730;

    public static int vipQrAmount = 0x7f0a0731;

    public static int vipQrCard = 0x7f0a0732;

    public static int vipQrImage = 0x7f0a0733;

    public static int vipQrTip = 0x7f0a0734;

    public static int vipSkuArrow = 0x7f0a0735;

    public static int vipTransferDialog = 0x7f0a0736;

    public static int vipTransferDialogDesc = 0x7f0a0737;

    public static int vipTransferDialogTitle = 0x7f0a0738;

    public static int vipTrialEntryArea = 0x7f0a0739;

    public static int vipTrialEntryTextBtn = 0x7f0a073a;

    public static int vipTrialEntryTextLayout = 0x7f0a073b;

    public static int vipUserAvatar = 0x7f0a073c;

    public static int vipUserId = 0x7f0a073d;

    public static int vipUserName = 0x7f0a073e;

    public static int vipVisitorId = 0x7f0a073f;

    public static int webview_card = 0x7f0a0747;

    public static int yearFilterRecycler = 0x7f0a075b;

    /**
     * Not meant to be instantiated.
     */
    private id() {
    }
  }

  /**
   * Holds the layout resource IDs (type byte 0x0d). These are passed to inflate or setContentView.
   */
  public static final class layout {
    public static int activity_collection = 0x7f0d0028;

    public static int activity_collection_edit = 0x7f0d0029;

    public static int activity_content_list = 0x7f0d002a;

    public static int activity_detail_player = 0x7f0d002c;

    public static int activity_history = 0x7f0d002e;

    public static int activity_history_edit = 0x7f0d002f;

    public static int activity_live_detail = 0x7f0d0030;

    public static int activity_movie_list = 0x7f0d0034;

    public static int activity_search = 0x7f0d003b;

    public static int activity_vip_pay = 0x7f0d005f;

    public static int dialog_tv_qr_login = 0x7f0d0096;

    public static int fragment_ad_home_shelf_popup = 0x7f0d00aa;

    public static int fragment_channel = 0x7f0d00ac;

    public static int fragment_collection = 0x7f0d00ad;

    public static int fragment_collection_edit = 0x7f0d00ae;

    public static int fragment_content_list = 0x7f0d00af;

    public static int fragment_detail = 0x7f0d00b1;

    public static int fragment_detail_drawer = 0x7f0d00b2;

    public static int fragment_full_screen = 0x7f0d00b5;

    public static int fragment_history = 0x7f0d00b6;

    public static int fragment_history_edit = 0x7f0d00b7;

    public static int fragment_home = 0x7f0d00b8;

    public static int fragment_live_detail = 0x7f0d00ba;

    public static int fragment_live_fullscreen = 0x7f0d00bb;

    public static int fragment_movie_list = 0x7f0d00bd;

    public static int fragment_search = 0x7f0d00c1;

    public static int fragment_search_result = 0x7f0d00c2;

    public static int fragment_search_rtl_preview = 0x7f0d00c3;

    public static int fragment_short_tv_detail = 0x7f0d00c5;

    public static int fragment_vip_pay = 0x7f0d00cb;

    public static int item_ad_home_shelf_row = 0x7f0d00d8;

    public static int item_collection_card = 0x7f0d00d9;

    public static int item_collection_edit_card = 0x7f0d00da;

    public static int item_content_filter_chip = 0x7f0d00db;

    public static int item_content_grid_card = 0x7f0d00dc;

    public static int item_drawer_cast_crew = 0x7f0d00df;

    public static int item_episode = 0x7f0d00e0;

    public static int item_history_card = 0x7f0d00e2;

    public static int item_history_edit_card = 0x7f0d00e3;

    public static int item_home_banner_card = 0x7f0d00e4;

    public static int item_home_history_card = 0x7f0d00e5;

    public static int item_home_operate_custom = 0x7f0d00e6;

    public static int item_home_operate_custom_item = 0x7f0d00e7;

    public static int item_home_operate_filter = 0x7f0d00e8;

    public static int item_home_operate_filter_item = 0x7f0d00e9;

    public static int item_home_section_row = 0x7f0d00ea;

    public static int item_home_shelf_card = 0x7f0d00eb;

    public static int item_home_sport_card = 0x7f0d00ec;

    public static int item_live_line = 0x7f0d00ee;

    public static int item_live_option = 0x7f0d00ef;

    public static int item_search_hot_word = 0x7f0d00f1;

    public static int item_search_keyboard_key = 0x7f0d00f2;

    public static int item_search_keyboard_space_key = 0x7f0d00f3;

    public static int item_search_tab = 0x7f0d00f4;

    public static int item_season = 0x7f0d00f5;

    public static int item_short_tv_episode = 0x7f0d00f6;

    public static int layout_ad_countdown_skip = 0x7f0d00fb;

    public static int layout_ad_home_shelf = 0x7f0d00fc;

    public static int layout_ad_video_pause = 0x7f0d0101;

    public static int layout_ad_video_pause_overlay = 0x7f0d0102;

    public static int tv_poster_card_inner = 0x7f0d0197;

    public static int widget_bottom_actions = 0x7f0d01a3;

    public static int widget_focusable_card = 0x7f0d01a4;

    public static int widget_top_nav_bar = 0x7f0d01a5;

    public static int widget_tv_poster_corner_badge = 0x7f0d01a6;

    public static int widget_tv_poster_member_text_badge = 0x7f0d01a7;

    /**
     * Not meant to be instantiated.
     */
    private layout() {
    }
  }

  /**
   * Holds the string resource IDs (type byte 0x12). The first three are written in decimal but
   * follow the same form. For example, 2131886227 - 0x7f120000 (2131886080) = 147, which gives
   * 0x7f120093.
   */
  public static final class string {
    public static int detail_recommend_hint = 2131886227;

    /**
     * 2131886654 is 0x7f12023e, the same string type as the hex entries below.
     */
    public static int preroll_ad_skip_action = 2131886654;

    public static int preroll_ad_skip_press = 2131886655;

    public static int tv_ad_container = 0x7f1202c1;

    public static int tv_ad_skip = 0x7f1202c2;

    public static int tv_add_to_list = 0x7f1202c3;

    public static int tv_added_content = 0x7f1202c4;

    public static int tv_added_ok = 0x7f1202c5;

    public static int tv_added_title = 0x7f1202c6;

    public static int tv_added_to_list_toast = 0x7f1202c7;

    public static int tv_back_button = 0x7f1202c9;

    public static int tv_back_button_to_close = 0x7f1202ca;

    public static int tv_back_to_top = 0x7f1202cb;

    public static int tv_bottom_actions_hint_accessibility = 0x7f1202cc;

    public static int tv_bottom_actions_hint_after = 0x7f1202cd;

    public static int tv_bottom_actions_hint_before = 0x7f1202ce;

    public static int tv_collection_clear = 0x7f1202cf;

    public static int tv_collection_clear_confirm_title = 0x7f1202d0;

    public static int tv_collection_desc_action_clear = 0x7f1202d1;

    public static int tv_collection_desc_action_edit = 0x7f1202d2;

    public static int tv_collection_desc_action_exit_edit = 0x7f1202d3;

    public static int tv_collection_desc_card_item = 0x7f1202d4;

    public static int tv_collection_desc_confirm_cancel = 0x7f1202d5;

    public static int tv_collection_desc_confirm_clear = 0x7f1202d6;

    public static int tv_collection_desc_list = 0x7f1202d7;

    public static int tv_collection_desc_tab_all = 0x7f1202d8;

    public static int tv_collection_desc_tab_kids = 0x7f1202d9;

    public static int tv_collection_desc_tab_movie = 0x7f1202da;

    public static int tv_collection_desc_tab_short_tv = 0x7f1202db;

    public static int tv_collection_desc_tab_tv_show = 0x7f1202dc;

    public static int tv_collection_edit = 0x7f1202dd;

    public static int tv_collection_empty = 0x7f1202de;

    public static int tv_collection_exit_edit = 0x7f1202df;

    public static int tv_collection_title = 0x7f1202e0;

    public static int tv_content_desc_filter_country = 0x7f1202e1;

    public static int tv_content_desc_filter_genre = 0x7f1202e2;

    public static int tv_content_desc_filter_option = 0x7f1202e3;

    public static int tv_content_desc_filter_sort = 0x7f1202e4;

    public static int tv_content_desc_filter_year = 0x7f1202e5;

    public static int tv_content_desc_grid = 0x7f1202e6;

    public static int tv_detail_preview_ads_skipped_premium = 0x7f1202e7;

    public static int tv_detail_preview_unlock_all = 0x7f1202e8;

    public static int tv_detail_previewing = 0x7f1202e9;

    public static int tv_dpad_list_end_reached = 0x7f1202eb;

    public static int tv_drawer_cast_crew = 0x7f1202ec;

    public static int tv_drawer_overview = 0x7f1202ed;

    public static int tv_drawer_recommend = 0x7f1202ee;

    /**
     * Any string whose text takes format arguments must be read with getString(id, args). Without
     * the arguments, the placeholders stay unresolved.
     */
    public static int tv_duration_hours_minutes = 0x7f1202ef;

    public static int tv_duration_minutes = 0x7f1202f0;

    public static int tv_episode_content_description = 0x7f1202f1;

    public static int tv_episode_format = 0x7f1202f2;

    public static int tv_episode_item = 0x7f1202f3;

    public static int tv_episodes = 0x7f1202f4;

    public static int tv_exit_fullscreen = 0x7f1202f5;

    public static int tv_filter_title = 0x7f120312;

    public static int tv_for_you = 0x7f120313;

    public static int tv_fullscreen_trial_entry_desc = 0x7f120322;

    public static int tv_fullscreen_trial_go_premium = 0x7f120323;

    public static int tv_fullscreen_trial_previewing = 0x7f120324;

    public static int tv_fullscreen_trial_unlock_suffix = 0x7f120325;

    public static int tv_history_clear = 0x7f120326;

    public static int tv_history_clear_confirm_title = 0x7f120327;

    public static int tv_history_desc_action_clear = 0x7f120328;

    public static int tv_history_desc_card_item = 0x7f120329;

    public static int tv_history_desc_confirm_cancel = 0x7f12032a;

    public static int tv_history_desc_confirm_clear = 0x7f12032b;

    public static int tv_history_desc_list = 0x7f12032c;

    public static int tv_history_desc_tab_all = 0x7f12032d;

    public static int tv_history_desc_tab_kids = 0x7f12032e;

    public static int tv_history_desc_tab_movie = 0x7f12032f;

    public static int tv_history_desc_tab_short_tv = 0x7f120330;

    public static int tv_history_desc_tab_tv_show = 0x7f120331;

    public static int tv_history_empty = 0x7f120332;

    public static int tv_history_title = 0x7f120333;

    public static int tv_history_watch_progress = 0x7f120334;

    public static int tv_home_ad_back_to_close_hint = 0x7f120335;

    public static int tv_home_ad_popup_choices_desc = 0x7f120336;

    public static int tv_home_ad_popup_close = 0x7f120337;

    public static int tv_home_ad_popup_close_desc = 0x7f120338;

    public static int tv_home_ad_popup_media_desc = 0x7f120339;

    public static int tv_home_ad_popup_store_mark_desc = 0x7f12033a;

    public static int tv_home_ad_popup_tag_desc = 0x7f12033b;

    public static int tv_home_back_to_top = 0x7f12033c;

    public static int tv_home_banner = 0x7f12033d;

    public static int tv_home_cancel = 0x7f12033e;

    public static int tv_home_continue_watching = 0x7f12033f;

    public static int tv_home_continue_watching_entry = 0x7f120340;

    public static int tv_home_debug_vip_pay = 0x7f120341;

    public static int tv_home_desc_ad_choices = 0x7f120342;

    public static int tv_home_desc_ad_content = 0x7f120343;

    public static int tv_home_desc_ad_media = 0x7f120344;

    public static int tv_home_desc_ad_store_mark = 0x7f120345;

    public static int tv_home_desc_ad_tag = 0x7f120346;

    public static int tv_home_desc_back_to_top = 0x7f120347;

    public static int tv_home_desc_banner_card = 0x7f120348;

    public static int tv_home_desc_banner_meta_video_type = 0x7f120349;

    public static int tv_home_desc_cancel_exit = 0x7f12034a;

    public static int tv_home_desc_confirm_exit = 0x7f12034b;

    public static int tv_home_desc_debug_vip_pay = 0x7f12034c;

    public static int tv_home_desc_go_search = 0x7f12034d;

    public static int tv_home_desc_history_card = 0x7f12034e;

    public static int tv_home_desc_poster_card = 0x7f12034f;

    public static int tv_home_desc_sport_card = 0x7f120350;

    public static int tv_home_desc_sport_card_item = 0x7f120351;

    public static int tv_home_exit = 0x7f120352;

    public static int tv_home_exit_confirm = 0x7f120353;

    public static int tv_home_history = 0x7f120354;

    public static int tv_home_popular_movies = 0x7f120355;

    public static int tv_home_poster = 0x7f120356;

    public static int tv_home_sport_default_title = 0x7f120357;

    public static int tv_home_sport_live = 0x7f120358;

    public static int tv_home_sport_penalty_score_format = 0x7f120359;

    public static int tv_home_sport_upcoming = 0x7f12035a;

    public static int tv_home_top_tv_shows = 0x7f12035b;

    public static int tv_live_back_btn = 0x7f120363;

    public static int tv_live_error_info = 0x7f120364;

    public static int tv_live_finish_info = 0x7f120365;

    public static int tv_live_lines_hint = 0x7f120366;

    public static int tv_live_match_starts_in = 0x7f120367;

    public static int tv_live_premium_info = 0x7f120368;

    public static int tv_live_preview_desc = 0x7f120369;

    public static int tv_live_preview_title = 0x7f12036a;

    public static int tv_live_wait_info = 0x7f12036b;

    public static int tv_more_details = 0x7f12036f;

    public static int tv_nav_history = 0x7f120370;

    public static int tv_nav_home = 0x7f120371;

    public static int tv_nav_logo = 0x7f120372;

    public static int tv_nav_premium = 0x7f120373;

    public static int tv_nav_remove_ads = 0x7f120374;

    public static int tv_nav_search = 0x7f120375;

    public static int tv_nav_unlock_all = 0x7f120376;

    public static int tv_new_detect = 0x7f120377;

    public static int tv_next_episode = 0x7f12037a;

    public static int tv_ok_button = 0x7f12037e;

    public static int tv_pause_ad_container = 0x7f12037f;

    public static int tv_pause_ad_hint_back_action = 0x7f120380;

    public static int tv_pause_ad_hint_ok = 0x7f120381;

    public static int tv_pause_ad_hint_ok_action = 0x7f120382;

    public static int tv_pause_ad_icon_desc = 0x7f120383;

    public static int tv_play_fullscreen = 0x7f120384;

    public static int tv_press_back_hint_prefix = 0x7f1203be;

    public static int tv_press_back_hint_suffix = 0x7f1203bf;

    public static int tv_press_ok_hint_suffix = 0x7f1203c0;

    public static int tv_press_ok_to_play = 0x7f1203c1;

    public static int tv_qr_login_banner_desc = 0x7f1203c2;

    public static int tv_qr_login_banner_title = 0x7f1203c3;

    public static int tv_qr_login_desc_back_button = 0x7f1203c4;

    public static int tv_qr_login_desc_bottom_banner = 0x7f1203c5;

    public static int tv_qr_login_desc_guide_image = 0x7f1203c6;

    public static int tv_qr_login_desc_loading = 0x7f1203c7;

    public static int tv_qr_login_desc_qr_code = 0x7f1203c8;

    public static int tv_qr_login_instruction = 0x7f1203c9;

    public static int tv_qr_login_loading = 0x7f1203ca;

    public static int tv_qr_login_title = 0x7f1203cb;

    public static int tv_qr_login_toast_canceled = 0x7f1203cc;

    public static int tv_qr_login_toast_consumed = 0x7f1203cd;

    public static int tv_qr_login_toast_expired = 0x7f1203ce;

    public static int tv_qr_login_toast_load_failed = 0x7f1203cf;

    public static int tv_qr_login_toast_login_failed = 0x7f1203d0;

    public static int tv_qr_login_toast_service_unavailable = 0x7f1203d1;

    public static int tv_rating = 0x7f1203d2;

    public static int tv_recommend_hint = 0x7f1203d3;

    public static int tv_remove_from_list = 0x7f1203e0;

    public static int tv_removed_from_list_toast = 0x7f1203e1;

    public static int tv_search = 0x7f1203e2;

    public static int tv_search_action_clear = 0x7f1203e3;

    public static int tv_search_action_delete = 0x7f1203e4;

    public static int tv_search_desc_back_icon = 0x7f1203e5;

    public static int tv_search_desc_clear = 0x7f1203e6;

    public static int tv_search_desc_delete = 0x7f1203e7;

    public static int tv_search_desc_hot_words = 0x7f1203e8;

    public static int tv_search_desc_input_field = 0x7f1203e9;

    public static int tv_search_desc_input_icon = 0x7f1203ea;

    public static int tv_search_desc_keyboard = 0x7f1203eb;

    public static int tv_search_desc_keyboard_key = 0x7f1203ec;

    public static int tv_search_desc_keyboard_space = 0x7f1203ed;

    public static int tv_search_desc_result_list = 0x7f1203ee;

    public static int tv_search_desc_tab_all = 0x7f1203ef;

    public static int tv_search_desc_tab_dynamic = 0x7f1203f0;

    public static int tv_search_desc_tab_movie = 0x7f1203f1;

    public static int tv_search_desc_tab_tv_show = 0x7f1203f2;

    public static int tv_search_hot_word_1 = 0x7f1203f3;

    public static int tv_search_hot_word_2 = 0x7f1203f4;

    public static int tv_search_hot_word_3 = 0x7f1203f5;

    public static int tv_search_hot_word_4 = 0x7f1203f6;

    public static int tv_search_hot_word_5 = 0x7f1203f7;

    public static int tv_search_input_hint = 0x7f1203f8;

    public static int tv_search_no_content = 0x7f1203f9;

    public static int tv_search_suggest_title = 0x7f1203fa;

    public static int tv_search_tab_all = 0x7f1203fb;

    public static int tv_search_tab_kids = 0x7f1203fc;

    public static int tv_search_tab_movie = 0x7f1203fd;

    public static int tv_search_tab_short_tv = 0x7f1203fe;

    public static int tv_search_tab_tv_show = 0x7f1203ff;

    public static int tv_search_title_default = 0x7f120400;

    public static int tv_search_title_with_keyword = 0x7f120401;

    public static int tv_season_content_description = 0x7f120402;

    public static int tv_season_format = 0x7f120403;

    public static int tv_season_item = 0x7f120404;

    public static int tv_season_short_format = 0x7f120405;

    public static int tv_seasons_count = 0x7f120406;

    public static int tv_settings_hint_prefix = 0x7f120415;

    public static int tv_vip_pay_action_login = 0x7f120436;

    public static int tv_vip_pay_action_logout = 0x7f120437;

    public static int tv_vip_pay_action_restore = 0x7f120438;

    public static int tv_vip_pay_back_hint = 0x7f120439;

    public static int tv_vip_pay_benefit_no_ads = 0x7f12043a;

    public static int tv_vip_pay_benefit_quality = 0x7f12043b;

    public static int tv_vip_pay_benefit_unlimited = 0x7f12043c;

    public static int tv_vip_pay_desc_monthly_sku = 0x7f12043d;

    public static int tv_vip_pay_desc_qr_card = 0x7f12043e;

    public static int tv_vip_pay_desc_qr_code = 0x7f12043f;

    public static int tv_vip_pay_desc_quarterly_sku = 0x7f120440;

    public static int tv_vip_pay_desc_yearly_sku = 0x7f120441;

    public static int tv_vip_pay_dialog_logout_cancel = 0x7f120442;

    public static int tv_vip_pay_dialog_logout_confirm = 0x7f120443;

    public static int tv_vip_pay_dialog_logout_desc = 0x7f120444;

    public static int tv_vip_pay_dialog_logout_title = 0x7f120445;

    public static int tv_vip_pay_dialog_payment_not_completed_desc = 0x7f120446;

    public static int tv_vip_pay_dialog_payment_not_completed_title = 0x7f120447;

    public static int tv_vip_pay_dialog_protect_login_desc = 0x7f120448;

    public static int tv_vip_pay_dialog_protect_login_later = 0x7f120449;

    public static int tv_vip_pay_dialog_protect_login_title = 0x7f12044a;

    public static int tv_vip_pay_dialog_transfer_add = 0x7f12044b;

    public static int tv_vip_pay_dialog_transfer_desc = 0x7f12044c;

    public static int tv_vip_pay_dialog_transfer_skip = 0x7f12044d;

    public static int tv_vip_pay_dialog_transfer_title = 0x7f12044e;

    public static int tv_vip_pay_free_plan = 0x7f12044f;

    public static int tv_vip_pay_hot = 0x7f120450;

    public static int tv_vip_pay_login_tip = 0x7f120451;

    public static int tv_vip_pay_login_tip_transfer = 0x7f120452;

    public static int tv_vip_pay_monthly_premium = 0x7f120453;

    public static int tv_vip_pay_no_more_options = 0x7f120454;

    public static int tv_vip_pay_plan_premium = 0x7f120455;

    public static int tv_vip_pay_plan_premium_temp = 0x7f120456;

    public static int tv_vip_pay_plan_valid_until_temp = 0x7f120457;

    public static int tv_vip_pay_quarterly_premium = 0x7f120458;

    public static int tv_vip_pay_scan_tip = 0x7f120459;

    public static int tv_vip_pay_title = 0x7f12045a;

    public static int tv_vip_pay_title_keep_benefits = 0x7f12045b;

    public static int tv_vip_pay_toast_create_order_failed = 0x7f12045c;

    public static int tv_vip_pay_toast_load_sku_failed = 0x7f12045d;

    public static int tv_vip_pay_toast_login_unavailable = 0x7f12045e;

    public static int tv_vip_pay_toast_poll_timeout = 0x7f12045f;

    public static int tv_vip_pay_toast_purchase_cancel = 0x7f120460;

    public static int tv_vip_pay_toast_purchase_fail_temp = 0x7f120461;

    public static int tv_vip_pay_toast_purchase_success = 0x7f120462;

    public static int tv_vip_pay_toast_qr_generate_failed = 0x7f120463;

    public static int tv_vip_pay_toast_restore_failed = 0x7f120464;

    public static int tv_vip_pay_toast_restore_no_membership = 0x7f120465;

    public static int tv_vip_pay_toast_restore_success = 0x7f120466;

    public static int tv_vip_pay_toast_transfer_added = 0x7f120467;

    public static int tv_vip_pay_toast_transfer_skipped = 0x7f120468;

    public static int tv_vip_pay_todo_login = 0x7f120469;

    public static int tv_vip_pay_todo_restore = 0x7f12046a;

    public static int tv_vip_pay_user_id_format = 0x7f12046b;

    public static int tv_vip_pay_visitor_id_format = 0x7f12046c;

    public static int tv_vip_pay_yearly_premium = 0x7f12046d;

    /**
     * Not meant to be instantiated.
     */
    private string() {
    }
  }

  /**
   * Holds the style resource IDs (type byte 0x13). These are used as themes or shape appearances
   * rather than as values.
   */
  public static final class style {
    public static int Theme_Tordador_NoActionBar = 0x7f1302c3;

    public static int tv_avatar_circle_shape = 0x7f1304dd;

    public static int tv_card_cover_shape = 0x7f1304de;

    public static int tv_history_card_cover_shape = 0x7f1304df;

    public static int tv_poster_card_cover_shape_flat = 0x7f1304e0;

    public static int tv_poster_card_cover_shape_top_rounded = 0x7f1304e1;

    public static int tv_qr_login_side_panel_animation = 0x7f1304e2;

    public static int tv_vip_avatar_circle_shape = 0x7f1304e3;

    /**
     * Not meant to be instantiated.
     */
    private style() {
    }
  }
}
