package nz.co.selvevan.agent.android.helpers;

/**
 * Simple holder of two values.
 */
public class Pair2<T, U> {
    /**
     * Both references are final, so a pair never changes which objects it holds.
     */
    public final T first;
    public final U second;

    public Pair2(T first, U second) {
        this.first = first;
        this.second = second;
    }
}
