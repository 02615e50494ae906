/*
 * Declares three nested constant tables. a_3 gives named int values, and c_2 gives int arrays
 * whose elements are mostly those a_3 values, plus index constants that pick slots in each array.
 * b_2 gives a further set of named values. The tables connect only through equal numbers: an index
 * in c_2 selects an array slot, and the value in that slot matches the a_3 field with the same
 * suffix. There is no code or state beyond the final fields.
 */
package android.support.b;

public final class a_2 {

    public static final class a_3 {
        /**
         * font, fontStyle and fontWeight here equal FontFamilyFont[3], [4] and [5] in c_2, and the
         * six fontProvider fields equal FontFamily[0] through [5].
         */
        public static final int font = 0x7f0400c6;

        public static final int fontProviderAuthority = 0x7f0400c8;

        public static final int fontProviderCerts = 0x7f0400c9;

        public static final int fontProviderFetchStrategy = 0x7f0400ca;

        public static final int fontProviderFetchTimeout = 0x7f0400cb;

        public static final int fontProviderPackage = 0x7f0400cc;

        public static final int fontProviderQuery = 0x7f0400cd;

        public static final int fontStyle = 0x7f0400ce;

        public static final int fontWeight = 0x7f0400cf;

        public static final int keylines = 0x7f0400f2;

        public static final int layout_anchor = 0x7f0400f5;

        public static final int layout_anchorGravity = 0x7f0400f6;

        public static final int layout_behavior = 0x7f0400f7;

        public static final int layout_dodgeInsetEdges = 0x7f040123;

        public static final int layout_insetEdge = 0x7f04012c;

        public static final int layout_keyline = 0x7f04012d;
        public static final int statusBarBackground = 0x7f0401a5;

        public static final int coordinatorLayoutStyle = 0x7f04008e;
    }

    public static final class c_2 {

        /**
         * Each CoordinatorLayout_Layout_ index selects a slot in CoordinatorLayout_Layout. For
         * example, layout_anchor = 1 gives 0x7f0400f5, which matches a_3.layout_anchor. Slot 0
         * holds 0x010100b3, which has no a_3 field.
         */
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0x00000000;
        public static final int CoordinatorLayout_Layout_layout_anchor = 0x00000001;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 0x00000002;
        public static final int CoordinatorLayout_Layout_layout_behavior = 0x00000003;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 0x00000004;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 0x00000005;
        public static final int CoordinatorLayout_Layout_layout_keyline = 0x00000006;
        /**
         * These two restart at 0 because they index the separate CoordinatorLayout array, where
         * slot 0 is a_3.keylines and slot 1 is a_3.statusBarBackground.
         */
        public static final int CoordinatorLayout_keylines = 0x00000000;
        public static final int CoordinatorLayout_statusBarBackground = 0x00000001;

        /**
         * Elements are kept in ascending order, so the index constants follow value order; adding
         * a value means renumbering every index after its slot.
         */
        public static final int[] CoordinatorLayout = {
                0x7f0400f2, 0x7f0401a5
        };
        public static final int[] CoordinatorLayout_Layout = {
                0x010100b3, 0x7f0400f5,
                0x7f0400f6, 0x7f0400f7,
                0x7f040123, 0x7f04012c,
                0x7f04012d
        };

        /**
         * These have the same indexes and array contents as android.support.a.a_2.b_2. The two
         * copies are separate fields, so editing one leaves the other unchanged.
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

        public static final int[] FontFamily = {
                0x7f0400c8, 0x7f0400c9, 0x7f0400ca, 0x7f0400cb,
                0x7f0400cc, 0x7f0400cd
        };
        public static final int[] FontFamilyFont = {
                0x01010532, 0x01010533, 0x0101053f, 0x7f0400c6,
                0x7f0400ce, 0x7f0400cf
        };
    }

    public static final class b_2 {
        /**
         * These are written in decimal, unlike the hexadecimal values elsewhere in the file, so
         * compare them as numbers rather than by their text.
         */
        public static final int TextAppearance_Compat_Notification = 2131689753;
        public static final int TextAppearance_Compat_Notification_Info = 2131689754;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689756;
        public static final int TextAppearance_Compat_Notification_Time = 2131689759;
        public static final int TextAppearance_Compat_Notification_Title = 2131689761;
        public static final int Widget_Compat_NotificationActionContainer = 2131689880;
        public static final int Widget_Compat_NotificationActionText = 2131689881;

        public static final int Widget_Support_CoordinatorLayout = 2131689893;
    }

}
