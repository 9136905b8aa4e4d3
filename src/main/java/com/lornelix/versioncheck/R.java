package com.lornelix.versioncheck;

/**
 * Wrapper class for the resource ids of your project.
 */
public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02002d;
    }
    public static final class id {
        public static final int update_progress=0x7f0b0070;
    }
    public static final class layout {
        public static final int softupdate_progress=0x7f030022;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int soft_update_cancel=0x7f070007;
        public static final int soft_update_info=0x7f070003;
        public static final int soft_update_later=0x7f070005;
        public static final int soft_update_no=0x7f070001;
        public static final int soft_update_title=0x7f070002;
        public static final int soft_update_updatebtn=0x7f070004;
        public static final int soft_updating=0x7f070006;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
}
