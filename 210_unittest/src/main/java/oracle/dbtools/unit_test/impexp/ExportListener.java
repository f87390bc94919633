/*
 * Receives a callback for each test, suite or library item being exported; what is done with each
 * is left to the implementation.
 */
package oracle.dbtools.unit_test.impexp;

import oracle.dbtools.unit_test.testObjects.UtLibraryItem;
import oracle.dbtools.unit_test.testObjects.UtSuite;
import oracle.dbtools.unit_test.testObjects.UtTest;

/**
 * Told of each object an export writes.
 */
public interface ExportListener {
    public void onExportTest(UtTest test);

    public void onExportSuite(UtSuite suite);

    public void onExportLibraryItem(UtLibraryItem libItem);
}
