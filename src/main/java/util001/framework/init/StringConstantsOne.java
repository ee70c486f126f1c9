/*
 * Declares writable static String slots with no values and no methods. Each slot is null until
 * code elsewhere assigns it, and every caller shares that value.
 */
package util001.framework.init;

/**
 * There is no declared constructor, so the implicit public one applies. Any object created with it
 * holds no data of its own.
 */
public class StringConstantsOne {

    /**
     * The first access to any field here triggers class initialization. Because there is no static
     * initializer and no field initializer, that step only leaves every field at its default of
     * null.
     */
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

    public static String textaa;

    public static String textbA;

    public static String textba;

    public static String textcA;

    public static String textca;

    public static String textdA;

    public static String textda;

    public static String texteA;

    public static String textea;

    public static String textfA;

    public static String textfa;

    public static String textgA;

    public static String textga;

    public static String texthA;

    public static String textha;

    public static String textiA;

    public static String textia;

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

    /**
     * Case matters across the whole list, so textzA and textZA above are distinct fields, each
     * with its own value.
     */
    public static String textzA;

}
