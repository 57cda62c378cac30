package com.markupartist.android.widget.actionbar;

public final class R {
    public static final class attr {
        public static final int title2=0x7f010027;
    }
    public static final class color {
        public static final int actionbar_background_end=0x7f0d0007;
        public static final int actionbar_background_item_pressed_end=0x7f0d0008;
        public static final int actionbar_background_item_pressed_start=0x7f0d0009;
        public static final int actionbar_background_start=0x7f0d000a;
        public static final int actionbar_separator=0x7f0d000b;
        public static final int actionbar_title=0x7f0d000c;
    }
    public static final class dimen {
        public static final int actionbar_height=0x7f080059;
        public static final int actionbar_item_height=0x7f08005a;
        public static final int actionbar_item_width=0x7f08005b;
    }
    public static final class drawable {
        public static final int actionbar_back_indicator=0x7f02004c;
        public static final int actionbar_background=0x7f02004d;
        public static final int actionbar_btn=0x7f02004e;
        public static final int actionbar_btn_normal=0x7f02004f;
        public static final int actionbar_btn_pressed=0x7f020050;
        public static final int icon=0x7f0200ff;
    }
    public static final class id {
        public static final int actionbar_actions=0x7f0e00c3;
        public static final int actionbar_home=0x7f0e00be;
        public static final int actionbar_home_bg=0x7f0e00c0;
        public static final int actionbar_home_btn=0x7f0e00c1;
        public static final int actionbar_home_is_back=0x7f0e00c2;
        public static final int actionbar_home_logo=0x7f0e00bf;
        public static final int actionbar_item=0x7f0e00c6;
        public static final int actionbar_progress=0x7f0e00c4;
        public static final int actionbar_title=0x7f0e00c5;
        public static final int screen=0x7f0e002a;
    }
    public static final class layout {
        public static final int actionbar=0x7f04001a;
        public static final int actionbar_item=0x7f04001b;
    }
    public static final class string {
        public static final int actionbar_activity_not_found=0x7f0700eb;
        public static final int app_name=0x7f0700ed;
        public static final int hello=0x7f07010e;
    }
    public static final class style {
        public static final int ActionBar=0x7f09008f;
        public static final int ActionBarHomeItem=0x7f090090;
        public static final int ActionBarHomeLogo=0x7f090091;
        public static final int ActionBarItem=0x7f090092;
        public static final int ActionBarProgressBar=0x7f090093;
    }
    public static final class styleable {
        public static final int[] ActionBar={
			0x7f010002, 0x7f01000c, 0x7f01000d, 0x7f01000e,
			0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012,
			0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016,
			0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a,
			0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e,
			0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022,
			0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026,
			0x7f010027, 0x7f01006c
		};
		public static final int ActionBar_title2=28;
    }
}
