package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.Collections;
import java.util.List;

/**
 * Options of a {@link Type} of which a command may give at most one (made by
 * {@link Factory#chooseOne(RefBuilder...)}); the parser reports a command that gives more.
 */
public final class ChooseOne
{
   private final List<Id> ids;

   ChooseOne(List<Id> ids)
   {
      this.ids = Collections.unmodifiableList(ids);
   }

   /** The ids of the options that exclude each other. */
   public List<Id> getIds()
   {
      return ids;
   }
}
