package com.dorsatix.velneria;

public final class R {

    private R() {
    }

    public static final class bool {
        public static final int isTablet = 2130968582;

        private bool() {
        }
    }

    public static final class drawable {
        public static final int ic_logo = 2131165367;

        private drawable() {
        }
    }

    public static final class font {
        public static final int notosans_black = 2131230720;
        public static final int notosans_blackitalic = 2131230721;
        public static final int notosans_bold = 2131230722;
        public static final int notosans_bolditalic = 2131230723;
        public static final int notosans_extraboiditalic = 2131230724;
        public static final int notosans_extrabold = 2131230725;
        public static final int notosans_extralight = 2131230726;
        public static final int notosans_extralightitalic = 2131230727;
        public static final int notosans_light = 2131230728;
        public static final int notosans_lightitalic = 2131230729;
        public static final int notosans_medium = 2131230730;
        public static final int notosans_mediumitalic = 2131230731;
        public static final int notosans_regular = 2131230732;
        public static final int notosans_regularitalic = 2131230733;
        public static final int notosans_semibold = 2131230734;
        public static final int notosans_semibolditalic = 2131230735;
        public static final int notosans_semicondensed = 2131230736;
        public static final int notosans_semicondensedsemibold = 2131230737;
        public static final int notosans_thin = 2131230738;
        public static final int notosans_thinitalic = 2131230739;
        public static final int roboto_black = 2131230740;
        public static final int roboto_black_italic = 2131230741;
        public static final int roboto_bold = 2131230742;
        public static final int roboto_bold_italic = 2131230743;
        public static final int roboto_light = 2131230744;
        public static final int roboto_light_italic = 2131230745;
        public static final int roboto_medium = 2131230746;
        public static final int roboto_medium_italic = 2131230747;
        public static final int roboto_regular = 2131230748;
        public static final int roboto_regular_italic = 2131230749;
        public static final int roboto_thin = 2131230750;
        public static final int roboto_thin_italic = 2131230751;

        private font() {
        }
    }

    public static final class raw {
        public static final int css = 2131755008;
        public static final int disabled_tag = 2131755009;
        public static final int document = 2131755010;
        public static final int tag = 2131755012;
        public static final int tag_style = 2131755013;
        public static final int themes = 2131755014;
        public static final int values = 2131755015;

        private raw() {
        }
    }

    public static final class string {
        public static final int default_web_client_id = 2131820644;
        public static final int firebase_database_url = 2131820655;
        public static final int gcm_defaultSenderId = 2131820656;
        public static final int google_api_key = 2131820657;
        public static final int google_app_id = 2131820658;
        public static final int google_crash_reporting_api_key = 2131820659;
        public static final int google_storage_bucket = 2131820660;
        public static final int project_id = 2131820776;

        private string() {
        }
    }
}
