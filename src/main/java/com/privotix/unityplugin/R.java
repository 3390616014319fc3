package com.privotix.unityplugin;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int fade_in = 0x7f010029;
        public static int fade_out = 0x7f01002a;
        public static int fade_out_long = 0x7f01002b;
        public static int position_animation = 0x7f01002d;

        private anim() {
        }
    }

    public static final class bool {
        public static int show_next_splash = 0x7f040002;
        public static int show_splash = 0x7f040003;

        private bool() {
        }
    }

    public static final class color {
        public static int colorAccent = 0x7f050040;
        public static int colorBlack = 0x7f050041;
        public static int colorPrimary = 0x7f050042;
        public static int colorPrimaryDark = 0x7f050043;
        public static int colorText = 0x7f050044;
        public static int colorWhite = 0x7f050045;
        public static int color_dialog_content = 0x7f050046;
        public static int color_dialog_content_prompt = 0x7f050047;
        public static int color_dialog_gray = 0x7f050048;
        public static int color_dialog_title = 0x7f050049;
        public static int color_type_help = 0x7f05004a;
        public static int color_type_info = 0x7f05004b;
        public static int color_type_success = 0x7f05004c;
        public static int color_type_warning = 0x7f05004d;
        public static int color_type_wrong = 0x7f05004e;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 0x7f060051;
        public static int activity_vertical_margin = 0x7f060052;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int blackgrad = 0x7f07009b;
        public static int blackscreen = 0x7f07009c;
        public static int dialog_bg = 0x7f0700cf;
        public static int label_black = 0x7f0700db;
        public static int loadingpic00 = 0x7f0700dc;
        public static int loadingpic01 = 0x7f0700dd;
        public static int loadingpic02 = 0x7f0700de;
        public static int loadingpic03 = 0x7f0700df;
        public static int loadingpic04 = 0x7f0700e0;
        public static int loadingpic05 = 0x7f0700e1;
        public static int loadingpic_dot = 0x7f0700e2;
        public static int logo = 0x7f0700e3;
        public static int logo_next = 0x7f0700e4;
        public static int mainbg = 0x7f0700e5;
        public static int progressbar = 0x7f0700f3;
        public static int progressbg = 0x7f0700f4;
        public static int progressfront = 0x7f0700f5;
        public static int sel_btn = 0x7f0700f6;
        public static int sel_btn_help = 0x7f0700f7;
        public static int sel_btn_info = 0x7f0700f8;
        public static int sel_btn_success = 0x7f0700f9;
        public static int sel_btn_warning = 0x7f0700fa;
        public static int sel_btn_wrong = 0x7f0700fb;
        public static int sel_def_gray = 0x7f0700fc;
        public static int sel_def_gray_left = 0x7f0700fd;
        public static int sel_def_gray_right = 0x7f0700fe;
        public static int shape_corners_bottom = 0x7f0700ff;
        public static int shape_corners_bottom_normal = 0x7f070100;
        public static int shape_left_bottom = 0x7f070101;
        public static int shape_left_bottom_normal = 0x7f070102;
        public static int shape_right_bottom = 0x7f070103;
        public static int shape_right_bottom_normal = 0x7f070104;
        public static int shape_top = 0x7f070105;
        public static int slogo = 0x7f070106;

        private drawable() {
        }
    }

    public static final class id {
        public static int btnPositive = 0x7f08010a;
        public static int content1 = 0x7f080125;
        public static int content2 = 0x7f080126;
        public static int extrator_parent = 0x7f080141;
        public static int llBtnGroup = 0x7f080160;
        public static int llTop = 0x7f080161;
        public static int loading = 0x7f080162;
        public static int logoIv = 0x7f080164;
        public static int my_next_relative_layout_id = 0x7f08016b;
        public static int my_relative_layout_id = 0x7f08016c;
        public static int progress_bar = 0x7f08017d;
        public static int progress_bar_label = 0x7f08017e;
        public static int progress_number_label = 0x7f080181;
        public static int title1 = 0x7f0801c1;
        public static int title2 = 0x7f0801c2;
        public static int topLayout = 0x7f0801c6;
        public static int tvContent = 0x7f0801c8;
        public static int tvTitle = 0x7f0801c9;

        private id() {
        }
    }

    public static final class layout {
        public static int extrat_screen = 0x7f0b007f;
        public static int layout_promptdialog = 0x7f0b0084;
        public static int splash_next_screen = 0x7f0b0098;
        public static int splash_screen = 0x7f0b0099;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_help = 0x7f0c0002;
        public static int ic_info = 0x7f0c0003;
        public static int ic_success = 0x7f0c0007;
        public static int ic_wrong = 0x7f0c0008;
        public static int icon_warning = 0x7f0c0009;

        private mipmap() {
        }
    }

    public static final class string {
        public static int SpaceTips = 0x7f0e0013;
        public static int action_settings = 0x7f0e0030;
        public static int alert_text1 = 0x7f0e0089;
        public static int alert_text2 = 0x7f0e008a;
        public static int alert_text3 = 0x7f0e008b;
        public static int alert_text4 = 0x7f0e008c;
        public static int button_ok = 0x7f0e008f;
        public static int desc_img = 0x7f0e00c3;
        public static int loading = 0x7f0e00e3;
        public static int loading_up = 0x7f0e00e4;
        public static int loading_up2 = 0x7f0e00e5;
        public static int percent = 0x7f0e00ea;
        public static int resource_unpack_finished_push = 0x7f0e00ed;

        private string() {
        }
    }

    public static final class style {
        public static int color_dialog = 0x7f0f017a;

        private style() {
        }
    }

}
