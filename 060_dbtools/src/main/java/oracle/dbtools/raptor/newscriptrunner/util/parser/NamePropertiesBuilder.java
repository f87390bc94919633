package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * Collects the name, help id and abbreviations of a named item; {@link #build} turns them into
 * the item's name, help id and {@link Synonyms}.
 */
final class NamePropertiesBuilder
{
   private String name;
   private String helpId;
   private String[] abbrevs = new String[0];

   void setName(String name)
   {
      this.name = name;
   }

   /** Null: the default help id (the id's, for an item with an id; none otherwise). */
   void setHelpId(String helpId)
   {
      this.helpId = helpId;
   }

   void setAbbrevs(String... abbrevs)
   {
      this.abbrevs = abbrevs != null ? abbrevs.clone() : new String[0];
   }

   /** The properties of an item without an id. */
   NameProperties build(boolean checkNames)
   {
      return build(null, checkNames);
   }

   /**
    * The properties of an item with the id (null: none): the name defaults to the id's name and
    * the help id to the id's help id.
    *
    * @param checkNames whether the name and abbreviations must be single words
    */
   NameProperties build(Id id, boolean checkNames)
   {
      String itemName = name != null ? name : id != null ? id.getName() : null;
      if (itemName == null)
         throw new IllegalArgumentException("an item needs a name or an id");
      List<String> allAbbrevs = new ArrayList<>(Arrays.asList(abbrevs));
      // "a'ppend": the name is APPEND, and it may be shortened down to the part before the mark
      int mark = itemName.indexOf('\'');
      if (mark > 0)
      {
         itemName = itemName.replace("'", "");
         for (int end = mark; end < itemName.length(); end++)
            allAbbrevs.add(itemName.substring(0, end));
      }
      if (checkNames)
      {
         checkName(itemName);
         for (String abbrev : allAbbrevs)
            checkName(abbrev);
      }
      Optional<String> itemHelpId = Optional.ofNullable(helpId != null ? helpId : id != null ? id.getHelpId() : null);
      return new NameProperties(itemName, itemHelpId, new Synonyms(itemName, allAbbrevs.toArray(new String[0])));
   }

   private static void checkName(String name)
   {
      if (name == null || name.isEmpty() || !name.equals(name.trim()) || name.chars().anyMatch(Character::isWhitespace))
         throw new IllegalArgumentException("invalid name: \"" + name + "\"");
   }

   static final class NameProperties
   {
      private final String name;
      private final Optional<String> helpId;
      private final Synonyms synonyms;

      NameProperties(String name, Optional<String> helpId, Synonyms synonyms)
      {
         this.name = name;
         this.helpId = helpId;
         this.synonyms = synonyms;
      }

      String getName()
      {
         return name;
      }

      Optional<String> getHelpId()
      {
         return helpId;
      }

      Synonyms getSynonyms()
      {
         return synonyms;
      }
   }
}
