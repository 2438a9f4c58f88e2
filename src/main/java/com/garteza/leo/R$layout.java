/*
 * Gives each layout resource an int id for Android inflation calls such as setContentView or
 * LayoutInflater.inflate. The 74 values run consecutively from 2130903040 to 2130903113 in the
 * same order as the names, one number each, so no two layout ids are equal.
 */
package com.garteza.leo;

public final class R$layout {
    /**
     * The 24 abc_ layouts take the lowest values, 2130903040 to 2130903063, ahead of the app's own
     * layouts.
     */
    public static final int abc_action_bar_decor = 2130903040;
    public static final int abc_action_bar_decor_include = 2130903041;
    public static final int abc_action_bar_decor_overlay = 2130903042;
    public static final int abc_action_bar_home = 2130903043;
    public static final int abc_action_bar_tab = 2130903044;
    public static final int abc_action_bar_tabbar = 2130903045;
    public static final int abc_action_bar_title_item = 2130903046;
    public static final int abc_action_bar_view_list_nav_layout = 2130903047;
    public static final int abc_action_menu_item_layout = 2130903048;
    public static final int abc_action_menu_layout = 2130903049;
    public static final int abc_action_mode_bar = 2130903050;
    public static final int abc_action_mode_close_item = 2130903051;
    public static final int abc_activity_chooser_view = 2130903052;
    public static final int abc_activity_chooser_view_include = 2130903053;
    public static final int abc_activity_chooser_view_list_item = 2130903054;
    public static final int abc_expanded_menu_layout = 2130903055;
    public static final int abc_list_menu_item_checkbox = 2130903056;
    public static final int abc_list_menu_item_icon = 2130903057;
    public static final int abc_list_menu_item_layout = 2130903058;
    public static final int abc_list_menu_item_radio = 2130903059;
    public static final int abc_popup_menu_item_layout = 2130903060;
    public static final int abc_search_dropdown_item_icons_2line = 2130903061;
    public static final int abc_search_view = 2130903062;
    public static final int abc_simple_decor = 2130903063;
    public static final int activity_first = 2130903064;
    public static final int activity_main = 2130903065;
    public static final int base_loading = 2130903066;
    public static final int base_loading_layout = 2130903067;
    public static final int base_loading_more = 2130903068;
    public static final int base_loading_normal = 2130903069;
    public static final int comment_layout = 2130903070;
    public static final int custom_list = 2130903071;
    public static final int detail_bottom_layout = 2130903072;
    public static final int detail_monit_layout = 2130903073;
    public static final int dialog_confirm = 2130903074;
    public static final int dialog_single_item = 2130903075;
    public static final int dialog_single_select = 2130903076;
    /**
     * enum__chooser, enum__list and enum__name use a double underscore and are separate from the
     * single-underscore enum_ layouts after them. enum_emulator here (2130903080) differs from the
     * menu constant of the same name (2131689473).
     */
    public static final int enum__chooser = 2130903077;
    public static final int enum__list = 2130903078;
    public static final int enum__name = 2130903079;
    public static final int enum_emulator = 2130903080;
    public static final int enum_game_gripper = 2130903081;
    public static final int enum_new_profile = 2130903082;
    public static final int enum_seekbar_dialog = 2130903083;
    public static final int enum_shortcut = 2130903084;
    public static final int enum_state_slot_item = 2130903085;
    public static final int enum_wifi_connect = 2130903086;
    public static final int image_info = 2130903087;
    public static final int input_dialog = 2130903088;
    public static final int input_fragment = 2130903089;
    public static final int it_comment = 2130903090;
    public static final int it_dialog = 2130903091;
    public static final int it_drom_item = 2130903092;
    public static final int it_help = 2130903093;
    public static final int it_rom_item = 2130903094;
    public static final int it_talk_item = 2130903095;
    public static final int it_tool_item = 2130903096;
    public static final int it_type_item = 2130903097;
    public static final int layout_download = 2130903098;
    public static final int layout_type = 2130903099;
    public static final int native_header = 2130903100;
    public static final int normal_list = 2130903101;
    public static final int nos_header = 2130903102;
    /**
     * Shares its name with the id constant pull_to_refresh_header (2131165336) but holds
     * 2130903103. Passing one where the other is expected looks up the wrong kind of resource.
     */
    public static final int pull_to_refresh_header = 2130903103;
    public static final int rom_detail = 2130903104;
    public static final int rom_header = 2130903105;
    public static final int search_header = 2130903106;
    /**
     * R$menu also has a snes_cheats, at 2131689481. Only the enclosing class tells the two apart.
     */
    public static final int snes_cheats = 2130903107;
    public static final int snes_new_cheat = 2130903108;
    public static final int support_simple_spinner_dropdown_item = 2130903109;
    public static final int tab_item = 2130903110;
    public static final int talk_header = 2130903111;
    public static final int talk_layout = 2130903112;
    /**
     * test_layout holds the highest layout value, 2130903113.
     */
    public static final int test_layout = 2130903113;
}
