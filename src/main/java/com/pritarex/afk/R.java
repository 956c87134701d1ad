package com.pritarex.afk;

public final class R {
    private R() {}

    public static final class drawable {
        public static int splash1 = 2131165304;

        private drawable() {}
    }

    public static final class id {
        public static int splashLayoutId = 2131230862;

        private id() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_round = 2131492865;

        private mipmap() {}
    }

    public static final class string {
        public static int HttpKey = 2131623936;
        public static int app_name = 2131623965;
        public static int default_web_client_id = 2131623984;
        public static int gcm_defaultSenderId = 2131623986;
        public static int google_api_key = 2131623988;
        public static int google_app_id = 2131623989;
        public static int google_crash_reporting_api_key = 2131623990;
        public static int google_storage_bucket = 2131623991;
        public static int project_id = 2131623993;
        public static int server_client_id = 2131623997;

        private string() {}
    }
}
