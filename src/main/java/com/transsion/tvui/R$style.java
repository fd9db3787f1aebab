package com.transsion.tvui;

/**
 * Holds the style resource IDs (type byte 0x13). These are used as themes or shape appearances
 * rather than as values.
 */
public final class R$style {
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
  private R$style() {
  }
}
