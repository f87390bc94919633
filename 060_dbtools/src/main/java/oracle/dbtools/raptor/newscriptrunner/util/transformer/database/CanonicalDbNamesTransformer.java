package oracle.dbtools.raptor.newscriptrunner.util.transformer.database;

import java.util.LinkedList;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;
import oracle.dbtools.util.Service;

/**
 * A comma separated list of database names in their canonical form: a name outside double quotes
 * in upper case, a quoted one as written, without its quotes ({@code hr, "Mixed"} gives
 * {@code [HR, Mixed]}); a comma inside quotes belongs to the name.
 */
public class CanonicalDbNamesTransformer implements Transformer<String, List<String>>
{
   @Override
   public List<String> transform(String rawValue, TransformContext context, Environment environment)
   {
      List<String> names = new LinkedList<>(); // callers (project init) take it as a LinkedList
      if (rawValue == null)
         return names;
      StringBuilder name = new StringBuilder();
      boolean quoted = false;
      for (char c : rawValue.toCharArray())
      {
         if (c == '"')
            quoted = !quoted;
         if (c == ',' && !quoted)
         {
            add(names, name);
            name.setLength(0);
         }
         else
            name.append(c);
      }
      add(names, name);
      return names;
   }

   private static void add(List<String> names, StringBuilder name)
   {
      String trimmed = name.toString().trim();
      if (!trimmed.isEmpty())
         names.add(Service.handleMixedCase(trimmed));
   }
}
