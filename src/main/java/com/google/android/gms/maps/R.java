package com.google.android.gms.maps;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}
        public static final int ambientEnabled = 0x7f03002f;
        public static final int cameraBearing = 0x7f03007f;
        public static final int cameraMaxZoomPreference = 0x7f030080;
        public static final int cameraMinZoomPreference = 0x7f030081;
        public static final int cameraTargetLat = 0x7f030082;
        public static final int cameraTargetLng = 0x7f030083;
        public static final int cameraTilt = 0x7f030084;
        public static final int cameraZoom = 0x7f030085;
        public static final int latLngBoundsNorthEastLatitude = 0x7f0301e7;
        public static final int latLngBoundsNorthEastLongitude = 0x7f0301e8;
        public static final int latLngBoundsSouthWestLatitude = 0x7f0301e9;
        public static final int latLngBoundsSouthWestLongitude = 0x7f0301ea;
        public static final int liteMode = 0x7f030241;
        public static final int mapType = 0x7f030244;
        public static final int uiCompass = 0x7f0303ae;
        public static final int uiMapToolbar = 0x7f0303af;
        public static final int uiRotateGestures = 0x7f0303b0;
        public static final int uiScrollGestures = 0x7f0303b1;
        public static final int uiScrollGesturesDuringRotateOrZoom = 0x7f0303b2;
        public static final int uiTiltGestures = 0x7f0303b3;
        public static final int uiZoomControls = 0x7f0303b4;
        public static final int uiZoomGestures = 0x7f0303b5;
        public static final int useViewLifecycle = 0x7f0303b9;
        public static final int zOrderOnTop = 0x7f0303d4;
    }

    public static final class id {
        private id() {}
        public static final int hybrid = 0x7f0801d7;
        public static final int none = 0x7f0802ad;
        public static final int normal = 0x7f0802ae;
        public static final int satellite = 0x7f080320;
        public static final int terrain = 0x7f0803e6;
    }

    public static final class styleable {
        private styleable() {}
        public static final int[] MapAttrs = {
            0x7f03002f, 0x7f03007f, 0x7f030080, 0x7f030081,
            0x7f030082, 0x7f030083, 0x7f030084, 0x7f030085,
            0x7f0301e7, 0x7f0301e8, 0x7f0301e9, 0x7f0301ea,
            0x7f030241, 0x7f030244, 0x7f0303ae, 0x7f0303af,
            0x7f0303b0, 0x7f0303b1, 0x7f0303b2, 0x7f0303b3,
            0x7f0303b4, 0x7f0303b5, 0x7f0303b9, 0x7f0303d4
        };
        public static final int MapAttrs_ambientEnabled = 0;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraMaxZoomPreference = 2;
        public static final int MapAttrs_cameraMinZoomPreference = 3;
        public static final int MapAttrs_cameraTargetLat = 4;
        public static final int MapAttrs_cameraTargetLng = 5;
        public static final int MapAttrs_cameraTilt = 6;
        public static final int MapAttrs_cameraZoom = 7;
        public static final int MapAttrs_latLngBoundsNorthEastLatitude = 8;
        public static final int MapAttrs_latLngBoundsNorthEastLongitude = 9;
        public static final int MapAttrs_latLngBoundsSouthWestLatitude = 10;
        public static final int MapAttrs_latLngBoundsSouthWestLongitude = 11;
        public static final int MapAttrs_liteMode = 12;
        public static final int MapAttrs_mapType = 13;
        public static final int MapAttrs_uiCompass = 14;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 16;
        public static final int MapAttrs_uiScrollGestures = 17;
        public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 18;
        public static final int MapAttrs_uiTiltGestures = 19;
        public static final int MapAttrs_uiZoomControls = 20;
        public static final int MapAttrs_uiZoomGestures = 21;
        public static final int MapAttrs_useViewLifecycle = 22;
        public static final int MapAttrs_zOrderOnTop = 23;
    }

}
