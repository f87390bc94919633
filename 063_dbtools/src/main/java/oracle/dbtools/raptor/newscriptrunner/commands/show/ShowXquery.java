/*
 * Prints the XQuery session settings as one line. handleShow first gates on the kind of current
 * connection, then doShowXquery checks the server version. It then reads four context properties,
 * quotes the base URI and context, and defaults node and ordering before writing. The wrap helper
 * builds every quoted or escaped form.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.show;

import java.sql.Connection;
import java.util.regex.Pattern;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.db.VersionTracker;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;
import oracle.jdbc.OracleConnection;

@Restricted(level = Restricted.Level.NONE)
public class ShowXquery
  implements IShowCommand
{
  private static final String[] SHOWXQUERY = { "xquery" };

  public String[] getShowAliases()
  {
    return SHOWXQUERY;
  }

  public boolean handleShow(Connection connection, ScriptRunnerContext context, ISQLCommand command)
  {
    // The test is on the context's current connection, but doShowXquery queries the connection
    // that was passed in. A non-Oracle current connection returns false and writes nothing.
    if ((context.getCurrentConnection() == null) || ((context.getCurrentConnection() instanceof OracleConnection)))
    {
      return doShowXquery(connection, context, command);
    }
    return false;
  }

  public boolean needsDatabase() {
    return true;
  }
  
  public boolean inShowAll() {
    return false;
  }

  private boolean doShowXquery(Connection connection, ScriptRunnerContext ctx, ISQLCommand command) {
    // Servers below 10.2 get a version message instead of the settings, and true is still
    // returned.
    if (VersionTracker.getDbVersion(DefaultConnectionIdentifier.createIdentifier(connection)).compareTo(new Version("10.2")) < 0)
    {
      ctx.write(oracle.dbtools.raptor.newscriptrunner.commands.Messages.getString("SERVER_VERSION_TOO_LOW"));
      return true;
    }

    // Any of these may be null. The steps below turn null into quotes or DEFAULT.
    java.lang.String baseuri = (java.lang.String)ctx.getProperty("xquery.baseuri");
    java.lang.String order = (java.lang.String)ctx.getProperty("xquery.ordering");
    java.lang.String node = (java.lang.String)ctx.getProperty("xquery.node");
    java.lang.String context = (java.lang.String)ctx.getProperty("xquery.context");
    // enclose adds quotes but does not double embedded ones, so a null base URI prints as "" and
    // a/b prints as "a/b".
    baseuri = enclose(baseuri, '"');
    context = enclose(context, '"');
    if (order == null)
      order = "DEFAULT";
    if (node == null) {
      node = "DEFAULT";
    }
    // With nothing set this gives: xquery BASEURI "" CONTEXT "" NODE DEFAULT ORDERING DEFAULT.
    ctx.write("xquery BASEURI " + baseuri + " CONTEXT " + context + " NODE " + node.toUpperCase() + " ORDERING " + order.toUpperCase() + "\n");
    return true;
  }

  private java.lang.String enclose(java.lang.String value, char quote)
  {
    return wrap(value, quote, true, false);
  }

  private java.lang.String escape(java.lang.String value, char quote)
  {
    return wrap(value, quote, false, true);
  }

  /**
   * Optionally surrounds the value with the quote character and optionally doubles each quote
   * inside it. A null value adds nothing, so enclose of null yields just two quotes.
   */
  private java.lang.String wrap(java.lang.String value, char quote, boolean enclose, boolean escape)
  {
    StringBuilder sb = new StringBuilder();

    if (enclose) {
      sb.append(quote);
    }

    if (value != null) {
      java.lang.String replacement;
      if (escape)
      {
        java.lang.String q = quote + "";
        // Pattern.quote makes replaceAll match the character literally, and the replacement is two
        // of it. With '"', say "hi" becomes say ""hi"".
        java.lang.String quoted = Pattern.quote(q);
        replacement = q + q;

        sb.append(value.replaceAll(quoted, replacement));
      } else {
        sb.append(value);
      }
    }

    if (enclose) {
      sb.append(quote);
    }

    return sb.toString();
  }
}
