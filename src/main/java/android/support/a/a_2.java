/*
 * Holds two nested tables of integer constants and has no behaviour. a_3 maps view-like names to
 * id values, and b_2 pairs two int arrays with index constants that pick positions within them.
 * Nothing is computed at run time, so callers read the fields directly and no call order matters.
 */
package android.support.a;

public final class a_2 {

    /**
     * Values rise in step with the alphabetical order of the names, and no two are equal, so a new
     * entry needs a value that collides with none listed here.
     */
    public static final class a_3 {

        public static final int action_container = 0x7f09000e;

        public static final int action_divider = 0x7f090010;

        public static final int action_image = 0x7f090011;

        public static final int action_text = 0x7f090017;

        public static final int actions = 0x7f090018;

        public static final int async = 0x7f090028;

        public static final int blocking = 0x7f09002c;

        public static final int chronometer = 0x7f09005e;

        public static final int forever = 0x7f090099;

        public static final int icon = 0x7f0900a0;

        public static final int icon_group = 0x7f0900a2;

        public static final int info = 0x7f0900ad;

        public static final int italic = 0x7f0900af;

        public static final int line1 = 0x7f0900b6;

        public static final int line3 = 0x7f0900b7;

        public static final int normal = 0x7f0900cd;

        public static final int notification_background = 0x7f0900ce;

        public static final int notification_main_column = 0x7f0900cf;

        public static final int notification_main_column_container = 0x7f0900d0;

        public static final int right_icon = 0x7f0900eb;

        public static final int right_side = 0x7f0900ec;

        public static final int tag_transition_group = 0x7f090128;

        public static final int text = 0x7f090129;

        public static final int text2 = 0x7f09012a;

        public static final int time = 0x7f090175;
        public static final int title = 0x7f090176;
    }

    public static final class b_2 {

        /**
         * These index FontFamilyFont below by the array's ascending value order, not by name
         * order: android_fontWeight is 1 and android_fontStyle is 2 because FontFamilyFont[1] is
         * 0x01010533 and FontFamilyFont[2] is 0x0101053f.
         */
        public static final int FontFamilyFont_android_font = 0x00000000;
        public static final int FontFamilyFont_android_fontStyle = 0x00000002;
        public static final int FontFamilyFont_android_fontWeight = 0x00000001;
        public static final int FontFamilyFont_font = 0x00000003;
        public static final int FontFamilyFont_fontStyle = 0x00000004;
        public static final int FontFamilyFont_fontWeight = 0x00000005;

        public static final int FontFamily_fontProviderAuthority = 0x00000000;
        public static final int FontFamily_fontProviderCerts = 0x00000001;
        public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;
        public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;
        public static final int FontFamily_fontProviderPackage = 0x00000004;
        public static final int FontFamily_fontProviderQuery = 0x00000005;

        /**
         * Values are ascending, so FontFamily_fontProviderAuthority = 0 selects 0x7f0400c8 and
         * FontFamily_fontProviderQuery = 5 selects 0x7f0400cd; inserting an element shifts every
         * later index.
         */
        public static final int[] FontFamily = {
                0x7f0400c8, 0x7f0400c9, 0x7f0400ca, 0x7f0400cb,
                0x7f0400cc, 0x7f0400cd };

        public static final int[] FontFamilyFont = {
                0x01010532, 0x01010533, 0x0101053f, 0x7f0400c6,
                0x7f0400ce, 0x7f0400cf };
    }

}
