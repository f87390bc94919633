package oracle.arbori.util;

/**
 * Two values held together: the arbori library's name for the engine's
 * {@link oracle.dbtools.util.Pair}.
 */
public class Pair<A, B> extends oracle.dbtools.util.Pair<A, B> {
    public Pair(A first, B second) {
        super(first, second);
    }
}
