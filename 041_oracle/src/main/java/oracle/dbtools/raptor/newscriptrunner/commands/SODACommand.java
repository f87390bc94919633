/*
 * Runs SODA statements on the current connection's document collections through the document store
 * client. handleEvent splits the statement into at most four words and checks that the action has
 * the words it needs, writing the help otherwise. It then runs list, create, drop or insert
 * directly and passes get to get(), which reads its option. Every outcome, errors included, is
 * written to the context, and any statement whose first word is SODA counts as handled.
 */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.io.IOException;
import java.sql.Connection;
import java.util.Locale;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;
import oracle.soda.OracleCollection;
import oracle.soda.OracleCursor;
import oracle.soda.OracleDatabase;
import oracle.soda.OracleDocument;
import oracle.soda.OracleException;
import oracle.soda.rdbms.OracleRDBMSClient;

/**
 * SODA: the connected schema's document collections through the document store driver.
 * {@code soda create|list|insert|get|drop}; offered every statement, it answers the word SODA.
 * {@link #underLine(String)} writes headings plainly here; the command line's SODACmd styles them.
 */
public class SODACommand extends CommandListener implements IHelp {

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // at most: soda, the action, the collection, the rest (a document or the get's option and value)
        String[] words = cmd.getSql().trim().replaceAll(";$", "").split("\\s+", 4); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // Any other first word is declined, so the statement is left unhandled here.
        if (!words[0].equalsIgnoreCase("soda")) { //$NON-NLS-1$
            return false;
        }
        String action = words.length > 1 ? words[1].toLowerCase(Locale.ROOT) : ""; //$NON-NLS-1$
        boolean named = words.length > 2;
        // list needs only its own word, and extra words are ignored; create and drop need a name;
        // insert and get need a fourth word. For example, "soda insert emp" has three words, fails
        // the length test and gets the help.
        if (!(action.equals("list") || (named && (action.equals("create") || action.equals("drop")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                || words.length > 3 && (action.equals("insert") || action.equals("get"))))) { //$NON-NLS-1$ //$NON-NLS-2$
            ctx.write(getHelp());
            return true;
        }
        // The context's current connection is used rather than the conn argument, so the command
        // follows the session's latest connection.
        Connection current = ctx.getCurrentConnection();
        if (current == null) {
            ctx.write(ScriptRunnerDbArb.getString("NOT_CONNECTED") + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        }
        try {
            // A new client is created for each statement, wrapping that connection.
            OracleDatabase db = new OracleRDBMSClient().getDatabase(current);
            if (action.equals("list")) { //$NON-NLS-1$
                StringBuilder list = new StringBuilder(Messages.getString("SODA_LIST")); //$NON-NLS-1$
                for (String name : db.admin().getCollectionNames()) {
                    list.append('\t').append(name).append('\n');
                }
                ctx.write(list.toString());
            } else if (action.equals("create")) { //$NON-NLS-1$
                db.admin().createCollection(words[2]);
                ctx.write(Messages.format("SODA_CREATED", words[2])); //$NON-NLS-1$
            } else {
                // drop, insert and get all open the collection first, so a missing one is reported
                // the same way for all three.
                OracleCollection collection = db.openCollection(words[2]);
                if (collection == null) {
                    ctx.write(Messages.format("SODA_NO_COLLECTION", words[2])); //$NON-NLS-1$
                } else if (action.equals("drop")) { //$NON-NLS-1$
                    collection.admin().drop();
                    ctx.write(Messages.format("SODA_DROPPED", words[2])); //$NON-NLS-1$
                } else if (action.equals("insert")) { //$NON-NLS-1$
                    // words[3] is the whole rest of the line because the split stops at four
                    // words, so a JSON document containing blanks stays intact.
                    OracleDocument doc = collection.insertAndGet(db.createDocumentFromString(words[3]));
                    ctx.write(Messages.format("SODA_INSERTED", doc.getKey())); //$NON-NLS-1$
                } else {
                    get(ctx, db, collection, words[3]);
                }
            }
        } catch (OracleException | IOException e) {
            // Driver and I/O failures become a message, and the statement still counts as handled.
            ctx.write(e.getLocalizedMessage() + "\n"); //$NON-NLS-1$
        }
        return true;
    }

    /** soda get COLLECTION -all | -k KEY | -f FILTER */
    private void get(ScriptRunnerContext ctx, OracleDatabase db, OracleCollection collection, String option)
            throws OracleException, IOException {
        // Splits the option into a flag and the rest, e.g. "-f {"a": 1}" gives the flag "-f" and
        // the filter "{"a": 1}".
        String[] parts = option.split("\\s+", 2); //$NON-NLS-1$
        String flag = parts[0].toLowerCase(Locale.ROOT);
        // -k needs a key; when no document has that key, a message says so instead of printing a
        // document.
        if (flag.equals("-k") && parts.length == 2) { //$NON-NLS-1$
            OracleDocument doc = collection.find().key(parts[1]).getOne();
            ctx.write(doc == null ? Messages.format("SODA_NO_KEY", parts[1]) //$NON-NLS-1$
                    : Messages.format("SODA_DOCUMENT", underLine(Messages.getString("SODA_KEY")), doc.getKey(), //$NON-NLS-1$ //$NON-NLS-2$
                            underLine(Messages.getString("SODA_CONTENT")), doc.getContentAsString())); //$NON-NLS-1$
            return;
        }
        // -all must stand alone: "-all x" has two parts, fails both tests and gets the help.
        boolean all = flag.equals("-all") && parts.length == 1; //$NON-NLS-1$
        if (!all && !(flag.equals("-f") && parts.length == 2)) { //$NON-NLS-1$
            ctx.write(getHelp());
            return;
        }
        StringBuilder out = new StringBuilder();
        if (all) {
            // The heading's key column is padded to 32 characters, the same width used for each
            // key row below it.
            out.append(underLine(String.format("%-32s  %s", Messages.getString("SODA_KEY"), Messages.getString("SODA_CREATED_ON")))).append("\n\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        int rows = 0;
        // try-with-resources closes the cursor even if reading a document fails.
        try (OracleCursor cursor = all ? collection.find().getCursor()
                : collection.find().filter(db.createDocumentFromString(parts[1])).getCursor()) {
            while (cursor.hasNext()) {
                OracleDocument doc = cursor.next();
                rows++;
                if (all) {
                    out.append(String.format("%-32s  %s%n", doc.getKey(), doc.getCreatedOn())); //$NON-NLS-1$
                } else {
                    out.append(Messages.format("SODA_DOCUMENT", underLine(Messages.getString("SODA_KEY")), doc.getKey(), //$NON-NLS-1$ //$NON-NLS-2$
                            underLine(Messages.getString("SODA_CONTENT")), doc.getContentAsString())); //$NON-NLS-1$
                }
            }
        }
        // The row count is appended even when it is zero, so an empty result still prints a count.
        ctx.write(out.append(Messages.format("SODA_ROWS", rows)).toString()); //$NON-NLS-1$
    }

    /** A heading of the get's listing; plain here. */
    public String underLine(String str) {
        // Returned unchanged; a subclass may override this to style the headings.
        return str;
    }

    @Override
    public String getCommand() {
        return "SODA"; //$NON-NLS-1$
    }

    @Override
    public String getHelp() {
        // The same text is also written for any malformed SODA statement or get option.
        return Messages.getString("SODA_HELP"); //$NON-NLS-1$
    }

    @Override
    public boolean isSqlPlus() {
        return false;
    }
}
