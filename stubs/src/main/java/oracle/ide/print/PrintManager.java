/* Stand-in for the IDE platform's PrintManager: keeps the page format and what is to be printed
   (the pages, or one printable in that format). */
package oracle.ide.print;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;

public class PrintManager {
  private static final PrintManager INSTANCE = new PrintManager();
  private PageFormat pageFormat = new PageFormat();
  private Pageable pageable;

  public static PrintManager getPrintManager() {
    return INSTANCE;
  }

  public PageFormat getPageFormat() {
    return pageFormat;
  }

  public void setPageable(Pageable pageable) {
    this.pageable = pageable;
  }

  public void setPrintable(Printable printable, PageFormat format) {
    Book book = new Book();
    book.append(printable, format);
    this.pageable = book;
  }
}
