/*
 * Callbacks for each imported test, suite or library item; the skip variants fire instead when the
 * object marked itself skipped and was not saved.
 */
package oracle.dbtools.unit_test.impexp;

import oracle.dbtools.unit_test.testObjects.UtLibraryItem;
import oracle.dbtools.unit_test.testObjects.UtSuite;
import oracle.dbtools.unit_test.testObjects.UtTest;

public interface ImportListener {
  public void onImportTest(UtTest test);
  public void onImportSuite(UtSuite suite);
  public void onImportLibraryItem(UtLibraryItem libItem);
  public void onSkipTest(UtTest test);
  public void onSkipSuite(UtSuite suite);
  public void onSkipLibraryItem(UtLibraryItem libItem);
}
