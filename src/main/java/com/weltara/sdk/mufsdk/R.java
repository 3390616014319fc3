package com.weltara.sdk.mufsdk;

public final class R {
    private R() {
    }

    public static final class id {
        public static int bottomLayout = 0x7f080103;
        public static int closelogview = 0x7f080117;
        public static int contentLayout = 0x7f080127;
        public static int deletefile = 0x7f08012e;
        public static int topLayout = 0x7f0801c6;
        public static int txtContent = 0x7f0801ca;
        public static int txtTitle = 0x7f0801cb;

        private id() {
        }
    }

    public static final class layout {
        public static int layout_dialog = 0x7f0b0083;
        private layout() {
        }
    }

    public static final class string {
        public static int place_holder = 0x7f0e00eb;
        private string() {
        }
    }

}
