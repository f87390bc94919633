/*
 * Parses dotted version text into integer parts and compares versions part by part, reading
 * missing parts as zero, so "19.3" and "19.3.0" compare, test equal and hash alike, while toString
 * keeps the text as given.
 */
package oracle.dbtools.common.utils;

import java.util.Arrays;

/**
 * A dotted version number such as "19.3.0"; missing parts count as 0 when versions are compared.
 */
public class Version implements Comparable<Version> {
    private final String m_text;
    private final int[] m_parts;

    public Version(String text) {
        m_text = text == null ? "" : text.trim();
        String[] bits = m_text.isEmpty() ? new String[0] : m_text.split("\\.");
        m_parts = new int[bits.length];
        for (int i = 0; i < bits.length; i++) {
            // Keeps only each part's leading digits: "19c" gives 19, "0-beta" gives 0, and a part
            // with no leading digit counts as 0.
            String digits = bits[i].replaceAll("^(\\d*).*$", "$1");
            m_parts[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
        }
    }

    /** The version of those numbers: {19, 3} is "19.3". */
    public Version(int[] parts) {
        // Cloned so that later writes to the caller's array leave this version unchanged.
        m_parts = parts.clone();
        m_text = toCanonicalString();
    }

    /** The numbers joined by dots, without what followed them in the text: "19.3.0". */
    public String toCanonicalString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < m_parts.length; i++) {
            sb.append(i > 0 ? "." : "").append(m_parts[i]);
        }
        return sb.toString();
    }

    public int[] toIntArray() {
        return m_parts.clone();
    }

    @Override
    public int compareTo(Version other) {
        // Comparing 19.3 with 19.3.1 reads 0 against 1 at index 2 and returns -1.
        int n = Math.max(m_parts.length, other.m_parts.length);
        for (int i = 0; i < n; i++) {
            int a = i < m_parts.length ? m_parts[i] : 0;
            int b = i < other.m_parts.length ? other.m_parts[i] : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Version && compareTo((Version) o) == 0;
    }

    @Override
    public int hashCode() {
        int[] p = m_parts;
        int n = p.length;
        // Trailing zeros are dropped so {19, 3, 0} and {19, 3}, which compare equal, hash the
        // same.
        while (n > 0 && p[n - 1] == 0) {
            n--;
        }
        return Arrays.hashCode(Arrays.copyOf(p, n));
    }

    @Override
    public String toString() {
        return m_text;
    }
}
