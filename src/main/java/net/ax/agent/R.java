package net.ax.agent;

public final class R {
    private R() { }

    public static final class drawable {
        private drawable() { }
        public static int ic_launcher = 0x7f040006;
    }

    public static final class layout {
        private layout() { }
        public static int activity_main = 0x7f070000;
    }

    public static final class string {
        private string() { }
        public static int app_name = 0x7f080001;
    }

    public static final class id {
        private id() { }
        public static int page = 0x7f050037;
        public static int status = 0x7f05003a;
    }

    public static final class xml {
        private xml() { }
        public static int card_photo_paths = 0x7f0b0000;
    }
}
