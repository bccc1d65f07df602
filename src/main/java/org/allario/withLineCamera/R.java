package org.allario.withLineCamera;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int background_loading=0x7f020000;
        public static final int border_gray=0x7f020001;
        public static final int border_green_circle=0x7f020002;
        public static final int border_green_circle_thin=0x7f020003;
        public static final int border_red_circle=0x7f020004;
        public static final int border_red_circle_thin=0x7f020005;
        public static final int btn_exit_0=0x7f020006;
        public static final int btn_exit_1=0x7f020007;
        public static final int btn_help_0=0x7f020008;
        public static final int btn_help_1=0x7f020009;
        public static final int btn_regist_cliqr_0=0x7f02000a;
        public static final int btn_regist_cliqr_1=0x7f02000b;
        public static final int btn_start_line_0=0x7f02000c;
        public static final int btn_start_line_1=0x7f02000d;
        public static final int btn_test_cliqr_0=0x7f02000e;
        public static final int btn_test_cliqr_1=0x7f02000f;
        public static final int button_0=0x7f020010;
        public static final int button_1=0x7f020011;
        public static final int c_btn_dialog_cancel=0x7f020012;
        public static final int c_btn_dialog_ok=0x7f020013;
        public static final int c_button=0x7f020014;
        public static final int cbox_0=0x7f020015;
        public static final int cbox_1=0x7f020016;
        public static final int cbtn_cliqr_regist=0x7f020017;
        public static final int cbtn_cliqr_test=0x7f020018;
        public static final int cbtn_exit=0x7f020019;
        public static final int cbtn_help=0x7f02001a;
        public static final int cbtn_linecamera=0x7f02001b;
        public static final int dash_line_bottom=0x7f02001c;
        public static final int description=0x7f02001d;
        public static final int dialog_cliqr_cancel_0=0x7f02001e;
        public static final int dialog_cliqr_cancel_1=0x7f02001f;
        public static final int dialog_cliqr_ok_0=0x7f020020;
        public static final int dialog_cliqr_ok_1=0x7f020021;
        public static final int dialog_cliqr_test_background=0x7f020022;
        public static final int dialog_cliqr_test_click_0=0x7f020023;
        public static final int dialog_cliqr_test_click_1=0x7f020024;
        public static final int dialog_cliqr_test_space=0x7f020025;
        public static final int dialog_register_background=0x7f020026;
        public static final int dialog_register_click_0=0x7f020027;
        public static final int dialog_register_click_1=0x7f020028;
        public static final int dialog_title_background=0x7f020029;
        public static final int ic_launcher=0x7f02002a;
        public static final int loading_0=0x7f02002b;
        public static final int loading_1=0x7f02002c;
        public static final int loading_2=0x7f02002d;
        public static final int loading_3=0x7f02002e;
        public static final int loading_4=0x7f02002f;
        public static final int loading_5=0x7f020030;
        public static final int loading_6=0x7f020031;
        public static final int margin_bottom=0x7f020032;
        public static final int margin_top=0x7f020033;
        public static final int progress_color=0x7f020034;
        public static final int progress_shadow=0x7f020035;
        public static final int space_register_progress=0x7f020036;
    }
    public static final class id {
        public static final int btn_cancel=0x7f050003;
        public static final int btn_cliqr_regist=0x7f05000a;
        public static final int btn_cliqr_test=0x7f05000b;
        public static final int btn_exit=0x7f05000e;
        public static final int btn_help=0x7f05000d;
        public static final int btn_lineCamera=0x7f050009;
        public static final int cbox_bootService=0x7f05000c;
        public static final int dialog_register_background=0x7f050000;
        public static final int dialog_test_background=0x7f050007;
        public static final int img_cliqr=0x7f050001;
        public static final int img_loading_0=0x7f050008;
        public static final int register_color_bar=0x7f050005;
        public static final int register_white_bar=0x7f050006;
        public static final int space_button=0x7f050002;
        public static final int space_progress=0x7f050004;
    }
    public static final class layout {
        public static final int ac_dialog_cliqr_register=0x7f030000;
        public static final int ac_dialog_cliqr_test=0x7f030001;
        public static final int ac_dialog_timer_cancel=0x7f030002;
        public static final int ac_loading=0x7f030003;
        public static final int ac_main=0x7f030004;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int notification_content_cliqr_mode_on=0x7f040002;
        public static final int notification_ticket_cliqr_mode_on=0x7f040001;
    }
}
