package oracle.dbtools.raptor.newscriptrunner.util.help;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;

/**
 * Fluent builder of a command's {@link HelpPages}: the pages (usually
 * {@code new CommandPageAssemblers(type)}) and the help containers their texts come from.
 */
public final class HelpPagesBuilder
{
   private final Environment environment;
   private final List<PageAssembler> pages = new ArrayList<>();
   private final List<HelpContainer> helpContainers = new ArrayList<>();
   private boolean colorCode;
   private int lineSize;
   private boolean alphaSort;

   public HelpPagesBuilder(Environment environment)
   {
      this.environment = environment;
   }

   /** Whether the page's title is shown in bold (on a terminal). */
   public HelpPagesBuilder enableColorCode(boolean colorCode)
   {
      this.colorCode = colorCode;
      return this;
   }

   /** The width lines are broken at (0: not broken). */
   public HelpPagesBuilder lineSize(int lineSize)
   {
      this.lineSize = lineSize;
      return this;
   }

   /** Lists the options and the topics below a page in alphabetical order. */
   public HelpPagesBuilder alphaSort()
   {
      this.alphaSort = true;
      return this;
   }

   public HelpPagesBuilder addHelpContainer(HelpContainer helpContainer)
   {
      helpContainers.add(helpContainer);
      return this;
   }

   /** The help of the object's class (or of the class or enum given): its resource bundle. */
   public HelpPagesBuilder addHelpContainerFor(Object forObject)
   {
      helpContainers.add(ResourceBundleHelpContainer.forObject(forObject, null));
      return this;
   }

   /** The help of the object's class from the named bundle. */
   public HelpPagesBuilder addHelpContainerFor(Object forObject, String bundleName)
   {
      helpContainers.add(ResourceBundleHelpContainer.forObject(forObject, bundleName));
      return this;
   }

   public HelpPagesBuilder addPages(Iterable<? extends PageAssembler> morePages)
   {
      for (PageAssembler page : morePages)
         pages.add(page);
      return this;
   }

   public HelpPages build()
   {
      return new HelpPages(pages, new HelpStrings(helpContainers, environment), environment.getLocale(), colorCode, lineSize, alphaSort);
   }
}
