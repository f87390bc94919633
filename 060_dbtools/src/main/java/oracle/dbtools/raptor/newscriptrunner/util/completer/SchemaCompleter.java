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
 * Completes a schema name: the schemas of the context's connection (its metadata) that start with
 * the typed text, ignoring case; none without a connection.
 */
public class SchemaCompleter implements SemanticCompleter
{
   @Override
   public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> options)
   {
      List<CompletionItem> items = new ArrayList<>();
      Connection conn = ctx == null ? null : ctx.getCurrentConnection();
      if (conn == null)
         return items;
      String typed = prefix == null ? "" : prefix.toUpperCase(Locale.ROOT);
      try (ResultSet rs = conn.getMetaData().getSchemas())
      {
         while (rs.next())
         {
            String schema = rs.getString(1);
            if (schema != null && schema.toUpperCase(Locale.ROOT).startsWith(typed))
               items.add(new CompletionItem(schema, CompletionItem.Type.USER));
         }
      }
      catch (SQLException e)
      {
         // a connection that cannot list its schemas offers nothing
      }
      return items;
   }
}
