package com.transsion.tvui;

/**
 * Holds the string resource IDs (type byte 0x12). The first three are written in decimal but
 * follow the same form. For example, 2131886227 - 0x7f120000 (2131886080) = 147, which gives
 * 0x7f120093.
 */
public final class R$string {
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
  private R$string() {
  }
}
