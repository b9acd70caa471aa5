package ru.velneza.android;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int ic_launcher_background = 2131034226;
        public static final int kommBlue = 2131034227;

        private color() {
        }
    }

    public static final class drawable {
        public static final int ic_arrow_down = 2131165344;
        public static final int ic_arrow_up = 2131165346;
        public static final int ic_back = 2131165347;
        public static final int ic_bookmark = 2131165348;
        public static final int ic_calendar = 2131165349;
        public static final int ic_cancel = 2131165350;
        public static final int ic_check = 2131165351;
        public static final int ic_close = 2131165354;
        public static final int ic_velneza = 2131165355;
        public static final int ic_copy = 2131165356;
        public static final int ic_error = 2131165357;
        public static final int ic_expand = 2131165358;
        public static final int ic_eye = 2131165359;
        public static final int ic_feedback = 2131165360;
        public static final int ic_filter_list = 2131165361;
        public static final int ic_flag = 2131165362;
        public static final int ic_launcher_foreground = 2131165364;
        public static final int ic_legal_information = 2131165365;
        public static final int ic_lightning = 2131165366;
        public static final int ic_logo = 2131165367;
        public static final int ic_logo_text = 2131165368;
        public static final int ic_main = 2131165372;
        public static final int ic_menu = 2131165373;
        public static final int ic_menu_book = 2131165374;
        public static final int ic_mic = 2131165375;
        public static final int ic_next = 2131165381;
        public static final int ic_notification = 2131165382;
        public static final int ic_placeholder_logo = 2131165383;
        public static final int ic_play = 2131165384;
        public static final int ic_questions = 2131165385;
        public static final int ic_rating_1 = 2131165386;
        public static final int ic_rating_2 = 2131165387;
        public static final int ic_rating_3 = 2131165388;
        public static final int ic_rating_4 = 2131165389;
        public static final int ic_rating_5 = 2131165390;
        public static final int ic_read_time = 2131165391;
        public static final int ic_right = 2131165392;
        public static final int ic_rubrics = 2131165393;
        public static final int ic_scrap = 2131165394;
        public static final int ic_search = 2131165395;
        public static final int ic_search_empty = 2131165397;
        public static final int ic_sebbia = 2131165398;
        public static final int ic_settings = 2131165399;
        public static final int ic_share = 2131165400;
        public static final int ic_share_node = 2131165401;
        public static final int ic_textfield_error = 2131165402;
        public static final int ic_theme = 2131165403;
        public static final int ic_theme_dark_disabled = 2131165404;
        public static final int ic_theme_dark_enabled = 2131165405;
        public static final int ic_theme_light_disabled = 2131165406;
        public static final int ic_theme_light_enabled = 2131165407;
        public static final int ic_theme_system_disabled = 2131165408;
        public static final int ic_theme_system_enabled = 2131165409;
        public static final int ic_time = 2131165410;
        public static final int ic_toy_head = 2131165411;
        public static final int ic_tune = 2131165412;
        public static final int ic_updown = 2131165413;
        public static final int ic_views = 2131165414;
        public static final int logo = 2131165415;
        public static final int newspaper = 2131165476;
        public static final int splash_background = 2131165491;
        public static final int toast = 2131165494;
        public static final int topbar_baseline_dehaze = 2131165497;

        private drawable() {
        }
    }

    public static final class id {
        public static final int date_picker = 2131296397;

        private id() {
        }
    }

    public static final class layout {
        public static final int date_picker = 2131492893;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_round = 2131623937;

        private mipmap() {
        }
    }

    public static final class plurals {
        public static final int search_total = 2131689473;
        public static final int search_total_more = 2131689474;

        private plurals() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820572;
        public static final int com_google_firebase_crashlytics_mapping_file_id = 2131820591;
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

    public static final class style {
        public static final int DatePickerTheme = 2131886365;
        public static final int VelneriaTheme = 2131886376;
        public static final int SplashTheme = 2131886518;

        private style() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2132017152;

        private xml() {
        }
    }
}
