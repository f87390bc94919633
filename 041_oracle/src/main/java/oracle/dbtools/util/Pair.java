package oracle.dbtools.util;

import java.util.Objects;

/**
 * Two values held together.
 */
public class Pair<A, B> {
    private final A m_first;
    private final B m_second;

    public Pair(A first, B second) {
        m_first = first;
        m_second = second;
    }

    public A first() {
        return m_first;
    }

    public B second() {
        return m_second;
    }

    /** The first value, under the name map entries give it. */
    public A getKey() {
        return m_first;
    }

    /** The second value, under the name map entries give it. */
    public B getValue() {
        return m_second;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Pair && Objects.equals(m_first, ((Pair<?, ?>) o).m_first)
                && Objects.equals(m_second, ((Pair<?, ?>) o).m_second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_first, m_second);
    }

    @Override
    public String toString() {
        return "(" + m_first + ", " + m_second + ")";
    }
}
