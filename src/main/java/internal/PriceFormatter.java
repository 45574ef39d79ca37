/*
 * Cents to a "0.00" price text.
 */
package internal;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Locale;

public final class PriceFormatter {
    private PriceFormatter() {
    }

    public static String format(long cents) {
        // Locale.US fixes '.' as the decimal separator, whatever the device locale.
        DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
        format.applyPattern("0.00");
        // The scale of 2 shifts the point two places: 1999 gives "19.99" and 5 gives "0.05".
        return format.format(BigDecimal.valueOf(cents, 2));
    }
}
