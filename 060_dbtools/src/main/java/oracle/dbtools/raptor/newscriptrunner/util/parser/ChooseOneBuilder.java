package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * A builder for {@link ChooseOne}: the options named by the references, of which a command may
 * give at most one.
 */
public final class ChooseOneBuilder
{
   private final List<Id> ids = new ArrayList<>();

   ChooseOneBuilder(RefBuilder... choices)
   {
      for (RefBuilder choice : choices)
         ids.add(choice.getRuleId());
   }

   public ChooseOne build()
   {
      return new ChooseOne(new ArrayList<>(ids));
   }
}
