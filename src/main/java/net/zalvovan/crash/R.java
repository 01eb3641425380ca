package net.zalvovan.crash;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int nm_crash_network_error_character = 0x7f080131;
        public static final int nm_crash_webview_close_button = 0x7f080132;
        public static final int nm_crash_webview_round_rect = 0x7f080133;

        private drawable() {
        }
    }

    public static final class id {
        public static final int nm_crash_alert_checkbox = 0x7f090133;
        public static final int nm_crash_alert_content = 0x7f090134;
        public static final int nm_crash_alert_privacy = 0x7f090135;
        public static final int nm_crash_alert_title = 0x7f090136;
        public static final int nm_crash_webview_close = 0x7f090137;
        public static final int nm_crash_webview_dimmed_stroke_view = 0x7f090138;
        public static final int nm_crash_webview_error_layout = 0x7f090139;
        public static final int nm_crash_webview_frame = 0x7f09013a;
        public static final int nm_crash_webview_title = 0x7f09013b;
        public static final int nm_crash_webview_title_stroke_view = 0x7f09013c;
        public static final int nm_crash_webview_titlebar = 0x7f09013d;
        public static final int nm_crash_webview_webview = 0x7f09013e;

        private id() {
        }
    }

    public static final class layout {
        public static final int nm_crash_agreement_dialog = 0x7f0c0060;
        public static final int nm_crash_network_error = 0x7f0c0061;
        public static final int nm_crash_webview_dimmed = 0x7f0c0062;

        private layout() {
        }
    }

    public static final class string {
        public static final int crash_popup_checkbox = 0x7f0f0060;
        public static final int crash_popup_complete_message = 0x7f0f0061;
        public static final int crash_popup_do_not_send = 0x7f0f0062;
        public static final int crash_popup_message = 0x7f0f0063;
        public static final int crash_popup_network_error = 0x7f0f0064;
        public static final int crash_popup_privacy = 0x7f0f0065;
        public static final int crash_popup_send = 0x7f0f0066;
        public static final int crash_popup_title = 0x7f0f0067;


        private string() {
        }
    }
}
