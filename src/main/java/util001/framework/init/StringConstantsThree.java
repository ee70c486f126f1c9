/*
 * Declares shared static String slots and two upper-case-named ones, none given a value. Each slot
 * stays null until code elsewhere writes it, and all callers see the same value.
 */
package util001.framework.init;

/**
 * There is no constructor or method here. The class exists only to own these fields, reached
 * through its name.
 */
public class StringConstantsThree {

    public static String textAA;

    public static String textAa;

    public static String textBA;

    public static String textBa;

    public static String textCA;

    public static String textCa;

    public static String textDA;

    public static String textDa;

    public static String textEA;

    public static String textEa;

    public static String textFA;

    public static String textFa;

    public static String textGA;

    public static String textGa;

    public static String textHA;

    public static String textHa;

    public static String textIA;

    public static String textIa;

    public static String textJA;

    public static String textJa;

    public static String textKA;

    public static String textKa;

    public static String textLA;

    public static String textLa;

    public static String textMA;

    public static String textMa;

    public static String textNA;

    public static String textNa;

    public static String textOA;

    public static String textOa;

    public static String textPA;

    public static String textPa;

    public static String textQA;

    public static String textQa;

    public static String textRA;

    public static String textRa;

    public static String textSA;

    public static String textSa;

    public static String textTA;

    public static String textTa;

    public static String textUA;

    public static String textUa;

    public static String textVA;

    public static String textVa;

    public static String textWA;

    public static String textWa;

    public static String textXA;

    public static String textXa;

    public static String textYA;

    public static String textYa;

    public static String textZA;

    public static String textZa;

    public static String textaA;

    /**
     * Because of case sensitivity, textaa and textaA below are different fields, and a mistyped
     * case reads the wrong slot.
     */
    public static String textaa;

    public static String textbA;

    public static String textcA;

    public static String textdA;

    public static String texteA;

    public static String textfA;

    public static String textgA;

    public static String texthA;

    public static String textiA;

    public static String textjA;

    public static String textkA;

    public static String textlA;

    public static String textmA;

    public static String textnA;

    public static String textoA;

    public static String textpA;

    public static String textqA;

    public static String textrA;

    public static String textsA;

    public static String texttA;

    public static String textuA;

    public static String textvA;

    public static String textwA;

    public static String textxA;

    public static String textyA;

    public static String textzA;

    /**
     * This field and CLICK_THROUGH_INTENT_TYPE below are separate mutable slots, each null until
     * written. Setting one leaves the other unchanged.
     */
    public static String CLICK_THROUGH_INTENT_OPTION;

    public static String CLICK_THROUGH_INTENT_TYPE;
}
