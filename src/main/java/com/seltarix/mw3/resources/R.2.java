package com.seltarix.mw3.resources;

/**
 * 资源 ID 定义文件
 */
public final class R {

    private R() {
    }

    public static final class xml {

        private xml() {
        }

        public static final int network_security_config= 2131755009;

        public static final int provider_paths=2131755010;

    }

    public static final class string {

        private string() {
        }

        public static final int app_name=2131558491;
    }

    /**
     * 存在于 res 目录下
     */
    public static final class raw {

        private raw() {
        }

        public static final int boing=2131492864;
        public static final int notify_back=2131492865;
        public static final int notify_battle=2131492866;
        public static final int notify_info=2131492867;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int notify=2131165535;
        public static final int notify_icon_big=2131165536;
        public static final int notify_icon_small=2131165537;


    }

    public static final class dimen {
        private dimen() {
        }

        public static final int activity_horizontal_margin=2131099723;
        public static final int activity_vertical_margin=2131099724;
        public static final int params_text_width=2131100332;
    }

    public static final class color {
        private color() {
        }

        public static final int colorAccent=2131034167;
        public static final int colorPrimary=2131034168;
        public static final int colorPrimaryDark=2131034169;
        public static final int demo_gray_color=2131034198;
        public static final int demo_orange_color=2131034199;
        public static final int demo_theme_color=2131034200;
        public static final int text_color=2131034324;
        public static final int text_color_pressed=2131034325;

    }

}
