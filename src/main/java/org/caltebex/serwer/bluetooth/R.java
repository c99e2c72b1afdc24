package org.caltebex.serwer.bluetooth;

public final class R {
    public static final class xml {
        public static final int options=0x7f040000;
    }
    public static final class style {
        public static final int ActionBar=0x7f090001;
        public static final int ActionBar_TitleTextStyle=0x7f090002;
        public static final int AplicationStyle=0x7f090000;
    }
    public static final class string {
        public static final int abort_button=0x7f06000d;
        public static final int accept_ping_info=0x7f06001a;
        public static final int accept_ping_title=0x7f060019;
        public static final int adress_hint=0x7f06000a;
        public static final int adress_menu=0x7f060010;
        public static final int app_name=0x7f060006;
        public static final int bluetooth_disabled_info=0x7f060036;
        public static final int bluetooth_suddenly_disabled=0x7f06002d;
        public static final int boot_on_info=0x7f060026;
        public static final int boot_on_title=0x7f060025;
        public static final int config_name=0x7f060007;
        public static final int datetime_format_long=0x7f060035;
        public static final int device_detale_title=0x7f060027;
        public static final int device_group=0x7f060028;
        public static final int devices_spinner_empty=0x7f060023;
        public static final int devices_spinner_prompt=0x7f060022;
        public static final int display_list_info=0x7f060018;
        public static final int display_list_title=0x7f060017;
        public static final int do_virating_info=0x7f060031;
        public static final int do_virating_title=0x7f060030;
        public static final int empty=0x7f060008;
        public static final int history_10=0x7f06001b;
        public static final int history_100=0x7f06001c;
        public static final int history_1000=0x7f06001d;
        public static final int history_clear_error=0x7f060021;
        public static final int history_clear_info=0x7f06001f;
        public static final int history_clear_ok=0x7f060020;
        public static final int history_clear_title=0x7f06001e;
        public static final int history_group=0x7f060016;
        public static final int ignoreClass_info=0x7f060038;
        public static final int ignoreClass_title=0x7f060037;
        public static final int no_bluetooth_adapter=0x7f060024;
        public static final int notification_group=0x7f06002e;
        public static final int notify_label=0x7f06000f;
        public static final int notify_ticker=0x7f06000e;
        public static final int org_caltebex_stabilty_stacktrace_cancel=0x7f060004;
        public static final int org_caltebex_stabilty_stacktrace_choose=0x7f060002;
        public static final int org_caltebex_stabilty_stacktrace_info=0x7f060003;
        public static final int org_caltebex_stabilty_stacktrace_ok=0x7f060005;
        public static final int org_caltebex_stabilty_stacktrace_subject=0x7f060001;
        public static final int org_caltebex_stabilty_stacktrace_title=0x7f060000;
        public static final int ping_avalilable=0x7f06002a;
        public static final int ping_menu=0x7f060011;
        public static final int ping_not_avalilable=0x7f06002b;
        public static final int program_group=0x7f060029;
        public static final int reciving_error=0x7f060013;
        public static final int refresh_button=0x7f060034;
        public static final int search_hint=0x7f060009;
        public static final int select_ringtone_info=0x7f060033;
        public static final int select_ringtone_title=0x7f060032;
        public static final int send_button=0x7f06000c;
        public static final int send_content=0x7f06000b;
        public static final int send_pending_message=0x7f06002c;
        public static final int sendring_error=0x7f060014;
        public static final int sendring_error_version=0x7f060015;
        public static final int settings_menu=0x7f060012;
        public static final int signal_sound_title=0x7f06002f;
    }
    public static final class menu {
        public static final int menu=0x7f0a0000;
    }
    public static final class layout {
        public static final int adres=0x7f030000;
        public static final int complete=0x7f030001;
        public static final int devices_drop_down=0x7f030002;
        public static final int devices_select=0x7f030003;
        public static final int empty=0x7f030004;
        public static final int horizontal_divider=0x7f030005;
        public static final int in=0x7f030006;
        public static final int lista=0x7f030007;
        public static final int main=0x7f030008;
        public static final int org_caltebex_stabilty_stacktrace_main=0x7f030009;
        public static final int org_caltebex_stabilty_stacktrace_popup=0x7f03000a;
        public static final int out=0x7f03000b;
        public static final int progres_bar=0x7f03000c;
        public static final int search=0x7f03000d;
        public static final int send=0x7f03000e;
    }
    public static final class id {
        public static final int abort_button=0x7f0b0018;
        public static final int adresView=0x7f0b000f;
        public static final int adress_menu=0x7f0b001a;
        public static final int content=0x7f0b000a;
        public static final int date=0x7f0b0008;
        public static final int device_adres=0x7f0b0007;
        public static final int device_anchor=0x7f0b0005;
        public static final int device_name=0x7f0b0006;
        public static final int devices=0x7f0b0000;
        public static final int empty=0x7f0b000e;
        public static final int find_content=0x7f0b0004;
        public static final int find_image=0x7f0b0002;
        public static final int find_name=0x7f0b0003;
        public static final int list=0x7f0b000d;
        public static final int listView=0x7f0b0010;
        public static final int name=0x7f0b0009;
        public static final int org_caltebex_stabilty_stacktrace_info=0x7f0b0012;
        public static final int picture=0x7f0b000b;
        public static final int ping_menu=0x7f0b0019;
        public static final int quick_contact=0x7f0b000c;
        public static final int refresh_button=0x7f0b0001;
        public static final int search=0x7f0b0013;
        public static final int search_menu=0x7f0b001c;
        public static final int sendView=0x7f0b0011;
        public static final int send_button=0x7f0b0016;
        public static final int send_content=0x7f0b0015;
        public static final int send_layout=0x7f0b0014;
        public static final int settings_menu=0x7f0b001b;
        public static final int wait_layout=0x7f0b0017;
    }
    public static final class drawable {
        public static final int ab_solid=0x7f020000;
        public static final int ab_solid_bg=0x7f020001;
        public static final int abort_icon=0x7f020002;
        public static final int apps_icon=0x7f020003;
        public static final int click_in=0x7f020004;
        public static final int click_out=0x7f020005;
        public static final int contact_icon=0x7f020006;
        public static final int dialog_text=0x7f020007;
        public static final int emo_im_crying=0x7f020008;
        public static final int emo_im_happy=0x7f020009;
        public static final int emo_im_kissing=0x7f02000a;
        public static final int emo_im_laughing=0x7f02000b;
        public static final int emo_im_pokerface=0x7f02000c;
        public static final int emo_im_sad=0x7f02000d;
        public static final int emo_im_surprised=0x7f02000e;
        public static final int emo_im_tongue_sticking_out=0x7f02000f;
        public static final int emo_im_undecided=0x7f020010;
        public static final int emo_im_winking=0x7f020011;
        public static final int ic_cancel_dark=0x7f020012;
        public static final int ic_cancel_gray=0x7f020013;
        public static final int ic_contact_picture=0x7f020014;
        public static final int ic_incoming_er=0x7f020015;
        public static final int ic_incoming_ok=0x7f020016;
        public static final int ic_menu_refresh_holo_dark=0x7f020017;
        public static final int ic_menu_refresh_holo_dark_off=0x7f020018;
        public static final int ic_menu_view=0x7f020019;
        public static final int ic_menu_view_off=0x7f02001a;
        public static final int ic_outgoing_er=0x7f02001b;
        public static final int ic_outgoing_ok=0x7f02001c;
        public static final int ic_outgoing_wait=0x7f02001d;
        public static final int ic_send_dark_disabled=0x7f02001e;
        public static final int ic_send_dark_normal=0x7f02001f;
        public static final int notify=0x7f020020;
        public static final int ping_icon=0x7f020021;
        public static final int quickcontact_badge_overlay_normal_light=0x7f020022;
        public static final int quickcontact_badge_overlay_pressed_light=0x7f020023;
        public static final int refresh_icon=0x7f020024;
        public static final int scrollbar_handle_holo_light=0x7f020025;
        public static final int send_icon=0x7f020026;
        public static final int stack_trace_dialog_text=0x7f020027;
        public static final int transition_left=0x7f020028;
        public static final int transition_right=0x7f020029;
        public static final int transition_top=0x7f02002a;
    }
    public static final class dimen {
        public static final int devices_botton_margin=0x7f080000;
    }
    public static final class color {
        public static final int bluetoot_devices_dialog_background=0x7f050000;
        public static final int bluetoot_devices_dialog_dim_foreground_dark=0x7f050001;
        public static final int bluetoot_devices_dialog_dim_foreground_dark_disabled=0x7f050003;
        public static final int bluetoot_devices_dialog_dim_foreground_dark_inverse=0x7f050002;
        public static final int dialog_background=0x7f050014;
        public static final int dialog_dim_foreground_dark=0x7f050015;
        public static final int dialog_dim_foreground_dark_disabled=0x7f050017;
        public static final int dialog_dim_foreground_dark_inverse=0x7f050016;
        public static final int empty_background=0x7f050006;
        public static final int empty_text=0x7f050007;
        public static final int in_adress_text=0x7f05000f;
        public static final int in_background=0x7f05000d;
        public static final int in_background_presed=0x7f05000e;
        public static final int in_content_text=0x7f050011;
        public static final int in_date_text=0x7f050010;
        public static final int out_adress_text=0x7f05000a;
        public static final int out_background=0x7f050008;
        public static final int out_background_presed=0x7f050009;
        public static final int out_content_text=0x7f05000c;
        public static final int out_date_text=0x7f05000b;
        public static final int separator_land=0x7f050004;
        public static final int separator_list=0x7f050005;
        public static final int spinner_text_disabled=0x7f050013;
        public static final int spinner_text_enabled=0x7f050012;
    }
    public static final class attr {
    }
    public static final class array {
        public static final int displayListName=0x7f070000;
        public static final int displayListValue=0x7f070001;
    }
}
