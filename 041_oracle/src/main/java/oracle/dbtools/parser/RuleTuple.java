package oracle.dbtools.parser;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * A grammar rule by symbol names: head derives the symbols of rhs in order. Terminals are quoted
 * ('SELECT', ':'); identifier, digits and string_literal stand for tokens of those kinds.
 */
public class RuleTuple implements Serializable, Comparable<RuleTuple> {
    private static final long serialVersionUID = 1L;

    public String head;
    public String[] rhs;

    public RuleTuple(String head, String[] rhs) {
        this.head = head;
        this.rhs = rhs;
    }

    public RuleTuple(String head, List<String> rhs) {
        this(head, rhs.toArray(new String[0]));
    }

    @Override
    public int compareTo(RuleTuple o) {
        int c = head.compareTo(o.head);
        for (int i = 0; c == 0 && i < Math.min(rhs.length, o.rhs.length); i++) {
            c = String.valueOf(rhs[i]).compareTo(String.valueOf(o.rhs[i]));
        }
        return c != 0 ? c : Integer.compare(rhs.length, o.rhs.length);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RuleTuple && head.equals(((RuleTuple) o).head) && Arrays.equals(rhs, ((RuleTuple) o).rhs);
    }

    @Override
    public int hashCode() {
        return head.hashCode() * 31 + Arrays.hashCode(rhs);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(head).append(':');
        for (String s : rhs) {
            sb.append(' ').append(s);
        }
        return sb.append(';').toString();
    }

    /** Prints one rule a line. */
    public static void printRules(Set<RuleTuple> rules) {
        for (RuleTuple r : rules) {
            System.out.println(r);
        }
    }
}
