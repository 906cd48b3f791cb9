/*
 * Rounds doubles to two decimals by going through BigDecimal.
 */
package com.dradatro.topsdk.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number formatting for the purchase analytics.
 */
public class TFormatUtils {

    /**
     * @return value rounded half up to two decimals, for example 0.995 gives 1.0
     */
    public static double formatTo2(double value) {
        // String.valueOf gives the shortest decimal text of the double, here "0.995", so HALF_UP
        // rounds up; new BigDecimal(0.995) would see a binary value just below and give 0.99.
        return new BigDecimal(String.valueOf(value)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
