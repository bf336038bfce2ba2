package com.lorlania.updata_library;

public final class R {

    public static final class color {
        public static final int actionsheet_blue = 2131099652;
        public static final int alertdialog_line = 2131099651;
        public static final int alpha_black = 2131099648;
        public static final int black = 2131099650;
        public static final int white = 2131099649;
    }

    public static final class drawable {
        public static final int alert_bg1 = 2130837520;
        public static final int alert_btn_left_pressed = 2130837521;
        public static final int alert_btn_right_pressed = 2130837522;
        public static final int alert_btn_single_pressed = 2130837523;
        public static final int alertdialog_left_selector = 2130837524;
        public static final int alertdialog_right_selector = 2130837525;
        public static final int alertdialog_single_selector = 2130837526;
        public static final int progress_dialog_bg = 2130837655;
        public static final int progressbar = 2130837656;
        public static final int progressbar2 = 2130837657;
        public static final int publicloading = 2130837658;
        public static final int trans_bg = 2130837712;
    }

    public static final class id {
        public static final int btn_neg = 2131493403;
        public static final int btn_pos = 2131493405;
        public static final int define_progress_msg = 2131493189;
        public static final int img_line = 2131493404;
        public static final int ios_progressbar = 2131493188;
        public static final int lLayout_bg = 2131493401;
        public static final int progress = 2131493338;
        public static final int txt_msg = 2131493406;
        public static final int txt_title = 2131493402;
        public static final int update_progress_text = 2131493350;
    }

    public static final class layout {
        public static final int app_progress_dialog = 2130903084;
        public static final int progressbar = 2130903134;
        public static final int view_alertdialog = 2130903149;
    }

    public static final class string {
        public static final int app_name = 2131165184;
    }

    public static final class style {
        public static final int AlertDialogStyle = 2131230720;
        public static final int DefineprogressBarStyleSmall = 2131230721;
    }
}
