/*
 * Gives the app's Android id resources Java names as int constants, so code can pass a name such
 * as R.id-style action_bar instead of a raw number to Android calls that take an id, like
 * findViewById. The class has only public static final int fields, with no methods and no state
 * that changes. Each field is a compile-time constant, so javac copies its value into every class
 * that reads it. A changed value therefore takes effect only after those classes are recompiled.
 */
package com.garteza.leo;

public final class R$id {
    /**
     * Values in this class run from 2131165184 (normal) to 2131165393 (action_publish). Fields are
     * listed by name, not by value, so a neighbouring line does not show the next or previous
     * number.
     */
    public static final int action_bar = 2131165217;
    public static final int action_bar_activity_content = 2131165205;
    public static final int action_bar_container = 2131165216;
    public static final int action_bar_overlay_layout = 2131165220;
    public static final int action_bar_root = 2131165215;
    public static final int action_bar_subtitle = 2131165224;
    public static final int action_bar_title = 2131165223;
    /**
     * Apart from action_comment at 2131165362, the action_ entries without the bar prefix sit
     * together between 2131165382 (action_talk) and 2131165393 (action_publish).
     */
    public static final int action_comment = 2131165362;
    public static final int action_context_bar = 2131165218;
    public static final int action_help = 2131165386;
    public static final int action_menu_divider = 2131165206;
    public static final int action_menu_presenter = 2131165207;
    public static final int action_mode_close_button = 2131165225;
    public static final int action_nos = 2131165388;
    public static final int action_overflow = 2131165383;
    public static final int action_publish = 2131165393;
    public static final int action_score = 2131165385;
    public static final int action_search = 2131165389;
    public static final int action_send = 2131165390;
    public static final int action_setting = 2131165384;
    public static final int action_share = 2131165391;
    public static final int action_talk = 2131165382;
    public static final int action_update = 2131165387;
    public static final int activation_btn = 2131165290;
    public static final int activity_chooser_view_content = 2131165226;
    public static final int activity_text = 2131165288;
    public static final int adcontainer = 2131165251;
    /**
     * always, never, ifRoom, withText and collapseActionView share one contiguous run, 2131165193
     * to 2131165197, with never lowest and collapseActionView highest.
     */
    public static final int always = 2131165195;
    public static final int app_icon = 2131165287;
    public static final int asView = 2131165379;
    /**
     * none, beginning, middle and end occupy 2131165200 to 2131165203 in that order, even though
     * their names are scattered through the list.
     */
    public static final int beginning = 2131165201;
    public static final int button_scan = 2131165297;
    public static final int cheat_code = 2131165344;
    public static final int cheat_name = 2131165343;
    public static final int checkbox = 2131165234;
    public static final int collapseActionView = 2131165197;
    /**
     * commentDivide, commentName, commentTime and commentContent are consecutive (2131165317 to
     * 2131165320). commentText, at 2131165268, belongs to a different run despite the shared
     * prefix.
     */
    public static final int commentContent = 2131165320;
    public static final int commentDivide = 2131165317;
    public static final int commentName = 2131165318;
    public static final int commentText = 2131165268;
    public static final int commentTime = 2131165319;
    public static final int content = 2131165346;
    public static final int defaultEmotion = 2131165264;
    public static final int default_activity_button = 2131165229;
    public static final int detail = 2131165304;
    /**
     * downloadProgressBar and the detail entries from detailDownloadCancel to detailUpTv fill
     * 2131165270 to 2131165277. detailImage stands apart at 2131165335.
     */
    public static final int detailCommentLayout = 2131165275;
    public static final int detailDownloadCancel = 2131165271;
    public static final int detailDownloadLayout = 2131165272;
    public static final int detailDownloadTv = 2131165273;
    public static final int detailImage = 2131165335;
    public static final int detailLoveLayout = 2131165276;
    public static final int detailOpenTv = 2131165274;
    public static final int detailUpTv = 2131165277;
    public static final int dialog = 2131165198;
    /**
     * useLogo, showHome, homeAsUp, showTitle, showCustom and disableHome hold the adjacent values
     * 2131165187 to 2131165192.
     */
    public static final int disableHome = 2131165192;
    public static final int downloadProgressBar = 2131165270;
    public static final int dropdown = 2131165199;
    public static final int edit_query = 2131165237;
    public static final int emotionGridView = 2131165266;
    public static final int emotionSel = 2131165263;
    public static final int empty = 2131165286;
    public static final int empty_image = 2131165257;
    public static final int emulator = 2131165298;
    public static final int end = 2131165203;
    public static final int errorImage = 2131165259;
    public static final int expand_activities_button = 2131165227;
    public static final int expanded_menu = 2131165233;
    public static final int free_game_btn = 2131165289;
    public static final int get_points_btn = 2131165291;
    public static final int gifView = 2131165308;
    public static final int goto_parent = 2131165284;
    public static final int goto_sdcard = 2131165283;
    public static final int gridview = 2131165334;
    public static final int headView = 2131165249;
    public static final int headview_linearlayout = 2131165211;
    public static final int headview_priteimage = 2131165210;
    public static final int home = 2131165204;
    public static final int homeAsUp = 2131165189;
    /**
     * hot_name, hot_addtime, hot_content and hot_icon take the four consecutive values 2131165327
     * to 2131165330.
     */
    public static final int hot_addtime = 2131165328;
    public static final int hot_content = 2131165329;
    public static final int hot_icon = 2131165330;
    public static final int hot_name = 2131165327;
    public static final int icon = 2131165231;
    public static final int ifRoom = 2131165194;
    public static final int image = 2131165228;
    public static final int imageProgressBar = 2131165309;
    public static final int imageView = 2131165307;
    /**
     * The input ids come in two runs: 2131165278 to 2131165282 (inputTitle to input_layout) and
     * 2131165310 to 2131165316 (inputEdtLayout to input_content). input_layout (2131165282) and
     * inputLayout (2131165313) are different constants, so mixing them up targets a different
     * view.
     */
    public static final int inputCancel = 2131165280;
    public static final int inputConfirm = 2131165281;
    public static final int inputDelete = 2131165312;
    public static final int inputEdtLayout = 2131165310;
    public static final int inputEt = 2131165311;
    public static final int inputImage = 2131165315;
    public static final int inputLayout = 2131165313;
    public static final int inputNum = 2131165314;
    public static final int inputSplite = 2131165279;
    public static final int inputTitle = 2131165278;
    public static final int input_content = 2131165316;
    public static final int input_layout = 2131165282;
    public static final int ip_address = 2131165305;
    public static final int langEmotion = 2131165265;
    public static final int listEmptyLayout = 2131165256;
    public static final int listErrorLayout = 2131165258;
    public static final int listLoadingLayout = 2131165254;
    public static final int listMode = 2131165185;
    public static final int list_item = 2131165230;
    public static final int load_base_view = 2131165214;
    public static final int loadingErrorTv = 2131165260;
    public static final int loadingImage = 2131165255;
    public static final int loadingMoreTv = 2131165262;
    public static final int mainLayout = 2131165253;
    public static final int menu_add_cheat = 2131165392;
    public static final int menu_bluetooth_client = 2131165371;
    public static final int menu_bluetooth_server = 2131165370;
    public static final int menu_close = 2131165368;
    public static final int menu_fast_forward = 2131165367;
    /**
     * menu_help (2131165381) and action_help (2131165386) are separate ids, and a check against
     * one does not match an item carrying the other.
     */
    public static final int menu_help = 2131165381;
    public static final int menu_load_state = 2131165364;
    public static final int menu_netplay_connect = 2131165369;
    public static final int menu_netplay_disconnect = 2131165374;
    public static final int menu_netplay_sync = 2131165363;
    public static final int menu_new_profile = 2131165379;
    public static final int menu_power = 2131165376;
    public static final int menu_refresh = 2131165378;
    public static final int menu_reset = 2131165375;
    public static final int menu_save_state = 2131165365;
    public static final int menu_screenshot = 2131165377;
    public static final int menu_search_roms = 2131165380;
    public static final int menu_settings = 2131165366;
    public static final int menu_wifi_client = 2131165373;
    public static final int menu_wifi_server = 2131165372;
    public static final int middle = 2131165202;
    public static final int myBtn = 2131165252;
    public static final int name = 2131165302;
    public static final int never = 2131165193;
    public static final int new_devices = 2131165296;
    public static final int none = 2131165200;
    /**
     * normal, listMode and tabMode hold the three lowest values in this class, 2131165184,
     * 2131165185 and 2131165186.
     */
    public static final int normal = 2131165184;
    public static final int nosTV = 2131165341;
    public static final int paired_devices = 2131165294;
    public static final int path = 2131165285;
    public static final int port = 2131165306;
    public static final int profile_name = 2131165299;
    public static final int progress_circular = 2131165208;
    public static final int progress_horizontal = 2131165209;
    public static final int pullLinearLayout = 2131165269;
    public static final int pull_refresh_list = 2131165261;
    /**
     * The five pull_to_refresh_ ids run from 2131165336 to 2131165340. The layout constant of the
     * same name in R$layout has a different value, so the class named in a reference decides which
     * resource is meant.
     */
    public static final int pull_to_refresh_header = 2131165336;
    public static final int pull_to_refresh_image = 2131165338;
    public static final int pull_to_refresh_progress = 2131165337;
    public static final int pull_to_refresh_text = 2131165339;
    public static final int pull_to_refresh_updated_at = 2131165340;
    public static final int radio = 2131165236;
    /**
     * romIcon, romUp, romName and romSize are consecutive, 2131165323 to 2131165326, in that order
     * rather than in name order.
     */
    public static final int romIcon = 2131165323;
    public static final int romName = 2131165325;
    public static final int romSize = 2131165326;
    public static final int romUp = 2131165324;
    public static final int screenshot = 2131165303;
    public static final int searchContent = 2131165342;
    /**
     * edit_query and the search_ entries from search_bar to search_voice_btn form one run,
     * 2131165237 to 2131165248.
     */
    public static final int search_badge = 2131165239;
    public static final int search_bar = 2131165238;
    public static final int search_button = 2131165240;
    public static final int search_close_btn = 2131165245;
    public static final int search_edit_frame = 2131165241;
    public static final int search_go_btn = 2131165247;
    public static final int search_mag_icon = 2131165242;
    public static final int search_plate = 2131165243;
    public static final int search_src_text = 2131165244;
    public static final int search_voice_btn = 2131165248;
    public static final int seekbar = 2131165301;
    public static final int sendComment = 2131165267;
    public static final int shortcut = 2131165235;
    public static final int showCustom = 2131165191;
    public static final int showHome = 2131165188;
    public static final int showTitle = 2131165190;
    public static final int split_action_bar = 2131165219;
    public static final int submit_area = 2131165246;
    public static final int tabMode = 2131165186;
    /**
     * This entry is placed above tag, out of name order. By value, tag (2131165212) comes just
     * before it (2131165213), so the position in this list says nothing about the number.
     */
    public static final int tag_expandable_text_view_reused = 2131165213;
    public static final int tag = 2131165212;
    public static final int tab_text = 2131165345;
    public static final int talkLayout = 2131165331;
    public static final int title = 2131165232;
    /**
     * title_paired_devices, paired_devices, title_new_devices, new_devices and button_scan take
     * 2131165293 to 2131165297 in that order.
     */
    public static final int title_new_devices = 2131165295;
    public static final int title_paired_devices = 2131165293;
    public static final int tool_content = 2131165333;
    public static final int tool_name = 2131165332;
    public static final int top_action_bar = 2131165221;
    public static final int total_points = 2131165292;
    public static final int typeIcon = 2131165321;
    public static final int typeNameTv = 2131165322;
    public static final int up = 2131165222;
    public static final int useLogo = 2131165187;
    public static final int value = 2131165300;
    /**
     * headView, viewPager, adcontainer, myBtn and mainLayout are consecutive, 2131165249 to
     * 2131165253.
     */
    public static final int viewPager = 2131165250;
    public static final int withText = 2131165196;
}
