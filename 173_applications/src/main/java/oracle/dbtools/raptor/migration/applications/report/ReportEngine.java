package oracle.dbtools.raptor.migration.applications.report;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.migration.command_line.CMDOut;
import oracle.dbtools.raptor.migration.applications.scanner.FileProcessorArtifactEvent;
import oracle.dbtools.raptor.migration.applications.scanner.FileProcessorEvent;
import oracle.dbtools.raptor.migration.applications.scanner.FileProcessorListener;

/**
 * The scan's report: collects the matches the scan reports, then lists them, one line each (the
 * file, its line, the text found and the rule's description), followed by the summary when the
 * scan kept one.
 */
public class ReportEngine implements FileProcessorListener {
    private final CMDOut m_out;
    private final List<FileProcessorArtifactEvent> m_found = new ArrayList<FileProcessorArtifactEvent>();

    public ReportEngine(CMDOut out) {
        m_out = out;
    }

    public void raiseEvent(FileProcessorEvent e) {
    }

    public void raiseEvent(ArrayList<FileProcessorArtifactEvent> events) {
        if (events != null) {
            m_found.addAll(events);
        }
    }

    public void generateReport(Summary summary) {
        for (FileProcessorArtifactEvent e : m_found) {
            m_out.printResult(e.getFile() + ":" + e.getLine() + ": " + e.getFound() //$NON-NLS-1$ //$NON-NLS-2$
                    + (e.getDescription() == null ? "" : " (" + e.getDescription() + ")")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        if (summary != null) {
            m_out.printResult(summary.toString());
        }
    }
}
