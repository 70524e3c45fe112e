package com.helpshift.override;

public final class R {
    private R() {}
    public static final class style {
        public static int HelpshiftUnityTheme = 2131951895;
        private style() {}
    }
}
