/*
 * Immutable holder of three public final fields, each set once in the constructor; the type
 * parameters leave every field's type to the caller.
 */
package nz.co.selvevan.agent.android.helpers;

/**
 * A value with two flags: whether it came from a user event and whether it is an estimate.
 */
public class Triple<A, B, C> {
    public final A value;
    public final B updated;
    public final C estimated;

    public Triple(A value, B updated, C estimated) {
        this.value = value;
        this.updated = updated;
        this.estimated = estimated;
    }
}
