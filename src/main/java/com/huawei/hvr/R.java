package com.huawei.hvr;

public final class R {

    private R() {
        // do nothing
    }

    public static final class id {
        public static final int activity_prompt_layout = 2130968576;
        public static final int image_left = 2130968578;
        public static final int image_right = 2130968579;
        public static final int phone_left = 2130968581;
        public static final int phone_right = 2130968582;
        public static final int text_left = 2130968584;
        public static final int text_right = 2130968585;

        private id() {
            // do nothing
        }
    }

    public static final class string {

        public static final int sdk_version_low = 2131166457;

        private string() {
            // do nothing
        }
    }

    public static final class layout {
        public static final int hvrversioncheck = 2131034113;

        private layout() {
            // do nothing
        }
    }

    public static final class drawable {
        public static final int version_background = 2130903049;
        public static final int version_img_vr2 = 2130903050;
        public static final int version_img_vr3 = 2130903051;

        private drawable() {
            // do nothing
        }
    }

    public static final class dimen {
        public static final int notification_content2_size = 2130837504;
        public static final int notification_image2_height = 2130837505;

        private dimen() {
            // do nothing
        }
    }
}
