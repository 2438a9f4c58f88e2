/*
 * Names the app's integer resources. These numbers are only lookup keys; the integers themselves
 * are read at run time through Android's Resources.getInteger.
 */
package com.garteza.leo;

public final class R$integer {
    public static final int abc_max_action_buttons = 2131427328;
    public static final int free_game_num = 2131427330;
    public static final int game_price = 2131427329;
    public static final int game_show_ads = 2131427331;
    public static final int gree_game_minutes = 2131427334;
    public static final int price_rm_ads_1day = 2131427332;
    public static final int price_rm_ads_forever = 2131427333;
}
