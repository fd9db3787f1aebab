package com.transsion.tvui;

/**
 * Holds the color resource IDs for this module. Fields are public static but not final, so their
 * values can change when the app is linked and they cannot be used as switch case labels. Each
 * value follows the Android 0xPPTTEEEE form: package 0x7f, type 0x06 for colors, then the entry
 * index.
 */
public final class R$color {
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
  private R$color() {
  }
}
