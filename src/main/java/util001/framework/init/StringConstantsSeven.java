/*
 * Holds shared String slots and a few upper-case or plainly named extras, none given a value here.
 * Every slot starts as null and later holds whatever reference another part of the program last
 * stored. The class has no methods, so correct results depend on writers running before readers.
 */
package util001.framework.init;

/**
 * Every member is static, so all callers share one set of values per loaded class. An object of
 * this class holds nothing.
 */
public class StringConstantsSeven {

    /**
     * These fields are not compile-time constants, since they are neither final nor initialized.
     * Javac reads them at run time instead of copying them into callers, and they cannot be used
     * as case labels or annotation values.
     */
    public static String textAA;

    public static String textAB;

    public static String textAa;

    public static String textBA;

    public static String textBB;

    public static String textBa;

    public static String textCA;

    public static String textCB;

    public static String textCa;

    public static String textDA;

    public static String textDB;

    public static String textDa;

    public static String textEA;

    public static String textEB;

    public static String textEa;

    public static String textFA;

    public static String textFB;

    public static String textFa;

    public static String textGA;

    public static String textGB;

    public static String textGa;

    public static String textHA;

    public static String textHB;

    public static String textHa;

    public static String textIA;

    public static String textIB;

    public static String textIa;

    public static String textJA;

    public static String textJB;

    public static String textJa;

    public static String textKA;

    public static String textKB;

    public static String textKa;

    public static String textLA;

    public static String textLB;

    public static String textLa;

    public static String textMA;

    public static String textMB;

    public static String textMa;

    public static String textNA;

    public static String textNB;

    public static String textNa;

    public static String textOA;

    public static String textOB;

    public static String textOa;

    public static String textPA;

    public static String textPB;

    public static String textPa;

    public static String textQA;

    public static String textQB;

    public static String textQa;

    public static String textRA;

    public static String textRB;

    public static String textRa;

    public static String textSA;

    public static String textSB;

    public static String textSa;

    public static String textTA;

    public static String textTB;

    public static String textTa;

    public static String textUA;

    public static String textUB;

    public static String textUa;

    public static String textVA;

    public static String textVB;

    public static String textVa;

    public static String textWA;

    public static String textWB;

    public static String textWa;

    public static String textXA;

    public static String textXB;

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

    public static String textja;

    public static String textkA;

    public static String textka;

    public static String textlA;

    public static String textla;

    public static String textmA;

    public static String textma;

    public static String textnA;

    public static String textna;

    public static String textoA;

    public static String textoa;

    public static String textpA;

    public static String textpa;

    public static String textqA;

    public static String textqa;

    public static String textrA;

    public static String textra;

    public static String textsA;

    public static String textsa;

    public static String texttA;

    public static String textta;

    public static String textuA;

    public static String textua;

    public static String textvA;

    public static String textva;

    public static String textwA;

    public static String textwa;

    public static String textxA;

    public static String textxa;

    public static String textyA;

    public static String textya;

    public static String textzA;

    public static String textza;

    /**
     * The upper-case name makes no difference to the code: ICON_DURATION_KEY is as mutable as the
     * text fields and is null until assigned.
     */
    public static String ICON_DURATION_KEY;

    /**
     * If this field or QUERY_PARAM_SEPARATOR is passed to String.split before assignment, split
     * throws NullPointerException. After assignment, split treats the value as a regular
     * expression, so characters such as a dot or a pipe match specially unless quoted.
     */
    public static String KEY_VALUE_SEPARATOR;

    public static String QUERY_PARAM_SEPARATOR;

    /**
     * Unlike its neighbours, sdkPackage has a lower-case name, but it is declared the same way:
     * public, static, reassignable and null by default.
     */
    public static String sdkPackage;
}
