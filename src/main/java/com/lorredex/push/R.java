package com.lorredex.push;

public final class R {
    public static final class attr {
        public static final int buttonSize = 0x7f010170;
        public static final int circleCrop = 0x7f010110;
        public static final int colorScheme = 0x7f010171;
        public static final int imageAspectRatio = 0x7f01010f;
        public static final int imageAspectRatioAdjust = 0x7f01010e;
        public static final int scopeUris = 0x7f010172;
    }


    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f0e0149;
        public static final int common_google_signin_btn_text_dark_default = 0x7f0e0062;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0e0063;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0e0064;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0e0065;
        public static final int common_google_signin_btn_text_light = 0x7f0e014a;
        public static final int common_google_signin_btn_text_light_default = 0x7f0e0066;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0e0067;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0e0068;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0e0069;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f02007a;
        public static final int common_google_signin_btn_icon_dark = 0x7f02007b;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f02007d;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f02007e;
        public static final int common_google_signin_btn_icon_light = 0x7f020080;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f020082;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f020083;
        public static final int common_google_signin_btn_text_dark = 0x7f020085;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f020087;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f020088;
        public static final int common_google_signin_btn_text_light = 0x7f02008a;
        public static final int common_google_signin_btn_text_light_focused = 0x7f02008c;
        public static final int common_google_signin_btn_text_light_normal = 0x7f02008d;
    }

    public static final class id {
        public static final int adjust_height = 0x7f10004e;
        public static final int adjust_width = 0x7f10004f;
        public static final int auto = 0x7f100037;
        public static final int center = 0x7f10003b;
        public static final int dark = 0x7f10005f;
        public static final int date = 0x7f100137;
        public static final int email = 0x7f100146;
        public static final int icon_only = 0x7f10005c;
        public static final int light = 0x7f100060;
        public static final int none = 0x7f100022;
        public static final int normal = 0x7f10001e;
        public static final int progressBar = 0x7f1000b0;
        public static final int radio = 0x7f10008f;
        public static final int slide = 0x7f1001bc;
        public static final int standard = 0x7f10005d;
        public static final int text = 0x7f1000fe;
        public static final int text2 = 0x7f100102;
        public static final int wide = 0x7f10005e;
        public static final int wrap_content = 0x7f100032;
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f0d0007;
    }

    public static final class string {
        public static final int action_settings = 0x7f090038;
        public static final int app_name = 0x7f09003f;
        public static final int common_google_play_services_enable_button = 0x7f090013;
        public static final int common_google_play_services_enable_text = 0x7f090014;
        public static final int common_google_play_services_enable_title = 0x7f090015;
        public static final int common_google_play_services_install_button = 0x7f090016;
        public static final int common_google_play_services_install_text = 0x7f090017;
        public static final int common_google_play_services_install_title = 0x7f090018;
        public static final int common_google_play_services_notification_ticker = 0x7f090019;
        public static final int common_google_play_services_unknown_issue = 0x7f09001a;
        public static final int common_google_play_services_unsupported_text = 0x7f09001b;
        public static final int common_google_play_services_update_button = 0x7f09001c;
        public static final int common_google_play_services_update_text = 0x7f09001d;
        public static final int common_google_play_services_update_title = 0x7f09001e;
        public static final int common_google_play_services_updating_text = 0x7f09001f;
        public static final int common_google_play_services_wear_update_text = 0x7f090020;
        public static final int common_open_on_phone = 0x7f090021;
        public static final int common_signin_button_text = 0x7f090022;
        public static final int common_signin_button_text_long = 0x7f090023;
    }

    public static final class styleable {

        public static final int[] LoadingImageView = {
                0x7f01010e, 0x7f01010f, 0x7f010110
        };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;

        public static final int LoadingImageView_imageAspectRatioAdjust = 0;

        public static final int[] SignInButton = {
                0x7f010170, 0x7f010171, 0x7f010172
        };

        public static final int SignInButton_buttonSize = 0;

        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
