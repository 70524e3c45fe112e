package and.matchgames.zenblossom;

public final class R {
    private R() {}
    public static final class mipmap {
        public static int app_icon = 2131689472;
        public static int app_icon_round = 2131689473;
        public static int ic_launcher_background = 2131689476;
        public static int ic_launcher_foreground = 2131689477;
        private mipmap() {}
    }
    public static final class string {
        public static int app_name = 2131886124;
        public static int game_view_content_description = 2131886379;
        private string() {}
    }
    public static final class style {
        public static int BaseUnityTheme = 2131951836;
        public static int UnityThemeSelector = 2131952240;
        public static int UnityThemeSelector_Translucent = 2131952241;
        private style() {}
    }
}
