/* Stand-in for the IDE platform's PageableFactory: makes the pages of an object to print. */
package oracle.ide.print;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;

import oracle.ide.Context;

public interface PageableFactory {
  Pageable create(Context context, Object object, PageFormat pageFormat);
}
