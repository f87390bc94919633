package oracle.dbtools.raptor.migration.applications.report;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.metadata.persistence.DBObjectId;
import oracle.dbtools.metadata.persistence.MdApplication;
import oracle.dbtools.metadata.persistence.MdApplicationFile;
import oracle.dbtools.metadata.persistence.MdFileArtifact;
import oracle.dbtools.metadata.persistence.PersistenceException;
import oracle.dbtools.metadata.persistence.PersistenceManager;
import oracle.dbtools.migration.command_line.CMDOut;
import oracle.dbtools.migration.workbench.core.MigrationAddin;
import oracle.dbtools.raptor.migration.applications.scanner.FileProcessorAppEvent;
import oracle.dbtools.raptor.migration.applications.scanner.FileProcessorArtifactEvent;
import oracle.dbtools.raptor.migration.applications.scanner.FileProcessorEvent;
import oracle.dbtools.raptor.migration.applications.scanner.FileProcessorFileEvent;
import oracle.dbtools.raptor.migration.applications.scanner.FileProcessorListener;

/**
 * The scan's report: collects the matches the scan reports, then lists them, one line each (the
 * file, its line, the text found and the rule's description), followed by the summary when the
 * scan kept one. A scan of a project (its start names the project, as a scan with a repository
 * does) is kept in the repository too: the application (MD_APPLICATIONS), each file read
 * (MD_APPLICATIONFILES) and what was found in it (MD_FILE_ARTIFACTS).
 */
public class ReportEngine implements FileProcessorListener {
    private static final Logger LOGGER = Logger.getLogger(ReportEngine.class.getName());
    private final CMDOut m_out;
    private final List<FileProcessorArtifactEvent> m_found = new ArrayList<FileProcessorArtifactEvent>();
    /** The application stored for a project's scan, and the matches of the file being read. */
    private MdApplication m_application;
    private final List<FileProcessorArtifactEvent> m_fileFound = new ArrayList<FileProcessorArtifactEvent>();

    public ReportEngine(CMDOut out) {
        m_out = out;
    }

    public void raiseEvent(FileProcessorEvent e) {
        PersistenceManager pm = MigrationAddin.getPersistenceManager();
        try {
            if (e instanceof FileProcessorAppEvent && "START".equals(e.getObjectState()) && ((FileProcessorAppEvent) e).getProjectId() != null && pm != null) {
                FileProcessorAppEvent app = (FileProcessorAppEvent) e;
                m_application = new MdApplication(new DBObjectId(app.getProjectId().longValue()), app.getAppName(), app.getDescription(),
                        app.getBaseDir(), app.getOutputDir(), app.isInPlace());
                m_application.save(pm);
            } else if (e instanceof FileProcessorFileEvent && m_application != null) {
                FileProcessorFileEvent file = (FileProcessorFileEvent) e;
                if ("FINISH".equals(file.getObjectState())) {
                    MdApplicationFile row = new MdApplicationFile(m_application.getKey(), file.getName(), file.getUri(), file.getFileType(),
                            file.getAction(), file.getLines(), m_fileFound.size());
                    row.save(pm);
                    for (FileProcessorArtifactEvent a : m_fileFound) {
                        // the replaced text's line as it now reads (the scan gives a smaller file's whole text: past 4000 characters the
                        // repository refused it, and the file's replacements were not kept)
                        String[] replaced = a.getNewText() == null ? null : a.getNewText().split("\\R", -1);
                        new MdFileArtifact(row.getKey(), a.getExpression(), clip(a.getFound()),
                                replaced == null ? null : clip(replaced[Math.min(a.getLine(), replaced.length - 1)]), a.getCodeType(), a.getAction(),
                                a.getLine() + 1, a.getStart(), a.getEnd()).save(pm); // the line counted from one, as the report says it
                    }
                }
                m_fileFound.clear();
            }
        } catch (PersistenceException ex) {
            LOGGER.log(Level.WARNING, ex.getMessage(), ex);
        }
    }

    /** The text as the repository's columns hold it (4000 characters: a dump's INSERT of many rows was refused, and the file's finds with it). */
    private static String clip(String text) {
        return text == null || text.length() <= 4000 ? text : text.substring(0, 4000);
    }

    public void raiseEvent(ArrayList<FileProcessorArtifactEvent> events) {
        if (events != null) {
            m_found.addAll(events);
            m_fileFound.addAll(events);
        }
    }

    public void generateReport(Summary summary) {
        for (FileProcessorArtifactEvent e : m_found) {
            // the line counted from one, as a file:line: report reads (the scan counts from zero: a match on the first line said 0)
            // a statement found over several lines (SQL split over lines or built by concatenation) on the report's one line
            m_out.printResult(e.getFile() + ":" + (e.getLine() + 1) + ": " + e.getFound().replaceAll("\\s*\\R\\s*", " ") //$NON-NLS-1$ //$NON-NLS-2$
                    + (e.getDescription() == null ? "" : " (" + e.getDescription() + ")")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        if (summary != null) {
            m_out.printResult(summary.toString());
        }
    }
}
