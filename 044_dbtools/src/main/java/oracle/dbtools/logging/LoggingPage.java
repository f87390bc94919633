/*
 * Shows log records in a five-column, read-only table on an IDE log page, newest first, and can
 * also copy each row to a timestamped file on disk. logMsg turns a LogRecord into level, sequence
 * number, milliseconds since the previous record, source class and formatted message, inserts that
 * row at index 0, writes it to the file, then trims rows past the configured maximum. The table,
 * model and option listener are built lazily on the first getGUI call. Changes to the environment
 * options reopen or close the file and trim the table again. The toolbar's search field filters
 * rows, a double left-click opens a cell in a dialog, and a right-click shows the shared context
 * menu; the shutdown hook and close() both close the file.
 */
package oracle.dbtools.logging;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.ExtrasMessages;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.cmd.ExitCommand;
import oracle.ide.cmd.ShutdownHook;
import oracle.ide.config.EnvironOptions;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controls.Toolbar;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.layout.ViewId;
import oracle.ide.log.AbstractLogPage;
import oracle.ide.log.LogManager;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.resource.EnvironOptionsArb;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.ui.search.SearchEvent;
import oracle.javatools.ui.search.SearchField;
import oracle.javatools.ui.search.SearchListener;

/**
 * Page contents for Logging
 * 
 * 
 */

public class LoggingPage extends AbstractLogPage implements ILoggingPage {

    protected static final Logger LOGGER = Logger.getLogger(LoggingPage.class.getName());

    /**
     * Logs at WARNING with the exception's message followed by its topmost stack frame, and
     * attaches the exception itself.
     */
    protected static void log(Throwable e) {
        String s = e.getMessage() + " - " + e.getStackTrace()[0].toString();
        LOGGER.log(Level.WARNING, s, e);
    }

    /**
     * Read once when the class loads; only a value equal to "true", ignoring case, turns it on.
     * Either this flag or sLogStackTraceAll switches the formatter into its verbose branch, and
     * the two flags have the same effect there.
     */
    private static boolean sLogStackTrace = Boolean
            .valueOf(System.getProperty("LogStackTrace", "false"));
    // dump stack traces in log formatter
    private static boolean sLogStackTraceAll = Boolean.valueOf(System.getProperty(
            "LogStackTraceAll", "false"));

    private static final char NL = '\n';

    /**
     * Shared by every page instance. In verbose mode it prefixes the thread name and appends the
     * throwable with every stack frame. Otherwise it only substitutes a summary of the throwable
     * when the message itself is blank.
     */
    private static final Formatter FORMATTER = new Formatter() {

        /**
         * @see java.util.logging.Formatter#format(java.util.logging.LogRecord)
         */

        @Override
        public String format(LogRecord r) {
            // formatMessage applies the record's resource bundle and fills in its parameters
            // before anything is added.
            String msg = formatMessage(r);
            if (sLogStackTrace || sLogStackTraceAll) {
                msg = addThreadInfo(msg, r.getThreadID());
                Throwable t = r.getThrown();
                if (t != null) {
                    StackTraceElement[] els = t.getStackTrace();
                    // Sized for about 120 characters per frame, so a long trace rarely forces the
                    // buffer to grow.
                    StringBuilder buf = new StringBuilder(120 * els.length);
                    buf.append(msg).append(NL);
                    buf.append(t).append(NL);

                    for (StackTraceElement el : els) {
                        buf.append("\tat ") //$NON-NLS-1$
                                .append(el).append(NL);
                    }

                    msg = buf.toString();
                }
            } else if (null == msg || msg.isEmpty() || "null".equals(msg)) {
                Throwable t = r.getThrown();
                if (t != null) {
                    StackTraceElement[] els = t.getStackTrace();
                    msg = t.getMessage() + (els.length > 0 ? " - " + els[0].toString() : "");
                }
            }
            return msg;
        }

        private String infoFmt = "[%s] %s ";

        // A LogRecord carries only an int thread ID, so the method scans every live thread for a
        // matching ID. If the logging thread has already ended, no thread matches and the message
        // comes back unchanged; a match gives "[main] text ".
        private String addThreadInfo(String msg, int threadID) {
            String newMsg = msg;
            Map<Thread, StackTraceElement[]> stackTraces = Thread.getAllStackTraces();
            for (Iterator<Thread> it = stackTraces.keySet().iterator(); it.hasNext();) {
                @SuppressWarnings("resource")
                Thread thread = it.next();
                if (thread.getId() == threadID) {
                    newMsg = String.format(infoFmt, thread.getName(), msg);
                }

            }
            return newMsg;
        }
    };


    private JTable _table;
    private DefaultTableModel _model;
    private JScrollPane _panel;
    /**
     * Time in milliseconds of the previous record shown; 0 means no record yet, so the first row
     * shows a delta of 0.
     */
    private long _lastMills = 0;
    private DefaultTableCellRenderer _renderer;
    private Toolbar _toolbar;
    private SearchField _search;

    /**
     * Registers the page under the view id "LoggingMessagePane", with its title taken from the
     * message bundle.
     */
    public LoggingPage() {
        super(new ViewId("LoggingMessagePane", ExtrasMessages // $NON-NLS-1$
                .getString("LoggingPage.1")), null, true); //$NON-NLS-1$
    }

    @Override
    public Component getGUI() {
        // The null check on _table means the table, options and scroll pane are built only once,
        // however often the IDE asks for the GUI.
        if (_table == null) {
            initTable();
            initOptions();
            _panel = new JScrollPane(_table);
            _panel.setColumnHeaderView(_table.getTableHeader());
            // Auto-resize is turned off in initTable, so the horizontal bar is always needed for
            // the 792 pixels of preferred column width.
            _panel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            _panel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        }

        return _panel;
    }

    @Override
    public ContextMenu getContextMenu() {
        return LogManager.getLogManager().getContextMenu();
    }

    @Override
    public Component getTopComponent() {
        if (_toolbar == null) {
            _toolbar = new Toolbar();
            _search = new SearchField();
            _search.addSearchListener(new SearchListener() {
                public void searchPerformed(SearchEvent se) {
                    @SuppressWarnings("unchecked")
                    TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(getModel());
                    sorter.setRowFilter(new RowFilter<TableModel, Integer>() {

                        @Override
                        public boolean include(RowFilter.Entry<? extends TableModel, ? extends Integer> entry) {
                            // A row passes if any of its columns, checked from last to first,
                            // contains the search text as a substring.
                            for (int i = entry.getValueCount() - 1; i >= 0; --i) {
                                if (entry.getStringValue(i).contains(_search.getText()))
                                    return true;
                            }
                            return false;
                        }

                    });
                    _table.setRowSorter(sorter);
                }

                public void searchCategoryChanged(SearchEvent se) {
                    // none

                }
            });
            _toolbar.add(_search);
        }

        return _toolbar;
    }

    private void initTable() {
        // The table and the search sorter both wrap the same lazily created model, so rows added
        // by logMsg show up in both.
        _table = new JTable(getModel());

        getContextMenu().addContextMenuListener(new LoggingController(_table));


        _renderer = new TableCellWithTooltip();

        _table.setCellSelectionEnabled(false);
        _table.setRowSelectionAllowed(true);
        _table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Column 0 holds the level and gets an icon renderer; columns 1 to 4 share one tooltip
        // renderer. The indices assume the five columns created in getModel.
        _table.getColumnModel().getColumn(0)
                .setCellRenderer(new TableCellWithTooltipAndLevelIcon());
        _table.getColumnModel().getColumn(1).setCellRenderer(_renderer);
        _table.getColumnModel().getColumn(2).setCellRenderer(_renderer);
        _table.getColumnModel().getColumn(3).setCellRenderer(_renderer);
        _table.getColumnModel().getColumn(4).setCellRenderer(_renderer);
        _table.getColumnModel().getColumn(0).setPreferredWidth(40);
        _table.getColumnModel().getColumn(1).setPreferredWidth(64);
        _table.getColumnModel().getColumn(2).setPreferredWidth(56);
        _table.getColumnModel().getColumn(3).setPreferredWidth(128);
        _table.getColumnModel().getColumn(4).setPreferredWidth(504);

        MouseAdapter mouseAdapter = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double left-click opens the cell's full text. A right-click puts the table
                // into the context under "RSETTABLE" before showing the shared menu.
                if ((e.getClickCount() == 2) && (e.getButton() == MouseEvent.BUTTON1)) {
                    popupCurrentCell(e.getPoint());
                } else if (e.getButton() == MouseEvent.BUTTON3) {
                    Context ctx = getContext(e);
                    ctx.setProperty("RSETTABLE", _table);
                    getContextMenu().show(ctx);
                }

            }
        };
        _table.addMouseListener(mouseAdapter);
    }


    // Logging options

    private static final SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyyMMddHHmmss"); //$NON-NLS-1$

    private PrintStream _logFile; // log file stream

    /**
     * Zero until initOptions runs; while it is zero, checkMaxLogLines keeps no rows.
     */
    private int _maxLogLines; // max log records to keep

    private ChangeListener _optionsChangeListener; // environment options
                                                   // changed listener

    private char _valueSepChar = '\t'; // value (column) separator in log records

    private String _eol; // log records line separator

    /**
     * Never vetoes an exit; on shutdown it only closes any open log file, and nulls the field so
     * later writes are skipped.
     */
    private ShutdownHook myShutdownHook = new ShutdownHook() {

        @Override
        public boolean canShutdown() {
            return true;
        }

        @Override
        public void shutdown() {
            if (_logFile != null) {
                _logFile.close();
                _logFile = null;
            }
        }
    };

    // Logging options initialization
    private void initOptions() {

        // Must run before any row is written to disk, since it sets the line break and the file
        // that diskLog uses.
        EnvironOptions env = Ide.getEnvironOptions();
        _eol = env.getLineBreakSequence();
        initLogFile(env);
        initMaxLogLines(env);

        _optionsChangeListener = new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                // Options are applied again on every change, and the table is trimmed at once, so
                // lowering the maximum shrinks the table right away.
                EnvironOptions environOptions = (EnvironOptions) e.getSource();
                initLogFile(environOptions);
                initMaxLogLines(environOptions);
                checkMaxLogLines();
            }
        };
        env.addChangeListener(_optionsChangeListener);

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // The exit hook is registered later on the Swing event thread, not during this
                // call.
                ExitCommand.addShutdownHook(myShutdownHook);
            }
        });
    }

    // Log file initialization
    private void initLogFile(EnvironOptions environOptions) {

        // Create log file
        if (environOptions.isSaveLogToFile() && (null == _logFile)) {

            // A file is opened only when saving is enabled and none is open yet, so changing the
            // directory while a file is open keeps writing to the old file. The directory comes
            // from the prefix URL when its path is non-empty, and otherwise from the IDE work
            // directory.
            String logDir;
            URL logPrefix = environOptions.getLogFilePrefix();
            if (logPrefix != null && logPrefix.getPath().length() != 0) {
                logDir = URLFileSystem.getPlatformPathName(logPrefix).trim();
            } else {
                logDir = Ide.getWorkDirectory();
            }

            String fileName = "SQLDeveloper_" + logDateFormat.format(new Date()) + ".log"; //$NON-NLS-1$ //$NON-NLS-2$
            String path = new File(logDir, fileName).getPath();
            try {
                if (_logFile != null) {
                    _logFile.close();
                }
                // A null encoding makes the PrintStream use the platform default charset.
                String encoding = environOptions.getEncoding();
                OutputStream os = URLFileSystem.openOutputStream(URLFactory.newFileURL(path));
                _logFile = encoding == null ? new PrintStream(os) : new PrintStream(os, false,
                        encoding);
            } catch (IOException ioe) {
                // On failure the error is logged and a dialog names the path; _logFile stays null,
                // so diskLog writes nothing.
                log(ioe);
                MessageDialog.error(Ide.getMainWindow(), // $NON-NLS-1$
                        EnvironOptionsArb.format(31, path),
                        EnvironOptionsArb.getString(30), null);
            }
        }

        // Close log file
        if (!environOptions.isSaveLogToFile() && (_logFile != null)) {
            // Turning saving off closes the file; turning it on again later opens a new file with
            // a new timestamp.
            _logFile.close();
            _logFile = null;
        }
    }

    // Max log lines initialization
    private void initMaxLogLines(EnvironOptions environOptions) {
        _maxLogLines = environOptions.getMaxLogLines();
    }

    // Operations

    // Log row on disk
    private void diskLog(Object[] valueRow) {
        // Each row becomes one line of five tab-separated values ended by the IDE line break, for
        // example "INFO\t12\t0\tcls\tmsg". It is flushed at once so the file stays current.
        if (null == _logFile)
            return;
        // format row
        StringBuilder log = new StringBuilder();
        log.append(valueRow[0]).append(_valueSepChar).append(valueRow[1]).append(_valueSepChar)
                .append(valueRow[2]).append(_valueSepChar).append(valueRow[3])
                .append(_valueSepChar).append(valueRow[4]).append(_eol);
        // print to file
        _logFile.print(log.toString());
        _logFile.flush();
    }

    private void checkMaxLogLines() {
        DefaultTableModel model = getModel();
        // Rows are inserted at index 0, so the oldest sit at the end and are removed first. With a
        // maximum of 500 and 503 rows, rows 502, 501 and 500 go. A negative maximum removes every
        // row.
        for (int index = model.getRowCount() - 1; index >= _maxLogLines; --index)
            model.removeRow(index);
    }

    @Override
    public void close() {
        // Undoes what initOptions registered, then releases the file.
        ExitCommand.removeShutdownHook(myShutdownHook);
        Ide.getEnvironOptions().removeChangeListener(_optionsChangeListener);
        if (_logFile != null) {
            _logFile.close();
            _logFile = null;
        }
        super.close();
    }

    @Override
    public void clearAll() {
        DefaultTableModel model = (DefaultTableModel) _table.getModel();
        // Removing from the last row down keeps the indices still to visit valid.
        for (int index = model.getRowCount() - 1; index >= 0; --index)
            model.removeRow(index);
    }

    private DefaultTableModel getModel() {
        if (_model == null) {
            // Cells are read-only. The columns are added in the same order as the values in
            // logMsg: level, sequence, delta, class, message.
            _model = new DefaultTableModel() {

                public boolean isCellEditable(int rowIndex, int columnIndex) {
                    // never allow editing in grid
                    return false;
                }
            };
            _model.addColumn(ExtrasMessages.getString("LoggingPage.3")); // $NON-NLS-1$ 
            _model.addColumn(ExtrasMessages.getString("LoggingPage.4")); // $NON-NLS-1$ 
            _model.addColumn(ExtrasMessages.getString("LoggingPage.5")); // $NON-NLS-1$ 
            _model.addColumn(ExtrasMessages.getString("LoggingPage.6")); // $NON-NLS-1$ 
            _model.addColumn(ExtrasMessages.getString("LoggingPage.7")); // $NON-NLS-1$ 
        }
        return _model;
    }

    private void popupCurrentCell(Point p) {
        int row = _table.rowAtPoint(p);
        int col = _table.columnAtPoint(p);
        // rowAtPoint and getValueAt both use view indices, so the right cell is shown even while a
        // search filter is active.
        Object value = _table.getValueAt(row, col);
        JTextArea textArea = new JTextArea();
        textArea.setText(value == null ? "" : value.toString());
        textArea.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(textArea);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(scrollPane, BorderLayout.CENTER);
        JEWTDialog dialog = OnePageWizardDialogFactory.createJEWTDialog(_table, panel, null,
                ExtrasMessages.getString("LoggingPage.11"), 2);
        dialog.setMinimumSize(new Dimension(300, 120));
        WizardLauncher.runDialog(dialog);
    }

    protected void logMsg(Object msg) {
        // Ignores anything that is not a LogRecord, and drops records while the IDE is not
        // running.
        if (msg instanceof LogRecord && (Ide.isRunning())) {
            LogRecord record = (LogRecord) msg;

            Object[] valueRow = new Object[5];

            valueRow[0] = "" + record.getLevel();
            valueRow[1] = record.getSequenceNumber();
            // Milliseconds since the previous shown record; for example, a previous record at 1000
            // and this one at 1250 give 250.
            valueRow[2] = _lastMills == 0 ? 0L : record.getMillis() - _lastMills;
            String className = record.getSourceClassName();

            // Records without a source class show their logger name in the class column.
            if (null == className || className.isEmpty())
                className = record.getLoggerName();
            valueRow[3] = className;
            valueRow[4] = FORMATTER.format(record);

            // Add row to grid
            getModel().insertRow(0, valueRow);

            // Log row to disk
            diskLog(valueRow);

            // Check max log lines
            checkMaxLogLines();

            // Updated only after the row has been handled, so the next record's delta is measured
            // from this one.
            _lastMills = record.getMillis();
        }
    }

    public void log(LogRecord record) {
        // Passes the record on to the two-argument log with false as the second argument.
        log(record, false);
    }
}
