package com.torvonex.app;

public final class R {
    private R() {
    }

    public static final class color {
        public static int sv_acid = 0x7f050004;
        public static int sv_black = 0x7f050005;
        public static int sv_line = 0x7f050006;
        public static int sv_muted = 0x7f050007;
        public static int sv_muted_dark = 0x7f050008;
        public static int sv_panel = 0x7f050009;
        public static int sv_white = 0x7f05000a;

        private color() {
        }
    }

    public static final class drawable {
        public static int button_accent_outline = 0x7f070000;
        public static int button_primary = 0x7f070001;
        public static int button_secondary = 0x7f070002;
        public static int calculator_card = 0x7f070003;
        public static int calculator_input = 0x7f070004;
        public static int calculator_result = 0x7f070005;
        public static int ic_back = 0x7f070006;
        public static int ic_desktop = 0x7f070007;
        public static int ic_mobile = 0x7f070008;
        public static int torvonex_mark = 0x7f070015;

        private drawable() {
        }
    }

    public static final class id {
        public static int applyButton = 0x7f080026;
        public static int artistBlueprintButton = 0x7f080027;
        public static int backButton = 0x7f080029;
        public static int calculateButton = 0x7f08002b;
        public static int calculatorBackButton = 0x7f08002c;
        public static int calculatorButton = 0x7f08002d;
        public static int desktopModeButton = 0x7f08002f;
        public static int mobileModeButton = 0x7f080038;
        public static int pageTitle = 0x7f08003d;
        public static int platformSpinner = 0x7f08003e;
        public static int progressBar = 0x7f08003f;
        public static int rateResult = 0x7f080040;
        public static int regionSpinner = 0x7f080041;
        public static int royaltyResult = 0x7f080044;
        public static int signInButton = 0x7f080045;
        public static int streamsInput = 0x7f080046;
        public static int webView = 0x7f080053;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_calculator = 0x7f0a0000;
        public static int activity_main = 0x7f0a0001;
        public static int activity_web = 0x7f0a0002;
        public static int spinner_dropdown_item = 0x7f0a000a;
        public static int spinner_item = 0x7f0a000b;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0b0000;
        public static int ic_launcher_round = 0x7f0b0001;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0c0000;
        public static int app_name_upper = 0x7f0c0001;
        public static int apply_now = 0x7f0c0002;
        public static int apply_now_arrow = 0x7f0c0003;
        public static int artist_blueprint_button = 0x7f0c0004;
        public static int artist_blueprint_title = 0x7f0c0005;
        public static int back = 0x7f0c0006;
        public static int calculate_royalties = 0x7f0c0007;
        public static int calculator_back_title = 0x7f0c0008;
        public static int calculator_description = 0x7f0c0009;
        public static int calculator_disclaimer = 0x7f0c000a;
        public static int calculator_eyebrow = 0x7f0c000b;
        public static int calculator_initial_result = 0x7f0c000c;
        public static int calculator_title = 0x7f0c000d;
        public static int desktop_mode = 0x7f0c000e;
        public static int eyebrow = 0x7f0c000f;
        public static int footer = 0x7f0c0010;
        public static int invalid_stream_count = 0x7f0c0011;
        public static int mobile_mode = 0x7f0c0012;
        public static int no_browser = 0x7f0c0013;
        public static int no_file_picker = 0x7f0c0014;
        public static int page_error = 0x7f0c0015;
        public static int platform_label = 0x7f0c0016;
        public static int region_label = 0x7f0c0017;
        public static int royalty_calculator_button = 0x7f0c0018;
        public static int sign_in = 0x7f0c0019;
        public static int sign_in_arrow = 0x7f0c001a;
        public static int slogan = 0x7f0c001b;
        public static int streams_hint = 0x7f0c001d;
        public static int streams_label = 0x7f0c001e;
        public static int welcome = 0x7f0c001f;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_TorvoNex = 0x7f0d0005;

        private style() {
        }
    }

    public static final class xml {
        public static int network_security_config = 0x7f0f0000;

        private xml() {
        }
    }
}
