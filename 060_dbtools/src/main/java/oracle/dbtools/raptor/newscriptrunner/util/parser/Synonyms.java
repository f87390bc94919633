package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The names one item answers to, kept in upper case: its name first, then its other spellings.
 */
public final class Synonyms
{
   private final Set<String> synonyms = new LinkedHashSet<>();

   public Synonyms(String name, String... others)
   {
      synonyms.add(name.toUpperCase(Locale.ROOT));
      for (String other : others)
         synonyms.add(other.toUpperCase(Locale.ROOT));
   }

   /** The first name, in upper case. */
   public String getPrimaryName()
   {
      return synonyms.iterator().next();
   }

   /** The names in upper case. */
   public Set<String> get()
   {
      return Collections.unmodifiableSet(synonyms);
   }

   /** Whether one of the names starts with the text, whatever its case. */
   public boolean startsWith(String prefix)
   {
      String upper = prefix.toUpperCase(Locale.ROOT);
      for (String synonym : synonyms)
         if (synonym.startsWith(upper))
            return true;
      return false;
   }

   /** Whether the word is one of the names, whatever its case. */
   public boolean matches(String word)
   {
      return word != null && synonyms.contains(word.toUpperCase(Locale.ROOT));
   }

   /** The names as they are written: "NAME|ABBREV". */
   public Syntax getNameSyntax()
   {
      return new Syntax(String.join("|", synonyms), false);
   }

   @Override
   public String toString()
   {
      return synonyms.toString();
   }
}
