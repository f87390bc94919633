/*
 * Walks a Type tree depth-first when constructed and makes one help page per type, carrying down
 * the path and the usage prefix. Pages come out parent first, then each nested type in order. Each
 * page builds its text only when asked: the type's help text, a usage line with its nested types,
 * options, parameters and grammar, and then a "Where:" list of the attributes that have help. Help
 * texts are looked up under the exact id first, then under an upper-case key with a suffix.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import oracle.dbtools.raptor.newscriptrunner.util.help.AbstractPageAssembler;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpStrings;
import oracle.dbtools.raptor.newscriptrunner.util.help.PageAssembler;

/**
 * The help pages of a command's {@link Type}: one for the type and one for each nested type (path
 * "SECRET/SET"). A page shows the type's help text, its usage, and its options and parameters
 * with their help texts.
 */
public final class CommandPageAssemblers implements Iterable<PageAssembler>
{
   private final List<PageAssembler> pages = new ArrayList<>();

   public CommandPageAssemblers(Type type)
   {
      // The root starts with empty prefixes, so its path is just its upper-case name.
      add(type, "", "");
   }

   private void add(Type type, String parentPath, String parentUsage)
   {
      // Example: root "secret" with nested "set" gives the paths "SECRET" and "SECRET/SET" and the
      // usages "SECRET" and "SECRET SET".
      String path = parentPath + type.getName().toUpperCase(Locale.ROOT);
      String usage = parentUsage + type.getName().toUpperCase(Locale.ROOT);
      // The page is added before the recursion, which keeps each parent ahead of its nested types.
      pages.add(new TypePage(type, path, usage));
      for (Type nested : type.getNestedTypes())
         add(nested, path + "/", usage + " ");
   }

   @Override
   public Iterator<PageAssembler> iterator()
   {
      return pages.iterator();
   }

   private static final class TypePage extends AbstractPageAssembler
   {
      private final Type type;
      private final String path;
      private final String usage;

      TypePage(Type type, String path, String usage)
      {
         this.type = type;
         this.path = path;
         this.usage = usage;
      }

      @Override
      public String getPagePath()
      {
         return path;
      }

      @Override
      protected String getRawPage(boolean alphaSort, Locale locale, HelpStrings helpStrings, List<String> moreHelpTopics)
      {
         // The type's own containers come after the given ones, so for the same id a given
         // container's text wins.
         HelpStrings strings = helpStrings.with(type.getHelpContainers());
         StringBuilder page = new StringBuilder(usage).append('\n');
         // A type's help text is looked up with no suffix and, when found, is set off by blank
         // lines.
         type.getHelpId().flatMap(id -> text(strings, id, "")).ifPresent(text -> page.append('\n').append(text).append('\n'));

         StringBuilder line = new StringBuilder(usage);
         if (!type.getNestedTypes().isEmpty())
         {
            List<String> names = new ArrayList<>();
            for (Type nested : type.getNestedTypes())
               names.add(nested.getName().toUpperCase(Locale.ROOT));
            // A base type's nested names are required, as in " {SET|GET}"; otherwise they are
            // optional, as in " [{SET|GET}]".
            line.append(type.isBase() ? " {" : " [{").append(String.join("|", names)).append(type.isBase() ? "}" : "}]");
         }
         List<Option<?>> options = new ArrayList<>(type.getOptions());
         // Only the copy is sorted, so the type's own order is untouched; parameters keep their
         // positional order.
         if (alphaSort)
            options.sort(Comparator.comparing(Option::getName));
         for (Option<?> option : options)
            line.append(option.isRequired() ? " " + option.getSyntax().get() : " [" + option.getSyntax().get() + "]");
         for (Parameter<?> parameter : type.getParameters())
            line.append(parameter.isRequired() ? " " + parameter.getSyntax().get() : " [" + parameter.getSyntax().get() + "]");
         Grammar<?> grammar = type.getGrammar();
         if (grammar != null)
            grammar.getSyntax().ifPresent(syntax -> line.append(grammar.isRequired() ? " " + syntax.get() : " [" + syntax.get() + "]"));
         page.append("\nUsage:\n  ").append(line).append('\n');

         // The "Where:" list follows the same order as the usage line: options, then parameters.
         List<Attribute<?>> attributes = new ArrayList<>(options);
         attributes.addAll(type.getParameters());
         boolean first = true;
         for (Attribute<?> attribute : attributes)
         {
            Optional<String> text = attribute.getHelpId().flatMap(id -> text(strings, id, "_SH"));
            // Attributes with no help text are skipped, and the heading is written only before the
            // first one that has text, so a page with none has no "Where:" section.
            if (text.isEmpty())
               continue;
            if (first)
               page.append("\nWhere:\n");
            first = false;
            // Each new line of a multi-line text is indented to line up with the first.
            page.append("  ").append(attribute.getSyntax().get()).append('\n')
                  .append("      ").append(text.get().replace("\n", "\n      ")).append('\n');
         }
         return page.toString();
      }

      /**
       * The text of the help id, else of its key as the commands' Help classes name it: upper case,
       * an option's ending in "_SH" (project's REL_VERION is REL_VERION_SH).
       */
      private static Optional<String> text(HelpStrings strings, String helpId, String suffix)
      {
         // Example: help id "name" with suffix "_SH" tries "name" first, then "NAME_SH".
         return strings.get(helpId).or(() -> strings.get(helpId.toUpperCase(Locale.ROOT) + suffix));
      }
   }
}
