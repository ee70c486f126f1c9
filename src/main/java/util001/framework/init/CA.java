/*
 * Holds 81 public static String fields and no methods. None of the fields has an initializer, so
 * each one reads as null until some code assigns it. They are neither final nor private, so any
 * class can read or overwrite them at any time. Reads and writes are not synchronized, so values
 * assigned on one thread may not be visible on another without outside ordering.
 */
package util001.framework.init;

public class CA
{
    /**
     * Field names differ only in case in some pairs, for example AA and Aa, and Java treats them
     * as separate fields.
     */
    public static String AA;
    public static String Aa;
    public static String BA;
    public static String Ba;
    /**
     * A field may share its class's name; the expression CA.CA refers to this static field.
     */
    public static String CA;
    public static String Ca;
    public static String DA;
    public static String Da;
    public static String EA;
    public static String Ea;
    public static String FA;
    public static String Fa;
    public static String GA;
    public static String Ga;
    public static String HA;
    public static String Ha;
    public static String IA;
    public static String Ia;
    public static String JA;
    public static String Ja;
    public static String KA;
    public static String Ka;
    public static String LA;
    public static String La;
    public static String MA;
    public static String Ma;
    public static String NA;
    public static String Na;
    public static String OA;
    public static String Oa;
    public static String PA;
    public static String Pa;
    public static String QA;
    public static String Qa;
    public static String RA;
    public static String Ra;
    public static String SA;
    public static String Sa;
    public static String TA;
    public static String Ta;
    public static String UA;
    public static String Ua;
    public static String VA;
    public static String Va;
    public static String WA;
    public static String Wa;
    public static String XA;
    public static String Xa;
    public static String YA;
    public static String Ya;
    public static String ZA;
    public static String Za;
    public static String aA;
    public static String aa;
    public static String bA;
    public static String ba;
    public static String cA;
    public static String ca;
    public static String dA;
    public static String eA;
    public static String fA;
    public static String gA;
    public static String hA;
    public static String iA;
    public static String jA;
    public static String kA;
    public static String lA;
    public static String mA;
    public static String nA;
    public static String oA;
    public static String pA;
    public static String qA;
    public static String rA;
    public static String sA;
    public static String tA;
    public static String uA;
    public static String vA;
    public static String wA;
    public static String xA;
    public static String yA;
    public static String zA;
}
