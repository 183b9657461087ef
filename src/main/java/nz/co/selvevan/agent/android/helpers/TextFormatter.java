/*
 * Static helpers that turn doubles and strings into display text. Each call builds its own
 * DecimalFormat, so nothing is shared between calls, and the grouping and decimal symbols follow
 * the default locale.
 */
package nz.co.selvevan.agent.android.helpers;

import java.text.DecimalFormat;

/**
 * Formats numbers, prices and text for display.
 */
public class TextFormatter {

    /**
     * Grouped thousands and at most two decimals: 1200 gives "1,200" and 1.5 gives "1.5".
     */
    public static String formatNumber(double number) {
        return new DecimalFormat("#,##0.##").format(number);
    }

    /**
     * Whole dollars, e.g. "$1,250,000". A price that is NaN or not above zero gives fallback.
     */
    public static String formatPrice(double price, String fallback) {
        // Zero, negatives and NaN all take the fallback. The NaN test is needed because NaN <= 0
        // is false, so NaN would otherwise reach the formatter.
        if (Double.isNaN(price) || price <= 0) {
            return fallback;
        }
        return new DecimalFormat("$#,##0").format(price);
    }

    /**
     * Uses "-" as the fallback, so a price of 0 shows as a dash.
     */
    public static String formatPriceOrDash(double price) {
        return formatPrice(price, "-");
    }

    /**
     * Upper-cases the first character only: "brick and tile" gives "Brick and tile".
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    public static String toTelUri(String phoneNumber) {
        return "tel:" + phoneNumber;
    }
}
