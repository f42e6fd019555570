package com.selberix.sgzhg.unitysdk;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int app_banner = 2131165269;
        public static final int app_icon = 2131165270;

        private drawable() {
        }
    }

    public static final class string {
        public static final int app_name = 2131492907;
        public static final int game_view_content_description = 2131492981;

        private string() {
        }
    }

    public static final class style {
        public static final int BaseUnityTheme = 2131558560;
        public static final int UnityThemeSelector = 2131558683;
        public static final int UnityThemeSelector_Translucent = 2131558684;

        private style() {
        }
    }
}
