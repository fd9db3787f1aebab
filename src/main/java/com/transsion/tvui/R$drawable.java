package com.transsion.tvui;

/**
 * Holds the drawable resource IDs, all with type byte 0x08. Some names here, such as text_color_*
 * and tint_color_*, sit under drawable. Looking them up as color resources would fail the type
 * check.
 */
public final class R$drawable {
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
  private R$drawable() {
  }
}
