package oracle.dbtools.raptor.liquibase.util;

import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * String helpers of the Liquibase extension: CLOB reading, trimming of generated SQL, and the
 * placeholder substitution of the changeset templates.
 */
public final class LiquibaseStringUtils {

    private LiquibaseStringUtils() {
    }

    /**
     * Reads a whole CLOB; null gives null.
     */
    public static String clobToString(Clob clob) throws SQLException, IOException {
        if (clob == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try (Reader reader = clob.getCharacterStream()) {
            char[] buf = new char[8192];
            int n;
            while ((n = reader.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
        }
        return sb.toString();
    }

    /**
     * Removes leading white space; null stays null.
     */
    public static String ltrim(String s) {
        if (s == null) {
            return null;
        }
        int i = 0;
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return s.substring(i);
    }

    /**
     * Removes leading and trailing white space; null stays null.
     */
    public static String trim(String s) {
        return s == null ? null : s.trim();
    }

    /**
     * Index of the n-th (1-based) occurrence of c in s, or -1 when there are fewer.
     */
    public static int nthOccurrence(String s, char c, int n) {
        int pos = -1;
        for (int i = 0; i < n; i++) {
            pos = s.indexOf(c, pos + 1);
            if (pos < 0) {
                return -1;
            }
        }
        return pos;
    }

    /**
     * Replaces every occurrence of the placeholder key in target by val (a null val by "").
     */
    public static String replaceVal(String key, String val, String target) {
        if (target == null) {
            return null;
        }
        return target.replace(key, val == null ? "" : val);
    }

    /**
     * Cuts s into pieces of at most size characters, in order; null or "" gives one empty piece.
     */
    public static List<String> splitString(String s, int size) {
        List<String> pieces = new ArrayList<>();
        if (s == null || s.isEmpty()) {
            pieces.add("");
            return pieces;
        }
        for (int i = 0; i < s.length(); i += size) {
            pieces.add(s.substring(i, Math.min(s.length(), i + size)));
        }
        return pieces;
    }

    /**
     * Removes the carriage returns and the trailing line ends of an output text.
     */
    public static String stripCR(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("\r", "").replaceAll("\n+$", "");
    }

    /**
     * Trims a statement for the JDBC driver: trailing white space and a closing "/" line go;
     * a closing ";" goes too unless it ends a PL/SQL block ("END;").
     */
    public static String trimEndofSql(String sql) {
        if (sql == null) {
            return null;
        }
        String s = sql.trim();
        if (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1).trim();
        }
        String u = s.toUpperCase();
        if (s.endsWith(";") && !(u.matches("(?s)(BEGIN|DECLARE|<<|CREATE\\s+(OR\\s+REPLACE\\s+)?((NON)?EDITIONABLE\\s+)?(PROCEDURE|FUNCTION|PACKAGE|TRIGGER|TYPE))\\b.*")
                && u.matches("(?s).*\\bEND(\\s+\\w+)?\\s*;$"))) {
            s = s.substring(0, s.length() - 1).trim();
        }
        return s;
    }
}
