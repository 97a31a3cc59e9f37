package com.calrodor.quickposbilling;

public final class R {

    public static final class color {
        public static int colorPrimary = 2131034162;
        public static int colorPrimaryDark = 2131034163;
        public static int iconBackground = 2131034212;
        public static int splashscreen_background = 2131034704;

        private color() {
        }
    }

    public static final class drawable {
        public static int assets_logo = 2131165269;
        public static int node_modules_reactnavigation_elements_src_assets_backicon = 2131165330;
        public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 2131165331;
        public static int rn_edit_text_material = 2131165346;
        public static int splashscreen = 2131165347;
        public static int splashscreen_image = 2131165348;

        private drawable() {
        }
    }

    public static final class integer {
        public static int react_native_dev_server_port = 2131296307;

        private integer() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_foreground = 2131492865;
        public static int ic_launcher_round = 2131492866;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131623965;
        public static int expo_splash_screen_resize_mode = 2131624009;
        public static int expo_splash_screen_status_bar_translucent = 2131624010;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131689482;
        public static int ResetEditText = 2131689785;
        public static int Theme_App_SplashScreen = 2131689992;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2131820545;

        private xml() {
        }
    }

    private R() {
    }
}
