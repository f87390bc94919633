package oracle.dbtools.raptor.newscriptrunner.util.help;

import java.util.List;
import java.util.Optional;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;

/**
 * The help texts of a set of help pages: looked up by help id in their help containers, the first
 * container that has one wins.
 */
public final class HelpStrings
{
   private final List<HelpContainer> helpContainers;
   private final Environment environment;

   public HelpStrings(List<HelpContainer> helpContainers, Environment environment)
   {
      this.helpContainers = List.copyOf(helpContainers);
      this.environment = environment;
   }

   public Optional<String> get(String helpId)
   {
      for (HelpContainer helpContainer : helpContainers)
      {
         Optional<String> text = helpContainer.get(helpId, environment);
         if (text.isPresent())
            return text;
      }
      return Optional.empty();
   }

   /** The texts of these containers, then of the others given. */
   public HelpStrings with(List<HelpContainer> more)
   {
      List<HelpContainer> all = new java.util.ArrayList<>(helpContainers);
      all.addAll(more);
      return new HelpStrings(all, environment);
   }
}
