/*
 * Builds one of several Swing views of a listener server's reporting data and fills it from a
 * ListenerModel. The view is chosen by a report-type string given at construction. The constructor
 * lays out the widgets once through init, which picks reporting, statistics or reportTracking.
 * Later assignSettings calls dispatch on the same string to assignReporting, assignStatistics or
 * assignReportTracking, and each writes only into the widgets its layout method created. Helper
 * methods turn counts, milliseconds, byte totals and timestamps into display text, and getSettings
 * writes the enable checkbox back into the inherited _model only for the "Reports" view.
 */
package oracle.dbtools.listener.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;

import oracle.dbtools.common.util.Timestamps;
import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.model.ListenerModel;
import oracle.dbtools.listener.model.ListenerReportData;
import oracle.dbtools.listener.model.ListenerReportMessage;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.ide.util.ResourceUtils;

/**
 * The panel's content depends entirely on _reportType. _serverReporting decides whether report
 * text or a disabled notice is shown.
 */
public class ListenerReportsPanel extends ListenerSettings {
    /**
     * The report type is fixed for the panel's life because the widgets are built here once and
     * never rebuilt. _serverReporting can change later through setServerReporting, but only text
     * written by a later assign call reflects it.
     */
    public ListenerReportsPanel(final String reportType, final boolean serverReporting) {
        _reportType = reportType;
        _serverReporting = serverReporting;
        init();
    }

    /**
     * Five type strings are recognised, and the two statistics types share one layout that differs
     * only in an extra security section. Any other string leaves the panel empty and every widget
     * field null; assignSettings then matches no branch either, so nothing is touched.
     */
    private void init() {
        setLayout(new GridBagLayout());
        if (_reportType.equals("ReportSummaryStatistics") || _reportType.equals("ReportSettingsStatistics")) {
            statistics();
        } else if (_reportType.equals("ErrorTracking") || _reportType.equals("ReportLogging")) {
            reportTracking();
        } else if (_reportType.equals("Reports")) {
            reporting();
        }
    }

    /**
     * Builds the "Reports" view: a read-only description above a titled box holding report time,
     * server uptime, reporting status and the enable checkbox. Only this view creates
     * _serverUpTime and _enableReporting, which assignReporting and getSettings use, so those two
     * callers must stay limited to the "Reports" type.
     */
    private void reporting() {
        _reportTime = new JLabel();
        _serverUpTime = new JLabel();
        _serverRptStatus = new JLabel();
        _enableReporting = new JCheckBox();
        ResourceUtils.resButton(_enableReporting, ListenerArb.getString("ENABLE_REPORTING"));
        // The description pane is made non-editable, transparent and unfocusable so it reads as
        // plain text and focus traversal passes over it.
        JTextPane paneDesc = new JTextPane();
        paneDesc.setPreferredSize(new Dimension(100, 35));
        paneDesc.setText(ListenerArb.getString("REPORTS_INFO2"));
        paneDesc.setEditable(false);
        paneDesc.setOpaque(false);
        paneDesc.setRequestFocusEnabled(false);
        paneDesc.setFocusable(false);
        // row is pre-incremented for each later component, giving rows 0 to 3 inside the info box;
        // it is reset to 0 before the outer layout is built.
        int row = 0;

        JPanel infoPanel = new JPanel(new GridBagLayout());
        infoPanel.add(_reportTime,
            new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
                new Insets(8, 8, 0, 20), 0, 0));
        infoPanel.add(_serverUpTime,
            new GridBagConstraints(0, ++row, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
                new Insets(8, 8, 0, 20), 0, 0));
        infoPanel.add(_serverRptStatus,
            new GridBagConstraints(0, ++row, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
                new Insets(8, 8, 8, 20), 0, 0));
        infoPanel.add(_enableReporting,
            new GridBagConstraints(0, ++row, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
                new Insets(8, 8, 8, 20), 0, 0));

        UIUtils.makeTitledBorder(infoPanel, ListenerArb.getString("REPORTING_TITLE"));
        row = 0;
        add(paneDesc,
            new GridBagConstraints(0, row, 1, 1, 0.1, 0.1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
                new Insets(3, 8, 8, 8), 0, 0));
        add(infoPanel,
            new GridBagConstraints(0, ++row, 1, 1, 0.1, 0.1, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                new Insets(0, 8, 0, 8), 0, 0));

        // The glue takes weight 1.0 in both directions, so it soaks up spare space and keeps the
        // description and the box at the top-left instead of spreading them out.
        Component comp = Box.createGlue();
        add(comp,
            new GridBagConstraints(0, ++row, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Builds both statistics views. Every value label that assignStatistics writes is created
     * here, including the security labels, even when the security section is not added. That lets
     * assignStatistics set all of them for either statistics type.
     */
    private void statistics() {
        _reportTime = new JLabel();
        _serverRptStatus = new JLabel();
        _totalAccess = new JLabel();
        _totalTraffic = new JLabel();
        _totalErrors = new JLabel();
        _totalDownloads = new JLabel();
        _processingTime = new JLabel();
        _processingTime_min = new JLabel();
        _processingTime_avg = new JLabel();
        _processingTime_med = new JLabel();
        _processingTime_max = new JLabel();
        _dbTime = new JLabel();
        _dbTime_min = new JLabel();
        _dbTime_avg = new JLabel();
        _dbTime_med = new JLabel();
        _dbTime_max = new JLabel();
        _activeRequests = new JLabel();
        _securityTotalEntries = new JLabel();
        _securityMaxEntries = new JLabel();
        _filesScanned = new JLabel();
        _filesDetected = new JLabel();

        JLabel lblTotalAccess = new JLabel();
        JLabel lblTotalTraffic = new JLabel();
        JLabel lblTotalDownloads = new JLabel();
        JLabel lblProcessTime = new JLabel();
        JLabel lblProcessTime_Min = new JLabel();
        JLabel lblProcessTime_Avg = new JLabel();
        JLabel lblProcessTime_Med = new JLabel();
        JLabel lblProcessTime_Max = new JLabel();
        JLabel lblDbTime = new JLabel();
        JLabel lblDbTime_Min = new JLabel();
        JLabel lblDbTime_Avg = new JLabel();
        JLabel lblDbTime_Med = new JLabel();
        JLabel lblDbTime_Max = new JLabel();
        JLabel lblActiveRequests = new JLabel();
        JLabel lblTotalEntries = new JLabel();
        JLabel lblMaxEntries = new JLabel();
        JLabel lblFilesScanned = new JLabel();
        JLabel lblFilesDetected = new JLabel();
        // Each caption is paired with its value label through ResourceUtils.resLabel and a
        // localized string. The minimum, average, median and maximum captions reuse the same keys
        // for processing time and database time.
        ResourceUtils.resLabel(lblTotalAccess, _totalAccess, ListenerArb.getString("RPT_TOTAL_ACCESSES"));
        ResourceUtils.resLabel(lblTotalTraffic, _totalTraffic, ListenerArb.getString("RPT_TOTAL_TRAFFIC"));
        ResourceUtils.resLabel(lblTotalDownloads, _totalDownloads, ListenerArb.getString("RPT_FILES_DOWNLOADED"));
        ResourceUtils.resLabel(lblProcessTime, _processingTime, ListenerArb.getString("RPT_TOTAL_PROCESSING_TIME"));
        ResourceUtils.resLabel(lblProcessTime_Min, _processingTime_min, ListenerArb.getString("RPT_MINIMUM"));
        ResourceUtils.resLabel(lblProcessTime_Avg, _processingTime_avg, ListenerArb.getString("RPT_AVERAGE"));
        ResourceUtils.resLabel(lblProcessTime_Med, _processingTime_med, ListenerArb.getString("RPT_MEDIAN"));
        ResourceUtils.resLabel(lblProcessTime_Max, _processingTime_max, ListenerArb.getString("RPT_MAXIMUM"));
        ResourceUtils.resLabel(lblDbTime, _dbTime, ListenerArb.getString("RPT_TOTAL_DATABASE_TIME"));
        ResourceUtils.resLabel(lblDbTime_Min, _dbTime_min, ListenerArb.getString("RPT_MINIMUM"));
        ResourceUtils.resLabel(lblDbTime_Avg, _dbTime_avg, ListenerArb.getString("RPT_AVERAGE"));
        ResourceUtils.resLabel(lblDbTime_Med, _dbTime_med, ListenerArb.getString("RPT_MEDIAN"));
        ResourceUtils.resLabel(lblDbTime_Max, _dbTime_max, ListenerArb.getString("RPT_MAXIMUM"));
        ResourceUtils.resLabel(lblActiveRequests, _activeRequests, ListenerArb.getString("RPT_ACTIVE_REQUESTS"));
        ResourceUtils.resLabel(lblTotalEntries, _securityTotalEntries,
                ListenerArb.getString("RPT_STAT_TOTAL_ENTRIES"));
        ResourceUtils.resLabel(lblMaxEntries, _securityMaxEntries,
                ListenerArb.getString("RPT_MAXIMUM_ENTRIES_ALLOWED"));
        ResourceUtils.resLabel(lblFilesScanned, _filesScanned, ListenerArb.getString("RPT_FILES_SCANNED"));
        ResourceUtils.resLabel(lblFilesDetected, _filesDetected, ListenerArb.getString("RPT_FILES_DETECTED"));

        // The reporting sub-panel stacks the as-of time above the server status in a single
        // column.
        int row = 0;
        JPanel reportingPanel = new JPanel(new GridBagLayout());
        reportingPanel.add(_reportTime,
            new GridBagConstraints(0, row, 1, 1, 0.5, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                new Insets(0, 8, 0, 8), 0, 0));
        reportingPanel.add(_serverRptStatus,
            new GridBagConstraints(0, ++row, 1, 1, 0.5, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                new Insets(8, 8, 0, 8), 0, 0));

        // General statistics use a two-row grid of label/value pairs in columns 0 to 3, with glue
        // in column 4 so extra width goes to the right edge. Labels have weight 0 and values 0.5,
        // so only the values share leftover width with the glue.
        row = 0;
        JPanel statisticsPanel = new JPanel(new GridBagLayout());
        statisticsPanel.add(lblTotalAccess,
            new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                new Insets(3, 8, 0, 6), 0, 0));
        statisticsPanel.add(_totalAccess,
            new GridBagConstraints(1, row, 1, 1, 0.5, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                new Insets(3, 0, 0, 8), 0, 0));
        statisticsPanel.add(lblTotalDownloads,
            new GridBagConstraints(2, row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                new Insets(3, 8, 0, 6), 0, 0));
        statisticsPanel.add(_totalDownloads,
            new GridBagConstraints(3, row, 1, 1, 0.5, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                new Insets(3, 0, 0, 8), 0, 0));
        statisticsPanel.add(Box.createGlue(),
            new GridBagConstraints(4, row, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        ++row;
        statisticsPanel.add(lblTotalTraffic,
            new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                new Insets(3, 8, 6, 6), 0, 0));
        statisticsPanel.add(_totalTraffic,
            new GridBagConstraints(1, row, 1, 1, 0.5, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                new Insets(3, 0, 6, 8), 0, 0));
        statisticsPanel.add(lblActiveRequests,
            new GridBagConstraints(2, row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                new Insets(3, 8, 6, 6), 0, 0));
        statisticsPanel.add(_activeRequests,
            new GridBagConstraints(3, row, 1, 1, 0.5, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                new Insets(3, 0, 6, 8), 0, 0));
        statisticsPanel.add(Box.createGlue(),
            new GridBagConstraints(4, row, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));

        UIUtils.makeTitledBorder(statisticsPanel, ListenerArb.getString("RPT_GENERAL_STATISTICS"));

        // Processing time uses the same grid, with minimum and average on row 0, maximum and
        // median on row 1, and the total on row 2.
        row = 0;
        JPanel processTimePanel = new JPanel(new GridBagLayout());
        processTimePanel.add(lblProcessTime_Min,
            new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                new Insets(3, 8, 0, 6), 0, 0));
        processTimePanel.add(_processingTime_min,
            new GridBagConstraints(1, row, 1, 1, 0.5, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                new Insets(3, 0, 0, 8), 0, 0));
        processTimePanel.add(lblProcessTime_Avg,
            new GridBagConstraints(2, row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                new Insets(3, 8, 0, 6), 0, 0));
        processTimePanel.add(_processingTime_avg,
            new GridBagConstraints(3, row, 1, 1, 0.5, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                new Insets(3, 0, 0, 8), 0, 0));
        processTimePanel.add(Box.createGlue(),
            new GridBagConstraints(4, row, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        ++row;
        processTimePanel.add(lblProcessTime_Max,
            new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                new Insets(3, 8, 6, 6), 0, 0));
        processTimePanel.add(_processingTime_max,
            new GridBagConstraints(1, row, 1, 1, 0.5, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                new Insets(3, 0, 6, 8), 0, 0));
        processTimePanel.add(lblProcessTime_Med,
            new GridBagConstraints(2, row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                new Insets(3, 8, 6, 6), 0, 0));
        processTimePanel.add(_processingTime_med,
            new GridBagConstraints(3, row, 1, 1, 0.5, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                new Insets(3, 0, 6, 8), 0, 0));
        processTimePanel.add(Box.createGlue(),
            new GridBagConstraints(4, row, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));

        // The total goes into its own nested panel that spans columns 0 to 3. Its caption and
        // value size independently of the four columns above.
        JPanel totalProcessPanel = new JPanel(new GridBagLayout());
        totalProcessPanel.add(lblProcessTime,
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                new Insets(3, 8, 6, 6), 0, 0));
        totalProcessPanel.add(_processingTime,
            new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                new Insets(3, 0, 6, 8), 0, 0));
        processTimePanel.add(totalProcessPanel,
            new GridBagConstraints(0, ++row, 4, 1, 0.5, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));

        UIUtils.makeTitledBorder(processTimePanel, ListenerArb.getString("RPT_PROCESSING_TIME"));

        // The database-time section mirrors the processing-time layout cell for cell, using the
        // database labels.
        row = 0;
        JPanel dbTimePanel = new JPanel(new GridBagLayout());
        dbTimePanel.add(lblDbTime_Min,
            new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                new Insets(3, 8, 0, 6), 0, 0));
        dbTimePanel.add(_dbTime_min,
            new GridBagConstraints(1, row, 1, 1, 0.5, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                new Insets(3, 0, 0, 8), 0, 0));
        dbTimePanel.add(lblDbTime_Avg,
            new GridBagConstraints(2, row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                new Insets(3, 8, 0, 6), 0, 0));
        dbTimePanel.add(_dbTime_avg,
            new GridBagConstraints(3, row, 1, 1, 0.5, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                new Insets(3, 0, 0, 8), 0, 0));
        dbTimePanel.add(Box.createGlue(),
            new GridBagConstraints(4, row, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        ++row;
        dbTimePanel.add(lblDbTime_Max,
            new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                new Insets(3, 8, 6, 6), 0, 0));
        dbTimePanel.add(_dbTime_max,
            new GridBagConstraints(1, row, 1, 1, 0.5, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                new Insets(3, 0, 6, 8), 0, 0));
        dbTimePanel.add(lblDbTime_Med,
            new GridBagConstraints(2, row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                new Insets(3, 8, 6, 6), 0, 0));
        dbTimePanel.add(_dbTime_med,
            new GridBagConstraints(3, row, 1, 1, 0.5, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                new Insets(3, 0, 6, 8), 0, 0));
        dbTimePanel.add(Box.createGlue(),
            new GridBagConstraints(4, row, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        JPanel totalDbPanel = new JPanel(new GridBagLayout());
        totalDbPanel.add(lblDbTime,
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                new Insets(3, 8, 6, 6), 0, 0));
        totalDbPanel.add(_dbTime,
            new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                new Insets(3, 0, 6, 8), 0, 0));
        dbTimePanel.add(totalDbPanel,
            new GridBagConstraints(0, ++row, 4, 1, 0.5, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));

        UIUtils.makeTitledBorder(dbTimePanel, ListenerArb.getString("RPT_DATABASE_TIME"));

        // The sections stack in one column, each filled horizontally only. The outer panel goes to
        // addSettingsPanel rather than being added to this panel directly.
        row = 0;
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(reportingPanel,
            new GridBagConstraints(0, row, 1, 1, 1.0, 1.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
                new Insets(8, 8, 0, 8), 0, 0));
        panel.add(statisticsPanel,
            new GridBagConstraints(0, ++row, 1, 1, 1.0, 1.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
                new Insets(8, 8, 0, 8), 0, 0));
        panel.add(processTimePanel,
            new GridBagConstraints(0, ++row, 1, 1, 1.0, 1.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
                new Insets(8, 8, 0, 8), 0, 0));
        panel.add(dbTimePanel,
            new GridBagConstraints(0, ++row, 1, 1, 1.0, 1.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
                new Insets(8, 8, 0, 8), 0, 0));

        // Only the settings variant adds the security section, as row 4. For the summary variant
        // the security labels still receive text in assignStatistics but are not placed in any
        // panel.
        if (_reportType.equals("ReportSettingsStatistics")) {
            int securityRow = 0;
            JPanel securityPanel = new JPanel(new GridBagLayout());
            securityPanel.add(lblTotalEntries,
                new GridBagConstraints(0, securityRow, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                    new Insets(3, 8, 6, 6), 0, 0));
            securityPanel.add(_securityTotalEntries,
                new GridBagConstraints(1, securityRow, 1, 1, 0.5, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                    new Insets(3, 0, 6, 8), 0, 0));
            securityPanel.add(lblMaxEntries,
                new GridBagConstraints(2, securityRow, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                    new Insets(3, 8, 6, 6), 0, 0));
            securityPanel.add(_securityMaxEntries,
                new GridBagConstraints(3, securityRow, 1, 1, 0.5, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                    new Insets(3, 0, 6, 8), 0, 0));
            securityPanel.add(Box.createGlue(),
                new GridBagConstraints(4, securityRow, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 0, 0));
            UIUtils.makeTitledBorder(securityPanel, ListenerArb.getString("RPT_STAT_SECURITY"));
            panel.add(securityPanel,
                new GridBagConstraints(0, ++row, 1, 1, 1.0, 1.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
                    new Insets(8, 8, 0, 8), 0, 0));
        }

        addSettingsPanel(panel);
    }

    /**
     * Builds the error-tracking and logging views: a caption chosen by type and a wrapping text
     * area inside a scroll pane. Only this view creates _reportTextArea, which
     * assignReportTracking fills.
     */
    private void reportTracking() {
        setPreferredSize(new Dimension(200, 200));
        _reportTextArea = new JTextArea();
        // Any type other than ErrorTracking here is ReportLogging, because init calls this method
        // only for those two types.
        String label = _reportType.equals("ErrorTracking") ?
                       ListenerArb.getString("RPT_ERROR_TRACKING") : ListenerArb.getString("RPT_LOGGING");
        JLabel areaLabel = new JLabel();
        ResourceUtils.resLabel(areaLabel, _reportTextArea, label);
        // Word wrapping is on, so text never needs a horizontal scroll bar; the scroll pane
        // disables that bar and always shows the vertical one.
        _reportTextArea.setRows(5);
        _reportTextArea.setLineWrap(true);
        _reportTextArea.setWrapStyleWord(true);
        Dimension dim = new Dimension(200, 300);
        _reportTextArea.setSize(dim);
        _reportTextArea.setPreferredSize(dim);
        _reportTextArea.setMinimumSize(dim);
        JScrollPane jScroller =
            new JScrollPane(_reportTextArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        int row = 0;
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(areaLabel,
            new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
                new Insets(8, 8, 0, 8), 0, 0));
        panel.add(jScroller,
            new GridBagConstraints(0, ++row, 1, 2, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
                new Insets(8, 8, 0, 8), 0, 0));
        panel.add(Box.createGlue(),
            new GridBagConstraints(0, ++row, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));

        addSettingsPanel(panel);
    }

    /**
     * Fills the "Reports" view. report_time is cast straight to String, while uptime goes through
     * ListenerUIUtils.getLongValue and formatTime, so an uptime of 0 shows as "0" rather than a
     * clock value. The status comes from _serverReporting, not from the model. The checkbox
     * mirrors the model's report settings, which getSettings later reads back.
     */
    private void assignReporting(final ListenerModel model) {
        String dateTime = ListenerArb.format("AS_OF",
            getDateTimeFromTimestamp((String) model.getReportData().getValue("report_time")));
        _reportTime.setText(dateTime);

        String uptime = ListenerArb.format("RPT_SERVER_UPTIME",
            formatTime(ListenerUIUtils.getLongValue(model.getReportData().getValue("uptime"))));
        _serverUpTime.setText(uptime);

        String status = _serverReporting ?
                        ListenerArb.format("STATUS", ListenerArb.getString("REPORTS_SERVER_ENABLED")) :
                        ListenerArb.format("STATUS", ListenerArb.getString("REPORTS_SERVER_DISABLED"));
        _serverRptStatus.setText(status);
        _enableReporting.setSelected(model.getReportSettings().isReporting());
    }

    /**
     * Writes every statistics label from one ListenerReportData. Counts go through formatValue,
     * bytes_sent goes through formatBytes, and the two timing maps go through formatTime.
     */
    private void assignStatistics(final ListenerReportData data) {
        String dateTime = ListenerArb.format("AS_OF",
            getDateTimeFromTimestamp((String) data.getValue("report_time")));
        _reportTime.setText(dateTime);

        String status = _serverReporting ?
                        ListenerArb.format("STATUS", ListenerArb.getString("REPORTS_SERVER_ENABLED")) :
                        ListenerArb.format("STATUS", ListenerArb.getString("REPORTS_SERVER_DISABLED"));
        _serverRptStatus.setText(status);


        _totalAccess.setText(formatValue(ListenerUIUtils.getLongValue(data.getValue("pages_served"))));
        _totalTraffic.setText(formatBytes(ListenerUIUtils.getLongValue(data.getValue("bytes_sent"))));
        _totalErrors.setText(formatValue(ListenerUIUtils.getLongValue(data.getValue("total_errors"))));
        _totalDownloads.setText(formatValue(ListenerUIUtils.getLongValue(data.getValue("total_files"))));
        _activeRequests.setText(formatValue(ListenerUIUtils.getLongValue(data.getValue("active_requests"))));

        _securityTotalEntries.setText(formatValue(ListenerUIUtils.getLongValue(data.getValue("security_cache_size"))));
        _securityMaxEntries.setText(formatValue(ListenerUIUtils.getLongValue(
            data.getValue("security_cache_max_entries"))));

        _filesScanned.setText(formatValue(ListenerUIUtils.getLongValue(data.getValue("files_scanned"))));
        _filesDetected.setText(formatValue(ListenerUIUtils.getLongValue(data.getValue("files_detected"))));

        // getTimings returns a raw HashMap read with the keys total, minimum, maximum, median and
        // average. When the map is null or empty, all five labels are set to formatTime(0), which
        // is "0", so no older text is left behind.
        HashMap times = data.getTimings("total_times");
        if (times != null && !times.isEmpty()) {
            _processingTime.setText(formatTime(ListenerUIUtils.getLongValue(times.get("total"))));
            _processingTime_min.setText(formatTime(ListenerUIUtils.getLongValue(times.get("minimum"))));
            _processingTime_max.setText(formatTime(ListenerUIUtils.getLongValue(times.get("maximum"))));
            _processingTime_med.setText(formatTime(ListenerUIUtils.getLongValue(times.get("median"))));
            _processingTime_avg.setText(formatTime(ListenerUIUtils.getLongValue(times.get("average"))));
        } else {
            String format = formatTime(0);
            _processingTime.setText(format);
            _processingTime_min.setText(format);
            _processingTime_max.setText(format);
            _processingTime_med.setText(format);
            _processingTime_avg.setText(format);
        }

        // The same variable is reused for the database timings, with the same fallback for a null
        // or empty map.
        times = data.getTimings("db_times");
        if (times != null && !times.isEmpty()) {
            _dbTime.setText(formatTime(ListenerUIUtils.getLongValue(times.get("total"))));
            _dbTime_min.setText(formatTime(ListenerUIUtils.getLongValue(times.get("minimum"))));
            _dbTime_max.setText(formatTime(ListenerUIUtils.getLongValue(times.get("maximum"))));
            _dbTime_med.setText(formatTime(ListenerUIUtils.getLongValue(times.get("median"))));
            _dbTime_avg.setText(formatTime(ListenerUIUtils.getLongValue(times.get("average"))));
        } else {
            String format = formatTime(0);
            _dbTime.setText(format);
            _dbTime_min.setText(format);
            _dbTime_max.setText(format);
            _dbTime_med.setText(format);
            _dbTime_avg.setText(format);
        }
    }

    /**
     * Rebuilds the whole text of the error or log view on each call. The text is a header with the
     * report time, followed by a disabled notice, a no-messages line naming the server, or a count
     * and one line per message. The server name comes from the inherited _model, not from the data
     * argument.
     */
    private void assignReportTracking(final ListenerReportData data) {
        StringBuffer message = new StringBuffer();
        String server = _model.getName();

        // The area is editable only while its text is replaced, and it is set back to read-only
        // after setText.
        if (!_reportTextArea.isEditable()) {
            _reportTextArea.setEditable(true);
        }

        // Only the two tracking types reach this method, because assignSettings dispatches here
        // only for them.
        if (_reportType.equals("ErrorTracking")) {
            message.append(ListenerArb.format("RPT_ERROR_TRACKING_CURRENT_TIME",
                getDateTimeFromTimestamp(ListenerUIUtils.getStringValue(data.getValue("report_time"))))).append("\n\n");

            // When server reporting is off, only the disabled notice follows the header, and the
            // data's errors are not read.
            if (_serverReporting) {
                if (data.getErrors() == null || data.getErrors().isEmpty()) {
                    message.append(ListenerArb.format("RPT_NO_ERRORS2", server));
                } else {
                    // The count line uses the list size, so it matches the number of message lines
                    // appended below it.
                    message.append(ListenerArb.format("RPT_TOTAL_ERR_MESSAGES", data.getErrors().size())).append("\n\n");

                    // An error with a null or empty timestamp is written as its bare message; any
                    // other is prefixed by its timestamp and a space.
                    for (ListenerReportMessage err : data.getErrors()) {
                        if (err.getTimeStamp() == null || err.getTimeStamp().isEmpty()) {
                            message.append(err.getMessage()).append("\n");
                        } else {
                            message.append(err.getTimeStamp()).append(" ").append(err.getMessage()).append("\n");
                        }
                    }
                }
            } else {
                message.append(ListenerArb.getString("REPORTS_DISABLED"));
            }
        } else if (_reportType.equals("ReportLogging")) {
            message.append(ListenerArb.format("RPT_LOGGING_CURRENT_TIME",
                getDateTimeFromTimestamp(ListenerUIUtils.getStringValue(data.getValue("report_time"))))).append("\n\n");

            if (_serverReporting) {
                if (data.getLogs() == null || data.getLogs().isEmpty()) {
                    message.append(ListenerArb.format("RPT_NO_LOGS2", server));
                } else {
                    message.append(ListenerArb.format("RPT_TOTAL_LOG_MESSAGES", data.getLogs().size())).append("\n\n");

                    // Log entries are written as the message alone, without a timestamp.
                    for (ListenerReportMessage err : data.getLogs()) {
                        message.append(err.getMessage()).append("\n");
                    }
                }
            } else {
                message.append(ListenerArb.getString("REPORTS_DISABLED"));
            }
        }

        _reportTextArea.setText(message.toString());
        _reportTextArea.setEditable(false);
        // After setText the caret sits at the end of the new text. Moving it to 0 makes the scroll
        // pane show the header first.
        _reportTextArea.setCaretPosition(0);
    }

    /**
     * Prints the number in plain decimal with no grouping separators. A null Long prints as
     * "null", because Formatter renders a null argument that way.
     */
    private String formatValue(final Long val) {
        return String.format("%d", val);
    }

    // Milliseconds
    private String formatTime(long time) {
        String time_format = null;
        // The zero case returns early, so empty or missing timings (formatTime(0)) read as "0"
        // instead of "00:00:00.000".
        if (time == 0) {
            time_format = String.format("%d", time);
        } else {
            long seconds = time / 1000L;
            long _milliseconds = time % 1000L;

            // seconds / 3600 / 24 is integer division, so the floor has no effect and the result
            // is already whole days. For example, 90061000 ms gives 90061 s, which is 1 day, hour
            // 25 - 24 = 1, 1 minute and 1 second, shown as "1 <day> 01:00:01.000" with the
            // millisecond part 0.
            long day = (long) Math.floor(seconds / 3600L / 24L);
            long hour = (long) Math.floor(seconds / 3600L) - (day * 24L);

            // Minutes come from the seconds left within the current hour: for 3723 s, 3723 % 3600
            // is 123, and 123 / 60 is 2.
            long min = (long) Math.floor(seconds % 3600L / 60L);
            long _seconds = (long) Math.floor(seconds % 60);
            if (day == 0) {
                time_format =
                    String.format("%02d" + ":" + "%02d" + ":" + "%02d" + "." + "%03d", hour, min, _seconds, _milliseconds);
            } else {
                // A count of exactly one day uses the singular word; two or more days use the
                // plural.
                String label = (day == 1) ? ListenerArb.getString("TIME_DAY") : ListenerArb.getString("TIME_DAYS");
                time_format = String.format("%d" + " " + label + " " + "%02d" + ":" + "%02d" + ":" + "%02d" + "." + "%03d",
                                            day, hour, min, _seconds, _milliseconds);
            }
        }
        return time_format;
    }

    /**
     * Scales a byte count by binary units, taking the largest unit that the value strictly
     * exceeds, then appends the localized unit word after a space. Because the tests use >,
     * exactly 1024 bytes stays in bytes as "1024", and 1536 bytes becomes "1.5" kilobytes.
     * FORMATER keeps at most two decimals.
     */
    private String formatBytes(double bytes) {
        String ret = null;
        if (bytes > PETA) {
            double result = bytes / PETA;
            ret = FORMATER.format(result) + " " + ListenerArb.getString("PETABYTE");
        } else if (bytes > TERA) {
            double result = bytes / TERA;
            ret = FORMATER.format(result) + " " + ListenerArb.getString("TERABYTE");
        } else if (bytes > GIGA) {
            double result = bytes / GIGA;
            ret = FORMATER.format(result) + " " + ListenerArb.getString("GIGABYTE");
        } else if (bytes > MEGA) {
            double result = bytes / MEGA;
            ret = FORMATER.format(result) + " " + ListenerArb.getString("MEGABYTE");
        } else if (bytes > KILO) {
            double result = bytes / KILO;
            ret = FORMATER.format(result) + " " + ListenerArb.getString("KILOBYTE");
        } else {
            ret = FORMATER.format(bytes) + " " + ListenerArb.getString("BYTES");
        }

        return ret;
    }

    /**
     * Returns an empty string for a null or empty timestamp, so the "as of" text still formats.
     * Otherwise Timestamps.valueOf converts the string to a long, which DateFormat.format treats
     * as epoch milliseconds. The result uses the default locale's default date and time style.
     */
    private String getDateTimeFromTimestamp(final String timeStamp) {
        String ret_date = "";
        if (timeStamp != null && !timeStamp.isEmpty()) {
            long date = Timestamps.valueOf(timeStamp);
            ret_date = DateFormat.getDateTimeInstance().format(date);
        }
        return ret_date;
    }

    /**
     * Lets the inherited initSettings set up state for this report type, then refreshes the
     * widgets from the inherited _model field rather than from the model argument.
     */
    @Override
    public void assignSettings(final ListenerModel model, final ListenerModel sysModel) {
        initSettings(model, sysModel, _reportType);
        assignSettings(_model);
    }

    /**
     * Returns without touching any widget when the model or its report data is null, so the
     * previous text stays visible. Otherwise it dispatches on _reportType with the same grouping
     * as init, so each assign method sees only the widgets its layout created.
     */
    @Override
    public void assignSettings(final ListenerModel model) {
        if (model == null || model.getReportData() == null) {
            return;
        }

        if (_reportType.equals("ReportSummaryStatistics") || _reportType.equals("ReportSettingsStatistics")) {
            assignStatistics(model.getReportData());
        } else if (_reportType.equals("ErrorTracking") || _reportType.equals("ReportLogging")) {
            assignReportTracking(model.getReportData());
        } else if (_reportType.equals("Reports")){
            assignReporting(model);
        }
    }

    @Override
    public ListenerModel getSettings() {
        // Only the "Reports" view has a checkbox to read; the other views return _model unchanged.
        // The null checks skip the write-back when no model or report settings are present.
        if (_reportType.equals("Reports")) {
            if (_model != null && _model.getReportSettings() != null) {
                boolean isReporting = _enableReporting.isSelected();
                _model.getReportSettings().setReporting(isReporting);
            }
        }
        return _model;
    }

    /**
     * Changes only text produced by the next assign call; labels already showing a status keep it
     * until then.
     */
    public void setServerReporting(final boolean val) {
        _serverReporting = val;
    }

    /**
     * _reportTime and _serverRptStatus are created by both reporting and statistics, while
     * _serverUpTime is created only by reporting. Any field that the current view does not build
     * stays null.
     */
    private JLabel _reportTime;
    private JLabel _serverUpTime;
    private JLabel _serverRptStatus;

    /**
     * The statistics value labels below are created only by statistics and written only by
     * assignStatistics.
     */
    private JLabel _totalAccess;
    private JLabel _totalTraffic;
    private JLabel _totalErrors;
    private JLabel _totalDownloads;

    private JLabel _processingTime;
    private JLabel _processingTime_min;
    private JLabel _processingTime_avg;
    private JLabel _processingTime_med;
    private JLabel _processingTime_max;

    private JLabel _dbTime;
    private JLabel _dbTime_min;
    private JLabel _dbTime_avg;
    private JLabel _dbTime_med;
    private JLabel _dbTime_max;

    private JLabel _activeRequests;

    private JLabel _securityTotalEntries;
    private JLabel _securityMaxEntries;

    private JLabel _filesScanned;
    private JLabel _filesDetected;

    /**
     * Created only in the "Reports" view; assignReporting sets it from the model and getSettings
     * reads it back.
     */
    private JCheckBox _enableReporting;

    /**
     * Created only in the error-tracking and logging views, and rewritten in full by
     * assignReportTracking.
     */
    private JTextArea _reportTextArea;

    /**
     * Chooses the layout, the assignment path and the write-back; it is set once in the
     * constructor.
     */
    private String _reportType;
    private boolean _serverReporting;


    /**
     * The pattern gives at most two fraction digits, drops trailing zeros and uses no grouping
     * separators, so 1234.5 prints as "1234.5".
     */
    private static final DecimalFormat FORMATER = new DecimalFormat("####.##");

    /**
     * The units are binary powers, each 1024 times the previous one, starting at 1024 for KILO and
     * 1048576 for MEGA.
     */
    private static final double KILO = Math.pow(2, 10);
    private static final double MEGA = Math.pow(2, 20);
    private static final double GIGA = Math.pow(2, 30);
    private static final double TERA = Math.pow(2, 40);
    private static final double PETA = Math.pow(2, 50);
}
