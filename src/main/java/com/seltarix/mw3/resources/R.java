package com.seltarix.mw3.resources;

public final class R {
  private R() {
  }

  public static final class color {
    public static final int colorAccent = 2130968638;
    public static final int colorPrimary = 2130968639;
    public static final int colorPrimaryDark = 2130968640;
    public static final int demo_gray_color = 2130968673;
    public static final int demo_orange_color = 2130968674;
    public static final int demo_theme_color = 2130968675;
    public static final int text_color = 2130968738;
    public static final int text_color_pressed = 2130968739;

    private color() {
    }
  }

  public static final class dimen {
    public static final int activity_horizontal_margin = 2131034190;
    public static final int activity_vertical_margin = 2131034191;
    public static final int params_text_width = 2131034251;

    private dimen() {
    }
  }

  public static final class drawable {
    public static final int notify = 2131099885;
    public static final int notify_icon_big = 2131099886;
    public static final int notify_icon_small = 2131099887;

    private drawable() {
    }
  }

  public static final class raw {
    public static final int boing = 2131558400;
    public static final int notify_back = 2131558401;
    public static final int notify_battle = 2131558402;
    public static final int notify_info = 2131558403;

    private raw() {
    }
  }

  public static final class string {
    public static final int app_name = 2131624009;
    public static final int facebook_app_id = 2131624056;
    public static final int google_api_key = 2131624059;
    public static final int google_app_id = 2131624060;
    public static final int project_id = 2131624071;

    private string() {
    }
  }

  public static final class xml {
    public static final int network_security_config = 2131820545;
    public static final int provider_paths = 2131820546;

    private xml() {
    }
  }
}
