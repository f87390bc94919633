package oracle.dbtools.raptor.newscriptrunner.util.help;

import java.util.List;
import java.util.Locale;

/**
 * Makes one page of a command's help: HELP command [sub-topic...] shows the page whose path is
 * the words joined by '/' (for example "SECRET/SET").
 */
public interface PageAssembler
{
   /** The page's path, in upper case. */
   String getPagePath();

   /**
    * The page's text.
    *
    * @param moreHelpTopics the paths of the pages below this one
    */
   String assemble(boolean alphaSort, Locale locale, HelpStrings helpStrings, List<String> moreHelpTopics);
}
