package tech.jalvalor.cracklertbsdk;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int close = 0x7f080152;
    }

    public static final class id {
        private id() {
        }

        public static int btnClose = 0x7f0a00f0;
        public static int webView = 0x7f0a05ee;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_ad = 0x7f0d001c;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_CrackleRTB = 0x7f130205;
    }
}
