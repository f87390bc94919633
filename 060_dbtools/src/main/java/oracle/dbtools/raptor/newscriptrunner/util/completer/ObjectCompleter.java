package oracle.dbtools.raptor.newscriptrunner.util.completer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Completes an object name: the tables, views and other objects of the connected user's schema
 * (the connection's metadata) that start with the typed text, ignoring case; none without a
 * connection.
 */
public class ObjectCompleter implements SemanticCompleter
{
   @Override
   public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> options)
   {
      List<CompletionItem> items = new ArrayList<>();
      Connection conn = ctx == null ? null : ctx.getCurrentConnection();
      if (conn == null)
         return items;
      String typed = prefix == null ? "" : prefix.toUpperCase(Locale.ROOT);
      try (ResultSet rs = conn.getMetaData().getTables(null, conn.getSchema(), null, null))
      {
         while (rs.next())
         {
            String name = rs.getString("TABLE_NAME");
            if (name != null && name.toUpperCase(Locale.ROOT).startsWith(typed))
               items.add(new CompletionItem(name, CompletionItem.Type.TABLE));
         }
      }
      catch (SQLException e)
      {
         // a connection that cannot list its objects offers nothing
      }
      return items;
   }
}
