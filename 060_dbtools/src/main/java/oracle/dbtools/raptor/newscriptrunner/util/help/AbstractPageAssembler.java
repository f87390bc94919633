/*
 * Builds a help page from a subclass's own text, followed, when there are sub-pages, by a "More
 * help topics" list with one indented line per sub-page path, its slashes shown as spaces, so
 * SET/ECHO reads as "  SET ECHO".
 */
package oracle.dbtools.raptor.newscriptrunner.util.help;

import java.util.List;
import java.util.Locale;

/**
 * A page that lists the pages below it after its own text.
 */
public abstract class AbstractPageAssembler implements PageAssembler
{
   /** The page's own text. */
   protected abstract String getRawPage(boolean alphaSort, Locale locale, HelpStrings helpStrings, List<String> moreHelpTopics);

   @Override
   public String assemble(boolean alphaSort, Locale locale, HelpStrings helpStrings, List<String> moreHelpTopics)
   {
      StringBuilder page = new StringBuilder(getRawPage(alphaSort, locale, helpStrings, moreHelpTopics));
      if (!moreHelpTopics.isEmpty())
      {
         // Ending the raw text with a line break makes the line before the heading blank; an empty
         // raw text still gets that blank line from the heading's own leading break.
         if (page.length() > 0 && page.charAt(page.length() - 1) != '\n')
            page.append('\n');
         page.append("\nMore help topics:\n");
         for (String topic : moreHelpTopics)
            page.append("  ").append(topic.replace('/', ' ')).append('\n');
      }
      return page.toString();
   }
}
