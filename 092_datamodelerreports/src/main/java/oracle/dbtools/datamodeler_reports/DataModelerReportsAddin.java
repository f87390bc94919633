/*
 * Registers a report package path with the report add-in when the IDE initializes this add-in.
 */
package oracle.dbtools.datamodeler_reports;

import oracle.dbtools.raptor.report.addin.ReportAddin;
import oracle.ide.Addin;

public class DataModelerReportsAddin implements Addin {
    @Override
    public void initialize() {
        // Supplies this class's own loader along with the slash-separated package path.
        ReportAddin.registerReportPackage("oracle/dbtools/datamodeler_reports/reports", DataModelerReportsAddin.class.getClassLoader());
    }
}
