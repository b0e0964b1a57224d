package com.example.pre_touch;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}
        public static int launch_background = 0x7f070061;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_adaptive_back = 0x7f0c0001;
        public static int ic_launcher_adaptive_fore = 0x7f0c0002;
    }
    public static final class style {
        private style() {}
        public static int LaunchTheme = 0x7f0e00a3;
        public static int NormalTheme = 0x7f0e00a4;
    }
    public static final class xml {
        private xml() {}
        public static int devices = 0x7f100001;
        public static int usb_device_filter = 0x7f100004;
    }
}
