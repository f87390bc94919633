/*
 * Handles a script command that names a connection and wraps a statement in parentheses, such as
 * "create connection mine (create user scott identified by tiger)". handleEvent runs first: when
 * the wrapped text starts with grant or create user, it swaps the command's SQL for that inner
 * text, marks it G_C_SQL and returns false. After the statement, endEvent re-parses the untouched
 * original text for the saved connection name, user and password. It then stores a new entry in
 * the "IdeConnections" store, built from the properties of the live connection.
 */
package oracle.dbtools.worksheet.commands;

import java.sql.Connection;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.SQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.Connections;
import oracle.jdeveloper.db.ConnectionException;
import oracle.jdeveloper.db.DatabaseConnectionStores;

public class CreateConnCmd extends CommandListener {

    /**
     * Nothing is done before the statement, because every step here needs the statement to have
     * run first.
     */
    public void beginEvent(Connection connection, ScriptRunnerContext ctx, ISQLCommand cmd) {}

    public void endEvent(Connection connection, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // The original text is read because handleEvent may have replaced the SQL with the inner
        // statement only.
        String sql = cmd.getSQLOrig();
        // The name starts after the first "connection" in any case and ends at the first "(", so
        // "create connection mine (…)" gives "mine".
        int connNameInd = sql.toLowerCase().indexOf("connection") + "connection".length();
        int paranInd = sql.indexOf("(");
        final String savedConnName = sql.substring(connNameInd, paranInd).trim();
        // Taking up to the last ")" keeps any nested parentheses inside the wrapped statement.
        String subStringName = sql.substring(paranInd + 1, sql.lastIndexOf(")")).trim();
        String userName = null;
        String pass = null;
        if (subStringName.toLowerCase().startsWith("create")) {
            int userInd = subStringName.toLowerCase().indexOf("user") + "user".length();
            int ident = subStringName.toLowerCase().indexOf("identified");
            String u = subStringName.substring(userInd, ident);
            userName = u.trim();
            // "by" is searched only after "identified", so a "by" earlier in the text is skipped:
            // "scott identified by tiger" yields "tiger".
            int byIndex = subStringName.toLowerCase().indexOf("by", ident + "identified".length())+"by".length();
            // the password ends at the first space, tab or newline
            int sp = subStringName.substring(byIndex).trim().indexOf(" ");
            int tab = subStringName.substring(byIndex).trim().indexOf("\t");
            // Keeps the smallest separator index found so far, with -1 meaning that separator is
            // absent.
            if (tab != -1 && (sp == -1 || tab < sp)) {
            	sp = tab;
            }
            int nl = subStringName.substring(byIndex).trim().indexOf("\n");
            if (nl != -1 && (sp == -1 || nl < sp)) {
            	sp = nl;
            }
            // With no separator, the rest of the trimmed text is the whole password.
            if (sp != -1) {
            	pass = subStringName.substring(byIndex).trim().substring(0, sp);
            } else {
            	pass = subStringName.substring(byIndex).trim();
            }
        } else if (subStringName.toLowerCase().startsWith("grant")) {
            // The grantee follows the word "to", not the letters inside a name such as "directory".
            Matcher to = Pattern.compile("\\bto\\b").matcher(subStringName.toLowerCase());
            // Adding the length of "to" moves the start just past the keyword: for "grant dba to
            // scott", the user text begins at " scott".
            int userInd = (to.find() ? to.start() : -1) + "to".length();
            int ident = subStringName.toLowerCase().indexOf("identified");
            // A grant to an existing user may have no identified-by clause: the user then runs to
            // the end and no password is set.
            String u = subStringName.substring(userInd, ident != -1 ? ident : subStringName.length());
            userName = u.trim();
            if (ident != -1) {
                int byIndex = subStringName.toLowerCase().indexOf("by", ident + "identified".length())+"by".length();
                // the password ends at the first space, tab or newline
                int sp = subStringName.substring(byIndex).trim().indexOf(" ");
                int tab = subStringName.substring(byIndex).trim().indexOf("\t");
                if (tab != -1 && (sp == -1 || tab < sp)) {
                	sp = tab;
                }
                int nl = subStringName.substring(byIndex).trim().indexOf("\n");
                if (nl != -1 && (sp == -1 || nl < sp)) {
                	sp = nl;
                }
                if (sp != -1) {
                	pass = subStringName.substring(byIndex).trim().substring(0, sp);
                } else {
                	pass = subStringName.substring(byIndex).trim();
                }
            }
        } else {
            // Any other form is read as user/password, so "scott/tiger" gives both parts, and text
            // with no slash gives a user and no password.
            String [] split = subStringName.split("/");
            if (split.length > 1) {
                userName = split[0];
                pass = split[1];
            } else {
                userName = split[0];
            } 
        }   

        String connName = Connections.getInstance().getConnectionName(connection);
        // Start from a copy of the live connection's properties, so the saved entry shares host and
        // service and changes only the credentials, and the live connection keeps its own.
        Properties connInfo = (Properties) Connections.getInstance().getConnectionInfo(connName).clone();
        connInfo.setProperty("user", userName);
        // Without a password, the one copied from the live connection is removed rather than kept
        // under the new user.
        if (pass != null) {
            connInfo.setProperty("password", pass);
            connInfo.setProperty("SavePassword",  Boolean.TRUE.toString());
        } else {
        	connInfo.remove("password");
        }
        try {
            // A failed save is only printed and not rethrown, so the script goes on.
            DatabaseConnectionStores.getInstance().getStore("IdeConnections").addConnection(savedConnName, connInfo);
        } catch (ConnectionException e1) {
            e1.printStackTrace();
        }
    }

    public boolean handleEvent(Connection connection, ScriptRunnerContext ctx, ISQLCommand cmd) {
        String sql = cmd.getSql();
        int paranInd = sql.indexOf("(");
        String string = sql.substring(paranInd + 1, sql.lastIndexOf(")"));
        // Only these two prefixes are rewritten, and "create user" must have exactly one space
        // after trimming and lowercasing.
        if (string.trim().toLowerCase().startsWith("grant") || string.trim().toLowerCase().startsWith("create user")) {
            cmd.setSql(string);
            cmd.setStmtClass(SQLCommand.StmtType.G_C_SQL);
            return false;
        }
        
        // Other wrapped text, such as scott/tiger, returns true and leaves the SQL unchanged.
        return true;
    }

}
