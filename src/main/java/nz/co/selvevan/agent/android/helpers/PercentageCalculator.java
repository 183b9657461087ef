/*
 * Computes the percent change between two integer totals.
 */
package nz.co.selvevan.agent.android.helpers;

/**
 * Change between two totals, in percent.
 */
public class PercentageCalculator {

    /**
     * (current - previous) / previous * 100. From a previous total of 0 the change is 100 when
     * current is above 0, and 0 when it is 0 too, so the result is always finite.
     */
    public static double percentChange(int previous, int current) {
        if (previous == 0) {
            return current > 0 ? 100.0 : 0.0;
        }
        // Multiplying by 100.0 makes the division double: 40 to 50 gives 25.0, and 50 to 40 gives
        // -20.0.
        return (current - previous) * 100.0 / previous;
    }
}
