package oracle.dbtools.scheduler.panels.common;

import java.util.Locale;

import oracle.javatools.db.DatabaseFactory;
import oracle.javatools.db.ora.Oracle12cR2;
import oracle.javatools.db.ora.OracleDatabaseDescriptor;

/**
 * Converts between stored object names and how they are typed or shown, following Oracle
 * identifier quoting.
 */
public class ObjectNameValidator {

    private ObjectNameValidator() { }

    /*
     * validate and extract the 'pure' object name, with Oracle quoting removed if necessary.
     */
    public static String validateName(String s) {
        String sname = s;
        if(sname != null) {
            sname = sname.trim();
            // A quoted name keeps its case and loses the quotes, so "\"MyJob\"" gives MyJob. A
            // lone leading quote is left as is, and unquoted names are upper-cased.
            if (sname.startsWith("\"")) {
                if (sname.length() > 1 && sname.endsWith("\"")) {
                    sname = sname.substring(1, sname.length()-1); //Javatools qualifers quote
                } 
            } else {
                sname = sname.toUpperCase(Locale.ROOT);
            }
        }
        return sname;
    }

    /*
     * transform the internal object name back to a 'display' object name, possibly with Oracle quoting
     */
    public static String displayName(String s) {
        String sname = s;
        if(sname != null) {
            OracleDatabaseDescriptor odd = (OracleDatabaseDescriptor)
                DatabaseFactory.getDatabaseDescriptor(Oracle12cR2.class);
            // Quotes names that are not plain identifiers or contain lower case, so MyJob becomes
            // "\"MyJob\"" while MYJOB stays bare.
            if (!odd.isValidOracleIdentifier(sname, false)) {
                sname = "\"" + sname + "\"";
            } else if(!sname.equals(sname.toUpperCase())) {
                sname = "\"" + sname + "\"";
            }
        }
        return sname;
    }
}
