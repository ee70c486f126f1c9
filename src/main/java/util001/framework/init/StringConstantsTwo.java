/*
 * Holds shared, writable static String slots with no values or methods. Every slot starts as null
 * and keeps the last reference assigned to it by code elsewhere.
 */
package util001.framework.init;

/**
 * All fields are static, so objects made through the implicit public constructor carry no data of
 * their own.
 */
public class StringConstantsTwo {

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

    public static String textRA;

    public static String textSA;

    public static String textTA;

    public static String textUA;

    public static String textVA;

    public static String textWA;

    public static String textXA;

    public static String textYA;

    public static String textZA;

    public static String textaA;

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
     * KEY_API_KEY is the only upper-case-named field here and, like the rest, holds null until
     * assigned. Comparing it with == tests reference identity, so use equals to compare text.
     */
    public static String KEY_API_KEY;
}
