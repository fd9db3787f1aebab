package com.transsion.tvui;

/**
 * Holds the dimension resource IDs. Type byte 0x07 marks each entry as a dimension, so these are
 * read with getDimension or getDimensionPixelSize, not as plain ints.
 */
public final class R$dimen {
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
  private R$dimen() {
  }
}
