package com.example.android.market.licensing.test;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static final int icon = 0x7f070154;
    }

    public static final class layout {
        private layout() {}
        public static final int main = 0x7f0b0081;
    }

}
