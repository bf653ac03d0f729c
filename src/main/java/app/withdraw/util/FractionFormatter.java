/*
 * Divides two ints to two decimal places, truncating, and formats the result as text.
 */
package app.withdraw.util;

import java.math.BigDecimal;

public class FractionFormatter {

    public static BigDecimal divideToBigDecimal(int a, int b) {
        // ROUND_DOWN truncates toward zero, so 2/3 gives 0.66, not 0.67; a b of zero throws
        // ArithmeticException.
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), 2, BigDecimal.ROUND_DOWN);
    }

    public static String formatRatio(int a, int b) {
        // String.format uses the default locale, so the decimal separator may be a comma.
        return String.format("%.2f", divideToBigDecimal(a, b).floatValue());
    }

}
