/*
 * Gives each named drawable a fixed int ID as a compile-time constant, grouped in one class that
 * callers read statically without creating an object. The names are listed in ascending text
 * order, and the values climb with them one step at a time, from 0x7f070006 to 0x7f0700b0 with no
 * gaps. That makes all 171 IDs distinct. The upper half, 0x7f07, is the same in every entry.
 * Nothing here holds state or runs logic.
 */
package com.lornevo.instasave;

/**
 * The class is declared final so no subclass can add or hide constants, and together with the
 * private constructor it acts only as a namespace for the fields below.
 */
public final class R$drawable {
	/**
	 * Keeping the only constructor private means no code outside this class can create an
	 * instance, so every use goes through the static fields.
	 */
	private R$drawable() {}

	/**
	 * This is the lowest ID in the list. Its low half, 0x0006, fixes the offset for the rest: an
	 * entry's position in the list is its low half minus 6, plus 1. For this entry that gives
	 * 0x0006 - 6 + 1 = 1.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
	/**
	 * Each following constant is exactly one more than the one before it. Here 0x7f070006 becomes
	 * 0x7f070007, so no two names share a value.
	 */
	public static final int abc_action_bar_item_background_material = 0x7f070007;
	public static final int abc_btn_borderless_material = 0x7f070008;
	public static final int abc_btn_check_material = 0x7f070009;
	/**
	 * A name that extends another, such as this one with its added "_anim" ending, sorts straight
	 * after the shorter name. It therefore takes the next ID, 0x7f07000a after 0x7f070009.
	 */
	public static final int abc_btn_check_material_anim = 0x7f07000a;
	public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;
	public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;
	public static final int abc_btn_colored_material = 0x7f07000d;
	public static final int abc_btn_default_mtrl_shape = 0x7f07000e;
	public static final int abc_btn_radio_material = 0x7f07000f;
	public static final int abc_btn_radio_material_anim = 0x7f070010;
	public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;
	public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;
	public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;
	public static final int abc_cab_background_internal_bg = 0x7f070015;
	public static final int abc_cab_background_top_material = 0x7f070016;
	public static final int abc_cab_background_top_mtrl_alpha = 0x7f070017;
	public static final int abc_control_background_material = 0x7f070018;
	public static final int abc_dialog_material_background = 0x7f070019;
	public static final int abc_edit_text_material = 0x7f07001a;
	public static final int abc_ic_ab_back_material = 0x7f07001b;
	public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;
	public static final int abc_ic_clear_material = 0x7f07001d;
	public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;
	public static final int abc_ic_go_search_api_material = 0x7f07001f;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;
	public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;
	public static final int abc_ic_menu_overflow_material = 0x7f070022;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;
	public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;
	public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070025;
	public static final int abc_ic_search_api_material = 0x7f070026;
	public static final int abc_ic_star_black_16dp = 0x7f070027;
	public static final int abc_ic_star_black_36dp = 0x7f070028;
	public static final int abc_ic_star_black_48dp = 0x7f070029;
	public static final int abc_ic_star_half_black_16dp = 0x7f07002a;
	public static final int abc_ic_star_half_black_36dp = 0x7f07002b;
	public static final int abc_ic_star_half_black_48dp = 0x7f07002c;
	public static final int abc_ic_voice_search_api_material = 0x7f07002d;
	public static final int abc_item_background_holo_dark = 0x7f07002e;
	public static final int abc_item_background_holo_light = 0x7f07002f;
	public static final int abc_list_divider_material = 0x7f070030;
	public static final int abc_list_divider_mtrl_alpha = 0x7f070031;
	public static final int abc_list_focused_holo = 0x7f070032;
	public static final int abc_list_longpressed_holo = 0x7f070033;
	public static final int abc_list_pressed_holo_dark = 0x7f070034;
	public static final int abc_list_pressed_holo_light = 0x7f070035;
	public static final int abc_list_selector_background_transition_holo_dark = 0x7f070036;
	public static final int abc_list_selector_background_transition_holo_light = 0x7f070037;
	public static final int abc_list_selector_disabled_holo_dark = 0x7f070038;
	public static final int abc_list_selector_disabled_holo_light = 0x7f070039;
	public static final int abc_list_selector_holo_dark = 0x7f07003a;
	public static final int abc_list_selector_holo_light = 0x7f07003b;
	public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f07003c;
	public static final int abc_popup_background_mtrl_mult = 0x7f07003d;
	public static final int abc_ratingbar_indicator_material = 0x7f07003e;
	public static final int abc_ratingbar_material = 0x7f07003f;
	public static final int abc_ratingbar_small_material = 0x7f070040;
	public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070041;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070042;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070043;
	public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070044;
	public static final int abc_scrubber_track_mtrl_alpha = 0x7f070045;
	public static final int abc_seekbar_thumb_material = 0x7f070046;
	public static final int abc_seekbar_tick_mark_material = 0x7f070047;
	public static final int abc_seekbar_track_material = 0x7f070048;
	public static final int abc_spinner_mtrl_am_alpha = 0x7f070049;
	public static final int abc_spinner_textfield_background_material = 0x7f07004a;
	public static final int abc_switch_thumb_material = 0x7f07004b;
	public static final int abc_switch_track_mtrl_alpha = 0x7f07004c;
	public static final int abc_tab_indicator_material = 0x7f07004d;
	public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004e;
	public static final int abc_text_cursor_material = 0x7f07004f;
	public static final int abc_text_select_handle_left_mtrl_dark = 0x7f070050;
	public static final int abc_text_select_handle_left_mtrl_light = 0x7f070051;
	public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f070052;
	public static final int abc_text_select_handle_middle_mtrl_light = 0x7f070053;
	public static final int abc_text_select_handle_right_mtrl_dark = 0x7f070054;
	public static final int abc_text_select_handle_right_mtrl_light = 0x7f070055;
	public static final int abc_textfield_activated_mtrl_alpha = 0x7f070056;
	public static final int abc_textfield_default_mtrl_alpha = 0x7f070057;
	public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070058;
	public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070059;
	public static final int abc_textfield_search_material = 0x7f07005a;
	/**
	 * Worked example of the offset rule: the low half 0x005b is 91, and 91 - 6 + 1 = 86. This is
	 * the 86th entry and the last one that begins with abc_.
	 */
	public static final int abc_vector_test = 0x7f07005b;
	/**
	 * The abc_ group ends at 0x7f07005b, and the numbering carries on without a break at
	 * 0x7f07005c. The prefixes after it follow one continuous sequence rather than separate
	 * ranges.
	 */
	public static final int avd_hide_password = 0x7f07005c;
	public static final int avd_show_password = 0x7f07005d;
	public static final int btn_checkbox_checked_mtrl = 0x7f07005e;
	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f07005f;
	public static final int btn_checkbox_unchecked_mtrl = 0x7f070060;
	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070061;
	public static final int btn_radio_off_mtrl = 0x7f070062;
	public static final int btn_radio_off_to_on_mtrl_animation = 0x7f070063;
	public static final int btn_radio_on_mtrl = 0x7f070064;
	public static final int btn_radio_on_to_off_mtrl_animation = 0x7f070065;
	public static final int design_bottom_navigation_item_background = 0x7f070066;
	public static final int design_fab_background = 0x7f070067;
	public static final int design_ic_visibility = 0x7f070068;
	public static final int design_ic_visibility_off = 0x7f070069;
	public static final int design_password_eye = 0x7f07006a;
	public static final int design_snackbar_background = 0x7f07006b;
	/**
	 * The step suffixes are zero-padded, so their text order matches their numeric order. As a
	 * result 01, 02 and 03 map to 0x7f07006c, 0x7f07006d and 0x7f07006e, rising together.
	 */
	public static final int help_step_01 = 0x7f07006c;
	public static final int help_step_02 = 0x7f07006d;
	public static final int help_step_03 = 0x7f07006e;
	/**
	 * The ic_ entries run from 0x7f07006f to 0x7f070091, which is 35 consecutive IDs, ordered by
	 * the full name after the prefix.
	 */
	public static final int ic_ad_mask = 0x7f07006f;
	public static final int ic_calendar_black_24dp = 0x7f070070;
	public static final int ic_clear_black_24dp = 0x7f070071;
	public static final int ic_down_holder = 0x7f070072;
	public static final int ic_edit_black_24dp = 0x7f070073;
	public static final int ic_float_save = 0x7f070074;
	public static final int ic_followers_tracker = 0x7f070075;
	public static final int ic_home_help = 0x7f070076;
	public static final int ic_home_instagram = 0x7f070077;
	public static final int ic_home_menu = 0x7f070078;
	public static final int ic_item_progress = 0x7f070079;
	public static final int ic_keyboard_arrow_left_black_24dp = 0x7f07007a;
	public static final int ic_keyboard_arrow_right_black_24dp = 0x7f07007b;
	public static final int ic_login_instagram = 0x7f07007c;
	public static final int ic_media_delete = 0x7f07007d;
	public static final int ic_media_repost = 0x7f07007e;
	public static final int ic_media_share = 0x7f07007f;
	public static final int ic_menu_arrow_down_black_24dp = 0x7f070080;
	public static final int ic_menu_arrow_up_black_24dp = 0x7f070081;
	/**
	 * Names are compared character by character, so ic_mtrl_ sorts before ic_multiple_media: at
	 * the fifth character, t comes before u. That is why the ic_mtrl_ entries get the lower IDs,
	 * 0x7f070082 to 0x7f070085.
	 */
	public static final int ic_mtrl_checked_circle = 0x7f070082;
	public static final int ic_mtrl_chip_checked_black = 0x7f070083;
	public static final int ic_mtrl_chip_checked_circle = 0x7f070084;
	public static final int ic_mtrl_chip_close_circle = 0x7f070085;
	public static final int ic_multiple_media = 0x7f070086;
	public static final int ic_nav_clear = 0x7f070087;
	public static final int ic_nav_feedback = 0x7f070088;
	public static final int ic_nav_gift = 0x7f070089;
	public static final int ic_nav_header = 0x7f07008a;
	public static final int ic_nav_help = 0x7f07008b;
	public static final int ic_nav_rate = 0x7f07008c;
	public static final int ic_nav_share = 0x7f07008d;
	public static final int ic_review_stars = 0x7f07008e;
	public static final int ic_splash_logo = 0x7f07008f;
	public static final int ic_story_save = 0x7f070090;
	public static final int ic_total_progressbar = 0x7f070091;
	/**
	 * The two indicator names sit next to each other in the sort. Their IDs therefore differ by
	 * exactly one: 0x7f070092 and 0x7f070093.
	 */
	public static final int indicator_selected = 0x7f070092;
	public static final int indicator_unselected = 0x7f070093;
	public static final int login_background = 0x7f070094;
	public static final int media_btn_selector = 0x7f070095;
	public static final int mtrl_dialog_background = 0x7f070096;
	public static final int mtrl_dropdown_arrow = 0x7f070097;
	public static final int mtrl_ic_arrow_drop_down = 0x7f070098;
	public static final int mtrl_ic_arrow_drop_up = 0x7f070099;
	public static final int mtrl_ic_cancel = 0x7f07009a;
	public static final int mtrl_ic_error = 0x7f07009b;
	public static final int mtrl_popupmenu_background = 0x7f07009c;
	public static final int mtrl_popupmenu_background_dark = 0x7f07009d;
	public static final int mtrl_tabs_default_indicator = 0x7f07009e;
	public static final int native_btn_border = 0x7f07009f;
	public static final int navigation_empty_icon = 0x7f0700a0;
	/**
	 * The notification entries are also in text order. The bare notification_bg at 0x7f0700a2
	 * comes before its longer _low and _normal variants, and notification_template_icon_bg sorts
	 * before notification_tile_bg because e comes before i.
	 */
	public static final int notification_action_background = 0x7f0700a1;
	public static final int notification_bg = 0x7f0700a2;
	public static final int notification_bg_low = 0x7f0700a3;
	public static final int notification_bg_low_normal = 0x7f0700a4;
	public static final int notification_bg_low_pressed = 0x7f0700a5;
	public static final int notification_bg_normal = 0x7f0700a6;
	public static final int notification_bg_normal_pressed = 0x7f0700a7;
	public static final int notification_icon_background = 0x7f0700a8;
	public static final int notification_template_icon_bg = 0x7f0700a9;
	public static final int notification_template_icon_low_bg = 0x7f0700aa;
	public static final int notification_tile_bg = 0x7f0700ab;
	public static final int notify_panel_notification_icon_bg = 0x7f0700ac;
	public static final int splash_background = 0x7f0700ad;
	/**
	 * Like every other field here, this is a static final int set from a literal, so it is a
	 * compile-time constant. The Java compiler copies the number straight into any class that
	 * refers to it, and that class keeps the old number until it is recompiled.
	 */
	public static final int test_custom_background = 0x7f0700ae;
	public static final int tooltip_frame_dark = 0x7f0700af;
	/**
	 * This is the highest ID: 0x00b0 is 176, and 176 - 6 + 1 = 171, matching the number of fields.
	 * If a new name were inserted in sorted position while keeping the values consecutive, every
	 * entry after it would shift up by one. Every class that uses these constants would then need
	 * recompiling to pick up the new numbers.
	 */
	public static final int tooltip_frame_light = 0x7f0700b0;
}
