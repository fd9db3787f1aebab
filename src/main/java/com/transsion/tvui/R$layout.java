package com.transsion.tvui;

/**
 * Holds the layout resource IDs (type byte 0x0d). These are passed to inflate or setContentView.
 */
public final class R$layout {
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
  private R$layout() {
  }
}
