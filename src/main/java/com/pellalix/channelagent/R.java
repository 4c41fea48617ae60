package com.pellalix.channelagent;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int textStrokeColors = 2130969692;
        public static int textStrokeWidth = 2130969693;

        private attr() {
        }
    }

    public static final class drawable {
        public static int app_icon = 2131230891;
        public static int splash = 2131231347;
        public static int splash_prog = 2131231348;
        public static int splash_prog_bg = 2131231349;
        public static int splash_qiu = 2131231350;

        private drawable() {
        }
    }

    public static final class id {
        public static int fl_layout = 2131362104;
        public static int fl_pro = 2131362105;
        public static int img_bg = 2131362178;
        public static int pb_pro = 2131362505;
        public static int pb_pro2 = 2131362506;
        public static int pb_pro_bg = 2131362507;
        public static int pb_speed = 2131362508;
        public static int pb_tip = 2131362509;
        public static int pb_total = 2131362510;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_laoding = 2131558428;

        private layout() {
        }
    }

    public static final class string {
        public static int agent_class = 2131951645;
        public static int app_name = 2131951703;
        public static int info_DEVICE = 2131951890;

        private string() {
        }
    }

    public static final class styleable {
        public static int[] ViewStrokeText = new int[]{2130969692, 2130969693};
        public static int ViewStrokeText_textStrokeColors = 0;
        public static int ViewStrokeText_textStrokeWidth = 1;

        private styleable() {
        }
    }
}
