/*
 * Serves one help page by path. It picks the page, collects the paths one level beneath it, lets
 * the page assemble its text with that list, and wraps lines to the line size. With colour coding,
 * it bolds the first line using ANSI escapes. Pages keep the builder's order, and the first one
 * serves a null or empty path.
 */
package oracle.dbtools.raptor.newscriptrunner.util.help;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * The help pages of a command, by path; see {@link HelpPagesBuilder}.
 */
public final class HelpPages
{
   private static final String BOLD = "\u001B[1m";
   private static final String RESET = "\u001B[0m";

   private final List<PageAssembler> pages;
   private final HelpStrings helpStrings;
   private final Locale locale;
   private final boolean colorCode;
   private final int lineSize;
   private final boolean alphaSort;

   HelpPages(List<PageAssembler> pages, HelpStrings helpStrings, Locale locale, boolean colorCode, int lineSize, boolean alphaSort)
   {
      this.pages = List.copyOf(pages);
      this.helpStrings = helpStrings;
      this.locale = locale;
      this.colorCode = colorCode;
      this.lineSize = lineSize;
      this.alphaSort = alphaSort;
   }

   /** The page of the path (any case; null or empty: the first page), or empty when none has it. */
   public Optional<String> get(String pagePath)
   {
      PageAssembler page = null;
      for (PageAssembler candidate : pages)
         if (pagePath == null || pagePath.isEmpty() || candidate.getPagePath().equalsIgnoreCase(pagePath))
         {
            page = candidate;
            break;
         }
      if (page == null)
         return Optional.empty();

      String path = page.getPagePath().toUpperCase(Locale.ROOT);
      List<String> below = new ArrayList<>();
      for (PageAssembler candidate : pages)
      {
         String other = candidate.getPagePath().toUpperCase(Locale.ROOT);
         // Only direct children are listed: for SET, SET/ECHO qualifies, but SET/ECHO/ON has a
         // further slash and does not.
         if (other.startsWith(path + "/") && other.indexOf('/', path.length() + 1) < 0)
            below.add(other);
      }
      if (alphaSort)
         below.sort(null);

      String text = wrap(page.assemble(alphaSort, locale, helpStrings, below));
      if (colorCode)
      {
         int end = text.indexOf('\n');
         // BOLD goes before the text and RESET at the end of the first line, so only the heading
         // is bold.
         text = BOLD + (end < 0 ? text + RESET : text.substring(0, end) + RESET + text.substring(end));
      }
      return Optional.of(text);
   }

   /** Breaks lines longer than the line size at the last blank before it, keeping their indent. */
   private String wrap(String text)
   {
      if (lineSize <= 0)
         return text;
      StringBuilder out = new StringBuilder();
      for (String line : text.split("\n", -1))
      {
         String indent = line.substring(0, line.length() - line.stripLeading().length());
         while (line.length() > lineSize)
         {
            // The search starts at column lineSize, so it finds a blank at or before it: with
            // lineSize 10, "aaaa bbbb cccc" cuts at 9 into "aaaa bbbb" and "cccc".
            int cut = line.lastIndexOf(' ', lineSize);
            // With no blank past the indent, the line stays too long rather than being cut inside
            // a word.
            if (cut <= indent.length())
               break;
            out.append(line, 0, cut).append('\n');
            line = indent + line.substring(cut + 1);
         }
         out.append(line).append('\n');
      }
      // The last appended break is dropped, since split with -1 already keeps a trailing empty
      // part for the text's final newline.
      out.setLength(out.length() - 1);
      return out.toString();
   }
}
