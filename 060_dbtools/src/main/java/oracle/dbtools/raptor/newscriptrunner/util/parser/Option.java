package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.restricted.RunnerRestrictedLevel;
import oracle.dbtools.raptor.newscriptrunner.settings.capabilities.Capability;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;

/**
 * A value a command or a setting takes by name ("-name value"); a flag takes none.
 */
public interface Option<T> extends Attribute<T>
{
   boolean isFlag();

   /** Whether the option may be given more than once, its list values joined (a list option). */
   default boolean isMultiValue()
   {
      return false;
   }

   /** Whether the option (as a setting) can be used in that way (SET, SHOW, ...). */
   boolean hasCapability(Class<? extends Capability> capabilityType);

   /** The option's capabilities of that type (a SET capability's handler, ...). */
   <C extends Capability> List<C> getCapabilities(Class<C> capabilityType);

   /** The default value as SET help shows it. */
   default String getDefaultValueAsString()
   {
      return String.valueOf(getDefaultValue());
   }

   /** The restricted level from which on the option may not be used. */
   RunnerRestrictedLevel.Level getRestrictionLevel();

   /** The completers that offer the option's values; empty when its transformer offers them. */
   List<SemanticCompleter> getSemanticCompleters();
}
