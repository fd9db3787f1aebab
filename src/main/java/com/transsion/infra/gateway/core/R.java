package com.transsion.infra.gateway.core;

/** The resource ids of this package, one nested class per resource type. */
public final class R {
  private R() {
  }

  /**
   * Resource ids for the drawables this module can refer to, one static int per drawable name. Each
   * value follows the Android id layout 0xPPTTEEEE: 0x7f is the application package, 0x08 is the
   * type, and the low 16 bits are the entry index. For example, 0x7f08002f is entry 0x002f of type
   * 0x08.
   */
  public static final class drawable {
      /**
       * The fields are static but not final, so code that reads them gets the value at run time
       * instead of a constant copied in at compile time. That is why they cannot be used as switch
       * case labels or annotation arguments. Compare them with if/else or look them up by value.
       */
      public static int abc_ab_share_pack_mtrl_alpha = 0x7f08002f;
      public static int abc_action_bar_item_background_material = 0x7f080030;
      public static int abc_btn_borderless_material = 0x7f080031;
      public static int abc_btn_check_material = 0x7f080032;
      public static int abc_btn_check_material_anim = 0x7f080033;
      public static int abc_btn_check_to_on_mtrl_000 = 0x7f080034;
      public static int abc_btn_check_to_on_mtrl_015 = 0x7f080035;
      public static int abc_btn_colored_material = 0x7f080036;
      public static int abc_btn_default_mtrl_shape = 0x7f080037;
      public static int abc_btn_radio_material = 0x7f080038;
      public static int abc_btn_radio_material_anim = 0x7f080039;
      public static int abc_btn_radio_to_on_mtrl_000 = 0x7f08003a;
      public static int abc_btn_radio_to_on_mtrl_015 = 0x7f08003b;
      public static int abc_btn_switch_to_on_mtrl_00001 = 0x7f08003c;
      public static int abc_btn_switch_to_on_mtrl_00012 = 0x7f08003d;
      public static int abc_cab_background_internal_bg = 0x7f08003e;
      public static int abc_cab_background_top_material = 0x7f08003f;
      public static int abc_cab_background_top_mtrl_alpha = 0x7f080040;
      public static int abc_control_background_material = 0x7f080041;
      public static int abc_dialog_material_background = 0x7f080042;
      public static int abc_edit_text_material = 0x7f080043;
      public static int abc_ic_ab_back_material = 0x7f080044;
      public static int abc_ic_arrow_drop_right_black_24dp = 0x7f080045;
      public static int abc_ic_clear_material = 0x7f080046;
      public static int abc_ic_commit_search_api_mtrl_alpha = 0x7f080047;
      public static int abc_ic_go_search_api_material = 0x7f080048;
      public static int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080049;
      public static int abc_ic_menu_cut_mtrl_alpha = 0x7f08004a;
      public static int abc_ic_menu_overflow_material = 0x7f08004b;
      public static int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08004c;
      public static int abc_ic_menu_selectall_mtrl_alpha = 0x7f08004d;
      public static int abc_ic_menu_share_mtrl_alpha = 0x7f08004e;
      public static int abc_ic_search_api_material = 0x7f08004f;
      public static int abc_ic_voice_search_api_material = 0x7f080050;
      public static int abc_item_background_holo_dark = 0x7f080051;
      public static int abc_item_background_holo_light = 0x7f080052;
      public static int abc_list_divider_material = 0x7f080053;
      public static int abc_list_divider_mtrl_alpha = 0x7f080054;
      public static int abc_list_focused_holo = 0x7f080055;
      public static int abc_list_longpressed_holo = 0x7f080056;
      public static int abc_list_pressed_holo_dark = 0x7f080057;
      public static int abc_list_pressed_holo_light = 0x7f080058;
      public static int abc_list_selector_background_transition_holo_dark = 0x7f080059;
      public static int abc_list_selector_background_transition_holo_light = 0x7f08005a;
      public static int abc_list_selector_disabled_holo_dark = 0x7f08005b;
      public static int abc_list_selector_disabled_holo_light = 0x7f08005c;
      public static int abc_list_selector_holo_dark = 0x7f08005d;
      public static int abc_list_selector_holo_light = 0x7f08005e;
      public static int abc_menu_hardkey_panel_mtrl_mult = 0x7f08005f;
      public static int abc_popup_background_mtrl_mult = 0x7f080060;
      public static int abc_ratingbar_indicator_material = 0x7f080061;
      public static int abc_ratingbar_material = 0x7f080062;
      public static int abc_ratingbar_small_material = 0x7f080063;
      public static int abc_scrubber_control_off_mtrl_alpha = 0x7f080064;
      public static int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080065;
      public static int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080066;
      public static int abc_scrubber_primary_mtrl_alpha = 0x7f080067;
      public static int abc_scrubber_track_mtrl_alpha = 0x7f080068;
      public static int abc_seekbar_thumb_material = 0x7f080069;
      public static int abc_seekbar_tick_mark_material = 0x7f08006a;
      public static int abc_seekbar_track_material = 0x7f08006b;
      public static int abc_spinner_mtrl_am_alpha = 0x7f08006c;
      public static int abc_spinner_textfield_background_material = 0x7f08006d;
      public static int abc_star_black_48dp = 0x7f08006e;
      public static int abc_star_half_black_48dp = 0x7f08006f;
      public static int abc_switch_thumb_material = 0x7f080070;
      public static int abc_switch_track_mtrl_alpha = 0x7f080071;
      public static int abc_tab_indicator_material = 0x7f080072;
      public static int abc_tab_indicator_mtrl_alpha = 0x7f080073;
      public static int abc_text_cursor_material = 0x7f080074;
      public static int abc_text_select_handle_left_mtrl = 0x7f080075;
      public static int abc_text_select_handle_middle_mtrl = 0x7f080076;
      public static int abc_text_select_handle_right_mtrl = 0x7f080077;
      public static int abc_textfield_activated_mtrl_alpha = 0x7f080078;
      public static int abc_textfield_default_mtrl_alpha = 0x7f080079;
      public static int abc_textfield_search_activated_mtrl_alpha = 0x7f08007a;
      public static int abc_textfield_search_default_mtrl_alpha = 0x7f08007b;
      public static int abc_textfield_search_material = 0x7f08007c;
      public static int abc_vector_test = 0x7f08007d;
      /**
       * The jump from 0x7f08007d to 0x7f0800a3 is expected. Ids are numbered over the whole app's
       * drawable table, and this class holds only the names this module can see, so gaps mean other
       * drawables sit in between, not missing entries.
       */
      public static int avd_hide_password = 0x7f0800a3;
      public static int avd_show_password = 0x7f0800a4;
      /**
       * Names that come in pairs, such as a checked and an unchecked state or an animation between
       * them, get separate ids. Swapping one for the other compiles, but it shows the wrong state.
       */
      public static int btn_checkbox_checked_mtrl = 0x7f080117;
      public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080118;
      public static int btn_checkbox_unchecked_mtrl = 0x7f080119;
      public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f08011a;
      public static int btn_radio_off_mtrl = 0x7f08011b;
      public static int btn_radio_off_to_on_mtrl_animation = 0x7f08011c;
      public static int btn_radio_on_mtrl = 0x7f08011d;
      public static int btn_radio_on_to_off_mtrl_animation = 0x7f08011e;
      public static int design_fab_background = 0x7f080139;
      public static int design_ic_visibility = 0x7f08013a;
      public static int design_ic_visibility_off = 0x7f08013b;
      public static int design_password_eye = 0x7f08013c;
      public static int design_snackbar_background = 0x7f08013d;
      public static int ic_clock_black_24dp = 0x7f0801e4;
      public static int ic_keyboard_black_24dp = 0x7f0801fe;
      public static int ic_m3_chip_check = 0x7f080204;
      public static int ic_m3_chip_checked_circle = 0x7f080205;
      public static int ic_m3_chip_close = 0x7f080206;
      public static int ic_mtrl_checked_circle = 0x7f08020a;
      public static int ic_mtrl_chip_checked_black = 0x7f08020b;
      public static int ic_mtrl_chip_checked_circle = 0x7f08020c;
      public static int ic_mtrl_chip_close_circle = 0x7f08020d;
      public static int m3_popupmenu_background_overlay = 0x7f080278;
      public static int m3_radiobutton_ripple = 0x7f080279;
      public static int m3_selection_control_ripple = 0x7f08027a;
      public static int m3_tabs_background = 0x7f08027b;
      public static int m3_tabs_line_indicator = 0x7f08027c;
      public static int m3_tabs_rounded_line_indicator = 0x7f08027d;
      public static int m3_tabs_transparent_background = 0x7f08027e;
      public static int material_cursor_drawable = 0x7f08027f;
      public static int material_ic_calendar_black_24dp = 0x7f080280;
      public static int material_ic_clear_black_24dp = 0x7f080281;
      public static int material_ic_edit_black_24dp = 0x7f080282;
      public static int material_ic_keyboard_arrow_left_black_24dp = 0x7f080283;
      public static int material_ic_keyboard_arrow_next_black_24dp = 0x7f080284;
      public static int material_ic_keyboard_arrow_previous_black_24dp = 0x7f080285;
      public static int material_ic_keyboard_arrow_right_black_24dp = 0x7f080286;
      public static int material_ic_menu_arrow_down_black_24dp = 0x7f080287;
      public static int material_ic_menu_arrow_up_black_24dp = 0x7f080288;
      public static int mtrl_dialog_background = 0x7f080299;
      public static int mtrl_dropdown_arrow = 0x7f08029a;
      public static int mtrl_ic_arrow_drop_down = 0x7f08029b;
      public static int mtrl_ic_arrow_drop_up = 0x7f08029c;
      public static int mtrl_ic_cancel = 0x7f08029d;
      public static int mtrl_ic_error = 0x7f0802a1;
      public static int mtrl_navigation_bar_item_background = 0x7f0802a3;
      public static int mtrl_popupmenu_background = 0x7f0802a4;
      public static int mtrl_popupmenu_background_overlay = 0x7f0802a5;
      public static int mtrl_tabs_default_indicator = 0x7f0802b2;
      public static int navigation_empty_icon = 0x7f0802b6;
      public static int notification_action_background = 0x7f0802b7;
      public static int notification_bg = 0x7f0802b8;
      public static int notification_bg_low = 0x7f0802b9;
      public static int notification_bg_low_normal = 0x7f0802ba;
      public static int notification_bg_low_pressed = 0x7f0802bb;
      public static int notification_bg_normal = 0x7f0802bc;
      public static int notification_bg_normal_pressed = 0x7f0802bd;
      public static int notification_icon_background = 0x7f0802be;
      public static int notification_template_icon_bg = 0x7f0802c0;
      public static int notification_template_icon_low_bg = 0x7f0802c1;
      public static int notification_tile_bg = 0x7f0802c2;
      public static int notify_panel_notification_icon_bg = 0x7f0802c3;
      /**
       * This name appears among the runtime resources like any other. Whether it is used is decided
       * by the code that reads it, not by this class.
       */
      public static int test_level_drawable = 0x7f08032c;
      public static int tooltip_frame_dark = 0x7f080337;
      public static int tooltip_frame_light = 0x7f080338;

      /**
       * The private constructor keeps the class from being created. It is only a holder for ids, and
       * every member is static.
       */
      private drawable() {
      }
  }
}
