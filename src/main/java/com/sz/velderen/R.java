package com.sz.velderen;

public final class R {

    public static final class anim {
        public static final int count_down_exit = 2131034127;
        public static final int cycle_2 = 2131034128;
        public static final int loadingprgross = 2131034135;
        public static final int rotate_repeat = 2131034136;
        public static final int shake = 2131034137;
        public static final int slide_in_bottom = 2131034138;
    }

    public static final class color {
        public static final int backColor = 2131492872;
        public static final int bag = 2131492878;
        public static final int black = 2131492879;
        public static final int black_de = 2131492880;
        public static final int blue = 2131492881;
        public static final int card_background = 2131492890;
        public static final int card_shadow = 2131492891;
        public static final int colorAccent = 2131492892;
        public static final int colorPrimary = 2131492893;
        public static final int colorPrimaryDark = 2131492894;
        public static final int color_bai = 2131492895;
        public static final int color_bai_8 = 2131492896;
        public static final int color_hei = 2131492897;
        public static final int color_hei_8 = 2131492898;
        public static final int common_bar = 2131492899;
        public static final int common_bg = 2131492900;
        public static final int common_bg_new = 2131492901;
        public static final int common_black = 2131492902;
        public static final int common_edit_hiht = 2131492903;
        public static final int common_font_blue = 2131492904;
        public static final int common_font_gray_1 = 2131492905;
        public static final int common_font_gray_2 = 2131492906;
        public static final int common_font_gray_3 = 2131492907;
        public static final int common_font_white = 2131492908;
        public static final int common_item = 2131492909;
        public static final int common_red = 2131492910;
        public static final int common_title_bg = 2131492911;
        public static final int divider = 2131492927;
        public static final int exit_account = 2131492930;
        public static final int font_black = 2131492931;
        public static final int font_grey = 2131492932;
        public static final int gray = 2131492935;
        public static final int limit_buy_border_bg = 2131492941;
        public static final int lite_blue = 2131492942;
        public static final int login_button = 2131492944;
        public static final int main_bag = 2131492947;
        public static final int possible_result_points = 2131492964;
        public static final int red = 2131492974;
        public static final int result_view = 2131492975;
        public static final int search_toolbar_bg = 2131492978;
        public static final int secondary_text = 2131492979;
        public static final int tab_text_normal_color = 2131492990;
        public static final int tab_text_select_color = 2131492991;
        public static final int toast_color = 2131492997;
        public static final int transparent = 2131492998;
        public static final int txt_level_color = 2131492999;
        public static final int viewfinder_frame = 2131493000;
        public static final int viewfinder_mask = 2131493001;
        public static final int white = 2131493002;
        public static final int window_background = 2131493003;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230749;
        public static final int activity_vertical_margin = 2131230807;
        public static final int common_font_size_12 = 2131230811;
        public static final int common_font_size_16 = 2131230812;
        public static final int common_font_size_20 = 2131230813;
        public static final int common_font_size_24 = 2131230814;
        public static final int common_font_size_26 = 2131230815;
        public static final int common_font_size_30 = 2131230816;
        public static final int common_font_size_36 = 2131230817;
        public static final int common_padding_10 = 2131230818;
        public static final int common_padding_100 = 2131230819;
        public static final int common_padding_15 = 2131230820;
        public static final int common_padding_20 = 2131230821;
        public static final int common_padding_24 = 2131230822;
        public static final int common_padding_28 = 2131230823;
        public static final int common_padding_30 = 2131230824;
        public static final int common_padding_310 = 2131230825;
        public static final int common_padding_4 = 2131230826;
        public static final int common_padding_40 = 2131230827;
        public static final int common_padding_5 = 2131230828;
        public static final int common_padding_50 = 2131230829;
    }

    public static final class drawable {
        public static final int alert_bg = 2130837595;
        public static final int bg_common_toast = 2130837599;
        public static final int bg_container_shadow = 2130837600;
        public static final int ble_icon = 2130837603;
        public static final int blue_icon = 2130837604;
        public static final int bluetooth_icon_big = 2130837605;
        public static final int bottom_anniu = 2130837606;
        public static final int button = 2130837608;
        public static final int face = 2130837621;
        public static final int ic_arrow_back_white_36dp = 2130837627;
        public static final int ic_camera_top_bar_setting = 2130837630;
        public static final int ic_camera_top_bar_setting_click = 2130837631;
        public static final int ic_camera_top_bar_setting_normal = 2130837632;
        public static final int ic_camera_top_bar_sw_camera = 2130837633;
        public static final int ic_camera_top_bar_sw_camera_click = 2130837634;
        public static final int ic_camera_top_bar_sw_camera_normal = 2130837635;
        public static final int ic_launcher = 2130837636;
        public static final int ic_more_vertical_white_18dp = 2130837643;
        public static final int ic_option_more = 2130837644;
        public static final int ic_search_white_36dp = 2130837645;
        public static final int ic_share_white_36dp = 2130837646;
        public static final int ic_switch_camera = 2130837647;
        public static final int loading_01 = 2130837654;
        public static final int loading_02 = 2130837655;
        public static final int loading_03 = 2130837656;
        public static final int logo = 2130837665;
        public static final int logo1 = 2130837666;
        public static final int material_card_nos = 2130837674;
        public static final int material_card_nos_pressed = 2130837675;
        public static final int paizhaoxuanzhe = 2130837700;
        public static final int usr_logo = 2130837725;
        public static final int yanzhen_err = 2130837732;
        public static final int yanzheng_errbutton = 2130837733;
        public static final int yanzheng_sucess = 2130837734;
        public static final int zebra_ic_bt_normal = 2130837735;
        public static final int zebra_ic_bt_select = 2130837736;
        public static final int guide01 = 2130837625;
        public static final int guide02 = 2130837626;
        public static final int ic_camera_top_bar_flash_off_normal = 2130837628;
        public static final int ic_camera_top_bar_flash_on_normal = 2130837629;
        public static final int material_card = 2130837673;
        public static final int material_dialog_window = 2130837676;
    }

    public static final class id {
        public static final int bottom_color = 2131624256;
        public static final int bottom_panel = 2131624193;
        public static final int bottom_two = 2131624257;
        public static final int btn_n = 2131624271;
        public static final int btn_open = 2131624085;
        public static final int btn_p = 2131624272;
        public static final int btn_switch1 = 2131624201;
        public static final int buttonLayout = 2131624270;
        public static final int cacel_top = 2131624215;
        public static final int cacel_topimg = 2131624217;
        public static final int cacel_topshuoming = 2131624218;
        public static final int contentView = 2131624266;
        public static final int err_chongxin = 2131624219;
        public static final int et_id = 2131624083;
        public static final int et_lockId = 2131624084;
        public static final int et_name = 2131624082;
        public static final int face_image = 2131624260;
        public static final int guide1 = 2131624259;
        public static final int guide_delete = 2131624258;
        public static final int iv_camera_take_photo = 2131624197;
        public static final int iv_title_change_camera = 2131624199;
        public static final int iv_title_flash_led = 2131624200;
        public static final int kexinguanwang = 2131624196;
        public static final int kexinlogo = 2131624195;
        public static final int layout = 2131624081;
        public static final int loadingIv = 2131624296;
        public static final int logo1 = 2131624194;
        public static final int material_background = 2131624265;
        public static final int message = 2131624269;
        public static final int message_content_root = 2131624267;
        public static final int message_content_view = 2131624268;
        public static final int title = 2131624022;
        public static final int toast_text = 2131624202;
        public static final int top_panel = 2131624198;
        public static final int view_image = 2131624254;
        public static final int viewpager = 2131624255;
        public static final int zhongjian_face = 2131624308;
        public static final int zhongjian_tishi = 2131624309;
    }

    public static final class layout {
        public static final int activity_camera = 2130968606;
        public static final int activity_demo = 2130968607;
        public static final int camera_bottom_panel = 2130968630;
        public static final int camera_top_panel = 2130968631;
        public static final int common_toast = 2130968632;
        public static final int dialog1 = 2130968647;
        public static final int guideimgview = 2130968653;
        public static final int guideview = 2130968654;
        public static final int identify = 2130968655;
        public static final int layout_materialdialog = 2130968662;
        public static final int progress_dialog = 2130968678;
        public static final int progressbar_item = 2130968679;
        public static final int zhongjian = 2130968689;
    }

    public static final class menu {
        public static final int main = 2131689475;
    }

    public static final class string {
        public static final int RSSI = 2131165205;
        public static final int action_settings = 2131165225;
        public static final int app_name = 2131165230;
        public static final int app_title = 2131165231;
        public static final int blood_pressure = 2131165233;
        public static final int blood_pressure_diastolic = 2131165234;
        public static final int blood_pressure_kPa = 2131165235;
        public static final int blood_pressure_mmHg = 2131165236;
        public static final int blood_pressure_start_btn = 2131165237;
        public static final int blood_pressure_stop_btn = 2131165238;
        public static final int blood_pressure_systolic = 2131165239;
        public static final int common_ble = 2131165245;
        public static final int common_cancel = 2131165246;
        public static final int common_login = 2131165251;
        public static final int common_main_info = 2131165252;
        public static final int common_main_list = 2131165253;
        public static final int common_manager = 2131165254;
        public static final int common_mine = 2131165255;
        public static final int common_no_net = 2131165257;
        public static final int common_ok = 2131165260;
        public static final int common_open_net = 2131165261;
        public static final int common_register = 2131165262;
        public static final int common_sure = 2131165264;
        public static final int conn_disconnected_home = 2131165282;
        public static final int device_ble_not_supported = 2131165283;
        public static final int gatt_services_indicate = 2131165297;
        public static final int gatt_services_notify = 2131165298;
        public static final int gatt_services_read = 2131165299;
        public static final int gatt_services_write = 2131165300;
        public static final int guanwang = 2131165301;
        public static final int hello_world = 2131165302;
        public static final int login_address_info = 2131165334;
        public static final int login_address_input = 2131165335;
        public static final int login_idcard_info = 2131165337;
        public static final int login_idcard_input = 2131165338;
        public static final int login_info = 2131165339;
        public static final int login_name_info = 2131165343;
        public static final int login_name_input = 2131165344;
        public static final int login_nickname_info = 2131165345;
        public static final int login_password_info = 2131165346;
        public static final int login_password_input = 2131165347;
        public static final int login_phone_info = 2131165348;
        public static final int login_phone_input = 2131165349;
        public static final int login_phone_pwd = 2131165350;
        public static final int login_sex_info = 2131165353;
        public static final int login_sex_input = 2131165354;
        public static final int login_sex_man = 2131165355;
        public static final int login_sex_woman = 2131165356;
        public static final int luck_detail = 2131165359;
        public static final int luck_open = 2131165360;
        public static final int luck_share = 2131165361;
        public static final int main_info_find = 2131165362;
        public static final int main_info_lock = 2131165363;
        public static final int main_info_member = 2131165364;
        public static final int main_info_mine = 2131165365;
        public static final int menu_about = 2131165400;
        public static final int menu_autoconnect = 2131165401;
        public static final int menu_qrcode = 2131165402;
        public static final int menu_scan = 2131165403;
        public static final int menu_services = 2131165404;
        public static final int menu_stop = 2131165406;
        public static final int mine_exit_account = 2131165407;
        public static final int register_input_code = 2131165497;
        public static final int register_send_code = 2131165498;
        public static final int title_activity_account = 2131165523;
        public static final int title_addlock = 2131165525;
    }

    public static final class style {
        public static final int ActionSheetDialogStyle = 2131296420;
        public static final int AppBaseTheme = 2131296268;
        public static final int AppTheme = 2131296321;
        public static final int Dialog_Fullscreen = 2131296475;
        public static final int MainActivityTheme = 2131296476;
        public static final int progressDialog = 2131296651;
        public static final int progressDialog1 = 2131296652;
    }
}
