package oracle.dbtools.raptor.migration.applications.report;

import oracle.dbtools.raptor.migration.applications.cmdline.ScannerDetails;

/** The report of a scan, written to the scan command's output. */
public class ReportEngineFactory {
    private ReportEngineFactory() {
    }

    public static ReportEngine getEngine(ScannerDetails details) {
        return new ReportEngine(details.getMigrationDetails().getOut());
    }
}
