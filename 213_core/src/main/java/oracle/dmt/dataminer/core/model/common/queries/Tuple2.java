/*
 * Pairs two values of independent types, fixed at construction and read through the two getters;
 * either may be null.
 */
package oracle.dmt.dataminer.core.model.common.queries;

/**
 * A row of two values.
 */
public class Tuple2<A, B> {
    private final A first;
    private final B second;

    public Tuple2(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}
