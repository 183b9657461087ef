/*
 * Fixed set of four listing sort orders, in declaration order.
 */
package nz.co.selvevan.agent.android.data.models;

public enum ListingSort {

    RANDOM,
    FEATURED_PROPERTIES,
    MOST_VIEWED,
    LEAST_VIEWED;
}
