/*
 * Checks two FractionFormatter behaviours. 2/3 must format as 0.66, which is truncated rather than
 * rounded to 0.67, and a zero divisor must throw ArithmeticException.
 */
package app.withdraw;

import static org.junit.Assert.assertEquals;

import app.withdraw.util.FractionFormatter;

import org.junit.Test;

public class FractionFormatterTest {

    @Test
    public void ratioIsTruncatedToTwoDecimals() {
        assertEquals("0.66", FractionFormatter.formatRatio(2, 3));
    }

    @Test(expected = ArithmeticException.class)
    public void divisorOfZeroThrows() {
        FractionFormatter.divideToBigDecimal(1, 0);
    }

}
