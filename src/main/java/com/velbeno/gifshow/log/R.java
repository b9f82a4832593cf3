package com.velbeno.gifshow.log;

public final class R {
  private R() {
  }
  
  public static final class attr {
    public static final int coordinatorLayoutStyle = 2130968718;
    
    public static final int font = 2130968762;
    
    public static final int fontProviderAuthority = 2130968764;
    
    public static final int fontProviderCerts = 2130968765;
    
    public static final int fontProviderFetchStrategy = 2130968766;
    
    public static final int fontProviderFetchTimeout = 2130968767;
    
    public static final int fontProviderPackage = 2130968768;
    
    public static final int fontProviderQuery = 2130968769;
    
    public static final int fontStyle = 2130968770;
    
    public static final int fontWeight = 2130968771;
    
    public static final int keylines = 2130968802;
    
    public static final int layout_anchor = 2130968805;
    
    public static final int layout_anchorGravity = 2130968806;
    
    public static final int layout_behavior = 2130968807;
    
    public static final int layout_dodgeInsetEdges = 2130968851;
    
    public static final int layout_insetEdge = 2130968860;
    
    public static final int layout_keyline = 2130968861;
    
    public static final int statusBarBackground = 2130968977;
    
    private attr() {
    }
  }
  
  public static final class bool {
    public static final int abc_action_bar_embed_tabs = 2131034112;
    
    private bool() {
    }
  }
  
  public static final class color {
    public static final int notification_action_color_filter = 2131099813;
    
    public static final int notification_icon_bg_color = 2131099814;
    
    public static final int ripple_material_light = 2131099828;
    
    public static final int secondary_text_default_material_light = 2131099830;
    
    private color() {
    }
  }
  
  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 2131165285;
    
    public static final int compat_button_inset_vertical_material = 2131165286;
    
    public static final int compat_button_padding_horizontal_material = 2131165287;
    
    public static final int compat_button_padding_vertical_material = 2131165288;
    
    public static final int compat_control_corner_material = 2131165289;
    
    public static final int notification_action_icon_size = 2131165379;
    
    public static final int notification_action_text_size = 2131165380;
    
    public static final int notification_big_circle_margin = 2131165381;
    
    public static final int notification_content_margin_start = 2131165382;
    
    public static final int notification_large_icon_height = 2131165383;
    
    public static final int notification_large_icon_width = 2131165384;
    
    public static final int notification_main_column_padding_top = 2131165385;
    
    public static final int notification_media_narrow_margin = 2131165386;
    
    public static final int notification_right_icon_size = 2131165387;
    
    public static final int notification_right_side_padding_top = 2131165388;
    
    public static final int notification_small_icon_background_padding = 2131165389;
    
    public static final int notification_small_icon_size_as_large = 2131165390;
    
    public static final int notification_subtext_size = 2131165391;
    
    public static final int notification_top_pad = 2131165392;
    
    public static final int notification_top_pad_large_text = 2131165393;
    
    private dimen() {
    }
  }
  
  public static final class drawable {
    public static final int notification_action_background = 2131231001;
    
    public static final int notification_bg = 2131231002;
    
    public static final int notification_bg_low = 2131231003;
    
    public static final int notification_bg_low_normal = 2131231004;
    
    public static final int notification_bg_low_pressed = 2131231005;
    
    public static final int notification_bg_normal = 2131231006;
    
    public static final int notification_bg_normal_pressed = 2131231007;
    
    public static final int notification_icon_background = 2131231008;
    
    public static final int notification_template_icon_bg = 2131231011;
    
    public static final int notification_template_icon_low_bg = 2131231012;
    
    public static final int notification_tile_bg = 2131231013;
    
    public static final int notify_panel_notification_icon_bg = 2131231014;
    
    private drawable() {
    }
  }
  
  public static final class id {
    public static final int action_container = 2131361812;
    
    public static final int action_divider = 2131361814;
    
    public static final int action_image = 2131361815;
    
    public static final int action_text = 2131361821;
    
    public static final int actions = 2131361822;
    
    public static final int async = 2131361835;
    
    public static final int blocking = 2131361845;
    
    public static final int bottom = 2131361846;
    
    public static final int chronometer = 2131361872;
    
    public static final int end = 2131362022;
    
    public static final int forever = 2131362077;
    
    public static final int icon = 2131362105;
    
    public static final int icon_group = 2131362110;
    
    public static final int info = 2131362152;
    
    public static final int italic = 2131362156;
    
    public static final int left = 2131362187;
    
    public static final int line1 = 2131362194;
    
    public static final int line3 = 2131362195;
    
    public static final int none = 2131362236;
    
    public static final int normal = 2131362237;
    
    public static final int notification_background = 2131362239;
    
    public static final int notification_main_column = 2131362240;
    
    public static final int notification_main_column_container = 2131362241;
    
    public static final int right = 2131362321;
    
    public static final int right_icon = 2131362322;
    
    public static final int right_side = 2131362323;
    
    public static final int start = 2131362370;
    
    public static final int tag_log_card_show_action = 2131362405;
    
    public static final int tag_log_content_package;
    
    public static final int tag_log_element;
    
    public static final int tag_log_forbidden_page_show = 2131362408;
    
    public static final int tag_log_index = 2131362409;
    
    public static final int tag_log_login_source = 2131362410;
    
    public static final int tag_log_module = 2131362411;
    
    public static final int tag_log_page_uri = 2131362412;
    
    public static final int tag_log_page_uri_params = 2131362413;
    
    public static final int tag_log_view_enable_card_show = 2131362414;
    
    public static final int tag_log_view_enable_sub_card_show = 2131362415;
    
    public static final int tag_log_view_module;
    
    public static final int tag_transition_group = 2131362417;
    
    public static final int tag_view_name = 2131362419;
    
    public static final int text = 2131362420;
    
    public static final int text2 = 2131362421;
    
    public static final int time = 2131362433;
    
    public static final int title = 2131362434;
    
    public static final int top = 2131362440;
    
    static {
      tag_log_content_package = 2131362406;
      tag_log_element = 2131362407;
      tag_log_view_module = 2131362416;
    }
    
    private id() {
    }
  }
  
  public static final class integer {
    public static final int status_bar_notification_info_maxnum = 2131427339;
    
    private integer() {
    }
  }
  
  public static final class layout {
    public static final int notification_action = 2131493032;
    
    public static final int notification_action_tombstone = 2131493033;
    
    public static final int notification_template_custom_big = 2131493040;
    
    public static final int notification_template_icon_group = 2131493041;
    
    public static final int notification_template_part_chronometer = 2131493045;
    
    public static final int notification_template_part_time = 2131493046;
    
    private layout() {
    }
  }
  
  public static final class string {
    public static final int status_bar_notification_info_overflow = 2131689798;
    
    private string() {
    }
  }
  
  public static final class style {
    public static final int TextAppearance_Compat_Notification = 2131755295;
    
    public static final int TextAppearance_Compat_Notification_Info = 2131755296;
    
    public static final int TextAppearance_Compat_Notification_Line2 = 2131755298;
    
    public static final int TextAppearance_Compat_Notification_Time = 2131755301;
    
    public static final int TextAppearance_Compat_Notification_Title = 2131755303;
    
    public static final int Widget_Compat_NotificationActionContainer = 2131755426;
    
    public static final int Widget_Compat_NotificationActionText = 2131755427;
    
    public static final int Widget_Support_CoordinatorLayout = 2131755439;
    
    private style() {
    }
  }
  
  public static final class styleable {
    public static final int[] CoordinatorLayout = new int[] { 2130968802, 2130968977 };
    
    public static final int CoordinatorLayout_statusBarBackground = 1;
    
    public static final int CoordinatorLayout_keylines = 0;
    
    public static final int[] CoordinatorLayout_Layout = new int[] { 16842931, 2130968805, 2130968806, 2130968807, 2130968851, 2130968860, 2130968861 };
    
    public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
    
    public static final int CoordinatorLayout_Layout_layout_anchor = 1;
    
    public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
    
    public static final int CoordinatorLayout_Layout_layout_behavior = 3;
    
    public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
    
    public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
    
    public static final int CoordinatorLayout_Layout_layout_keyline = 6;
    
    public static final int[] FontFamily = new int[] { 2130968764, 2130968765, 2130968766, 2130968767, 2130968768, 2130968769 };
    
    public static final int FontFamily_fontProviderAuthority = 0;
    
    public static final int FontFamily_fontProviderCerts = 1;
    
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    
    public static final int FontFamily_fontProviderPackage = 4;
    
    public static final int FontFamily_fontProviderQuery = 5;
    
    public static final int[] FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 2130968762, 2130968770, 2130968771 };
    
    public static final int FontFamilyFont_android_font = 0;
    
    public static final int FontFamilyFont_android_fontStyle = 2;
    
    public static final int FontFamilyFont_android_fontWeight = 1;
    
    public static final int FontFamilyFont_font = 3;
    
    public static final int FontFamilyFont_fontStyle = 4;
    
    public static final int FontFamilyFont_fontWeight = 5;
    
    private styleable() {
    }
  }
}
