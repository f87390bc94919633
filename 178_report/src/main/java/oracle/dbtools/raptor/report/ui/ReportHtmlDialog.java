/*
 * Exports a report to an HTML file through a dialog that picks the connection, the destination
 * path, a timestamp option and a browser-launch option. The constructor derives a default file
 * name from the report name and the current time, then builds and sizes the dialog. Confirming the
 * dialog collects the bind values first, then queues a modal background task. That task runs
 * DisplayHtml generation, optionally opens the result in the desktop browser and reports errors on
 * the Swing event thread. Only a run without errors copies the choices into static fields, which
 * every later dialog instance reads to restore its defaults.
 */
package oracle.dbtools.raptor.report.ui;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.BindInfo;
import oracle.dbtools.raptor.controls.DBConnectionComboBox;
import oracle.dbtools.raptor.controls.display.DisplayHtml;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.IErrorHandler;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.report.navigatorV2.ReportNode;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.ide.net.DefaultURLFilter;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;

public class ReportHtmlDialog implements ActionListener {
    /**
     * The report being exported; its connection name is overwritten with the user's choice when
     * the dialog is confirmed.
     */
    private DisplayModel _model;

    // The entire dialog.
    private JEWTDialog _dialog;

    // Which database connection to use.
    private DBConnectionComboBox _dbConnectionCombo;

    // Path to the HTML file.
    private JTextField _htmlFileField;

    // Button for choosing an HTML file.
    private JButton _browseButton;

    // Add a time stamp to the HTML?
    private JCheckBox _includeTimeStamp;

    // Launch a web browser to view the report?
    private JCheckBox _launchCheck;
    /**
     * Captured once at construction; both the default file name and the optional timestamp use
     * this moment, not the time generation runs.
     */
    private Calendar _date;

    /**
     * Static fields shared by all instances. They are updated only after a run without errors and
     * are read when the next panel is built.
     */
    private static String lastDirectory;
    private static String lastConnectionName;
    private static boolean lastTimestampCheck = false;
    private static boolean lastLaunchCheck = true;

    public ReportHtmlDialog(ReportNode rNode) {
        _model = rNode.getReport();
        _date = Calendar.getInstance();
        _date.setTime(new Date(System.currentTimeMillis()));
        String name = null;
        try {
            StringBuffer sbName = new StringBuffer();
            // Removes spaces and the characters \ / : * ? " < > | from the report name so it can
            // serve as a file name on common file systems.
            sbName.append(_model.getName().replace(" ", "")
              .replace("\\", "")
              .replace("/", "")
              .replace(":", "")
              .replace("*", "")
              .replace("?", "")
              .replace("\"", "")
              .replace("<", "")
              .replace(">", "")
              .replace("|", ""));
            sbName.append("-");

            // Year minus 2000 gives a short year, followed by zero-padded month and day, then "-"
            // and a zero-padded HHMMSS. At 09:05:07 the time part is "090507".
            sbName.append(_date.get(Calendar.YEAR)-2000);
            // Calendar months are zero-based
            sbName.append(pad(_date.get(Calendar.MONTH) + 1));
            sbName.append(pad(_date.get(Calendar.DAY_OF_MONTH)));
            sbName.append("-");
            sbName.append(pad(_date.get(Calendar.HOUR_OF_DAY)));
            sbName.append(pad(_date.get(Calendar.MINUTE)));
            sbName.append(pad(_date.get(Calendar.SECOND)));
            // URL-encodes the name as UTF-8, so any characters that are still not plain ASCII
            // become %XX escapes.
            name = URLEncoder.encode(sbName.toString(),"UTF-8");
            File f = new File(name);
            int ctr = 1;
            String orig_name = name;
            // Checks the bare name, with no ".html" and relative to the working directory, and
            // appends _1, _2, ... until no such file exists.
            while (f.exists()) {
                name = orig_name+"_"+ctr++;
                f = new File(name);
            }
        } catch (Exception e) {
            // On any failure, fall back to the unmodified report name.
            name = _model.getName();
        }
        String dialogtitle = ReportArb.getString("GENERATE_HTML_TITLE");
        JPanel htmlPanel = getHtmlPanel(name);

        _dialog = OnePageWizardDialogFactory.createJEWTDialog(htmlPanel, null, dialogtitle, 10);
        _dialog.setMinimumSize(htmlPanel.getPreferredSize());
        _dialog.addActionListener(this);
        Dimension d = _dialog.getPreferredSize();
        // Grows the dialog by 50 pixels each way beyond its preferred size and makes that the
        // minimum.
        int height = (int)d.getHeight() + 50;
        int width = (int)d.getWidth() + 50;
        _dialog.setSize(width, height);
        _dialog.setMinimumSize(width, height);
        IdeUtil.centerWindow(Ide.getMainWindow(), _dialog);

    }


    /**
     * Zero-pads to two digits: 7 becomes "07", 12 stays "12". Only used for calendar fields, which
     * are non-negative.
     */
    private String pad(int number) {
        if (number<10) {
            return "0"+number;
        }
        return ""+number;
    }

    /**
     * Builds the form with the last-used connection and checkbox states restored from the static
     * fields. Row 0 holds the connection, row 1 the path field and Browse button, and rows 2 and 3
     * the checkboxes.
     */
    private JPanel getHtmlPanel(String name) {
        JPanel mainPanel = new JPanel(new GridBagLayout());
        // Get the connection selection box.
        _dbConnectionCombo = new DBConnectionComboBox();
        // With no previous successful export, the combo box keeps its own default connection.
        if (lastConnectionName != null)
            _dbConnectionCombo.setCurrentConnection(lastConnectionName);
        JComboBox comboBox = _dbConnectionCombo.getJComboBox();

        // Get the HTML file path text field.
        _htmlFileField = new JTextField(defaultHtmlPath(name));
        _browseButton = new JButton(ReportArb.getString("BROWSE_LABEL"));

        // And the checkboxes.
        _includeTimeStamp = new JCheckBox(ReportArb.getString("INCLUDE_TIME_STAMP"));
        _launchCheck = new JCheckBox(ReportArb.getString("LAUNCH_URI_LABEL"));

        // Restore the last choices and register listeners.
        _includeTimeStamp.setSelected(lastTimestampCheck);
        _launchCheck.setSelected(lastLaunchCheck);
        _browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A cancelled or failed chooser returns null, which leaves the typed path
                // untouched.
                String filePath = promptHtmlFilePath(_htmlFileField.getText());
                if (filePath != null)
                    _htmlFileField.setText(filePath);
            }
        });

        mainPanel.add(new JLabel(ReportArb.getString("CONNECTION_LABEL")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        mainPanel.add(comboBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));

        // Lay out the HTML file path text field and its browse button.
        mainPanel.add(new JLabel(ReportArb.getString("DEST_HTML_FILE_LABEL")), new GridBagConstraints(0, 1, 1, 1, 0.0,
        0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        // The only column with horizontal weight, so the path field absorbs extra width while the
        // label and button keep their size.
        mainPanel.add(_htmlFileField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        mainPanel.add(_browseButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        // Lay out the checkboxes.
        mainPanel.add(_includeTimeStamp, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        mainPanel.add(_launchCheck, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        return mainPanel;
    }

    /**
     * Return a default path for the destination HTML file.  Uses the given name
     * and the last used directory, or the user's home directory.
     *
     * @param name the base file name, without extension
     * @return a suitable default path
     */
    private String defaultHtmlPath(String name) {
        String dirPath = lastDirectory;
        if (dirPath == null) {
            dirPath = System.getProperty("user.home");
        }
        // Used only if the "user.home" property is also absent; the name is then resolved without
        // a parent directory.
        if (dirPath == null) {
            dirPath = "";
        }
        File directory = new File(dirPath);
        File htmlFile = new File(directory, name + ".html");
        return htmlFile.getAbsolutePath();
    }

    public boolean runDialog() {
        return WizardLauncher.runDialog(_dialog);

    }

    /**
     * Reads every widget value into final locals on the event thread, because the background task
     * below uses them after the dialog is disposed. Generation is queued only if bind resolution
     * succeeds. The dialog is disposed in both cases.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        // Get the information from the dialog.
        final File htmlFile = new File(_htmlFileField.getText());
        final String connectionName = _dbConnectionCombo.getCurrentConnectionName();
        _model.setConnName(connectionName);
        _model.getConnection();
        // The parent of the chosen path, remembered as lastDirectory so the next default path
        // lands in the same folder; null if the path has no parent.
        final String directory = htmlFile.getParent();
        final boolean timestampCheck = _includeTimeStamp.isSelected();
        final boolean launchCheck = _launchCheck.isSelected();
        boolean bindsOk = resolveBinds(_model.getQuery());
        if (bindsOk) {
            RaptorTask<Void> task =
                new RaptorTask<Void>(ReportArb.getString("GENERATING_HTML"), true, IRaptorTaskRunMode.MODAL) {
                @Override
                protected Void doWork() throws TaskException {

                    // A null timestamp is passed to DisplayHtml when the checkbox is off.
                    String timeStamp = null;
                    if (timestampCheck)
                        timeStamp = DateFormat.getDateTimeInstance().format(_date.getTime());
                    DisplayHtml html = new DisplayHtml(htmlFile, connectionName,
                                                       _model, _model.getQuery().getBindValues(), 
                                                       timeStamp);
                    // Records whether any error was reported during generation and forwards each
                    // one to reportException for display on the event thread.
                    IErrorHandler errorHandler = new IErrorHandler() {

                        private boolean hasErrors = false;
                        public void handleError(IErrorHandler.Category category, Throwable ex) {
                            hasErrors = true;
                            reportException(category, ex);
                        }

                        public boolean hasErrors() {
                            return hasErrors;
                        }

                    };
                    html.generate(errorHandler);
                    String launchError = null;
                    // The browser is opened only when the checkbox is set and generation reported
                    // no errors.
                    if (!errorHandler.hasErrors() && launchCheck) {
                        if (!Desktop.isDesktopSupported()) {
                            launchError = ReportArb.getString("LAUNCH_BROWSER_NOT_SUPPORTED");
                        } else {
                            if (!Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                                launchError = ReportArb.getString("LAUNCH_BROWSER_NOT_SUPPORTED");
                            } else {
                                try {
                                    Desktop.getDesktop().browse(html.uri());
                                } catch (Exception e) {
                                    launchError = ReportArb.format("LAUNCH_BROWSER_ERROR", e.getLocalizedMessage());
                                    Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
                                                                                    e.getStackTrace()[0].toString(),
                                                                                    e);
                                }
                            }
                            if (launchError != null) {
                                final String errorMessageFinal = launchError;
                                // This task code is not the Swing event thread, so the launch
                                // failure dialog is posted there with invokeLater.
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        MessageDialog.error(Ide.getMainWindow(), errorMessageFinal,
                                                            ReportArb.getString("LAUNCH_BROWSER_FAILURE_TITLE"), null);
                                    }
                                });
                            }
                        }
                    }
                    if (!errorHandler.hasErrors()) {
                        lastConnectionName = connectionName;
                        lastDirectory = directory;
                        lastTimestampCheck = timestampCheck;
                        // A failed launch clears the remembered launch choice, so the next dialog
                        // starts with the checkbox off.
                        lastLaunchCheck = launchCheck && launchError == null;
                        return null;
                    } else {
                        // A TaskException with no cause marks the task as failed. The static
                        // choices are then not updated, because the errors were already shown
                        // through the handler.
                        throw new TaskException((Throwable)null);
                    }
                }
            };
            RaptorTaskManager.getInstance().addTask(task);
        }
        _dialog.dispose();
    }

    /**
     * Show an error dialog for an exception on the event thread.
     *
     * @param category the type of exception, used to choose the message
     * @param ex the exception, used for the message parameter
     */
    private void reportException(final IErrorHandler.Category category, final Throwable ex) {
        // Called from the generation task, so all UI is posted to the event thread. FILE and
        // CONNECTION errors get a specific message. For CONNECTION, the cause's message is used
        // when a cause exists, since the wrapper's message may be less specific. SQL and OTHER go
        // to the shared ExceptionHandler.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Extract the exception's error message.
                switch (category) {
                case FILE:
                    MessageDialog.error(Ide.getMainWindow(), ReportArb.format("HTML_FILE_FAILURE", ex.getMessage()), 
                                        ReportArb.getString("HTML_GENERATION_ERROR"), null);
                    break;
                case CONNECTION:
                    Throwable causeConn = ex.getCause();
                    String message;
                    if (causeConn != null) {
                        message = causeConn.getMessage();
                    } else {
                        message = ex.getMessage();
                    }
                    MessageDialog.error(Ide.getMainWindow(), ReportArb.format("HTML_CONNECTION_FAILURE", message), 
                                        ReportArb.getString("HTML_GENERATION_ERROR"), null);
                    break;
                case SQL:
                    ExceptionHandler.handleException(ex);
                    break;
                case OTHER:
                    ExceptionHandler.handleException(ex);
                    break;
                }
            }
        });
    }

    // Select bind values, if there are any.
    private boolean resolveBinds(Query query) {
        // A one-element array so the anonymous listener can set the flag. It stays false unless
        // the bind dialog's action fires, and it is read after runDialog returns.
        final boolean[] bindsOk = new boolean[] { false };
        // A query without binds needs no prompt and counts as resolved.
        if (query.getBinds().size() > 0) {
            // BindInfo is built over the query itself; the values entered there are later read
            // back through getBindValues in the task.
            final BindInfo info = new BindInfo(query);
            HelpSystem.getHelpSystem().registerTopic(info, "f1_bindnulldefault_html");
            final JEWTDialog dlg =
                OnePageWizardDialogFactory.createJEWTDialog(info, null, Messages.getString("DisplayPanel.BIND_TITLE"),
                                                            14);
            dlg.setDefaultButton(JEWTDialog.BUTTON_DEFAULT);
            dlg.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    bindsOk[0] = true;
                    dlg.dispose();
                }
            });
            dlg.pack();
            IdeUtil.centerWindow(Ide.getMainWindow(), dlg);
            WizardLauncher.runDialog(dlg);
        } else {
            bindsOk[0] = true;
        }
        return bindsOk[0];
    }

    private String promptHtmlFilePath(String originalPath) {
        URLFileChooser fileChooser = new URLFileChooser();
        // Set filter for HTML files.
        fileChooser.clearChooseableURLFilters();
        fileChooser.addChooseableURLFilter(new DefaultURLFilter(ReportArb.getString("HTML_FILES_FILTER"), "html"));
        fileChooser.addChooseableURLFilter(new DefaultURLFilter(ReportArb.getString("ALL_FILES_FILTER")));

        // Select the original path, if defined.
        try {
            // If the current text cannot be selected, the method returns null, so the caller keeps
            // the existing path.
            fileChooser.setSelectedFile(new File(originalPath));
        } catch (Exception ex) {
            return null;
        }
        // Files only
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int chooserResult = fileChooser.showSaveDialog(Ide.getMainWindow(), 
                                                       ReportArb.getString("SELECT_REPORT_HTML_FILE"));
        String result = null;
        // 0 means the user approved the selection
        if (chooserResult == JFileChooser.APPROVE_OPTION) {
            result = fileChooser.getSelectedFile().toString();
        }
        return result;
    }
}
