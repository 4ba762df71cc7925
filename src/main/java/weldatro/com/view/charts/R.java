package weldatro.com.view.charts;

public final class R {
    public static final class attr {
        public static final int drawStacked=0x7f01008c;
    }
    public static final class color {
        public static final int app_blue=0x7f0e0007;
        public static final int app_chart_gray=0x7f0e0008;
        public static final int app_dark_grey=0x7f0e000f;
        public static final int app_green=0x7f0e0011;
        public static final int app_fb=0x7f0e0010;
        public static final int app_green2=0x7f0e0012;
        public static final int app_light_grey=0x7f0e0013;
        public static final int app_pink=0x7f0e0014;
        public static final int app_purple=0x7f0e001a;
        public static final int app_red=0x7f0e001c;
        public static final int app_sea=0x7f0e001e;
        public static final int app_yellow=0x7f0e0022;
        public static final int colorAccent=0x7f0e003d;
        public static final int colorPrimary=0x7f0e003e;
        public static final int colorPrimaryDark=0x7f0e003f;
    }
    public static final class string {
        public static final int no_data=0x7f070283;
    }
    public static final class styleable {
        public static final int[] WeldatroChartBar={ 0x7f01008c };
        public static final int WeldatroChartBar_drawStacked=0;
    }
}
