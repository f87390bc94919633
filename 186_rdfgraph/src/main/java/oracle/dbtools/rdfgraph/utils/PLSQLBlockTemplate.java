/*
 * Fills a PL/SQL block text by replacing tokens with values formatted as SQL literals, identifiers
 * or raw text, then renders it with an optional trailing slash line. A caller builds one from
 * template text, calls replaceToken once per placeholder, and reads the result through toString;
 * origTemplate keeps the unfilled text.
 */
package oracle.dbtools.rdfgraph.utils;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;

public class PLSQLBlockTemplate {

    public enum ParamType { STRING, NUMERIC, QUOTED_STRING_LIST, TABLE_NAME, TABLE_NAME_PARAM, RAW };

    String template;
    String origTemplate;

    Boolean endingSlash = false;

    public void setEndingSlash(Boolean endingSlash) {
      this.endingSlash = endingSlash;
    }

    public Boolean getEndingSlash() {
      return endingSlash;
    }

    public PLSQLBlockTemplate(String template) {
        super();
        this.template = template;
        this.origTemplate = template;
    }

    public void replaceToken(String token, String value, ParamType tt) {
        String nv = "";
        token=token.trim();
        if (tt == ParamType.STRING)
            nv = asStringParam(value);
        else if (tt == ParamType.NUMERIC)
            nv = asNumParam(value);
        else if (tt == ParamType.QUOTED_STRING_LIST)
            nv = asQuotedStringList(value);
        else if (tt == ParamType.TABLE_NAME)
            nv = asTableName(value);
        else if (tt == ParamType.TABLE_NAME_PARAM) {
            nv = asTableNameParam(value);
        }
        else nv = value;

        // The token is read as a regular expression, so metacharacters in it act as regex syntax,
        // while quoteReplacement keeps '$' and '\' in the value literal; every match is replaced.
        template = template.replaceAll(token, Matcher.quoteReplacement(nv));
    }

    public String asStringParam(String value) {
        if (value.trim().isEmpty())
            return "null";
        // Blank input becomes SQL null; otherwise single quotes are doubled, e.g. O'Neil gives
        // 'O''Neil'.
        return "'" + escapeQuotes(value) + "'";
    }

    private static String escapeQuotes(String value) {
        return value.replace("'", "''");
    }

    public String asTableName(String value) {
        if (value.trim().isEmpty())
            return "";
        if (value.trim().startsWith("\""))
            return value.trim();
        // A name starting with a double quote is kept as typed, only trimmed, since quoted
        // identifiers are case-sensitive; otherwise it is upper-cased with the root locale, e.g. "
        // emp " gives EMP.
        return value.trim().toUpperCase(Locale.ROOT);
    }
    
    public String asTableNameParam(String value) {
      if (value.trim().isEmpty())
          return "";
      if (value.trim().startsWith("\""))
          return "'" + escapeQuotes(value.trim()) + "'";
      return "'" + escapeQuotes(value.trim().toUpperCase(Locale.ROOT)) + "'";
    }


    public String asNumParam(String value) {
        if (value.trim().isEmpty())
            return "null";
        return value;
    }

    public String asQuotedStringList(String value) {
        if (value.trim().isEmpty())
            return "''";
        // Splits on commas and quotes each trimmed item, e.g. "a, b" gives 'a', 'b'.
        String[] items = value.split(",");
        StringBuilder builder = new StringBuilder();
        String separator = "";
        for (String s : items) {
          builder.append(separator + "'"+ escapeQuotes(s.trim()) +"'" );
          separator = ", ";
        }

        return builder.toString();
    }

    @Override
    /**
     * Returns the PL/SQL block
     */
    public String toString() {
      // The lone slash line ends the block when the text is run as a script.
      if (endingSlash)
        return template + "\n/\n";

      return template + "\n";

    }

    public static String shortUUID(){
        // Takes the first eight bytes of a random UUID's string form as a long and prints it in
        // base 36, giving a short random token.
        return Long.toString(ByteBuffer.wrap(UUID.randomUUID().toString().getBytes()).getLong(), 36);
    }

}
