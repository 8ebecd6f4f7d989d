package androidx.viewpager;

/**
 * Holds references to the application's resources.
 *
 * <p>This class is made final to enforce its static nature. No one can extend it.</p>
 */
public final class R {

    private R() {
    }

    public static final class attr {

        /**
         * Private constructor to override the default public one and avoid instances of {@link R.attr}.
         */
        private attr() {
        }

        public static final int alpha = 2130968622;
        public static final int font = 2130969083;
        public static final int fontProviderAuthority = 2130969085;
        public static final int fontProviderCerts = 2130969086;
        public static final int fontProviderFetchStrategy = 2130969088;
        public static final int fontProviderFetchTimeout = 2130969089;
        public static final int fontProviderPackage = 2130969090;
        public static final int fontProviderQuery = 2130969091;
        public static final int fontStyle = 2130969093;
        public static final int fontVariationSettings = 2130969094;
        public static final int fontWeight = 2130969095;
        public static final int ttcIndex = 2130969806;
    }

    public static final class color {

        /**
         * Private constructor to override the default public one and avoid instances of {@link R.color}.
         */
        private color() {
        }

        public static final int notification_action_color_filter = 2131100408;
        public static final int notification_icon_bg_color = 2131100409;
        public static final int ripple_material_light = 2131100424;
        public static final int secondary_text_default_material_light = 2131100426;
    }

    public static final class dimen {

        /**
         * Private constructor to override the default public one and avoid instances of {@link R.dimen}.
         */
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2131165273;
        public static final int compat_button_inset_vertical_material = 2131165274;
        public static final int compat_button_padding_horizontal_material = 2131165275;
        public static final int compat_button_padding_vertical_material = 2131165276;
        public static final int compat_control_corner_material = 2131165277;
        public static final int compat_notification_large_icon_max_height = 2131165278;
        public static final int compat_notification_large_icon_max_width = 2131165279;
        public static final int notification_action_icon_size = 2131165977;
        public static final int notification_action_text_size = 2131165978;
        public static final int notification_big_circle_margin = 2131165979;
        public static final int notification_content_margin_start = 2131165980;
        public static final int notification_large_icon_height = 2131165981;
        public static final int notification_large_icon_width = 2131165982;
        public static final int notification_main_column_padding_top = 2131165983;
        public static final int notification_media_narrow_margin = 2131165984;
        public static final int notification_right_icon_size = 2131165985;
        public static final int notification_right_side_padding_top = 2131165986;
        public static final int notification_small_icon_background_padding = 2131165987;
        public static final int notification_small_icon_size_as_large = 2131165988;
        public static final int notification_subtext_size = 2131165989;
        public static final int notification_top_pad = 2131165990;
        public static final int notification_top_pad_large_text = 2131165991;
    }

    public static final class drawable {

        /**
         * Private constructor to override the default public one and avoid instances of {@link R.drawable}.
         */
        private drawable() {
        }

        public static final int notification_action_background = 2131231007;
        public static final int notification_bg = 2131231008;
        public static final int notification_bg_low = 2131231009;
        public static final int notification_bg_low_normal = 2131231010;
        public static final int notification_bg_low_pressed = 2131231011;
        public static final int notification_bg_normal = 2131231012;
        public static final int notification_bg_normal_pressed = 2131231013;
        public static final int notification_icon_background = 2131231014;
        public static final int notification_template_icon_bg = 2131231016;
        public static final int notification_template_icon_low_bg = 2131231017;
        public static final int notification_tile_bg = 2131231018;
        public static final int notify_panel_notification_icon_bg = 2131231019;
    }

    public static final class id {

        /**
         * Private constructor to override the default public one and avoid instances of {@link R.id}.
         */
        private id() {
        }

        public static final int action_container = 2131361894;
        public static final int action_divider = 2131361896;
        public static final int action_image = 2131361897;
        public static final int action_text = 2131361903;
        public static final int actions = 2131361904;
        public static final int async = 2131361918;
        public static final int blocking = 2131361930;
        public static final int chronometer = 2131361956;
        public static final int forever = 2131362054;
        public static final int icon = 2131362074;
        public static final int icon_group = 2131362075;
        public static final int info = 2131362083;
        public static final int italic = 2131362086;
        public static final int line1 = 2131362095;
        public static final int line3 = 2131362096;
        public static final int normal = 2131362174;
        public static final int notification_background = 2131362176;
        public static final int notification_main_column = 2131362177;
        public static final int notification_main_column_container = 2131362178;
        public static final int right_icon = 2131362224;
        public static final int right_side = 2131362225;
        public static final int tag_transition_group = 2131362302;
        public static final int tag_unhandled_key_event_manager = 2131362303;
        public static final int tag_unhandled_key_listeners = 2131362304;
        public static final int text = 2131362306;
        public static final int text2 = 2131362307;
        public static final int time = 2131362322;
        public static final int title = 2131362323;
    }

    public static final class integer {

        /**
         * Private constructor to override the default public one and avoid instances of {@link R.integer}.
         */
        private integer() {
        }

        public static final int status_bar_notification_info_maxnum = 2131427395;
    }

    public static final class layout {

        /**
         * Private constructor to override the default public one and avoid instances of {@link R.layout}.
         */
        private layout() {
        }

        public static final int notification_action = 2131558508;
        public static final int notification_action_tombstone = 2131558509;
        public static final int notification_template_custom_big = 2131558516;
        public static final int notification_template_icon_group = 2131558517;
        public static final int notification_template_part_chronometer = 2131558521;
        public static final int notification_template_part_time = 2131558522;
    }

    public static final class string {

        /**
         * Private constructor to override the default public one and avoid instances of {@link R.string}.
         */
        private string() {
        }

        public static final int status_bar_notification_info_overflow = 2131820715;
    }

    public static final class style {

        /**
         * Private constructor to override the default public one and avoid instances of {@link R.style}.
         */
        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 2131886541;
        public static final int TextAppearance_Compat_Notification_Info = 2131886542;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886544;
        public static final int TextAppearance_Compat_Notification_Time = 2131886547;
        public static final int TextAppearance_Compat_Notification_Title = 2131886549;
        public static final int Widget_Compat_NotificationActionContainer = 2131886911;
        public static final int Widget_Compat_NotificationActionText = 2131886912;
    }

    public static final class styleable {

        /**
         * Private constructor to override the default public one and avoid instances of {@link R.styleable}.
         */
        private styleable() {
        }

        public static final int[] ColorStateListItem =
                {android.R.attr.color, android.R.attr.alpha, android.R.attr.lStar, R.attr.alpha, 2130969200};
        public static final int ColorStateListItem_alpha = 3;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_lStar = 2;
        public static final int ColorStateListItem_lStar = 4;
        public static final int[] FontFamily = {R.attr.fontProviderAuthority, R.attr.fontProviderCerts,
                2130969087, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout,
                R.attr.fontProviderPackage, R.attr.fontProviderQuery, 2130969092};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font,
                R.attr.fontStyle, R.attr.fontVariationSettings, R.attr.fontWeight, R.attr.ttcIndex};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFallbackQuery = 2;
        public static final int FontFamily_fontProviderFetchStrategy = 3;
        public static final int FontFamily_fontProviderFetchTimeout = 4;
        public static final int FontFamily_fontProviderPackage = 5;
        public static final int FontFamily_fontProviderQuery = 6;
        public static final int FontFamily_fontProviderSystemFontFamily = 7;
        public static final int[] GradientColor = {android.R.attr.startColor, android.R.attr.endColor,
                android.R.attr.type, android.R.attr.centerX, android.R.attr.centerY, android.R.attr.gradientRadius,
                android.R.attr.tileMode, android.R.attr.centerColor, android.R.attr.startX, android.R.attr.startY,
                android.R.attr.endX, android.R.attr.endY};
        public static final int[] GradientColorItem = {android.R.attr.color, android.R.attr.offset};
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
    }
}
