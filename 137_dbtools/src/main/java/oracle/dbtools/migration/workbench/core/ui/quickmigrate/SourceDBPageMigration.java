/*
 * Lets the user choose where a migration capture reads its source: online, through a saved
 * non-Oracle database connection, or offline, from an existing .ocp capture control file. Two
 * radio buttons switch a CardLayout between an online card and an offline card; a third card,
 * "unknown", is used when the page is locked for a later migration step. onEntry refreshes and
 * preselects the connection and may lock and skip the page. onExit validates the choice and writes
 * it into the TraversableContext, clearing the database lists when the source changes. getSummary
 * and commit read the same radio buttons, the connection panel and the file chooser, so whichever
 * button is selected when they run decides what they report.
 */
package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.migration.workbench.core.navigator.MigrationProjectNavigatorArb;
import oracle.dbtools.raptor.DBDevExtensionResource;
import oracle.dbtools.raptor.RaptorExtrasResources;
import oracle.dbtools.raptor.connections.ConnectionTypeRegistry;
import oracle.dbtools.raptor.connections.IConnectionPanel;
import oracle.dbtools.raptor.conntypes.RaptorClassLoader;
import oracle.dbtools.raptor.controls.ConnectionPanelUI;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.config.IdeSettings;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.WildcardURLFilter;
import oracle.ide.panels.ApplyEvent;
import oracle.ide.panels.CommitListener;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.IdeUtil;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.controls.HyperlinkButton;
import oracle.javatools.dialogs.MessageDialog;

public class SourceDBPageMigration extends DefaultTraversablePanel implements CommitListener, LayoutControl,
                                                                          SummaryProvider {
    /**
     * Card names under which the online and offline panels are added to _topPanel;
     * ModeActionListener shows cards by these exact strings, so renaming one breaks the switch.
     */
    static final String ONLINEPANEL = "Online Capture";
    static final String OFFLINEPANEL = "Offline Capture";
    // panels for OPTIONS radio buttons
    private final MultiLineLabel _lblOverview = new MultiLineLabel(QMWizardArb.getString("SourceDBSelectionOverviewOn"));
    /**
     * Only _lblOverview2 is placed in the offline card; _lblOverview is only disabled in
     * disablePageWidgets.
     */
    private final MultiLineLabel _lblOverview2 = new MultiLineLabel(QMWizardArb.getString("SourceDBSelectionOverviewOff"));
    /**
     * Online is selected from the start, which matches the online card being the first added to
     * _topPanel and so the one CardLayout shows first.
     */
    private final JRadioButton _rbtnOnlineCapture = new JRadioButton("", true);
    private final JRadioButton _rbtnOfflineCapture = new JRadioButton();
    /**
     * Belongs to the button group but is never added to a panel; selecting it deselects both
     * visible buttons, so getSummary, commit and validateAndAbsorbPage then find no mode selected.
     */
    private final JRadioButton _rbtnUnknown = new JRadioButton();
    /**
     * Card container holding the online, offline and "unknown" panels, switched through _cl.
     */
    private final JPanel _topPanel = new JPanel();
    private final CardLayout _cl = new CardLayout();
    private final MultiLineLabel _lblAccessOverview = new MultiLineLabel(QMWizardArb.getString("AccessMigrOverview"));
    private final MultiLineLabel _lblAvailableDatabases = new MultiLineLabel();
    // connection panel
    private ConnectionPanelUI _connPanel = null;
    /**
     * Offline source picker; initGUI limits it to existing *.ocp files and shows an encoding
     * selector whose value is stored alongside the path.
     */
    private final URLFileChooser.URLFileChooserPanel _chooser =
        URLFileChooser.createURLFileChooserPanel(0, QMWizardArb.getString("OfflineFile"));
    private final JLabel _supPlat = new JLabel(QMWizardArb.getString("SupportedPlatforms"));
    private final MultiLineLabel _checkForUpdate = new MultiLineLabel(QMWizardArb.getString("CheckForUpdate"));
    private final HyperlinkButton _prefDlgActivate = new HyperlinkButton(QMWizardArb.getString("AddPlatform").trim());
    /**
     * True until skipIfNeeded takes the later-migration-step path; once false, neither
     * initialization block in skipIfNeeded runs again.
     */
    private boolean _skip = true;
    /**
     * Set only by lockPage and never cleared in this class; while true, onExit leaves the wizard's
     * commit page list alone and initPageState may show the "unknown" card.
     */
    private boolean _pageLocked = false;
    // platforms not listed as available third party sources
    private final String[] m_ignorePlatforms =
    {
        "Oracle",
        "TimesTen",
        "Access",
        "Hive",
        "PostgreSQL",
        "MongoDB"
    };

    /**
     * Labels the two buttons, registers the page with the wizard and builds the UI. initGUI must
     * come after the client property is set because commit reads it back to decide whether this
     * page is the active commit page.
     */
    SourceDBPageMigration() {
        ResourceUtils.resButton(_rbtnOnlineCapture, QMWizardArb.getString("OnlineCapture"));
        ResourceUtils.resButton(_rbtnOfflineCapture, QMWizardArb.getString("OfflineCapture"));
        //
        // Page title, also used in commit to check whether this is the active commit page
        //
        putClientProperty("pagetitle", QMWizard.SRCDB_PAGE_ID);
        // Registering under the page id lets the wizard ask this page for its summary items
        // through getSummary.
        QMWizard.ContextHelper.addSummaryProvider(QMWizard.SRCDB_PAGE_ID, this);

        initGUI();
    }

    /**
     * Called when the wizard enters this page.
     * @param tc TraversableContext Object
     */
    @Override
    public void onEntry(TraversableContext tc) {
        tc.getWizardCallbacks().wizardEnableButtons(true, true, false);

        //
        // Refresh the connection list.
        //
        if (_connPanel != null) {
            // Rebuilds the connection list so connections created since the last visit are
            // offered.
            _connPanel.resetConnections();
        }
        // preselect the connection chosen earlier in the wizard, if it is available
        String[] connNames = _connPanel.listConnections();
        // The earlier choice is applied only when it is still among the listed names, so a
        // connection deleted in the meantime is not forced into the panel.
        if (connNames != null) {
            if (QMWizard.ContextHelper.getConnName() != null) {
                if (Arrays.asList(connNames).contains(QMWizard.ContextHelper.getConnName())) {
                    _connPanel.setConnectionName(QMWizard.ContextHelper.getConnName());
                }
            }
        }
        // skip this page when the wizard was started for a later migration step
        skipIfNeeded(tc);
    }

    /**
     * Validates the page when moving forward and updates the commit page list.
     * @param tc TraversalContext object
     * @throws TraversalException th
     */
    @Override
    public void onExit(TraversableContext tc) throws TraversalException {
        // Validation runs only on forward moves, so the user can always go back even when the
        // current input is invalid.
        if (tc.getDirection() == TraversableContext.FORWARD_TRAVERSAL) { // forward
            validateAndAbsorbPage(tc);
        }
        // The commit step is added on forward exit and removed on backward exit, so it is present
        // exactly while the user is past this page; a locked page leaves the list unchanged.
        if (!_pageLocked) {
            if (tc.getDirection() == TraversableContext.BACKWARD_TRAVERSAL) { // backward
                QMWizard.ContextHelper.removeCommitPage(QMWizardArb.getString("STEP3"));
            } else if (tc.getDirection() == TraversableContext.FORWARD_TRAVERSAL) { // forward
                QMWizard.ContextHelper.addCommitPage(QMWizardArb.getString("STEP3"));
            }
        }
    }

    /**
     * This page has no exit transition.
     * 
     * @return null
     */
    public Object getExitTransition() {
        return null;
    }

    /**
     * Provide  for each page summary of its data.
     *
     * @param sc the SummaryCategory object
     * @return the given category with this page's items added
     */
    @Override
    public SummaryItem getSummary(SummaryCategory sc) {
        // Returns null when no category is given; otherwise returns the same category, with items
        // added for the selected mode only. With the hidden _rbtnUnknown selected, neither branch
        // runs and the category comes back without items from this page.
        SummaryCategory si = null;
        SummaryItem sysconn = null;
        SummaryItem capMode = null;
        SummaryItem outFile = null;
        SummaryItem fEncoding = null;
        if (sc != null) {
            si = sc;

            // Online reports the connection's display name and the button text with its mnemonic
            // marker removed, e.g. a button labelled with an accelerator shows as plain text in
            // the summary.
            if (_rbtnOnlineCapture.isSelected()) {
                sysconn =
                        new SummaryItem(QMWizardArb.getString("SourceConnection"),
                                        Connections.getDisplayName(_connPanel.getConnectionName()));
                capMode =
                        new SummaryItem(QMWizardArb.getString("Mode"), StringUtils.stripMnemonic(_rbtnOnlineCapture.getText()));

                sc.addChild(sysconn);
                sc.addChild(capMode);
            }
            // Offline reports the trimmed control file path, the mode and the encoding chosen in
            // the file chooser.
            if (_rbtnOfflineCapture.isSelected()) {
                outFile =
                        new SummaryItem(StringUtils.stripMnemonic(QMWizardArb.getString("ProjectOutDirLabel")),
                                        _chooser.getText().trim());
                capMode =
                        new SummaryItem(QMWizardArb.getString("Mode"), StringUtils.stripMnemonic(_rbtnOfflineCapture.getText()));
                fEncoding = new SummaryItem(QMWizardArb.getString("Encoding"), _chooser.getEncoding());
                sc.addChild(outFile);
                sc.addChild(capMode);
                sc.addChild(fEncoding);
            }
        }
        return si;
    }

    /**
     * Nothing to check before commit.
     * @param event the apply event
     * @throws TraversalException th
     */
    public void checkCommit(ApplyEvent event) throws TraversalException {
    }

    /**
     * Passes the selected capture mode and its source to the wizard finisher
     * when this page is the active commit page.
     *
     * @param event the apply event
     * @throws TraversalException
     */
    public void commit(ApplyEvent event) throws TraversalException {
        event.getTraversableContext();
        Properties page_parms = null;
        // Runs only when the wizard says this page's title, stored as a client property in the
        // constructor, is the active commit page; otherwise commit does nothing.
        if (QMWizard.ContextHelper.isActiveCommitPage((String)getClientProperty("pagetitle"))) {
            page_parms = new Properties();
            // Online passes CAPT_MODE=Online and CAPT_SRCCONN; offline passes CAPT_MODE=Offline,
            // CAPT_OCPPATH and CAPT_ENCODING. If neither button is selected, an empty Properties
            // object is still handed to the finisher.
            if (_rbtnOnlineCapture.isSelected()) {
                page_parms.setProperty("CAPT_MODE", "Online");
                page_parms.setProperty("CAPT_SRCCONN", _connPanel.getConnectionName());
            } else if (_rbtnOfflineCapture.isSelected()) {
                page_parms.setProperty("CAPT_MODE", "Offline");
                page_parms.setProperty("CAPT_OCPPATH", _chooser.getText().trim());
                page_parms.setProperty("CAPT_ENCODING", _chooser.getEncoding());
            }
            QMWizard.ContextHelper.getWizardFinisher().setParamAndFinish(page_parms, 0);
        }
    }

    /**
     * Part of Calling Interface expected from PageFlowManagement
     *
     * @param event the apply event
     */
    public void rollback(ApplyEvent event) {
        // no-op
    }

    /**
     * Nothing to do on cancel.
     *
     * @param event the apply event
     */
    public void cancel(ApplyEvent event) {
    }

    /**
     * Builds the page layout.
     */
    private void initGUI() {
        // high-level panels
        JPanel panel = new JPanel();
        // Outer panel: bigPanel (mode buttons over the card area) goes north and the hyperlink row
        // goes south.
        panel.setLayout(new BorderLayout());
        JPanel bigPanel = new JPanel();

        // top panel
        JPanel optsPanel = new JPanel();

        // options panel
        ModeActionListener mal = new ModeActionListener();
        optsPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        // The group makes the three buttons mutually exclusive, which is what lets _rbtnUnknown
        // clear the visible choice.
        ButtonGroup bg = new ButtonGroup();
        bg.add(_rbtnOnlineCapture);
        bg.add(_rbtnOfflineCapture);
        bg.add(_rbtnUnknown); //useful for cases where we can't predetermine Offline vs Online
        // Only the two visible buttons get the listener, so selecting _rbtnUnknown in code does
        // not switch cards.
        _rbtnOnlineCapture.addActionListener(mal);
        _rbtnOfflineCapture.addActionListener(mal);
        optsPanel.add(_rbtnOnlineCapture);
        optsPanel.add(_rbtnOfflineCapture);
        optsPanel.setBorder(BorderFactory.createTitledBorder(QMWizardArb.getString("Mode")));

        _topPanel.setLayout(_cl);

        //
        // Online capture ("connected") panel
        //
        JPanel connPanel = new JPanel();
        JPanel offlinePanel = new JPanel();

        // jig up the connected panel
        connPanel.setLayout(new GridBagLayout());
        // The platform label lists installed third-party platforms whose JDBC driver can be
        // loaded, one per line, built once here and rebuilt after the preferences dialog.
        String procPlatformList = new PlatformListBuilder().getPlatformList();
        _lblAvailableDatabases.setText(procPlatformList);
        // jig up the connections
        String[] connsubtypes = getThirdPartyConnectionSubtypes();
        // The panel offers only connections of the subtypes returned by
        // getThirdPartyConnectionSubtypes, or the suppress marker when there are none.
        _connPanel = new ConnectionPanelUI(connsubtypes, false);
        _connPanel.setConnectionPrompt(QMWizardArb.getString("SourceDBSelectionOverviewOn"));
        connPanel.add(_connPanel, new GridBagConstraints(0, 0, GridBagConstraints.REMAINDER, 1, 1.0, 0.0,
                                                         GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                                                         new Insets(10, 0, 10, 0), 0, 0));
        connPanel.add(_supPlat, new GridBagConstraints(0, 1, GridBagConstraints.REMAINDER, 1, 1.0, 0.0,
                                                       GridBagConstraints.NORTH, GridBagConstraints.BOTH,
                                                       new Insets(0, 0, 0, 0), 0, 0));
        // Rows 0, 1, 4 and 5 are used; GridBagLayout collapses the empty rows 2 and 3, so the gap
        // has no visual effect.
        connPanel.add(_lblAvailableDatabases, new GridBagConstraints(0, 4, GridBagConstraints.REMAINDER, 1, 0.0, 0.0,
                                                                     GridBagConstraints.NORTH, GridBagConstraints.BOTH,
                                                                     new Insets(0, 15, 10, 0), 0, 0));
        connPanel.add(_checkForUpdate, new GridBagConstraints(0, 5, GridBagConstraints.REMAINDER, 1, 1.0, 0.0,
                                                              GridBagConstraints.NORTH, GridBagConstraints.BOTH,
                                                              new Insets(0, 0, 0, 0), 0, 0));
        // Opens the IDE settings dialog on the database and third-party driver pages so the user
        // can add drivers for more platforms.
        _prefDlgActivate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                IdeSettings is = Ide.getSettings();
                String[] placeAt =
                {
                    DBDevExtensionResource.getString("DATABASE_INFO"),
                    RaptorExtrasResources.getString("TP_INFO")
                };
                is.showDialog(Ide.getMainWindow(), placeAt);
                // refresh the list of available platforms
                // once returning from the preferences dialog
                IdeUtil.invokeAfterRepaint(new Runnable() {
                        @Override
                        public void run() {
                            String procPlatformList = new PlatformListBuilder().getPlatformList();
                            _lblAvailableDatabases.setText(procPlatformList);
                        }
                    });
            }
        });

        // jig up the offline panel for Capture
        offlinePanel.setLayout(new GridBagLayout());
        offlinePanel.add(_lblOverview2, new GridBagConstraints(0, 0, GridBagConstraints.REMAINDER, 1, 1.0, 0.0,
                                                               GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                                                               new Insets(10, 0, 10, 0), 0, 0));
        //
        // offline mode options
        //

        JPanel pflags = new JPanel();
        pflags.setLayout(new GridBagLayout());
        // pflags holds only an empty label and acts as a vertical spacer between the overview text
        // and the chooser.
        pflags.add(new JLabel(), new GridBagConstraints(2, 0, GridBagConstraints.REMAINDER, 1, 1.0, 0.0,
                                                        GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                                                        new Insets(10, 0, 10, 0), 0, 0));
        offlinePanel.add(pflags, new GridBagConstraints(0, 1, GridBagConstraints.REMAINDER, 1, 1.0, 0.0,
                                                        GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
                                                        new Insets(10, 0, 10, 0), 0, 0));
        offlinePanel.add(_chooser, LayoutControl.GBC.gbc(0, 2, GridBagConstraints.REMAINDER, 1,
                                                         LayoutControl.GBC.Inset.LINE_START_COMP,
                                                         LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
        // The trailing empty label takes all remaining space (weight 1.0 in both directions),
        // pushing the offline controls to the top of the card.
        offlinePanel.add(new JLabel(), new GridBagConstraints(0, 3, GridBagConstraints.REMAINDER,
                                                              GridBagConstraints.REMAINDER, 1.0, 1.0,
                                                              GridBagConstraints.NORTH, GridBagConstraints.BOTH,
                                                              new Insets(0, 10, 10, 0), 0, 0));

        _topPanel.add(connPanel, ONLINEPANEL);
        _topPanel.add(offlinePanel, OFFLINEPANEL);
        // shown when the capture mode cannot be determined
        JPanel accessPanel = new JPanel();
        accessPanel.setLayout(new BorderLayout());
        accessPanel.add(new JLabel(QMWizardArb.getString("NoInfomationAvailable")), BorderLayout.CENTER);
        // The "unknown" card is shown only by initPageState when the page is locked and neither
        // capture mode applies.
        _topPanel.add(accessPanel, "unknown");

        bigPanel.setLayout(new BorderLayout());
        bigPanel.add(optsPanel, BorderLayout.NORTH);
        bigPanel.add(_topPanel, BorderLayout.CENTER);

        JPanel btnPanel = new JPanel();
        btnPanel.setLayout(new BorderLayout());
        btnPanel.add(_prefDlgActivate, BorderLayout.EAST);
        // btnPanel is added here and again to panel below; in Swing a component has one parent, so
        // the second add moves it into panel's south area.
        bigPanel.add(btnPanel, BorderLayout.SOUTH);
        setLayout(new BorderLayout());

        panel.add(bigPanel, BorderLayout.NORTH);
        panel.add(btnPanel, BorderLayout.SOUTH);
        add(panel, BorderLayout.CENTER);
        //
        // initialize the chooser component
        //
        _chooser.addChooseableURLFilter(new WildcardURLFilter("*.ocp", URLFileSystem.isLocalFileSystemCaseSensitive(),
                                                              QMWizardArb.getString("OcpExtension")));
        _chooser.setSelectionScope(JFileChooser.FILES_ONLY);
        _chooser.setSelectionMode(0);
        // The chooser checks that the chosen file exists; validateAndAbsorbPage checks again and
        // also rejects directories.
        _chooser.setCheckIfFileExists(true);
        _chooser.showEncodings(true);
    }

    /**
     * Return the connection subtypes of the third party database connections
     * 
     * @return the subtypes, or a suppress marker when there are none
     */
    private String[] getThirdPartyConnectionSubtypes() {
        // Collects the "subtype" property of every saved connection, dropping Oracle, TimesTen,
        // ODBC bridge, Access, PostgreSQL, MongoDB and Hive subtypes. A subtype is added once per
        // matching connection, so duplicates are possible.
        String[] connNames = Connections.getInstance().getConnNames();
        ArrayList<String> connsubtypesList = new ArrayList<String>();
        String connPropsTimesTen = null;
        if (connNames != null) {
            for (String conn : connNames) {
                connPropsTimesTen = Connections.getInstance().getConnectionInfo(conn).getProperty("subtype");
                // only third party database connections are offered here
                if (!"oraJDBC".equals(connPropsTimesTen)) {
                    if (!"TimesTen".equals(connPropsTimesTen)) {
                        if (!"ODBCBridge".equals(connPropsTimesTen)) {
                            if (!"ACCESS".equals(connPropsTimesTen)) {
                                if (!"SDPostgreSQL".equals(connPropsTimesTen)) {
                                    if (!"MONGODB".equals(connPropsTimesTen)) {
                                        if (!"Hive".equals(connPropsTimesTen)) {
                                            connsubtypesList.add(connPropsTimesTen);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // An empty list is replaced by the marker "SuppressDefaultOracleConnections", e.g. when
        // only Oracle connections exist, so the connection panel still receives a non-empty
        // subtype array.
        if (connsubtypesList.size() == 0) {
            connsubtypesList.add("SuppressDefaultOracleConnections");
        }
        return connsubtypesList.toArray(new String[connsubtypesList.size()]);
    }

    /**
     * Builds the list of supported platforms,
     * excluding the ones with no driver on the classpath.
     */
    private class PlatformListBuilder {
        /**
         * Builds the list immediately; databaseList is already initialized here because Java runs
         * field initializers before the constructor body, whatever their position in the class.
         */
        PlatformListBuilder() {
            initAvailablePlatforms();
        }

        /**
         * Returns the newline-separated names, each followed by "\n", e.g. "A\nB\n" when platforms
         * A and B both have a loadable driver.
         */
        String getPlatformList() {
            return databaseList.toString();
        }

        private void initAvailablePlatforms() {
            // Walks the registered connection tab names, skipping those in m_ignorePlatforms, and
            // keeps a platform when at least one of its supported driver classes loads.
            ArrayList<String> al = (ArrayList<String>)ConnectionTypeRegistry.getTabNames();
            for (String pn : al) {
                try {
                    if (Arrays.asList(m_ignorePlatforms).contains(pn)) {
                        continue;
                    }
                    IConnectionPanel panel = ConnectionTypeRegistry.getPanelFor(pn);
                    boolean loaded = false;
                    // go through all the supported drivers and see if we can classload any of them
                    final String[] drivers = panel.getSupportedDrivers();
                    // Each driver is tried independently; a failure for one driver is swallowed so
                    // the next driver can still make the platform count as available.
                    for (String driverClassName : drivers) {
                        try {
                            ClassLoader _cl = RaptorClassLoader.findClassLoader(driverClassName);
                            if (_cl != null) {
                                _cl.loadClass(driverClassName);
                                loaded = true;
                            }
                        } catch (Exception e) {
                            // quietly ignore, as we only want to control the list
                        }
                    }
                    if (loaded) {
                        pn.trim();
                        databaseList.append(pn);
                        databaseList.append("\n");
                    }
                } catch (Exception e) {
                    MessageDialog.error(Ide.getMainWindow(),
                                        oracle.dbtools.raptor.Messages.getString("ConnectionDialog.7") + pn + "\n" +
                                        e.getMessage(), oracle.dbtools.raptor.Messages.getString("ConnectionDialog.9"),
                                        "f1_connectiontype_load_err_html");
                }
            }
            databaseList.toString();
        }

        private StringBuilder databaseList = new StringBuilder();
    }

    /*
     * Switches the visible card between online and offline capture.
     */
    private class ModeActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent evt) {
            // Any source other than the online button is treated as offline; only the two visible
            // buttons are registered. The preferences link is hidden offline because the platform
            // list applies to online capture only.
            if (evt.getSource() == _rbtnOnlineCapture) {
                _cl.show(_topPanel, ONLINEPANEL);
                _prefDlgActivate.setVisible(true);
            } else {
                // _rbtnOfflineCapture
                _cl.show(_topPanel, OFFLINEPANEL);
                _prefDlgActivate.setVisible(false);
            }
        }
    }

    /**
     * Locks the page and disables its widgets; the argument is not used.
     * @param locked
     */
    private void lockPage(boolean locked) {
        // Locking is permanent for this page instance: the flag is set to true regardless of the
        // argument and every input widget is disabled.
        _pageLocked = true;
        disablePageWidgets();
    }

    /**
     * Initializes the page from the wizard context and skips it for later migration steps.
     * @param context
     */
    private void skipIfNeeded(TraversableContext context) {
        // A wizard started from a non-Oracle, non-migration-repository connection gets its mode
        // and source preselected from the context on each entry while _skip is still true.
        if (_skip) {
            if ((QMWizard.ContextHelper.getConnType() != null) &&
                (!"Oracle".equals(QMWizard.ContextHelper.getConnType()) &&
                 !"MIGREPO".equals(QMWizard.ContextHelper.getConnType()))) {
                initPageState(context);
            }
        }
        // For the converted, translate, generate and data move steps the capture source is already
        // fixed: the page is locked, filled from the context, cleared to the hidden button so no
        // mode is reported or validated, and skipped.
        if (_skip && QMWizard.ContextHelper.isMigrationAction()) {
            if (QMWizard.ContextHelper.getActionName() != null) {
                if (QMWizard.ContextHelper.getActionName().equals(MigrationProjectNavigatorArb.getString("CONVERTED_PAGE").trim()) ||
                    QMWizard.ContextHelper.getActionName().equals(MigrationProjectNavigatorArb.getString("TRANSLATE_PAGE").trim()) ||
                    QMWizard.ContextHelper.getActionName().equals(MigrationProjectNavigatorArb.getString("GENERATE_PAGE").trim()) ||
                    QMWizard.ContextHelper.getActionName().equals(MigrationProjectNavigatorArb.getString("DATAMOVE_PAGE").trim())) {
                    // Clearing _skip first makes this block, and the preselection above, run only
                    // once per page instance.
                    _skip = false;
                    this.lockPage(_skip);
                    initPageState(context);
                    _rbtnUnknown.setSelected(true);
                    context.getWizardCallbacks().wizardSkipCurrentStep();
                }
            }
        }
    }

    /**
     * disablePageWidgets
     */
    private void disablePageWidgets() {
        // Disables every input and label on the page so a locked page cannot be edited.
        _lblOverview.setEnabled(false);
        _lblOverview2.setEnabled(false);
        _supPlat.setEnabled(false);
        _checkForUpdate.setEnabled(false);
        _rbtnOnlineCapture.setEnabled(false);
        _rbtnOfflineCapture.setEnabled(false);
        _lblAvailableDatabases.setEnabled(false);
        _connPanel.setEnabled(false);
        _chooser.setEnabled(false);
        _prefDlgActivate.setEnabled(false);
    }

    /**
     * Selects the capture mode and its source from the wizard context.
     * @param context
     */
    public void initPageState(TraversableContext context) {
        // PROJECT_NAME is read only for the online branch where the connection type is missing or
        // is Oracle, MIGREPO or MIGPROJ; there the project's recorded source connection is
        // selected.
        String projname = (String)context.get("PROJECT_NAME");
        // A mode counts as selected when the wizard context says so, or when the current radio
        // button says so and the context records no offline mode; online is checked first.
        boolean _onlineCapture =
            (QMWizard.ContextHelper.isCaptureModeOnline() || (_rbtnOnlineCapture.isSelected() && !QMWizard.ContextHelper.isCaptureModeOffline())) ? true : false;
        boolean _offlineCapture =
            (QMWizard.ContextHelper.isCaptureModeOffline() || _rbtnOfflineCapture.isSelected()) ? true : false;
        // For a third-party connection type the connection named in the context is selected;
        // doClick then fires ModeActionListener so the online card and link become visible.
        if (_onlineCapture) {
            String connType = QMWizard.ContextHelper.getConnType();
            if (connType != null &&
                !connType.equals("Oracle") &&
                !connType.equals("MIGREPO") &&
                !connType.equals("MIGPROJ")) {
                String connName = QMWizard.ContextHelper.getConnName();
                _connPanel.setSelectedItem(connName);
                _rbtnOnlineCapture.doClick();
            } else {
                String oraSrcConnName = QMWizard.ContextHelper.getProjectSourceConnection(projname);
                _connPanel.setSelectedItem(oraSrcConnName);
                _rbtnOnlineCapture.doClick();
            }
        } else if (_offlineCapture) {
            _chooser.setText(QMWizard.ContextHelper.getOfflineCaptureDir());
            _rbtnOfflineCapture.doClick();
        } else if (_pageLocked) {
            _cl.show(_topPanel, "unknown");
            _prefDlgActivate.setVisible(false);
            revalidate();
        }
    }

    /**
     * Validates the selected source and stores it in the context.
     * Clears the database lists when the source has changed.
     *
     * @param tc
     * @throws TraversalException
     */
    private void validateAndAbsorbPage(TraversableContext tc) throws TraversalException {
        // Reads the previously stored source before overwriting it, so the new choice can be
        // compared with it and downstream lists cleared only on a real change.
        boolean capStateChanged = false;
        // get existing source information
        String _srcOnline = (String)tc.get("SOURCE_CONN");
        String _srcOffline = (String)tc.get("OFF_CAPTURE_CONTROL");

        if (_rbtnOnlineCapture.isSelected()) {
            // Online requires a non-blank connection name that Connections can return a connection
            // for; any exception from that lookup becomes the same invalid-connection error.
            String newSrcOnline = _connPanel.getConnectionName();
            if (newSrcOnline == null || newSrcOnline.trim().length() == 0) {
                throw new TraversalException(QMWizardArb.getString("InvalidSrcConnection"));
            }
            try {
                Connections.getInstance().getConnection(newSrcOnline);
            } catch (Exception e) {
                throw new TraversalException(QMWizardArb.getString("InvalidSrcConnection"));
            }
            // Storing an online source clears the offline keys, and storing an offline source
            // clears SOURCE_CONN, so the context never holds both modes at once.
            tc.put("SOURCE_CONN", newSrcOnline.trim());
            tc.put("OFF_CAPTURE_CONTROL", null);
            tc.put("OFFLINE_FILE_ENCODING", null);

            if ((_srcOnline == null) || (!_srcOnline.equals(newSrcOnline))) {
                capStateChanged = true;
            }
        }
        if (_rbtnOfflineCapture.isSelected()) {
            // Offline requires a non-empty path to an existing regular file; a directory or
            // missing file raises the same control-file error.
            String outdirfile = _chooser.getText().trim();
            String encoding = _chooser.getEncoding();
            if ((outdirfile == null) || ((outdirfile = outdirfile.trim()).length() == 0)) {
                throw new TraversalException(QMWizardArb.getString("CaptureControlFileInvalid"));
            }

            File controlFile = new File(outdirfile);
            if (!controlFile.exists() || controlFile.isDirectory())
                throw new TraversalException(QMWizardArb.getString("CaptureControlFileInvalid"));

            try {
                // The canonical path is stored, which resolves relative segments and symbolic
                // links; an IOException here becomes an internal traversal error naming the
                // entered path.
                tc.put("OFF_CAPTURE_CONTROL", controlFile.getCanonicalPath());
                tc.put("OFFLINE_FILE_ENCODING", encoding);
                tc.put("SOURCE_CONN", null); // In case it was earlier set
            } catch (IOException e1) {
                throw new TraversalException("Internal Error: Unable to get the canonical path : " + outdirfile);
            }

            // The previous offline path is compared with the canonical path just stored, so a
            // relative or differently spelled path to the same file does not count as a change.
            if ((_srcOffline == null) || (!_srcOffline.equals(tc.get("OFF_CAPTURE_CONTROL"))))
                capStateChanged = true;
        }
        // When the source changed, e.g. switching from online to offline (the offline value was
        // null before), the available and selected database lists are reset to null so lists built
        // for the old source are not reused.
        if (capStateChanged) {
            tc.put("AVAILABLE_DB_LIST", null);
            tc.put("SELECTED_DB_LIST", null);
        }
    }
}
