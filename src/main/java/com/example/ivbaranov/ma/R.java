package com.example.ivbaranov.ma;

public final class R {
    public static final class attr {
        public static final int mli_shape_color=0x7f0100ca;
        public static final int mli_shape_type=0x7f0100cb;
        public static final int mli_letter=0x7f0100cc;
        public static final int mli_letter_color=0x7f0100cd;
        public static final int mli_letter_size=0x7f0100ce;
        public static final int mli_letters_number=0x7f0100cf;
        public static final int mli_initials=0x7f0100d0;
        public static final int mli_initials_number=0x7f0100d1;
        public static final int mli_round_rect_rx=0x7f0100d2;
        public static final int mli_round_rect_ry=0x7f0100d3;
    }
    public static final class id {
        public static final int circle=0x7f0f0053;
        public static final int rect=0x7f0f0054;
    }
    public static final class styleable {
        public static final int[] MaterialLetterIcon = {
            0x7f0100ca, 0x7f0100cb, 0x7f0100cc, 0x7f0100cd,
            0x7f0100ce, 0x7f0100cf, 0x7f0100d0, 0x7f0100d1,
            0x7f0100d2, 0x7f0100d3
        };
        public static final int MaterialLetterIcon_mli_initials = 6;
        public static final int MaterialLetterIcon_mli_initials_number = 7;
        public static final int MaterialLetterIcon_mli_letter = 2;
        public static final int MaterialLetterIcon_mli_letter_color = 3;
        public static final int MaterialLetterIcon_mli_letter_size = 4;
        public static final int MaterialLetterIcon_mli_letters_number = 5;
        public static final int MaterialLetterIcon_mli_round_rect_rx = 8;
        public static final int MaterialLetterIcon_mli_round_rect_ry = 9;
        public static final int MaterialLetterIcon_mli_shape_color = 0;
        public static final int MaterialLetterIcon_mli_shape_type = 1;
    }
}
