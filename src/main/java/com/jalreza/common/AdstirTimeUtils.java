/*
 * Converts an HH:mm:ss clock string with an optional 1–3 digit fraction into milliseconds since
 * midnight, and returns -1 for any string the pattern rejects.
 */
package com.jalreza.common;

public class AdstirTimeUtils {

    public static int parseHhmmssToInt(String hhmmss) {

        // check
        if (!hhmmss.matches("([01][0-9]|2[0-3]):[0-5][0-9]:[0-5][0-9](\\.[0-9]{1,3})?")) {
            return -1;
        }

        int msec = 0;
        String splitMsec[] = hhmmss.split("\\.");
        if (splitMsec.length == 2) {
            msec = Integer.parseInt(splitMsec[1]);
            // Scales the fraction by its digit count: ".5" gives 5 × 10^2 = 500 and ".05" gives 5
            // × 10 = 50.
            msec *= Math.pow(10, 3 - splitMsec[1].length());
        }
        String splitTimes[] = splitMsec[0].split(":");

        // Example: 01:02:03.5 gives 3600000 + 120000 + 3000 + 500 = 3723500.
        return  Integer.parseInt(splitTimes[0]) * 1000 * 60 * 60  // 時
                + Integer.parseInt(splitTimes[1]) * 1000 * 60     // 分
                + Integer.parseInt(splitTimes[2]) * 1000          // 秒
                + msec;                                           // 1秒以下のミリ秒
    }
}
