/*
 * Counts a scan's results as one of its listeners. Each file event in the "FINISH" state adds one
 * file and that file's line count, and each batch of match events adds its size to the matches.
 * toString formats the three running totals.
 */
package oracle.dbtools.raptor.migration.applications.report;

import java.text.MessageFormat;
import java.util.ArrayList;

import oracle.dbtools.raptor.migration.applications.scanner.FileProcessorArtifactEvent;
import oracle.dbtools.raptor.migration.applications.scanner.FileProcessorEvent;
import oracle.dbtools.raptor.migration.applications.scanner.FileProcessorFileEvent;
import oracle.dbtools.raptor.migration.applications.scanner.FileProcessorListener;

/** The scan's analysis: the files scanned, their lines and the matches found. */
public class Summary implements FileProcessorListener {
    private int m_files;
    private int m_lines;
    private int m_matches;

    public void raiseEvent(FileProcessorEvent e) {
        // Only the FINISH event carries a file's line count, so a file's START event is not
        // counted.
        if (e instanceof FileProcessorFileEvent && "FINISH".equals(e.getObjectState())) { //$NON-NLS-1$
            m_files++;
            m_lines += ((FileProcessorFileEvent) e).getLines();
        }
    }

    public void raiseEvent(ArrayList<FileProcessorArtifactEvent> events) {
        if (events != null) {
            // A null batch adds nothing.
            m_matches += events.size();
        }
    }

    @Override
    public String toString() {
        // For example, two files of 10 and 5 lines with 3 matches give "Files scanned: 2, lines:
        // 15, matches: 3".
        return MessageFormat.format("Files scanned: {0}, lines: {1}, matches: {2}", m_files, m_lines, m_matches); //$NON-NLS-1$
    }
}
