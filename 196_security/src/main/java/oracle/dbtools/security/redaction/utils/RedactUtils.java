/*
 * Static helpers turn empty strings into null and double single quotes, and others write maps,
 * ActionValues and key/value pairs to standard output. checkQuotes runs checkNull first, so it
 * returns null for "" rather than an empty string. printValues and its helper printSet are
 * instance methods, so they need a RedactUtils object, unlike the other helpers.
 */
package oracle.dbtools.security.redaction.utils;

import java.util.HashMap;
import java.util.Set;

import oracle.dbtools.raptor.ui.actions.ActionValues;

/** General Utilities */
public class RedactUtils {

    /** returns a null if a 0-length string */
    public static String checkNull(String in) {
        // Only a zero-length string becomes null; a blank such as " " is returned unchanged.
        if (in != null && in.length() == 0) {
            in = null;
        }
        return in;
    }

    /** checks value to escape quotes */
    public static String checkQuotes(String in0) {
        String in = checkNull(in0);
        // After checkNull, in is either null or non-empty.
        if (in != null && in.length() > 0) {
            in = in.replace("'", "''");
        }
        return in;
    }

    /**
     * prints out contents of hashmap
     * @param h hashmap
     * @param comment String that provides context for displaying the
     *        hashmap
     */
    public static void printHashMap(HashMap h, String comment) {
        System.out.println("*********************************************");
        System.out.println("COMMENT: " + comment);
        System.out.println("*********************************************");
        // Keys come out in the HashMap's iteration order, not insertion order.
        for (Object sObj : h.keySet()) {
            String valueStr = null;
            Object value = h.get(sObj);
            // Values that are neither String nor Integer, such as a Long, print as "(null)", the
            // same as a real null.
            if (value instanceof String) {
                valueStr = (String) value;
            } else if (value instanceof Integer) {
                Integer iValue = (Integer) value;
                // Concatenating with an empty string converts the int to its decimal text, e.g. 42
                // becomes "42".
                valueStr = new String() + iValue.intValue();
            }
            System.out.println("  <key=" + sObj + ">, value=" +
                               (valueStr == null ? "(null)" : valueStr));
        }
        System.out.println("*********************************************");
    }

    public void printValues(ActionValues values, String comment) {
        System.out.println("*********************************************");
        System.out.println("COMMENT: " + comment);
        System.out.println("*********************************************");
        printSet(values.getListNames(), "Listnames");
        printSet(values.getTabNames(), "tabnames");
        String str;
        // Of the stored values, only the redaction policy name is printed.
        str = values.get("redaction_policy_name");
        System.out.println("** policyName =" + str);
    }

    private void printSet(Set<String> aSet, String key) {
        System.out.println("---- \n" + key);
        // Entries are numbered from 1 in the set's iteration order.
        int i = 1;
        for (String str : aSet) {
            System.out.println("<" + i + "> " + str);
            i++;
        }
        System.out.println("---- \n");
    }

    public static void printKeyValue(String key, String value) {
        // A null value prints as the text "null" inside the brackets.
        System.out.println("<" + key + ">=[" + value + "]");
    }

    public static void printDebug(String key, String value) {
        System.out.println("Debug: " + key + "\t=" + value);
    }

}
