/*
 * Gives each menu resource an int id for menu inflation. The 11 values run consecutively from
 * 2131689472 to 2131689482 in name order.
 */
package com.garteza.leo;

public final class R$menu {
    public static final int comment_menu = 2131689472;
    public static final int enum_emulator = 2131689473;
    public static final int file_chooser = 2131689474;
    public static final int key_profiles = 2131689475;
    /**
     * main and main_menu are distinct menu resources with adjacent ids.
     */
    public static final int main = 2131689476;
    public static final int main_menu = 2131689477;
    public static final int search_menu = 2131689478;
    public static final int send_menu = 2131689479;
    public static final int share_menu = 2131689480;
    public static final int snes_cheats = 2131689481;
    public static final int talk_list_menu = 2131689482;
}
