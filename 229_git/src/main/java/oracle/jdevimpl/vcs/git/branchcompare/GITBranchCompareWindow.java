/*
 * Shows a dockable window that compares the active Git branch with another branch and lists the
 * files changed on either side. By default the other branch is the tracking branch, or else the
 * one picked in the toolbar combo. refresh() does the Git work on a SwingWorker thread: it opens a
 * client, reads the branches, logs commits in each direction, reads the repository state and runs
 * three-way merges on files modified on both sides. It returns a Runnable that done() runs on the
 * event thread to fill the combo, the header label and the table. The fields _activeBranch and
 * _trackBranch are written on the worker thread and read by the combo renderer and comparator. The
 * flags _noBranch and _noDiffItems are set by that Runnable and then read and reset by done(). A
 * refresh runs when the active project's Git root changes or when the combo popup closes.
 */
package oracle.jdevimpl.vcs.git.branchcompare;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.ide.extension.ExtensionRegistry;
import javax.ide.util.MetaClass;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import oracle.bali.ewt.util.StringUtils;
import oracle.ide.Ide;
import oracle.ide.IdeConstants;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.docking.DockStation;
import oracle.ide.help.HelpInfo;
import oracle.ide.hover.Hover;
import oracle.ide.hover.HoverFlavor;
import oracle.ide.hover.Hoverable;
import oracle.ide.hover.HoverableRegistry;
import oracle.ide.model.Node;
import oracle.ide.model.Observer;
import oracle.ide.model.Project;
import oracle.ide.model.UpdateMessage;
import oracle.ide.model.Workspace;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ideri.util.Product;
import oracle.javatools.compare.CompareModel;
import oracle.javatools.compare.CompareModelFactory;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.ui.Ellipses;
import oracle.javatools.ui.infotip.InfoTipHover;
import oracle.javatools.ui.infotip.InfoTipStyles;
import oracle.javatools.ui.infotip.templates.ActionTemplate;
import oracle.javatools.ui.table.GenericTableCellRenderer;
import oracle.javatools.ui.table.LabelTableCellRenderer;
import oracle.javatools.util.Pair;
import oracle.jdeveloper.compare.InputStreamTextContributor;
import oracle.jdeveloper.vcs.changelist.ChangeListItem;
import oracle.jdeveloper.vcs.spi.VCSHashURL;
import oracle.jdeveloper.vcs.spi.VCSMenuConstants;
import oracle.jdeveloper.vcs.vop.DisplayProperty;
import oracle.jdevimpl.vcs.git.GITClientAdaptor;
import oracle.jdevimpl.vcs.git.GITCommandProgressMonitor;
import oracle.jdevimpl.vcs.git.GITHistoryEntryProducer;
import oracle.jdevimpl.vcs.git.GITProfile;
import oracle.jdevimpl.vcs.git.GITUtil;
import oracle.jdevimpl.vcs.git.branchcompare.spi.TableDockableWindow;
import oracle.jdevimpl.vcs.git.res.Resource;
import oracle.jdevimpl.vcs.vop.ClientDisplayProperty;

import org.netbeans.libs.git.GitBranch;
import org.netbeans.libs.git.GitClient;
import org.netbeans.libs.git.GitException;
import org.netbeans.libs.git.GitRepositoryState;
import org.netbeans.libs.git.GitRevisionInfo;
import org.netbeans.libs.git.GitRevisionInfo.GitFileInfo;
import org.netbeans.libs.git.SearchCriteria;

/**
 * Git branch compare window
 */
public class GITBranchCompareWindow extends TableDockableWindow {

    /**
     * HELP Key for branch compare
     */
    private static final HelpInfo F1_HELP_ID = new HelpInfo("f1_git_branch_compare_html"); //$NON-NLS-1$

    static final String ACTIVE_BRANCH = "ActiveBranch"; //$NON-NLS-1$
    static final String COMPARE_BRANCH = "CompareBranch"; //$NON-NLS-1$

    // store last git root
    private static URL _gitRoot;

    private JLabel _branchNameLabel;
    /**
     * Name of the active branch, written on the worker thread during refresh() and used for the
     * header label, as the branch tag of active-side rows and to drop that branch from the combo.
     */
    private String _activeBranch;
    /**
     * Name of the branch the active branch tracks, or null when it tracks none. The combo renderer
     * shows it in bold, BranchComparator sorts it first, and getCompareBranch() falls back to it.
     */
    private String _trackBranch;
    private JComboBox _branchesCombo;
    private PopupMenuListener _listener;
    private GITLabelTableCellEllipseRenderer _labelEllipseRenderer;
    private GITLabelTableCellIconRenderer _labelIconRenderer;
    /**
     * Set by the refresh Runnable when there is no tracking branch and nothing selected in the
     * combo; done() shows a message for it and resets it to false.
     */
    private boolean _noBranch = false;
    /**
     * Set by the refresh Runnable when the comparison produced no rows; done() replaces the
     * results with a message and resets it to false.
     */
    private boolean _noDiffItems = false;

    /**
     * Creates the window
     * @param viewId
     */
    GITBranchCompareWindow(String viewId) {
        super(viewId);

        // Listens for IDE-wide updates so that the comparison follows the active project's
        // workspace.
        Ide.getSystem().attach(new Observer() {
            public void update(Object observed, UpdateMessage change) {
                // Does nothing when the system property ide.vcs.noapplications is true or the
                // product check reports Raptor.
                if (Boolean.getBoolean("ide.vcs.noapplications") || Product.isRaptor()) //$NON-NLS-1$
                    return;

                // Skips the Git work while the GIT-Branch-Compare dockable is not shown.
                if ( !DockStation.getDockStation().isDockableVisible("GIT-Branch-Compare")) //$NON-NLS-1$
                    return;

                if (change.getMessageID() != IdeConstants.ACTIVE_PROJECT_CHANGED)
                    return;

                // The second element of the modified-objects list is read as the workspace; a null
                // there ends the handling.
                Workspace workspace =
                    (Workspace)change.getModifyObjects().get(1);
                if (workspace == null)
                    return;

                // Refreshes only when the workspace has a Git root that differs from the
                // remembered _gitRoot, so switching between projects in the same repository does
                // not re-run the comparison.
                URL root = GITUtil.getGitClientRoot(workspace);
                if (root != null)
                    if (!URLFileSystem.equals(_gitRoot, root))
                        refresh();
            }
        });
        
        // Override type of the docking window
        setType(32);
    }

    /**
     * Get the current active branch
     * @return name of active branch
     */
    String getActiveBranch() {
        return _activeBranch;
    }

    /**
     * Get the current tracking branch
     * @return name of tracking branch
     */
    String getTrackBranch() {
        return _trackBranch;
    }

    /**
     * Returns the combo's selected branch name, or null when nothing is selected. Needs
     * getToolbarImpl() to have created the combo first.
     */
    String getBranchCompare() {
        return (String)_branchesCombo.getModel().getSelectedItem();
    }
    
    public String getTitleName() {
        return Resource.get("BRANCH_COMPARE_TITLE"); //$NON-NLS-1$
    }

    public HelpInfo getHelpInfo() {
        return F1_HELP_ID;
    }

    /**
     * Builds the toolbar and also creates _branchesCombo and _branchNameLabel, which refresh() and
     * the label and combo helpers depend on. The order is: combo, separator, local action 51,
     * filler, branch label.
     */
    protected Toolbar getToolbarImpl() {
        Toolbar toolbar = new Toolbar();

        // Create a border for spacing rather than using a Layout Manager
        toolbar.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        _branchNameLabel = new JLabel();

        _branchesCombo = new JComboBox(new BranchComboBoxModel());
        _branchesCombo.setName("BranchCombo"); //$NON-NLS-1$
        // Each String entry gets the branch icon and its name. Only the tracking branch gets a
        // bold font. The superclass call resets the font for every other row, because this one
        // component is reused for all entries.
        DefaultListCellRenderer renderer = new DefaultListCellRenderer() {
            private Font _font = null;
            public Component getListCellRendererComponent(JList list, Object value, int index,
                                                          boolean  isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if ((value != null) && (value instanceof String)) {
                    setIcon(OracleIcons.getIcon("branch.png")); //$NON-NLS-1$
                    setName((String)value);
                    if (value.equals(_trackBranch)){
                        // The bold font is built once from the renderer's current font and cached
                        // for later rows.
                        if (_font == null)
                            _font = new Font(getFont().getFontName(), Font.BOLD, getFont().getSize());
                        setFont(_font);
                    }

                    return this;
                }

                return this;
            }
        };
        _branchesCombo.setRenderer(renderer);
        // Closing the combo popup re-runs refresh(), so picking a branch immediately recomputes
        // the comparison.
        addListener();
        // force the max size to make sure its big enough
        Dimension d =
            new Dimension(SwingUtilities.computeStringWidth(_branchesCombo.getFontMetrics(_branchesCombo.getFont()),
            "ReasonablyLongGitBranchNameWithOrigin"), _branchesCombo.getPreferredSize().height); //$NON-NLS-1$ //$NON-NLS-2$
        _branchesCombo.setMaximumSize(d);
        _branchesCombo.setPreferredSize(d);
        _branchesCombo.setMinimumSize(d);

        toolbar.add(_branchesCombo);

        toolbar.addSeparator();

        toolbar.add(getLocalAction(51));
        toolbar.addFiller();

        toolbar.add(_branchNameLabel);

        return toolbar;
    }

    /**
     * Ignores the project and lets the change list item find or create its own node.
     */
    protected final Node findOrCreateNode(ChangeListItem changeListItem,
                                          Project project) throws IllegalAccessException,
                                                                  InstantiationException {
        return changeListItem.findOrCreateNode();
    }

    /**
     * Looks up the globally registered action for cmdId and returns a copy bound to this window.
     * Throws IllegalArgumentException when no action with that id is registered.
     */
    protected IdeAction getLocalAction(int cmdId) {

        IdeAction ideAction = IdeAction.find(cmdId);
        if (ideAction != null) {
            IdeAction local = ideAction.newLocalAction(this);

            return local;
        }

        throw new IllegalArgumentException("CMDID " + cmdId + " not found");
    }

    /**
     * Registers the table for hovers only while it is in a displayed component hierarchy and
     * unregisters it when removed. One BranchHoverable instance is kept, so the same object is
     * registered and unregistered.
     */
    protected void guiCreated() {

        getTable().addAncestorListener(new AncestorListener() {

            private BranchHoverable hoverable = new BranchHoverable();

            public void ancestorAdded(AncestorEvent event) {
                HoverableRegistry.registerComponent(getTable(),
                                                    (Hoverable)hoverable);
            }

            public void ancestorRemoved(AncestorEvent event) {
                HoverableRegistry.unregisterComponent(getTable(), hoverable);
            }

            public void ancestorMoved(AncestorEvent event) {
            }
        });
    }

    /**
     * @return throbberLabel string.
     */
    @Override
    protected String getThobberLabel() {
        return Resource.get("BRANCHLIST_IN_PROGRESS"); //$NON-NLS-1$
    }

    private void setBranchLabel(String text){
        _branchNameLabel.setText(text);
    }

    /**
     * Creates the popup listener once and caches it in _listener. Only the popup closing does
     * anything: it triggers refresh().
     */
    private void addListener(){
        if (_listener == null) {
            _listener = new PopupMenuListener() {
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                }

                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    refresh();
                }

                public void popupMenuCanceled(PopupMenuEvent e) {
                }
            };
        }
        _branchesCombo.addPopupMenuListener(_listener);
    }

    /**
     * Rebuilds the combo from all branch names except the active one. Example: branches master,
     * origin/master and feature, with master active, give origin/master then feature. The previous
     * selection is kept when it still exists. A null or empty map just empties the combo.
     */
    private void setBranchCombo(Map<String, GitBranch> branches) {
        BranchComboBoxModel model = (BranchComboBoxModel)_branchesCombo.getModel();

        if (branches == null || branches.isEmpty()) {
            model.removeAllElements();
            return;
        }

        // Read before model.add(), because add() clears the model and with it the selection.
        String branch = (String)model.getSelectedItem();
        Set<String> copyBranch = new HashSet<String>(branches.keySet());
        copyBranch.remove(_activeBranch); // ignore active branch
        model.add(copyBranch);

        // If the old selection is gone and a tracking branch exists, the selection stays where
        // DefaultComboBoxModel put it. addElement selects the first element added after the clear,
        // which is the tracking branch because it sorts first. With no tracking branch, the
        // selection is cleared.
        if (branch != null && copyBranch.contains(branch))
            model.setSelectedItem(branch);
        else {
            if (_trackBranch == null)
                model.setSelectedItem(null);
        }
    }

    /**
     * Refresh this window
     */
    public final void refresh() {

        // Does nothing until the window's GUI has been initialized, because the combo, label and
        // table are needed.
        if ( !isInitialized())
            return;

        // Shows a status message and then, just before execute(), the progress throbber; the work
        // itself runs on the worker thread.
        showMessage(Resource.get("BRANCHLIST_LOCATING")); //$NON-NLS-1$
        SwingWorker<Runnable, Object> worker =
            new SwingWorker<Runnable, Object>() {
                // Holds an error caught inside the Runnable returned by _doInBackground(). That
                // Runnable runs from done(), so only checks after r.run() can see it.
                private Exception _e;
                @Override
                protected Runnable doInBackground() throws Exception {
                    return _doInBackground();
                }

                @Override
                protected void done() {
                    if (_e != null) {
                        setBranchLabel("");
                        showMessage(_e.getMessage());
                    }
                    try {
                        // get() returns the Runnable built on the worker thread, or throws an
                        // ExecutionException when _doInBackground() failed; that case is handled
                        // by the catch below.
                        Runnable r = get();
                        if (r != null)
                            r.run();
                        // Checked after r.run(), because the Runnable is what sets the flag.
                        if (_noBranch) {
                            setBranchLabel(Resource.get("BRANCH_NO_COMPARE_AGAINST")); //$NON-NLS-1$
                            showMessage(Resource.get("BRANCH_NO_TRACKING")); //$NON-NLS-1$
                            _noBranch = false; // reset flag to false.

                        }
                        // An empty comparison clears the label and shows a message naming both
                        // branches, replacing the empty table.
                        if (_noDiffItems) {
                            setBranchLabel("");
                            showMessage(Resource.format("BRANCH_NO_ITEMS",
                                                        new String[] { _activeBranch,
                                                                       getBranchCompare() }));
                            _noDiffItems = false;
                        }
                        if (_e != null) {
                            setBranchLabel("");
                            showMessage(parseMessage(_e.getMessage()));
                        }
                        // A null Runnable means no Git root was ever found, so the combo and label
                        // are cleared and an explanatory message is shown.
                        if (r == null) {
                            setBranchCombo(null);
                            setBranchLabel("");
                            showMessage(Resource.get("GIT_REPOS_NOT_DETERMINE"));
                        }
                    } catch (Exception e) {
                        setBranchLabel("");
                        // An ExecutionException's message is its cause's toString(), such as
                        // "java.lang.Exception: text". parseMessage() strips that class prefix
                        // before display.
                        showMessage(parseMessage(e.getMessage()));
                    }
                }

                // Runs on the worker thread. The order is: client, branches, active and tracking
                // names, compare branch, then log in both directions, then repository state, then
                // conflict marks. The client is released in the finally block before the returned
                // Runnable ever runs, so that Runnable must not use it.
                private Runnable _doInBackground() throws Exception {
                    GitClient client = null;
                    try {
                        client = getGitClient();
                        if (client == null)
                            return null;
                        Map<String, GitBranch> branches =
                            new HashMap<String, GitBranch>();
                        // Copies the branches into a new map so the Runnable can close over a map
                        // the client no longer touches.
                        branches.putAll(getBranches(client));
                        GitBranch activeBranch =
                            GITUtil.getActiveBranch(branches);
                        GitBranch trackBranch =
                            activeBranch.getTrackedBranch();
                        _activeBranch = activeBranch.getName();
                        if (_activeBranch == "(no branch)")
                            throw new Exception(Resource.get("NO_BRANCH_DETACHED"));
                        if (trackBranch == null)
                            _trackBranch = null;
                        else
                            _trackBranch = trackBranch.getName();
                        Map<VCSHashURL, GitFileInfo> trackUrls =
                            new HashMap<VCSHashURL, GitFileInfo>();
                        // The combo's selection if that branch still exists, otherwise the
                        // tracking branch, which may be null. With null, both getFiles calls
                        // return 0 and leave their maps empty.
                        String cmpBranch = getCompareBranch(branches.keySet());
                        // The log from the active branch to the compare branch fills trackUrls and
                        // gives the compare-side commit count; the second call reverses the
                        // direction for the active side.
                        int trackNoCommits =
                            getFiles(client, _activeBranch, cmpBranch, trackUrls);
                        Map<VCSHashURL, GitFileInfo> activeUrls =
                            new HashMap<VCSHashURL, GitFileInfo>();
                        int activeNoCommits =
                            getFiles(client, cmpBranch, _activeBranch, activeUrls);
                        // True when the repository is in the merge-resolved state. It disables
                        // conflict marking and adds a merge note to the header.
                        boolean mergeResolved = conflictState(client);
                        Map<VCSHashURL, Pair<String, Icon>> bothUrls =
                            pullInfoBothBranches(client, activeUrls,
                                         trackUrls, cmpBranch, mergeResolved);

                        // Runs on the event thread from done(). Everything it touches, including
                        // branches, both URL maps and both counts, was computed above; any
                        // exception is stored in _e instead of being thrown.
                        return new Runnable() {
                                public final void run() {
                                    try {
                                        setBranchCombo(branches);
                                        // With no tracking branch and no selection there is
                                        // nothing to compare, so the table is left as it was and
                                        // done() shows the no-tracking message.
                                        if (_trackBranch == null &&
                                            getBranchCompare() == null) {
                                            // for active branches with no tracked branch
                                            _noBranch = true;
                                            return;
                                        }
                                        // True when the user compares against something other than
                                        // the tracking branch. Example: tracking origin/master
                                        // with feature selected gives true, and the label names
                                        // feature with the compare wording.
                                        boolean selection =
                                            (_trackBranch == null || !_trackBranch.equals(getBranchCompare()));
                                        // fix up top label
                                        setBranchLabel(_activeBranch,
                                                       selection ?
                                                       getBranchCompare() :
                                                       _trackBranch,
                                                       selection,
                                                       !activeUrls.isEmpty(),
                                                       !trackUrls.isEmpty(),
                                                       activeNoCommits,
                                                       trackNoCommits,
                                                       mergeResolved);
                                        // Compare-side rows come first, tagged with the compare
                                        // branch name, then active-side rows tagged with the
                                        // active branch. A file changed on both sides therefore
                                        // appears twice.
                                        Collection<BranchListItem> items =
                                            new ArrayList<BranchListItem>();
                                        getItems(items, trackUrls, bothUrls,
                                                 getBranchCompare());
                                        getItems(items, activeUrls, bothUrls,
                                                 _activeBranch);

                                        TableModel model =
                                            getTable().getModel();
                                        // The branch table model is created and installed, with
                                        // renderers and column sizing, only the first time; later
                                        // refreshes reuse it through addItems.
                                        if (!(model instanceof GITBranchTableModel)) {
                                            DisplayProperty[] properties =
                                                getDisplayProperties();
                                            model =
                                                    new GITBranchTableModel(properties);
                                            installModel((GITBranchTableModel)model);
                                        }
                                        ((GITBranchTableModel)model).addItems(items);
                                        showResults();
                                        // Flagged after showResults() so that done() can replace
                                        // the empty table with a message.
                                        if (items.size() == 0)
                                            _noDiffItems = true;
                                    } catch (Exception e) {
                                        // Wraps the failure with a generic branch-error text;
                                        // done() displays it after stripping any class prefix.
                                        _e = new Exception(Resource.get("BRANCH_ERROR"), e);
                                        GITProfile.getQualifiedLogger(GITBranchCompareWindow.class.getName()).log(Level.WARNING,
                                                                                                                  "_doInBackground - " +
                                                                                                                  e.toString());
                                    }
                                }

                                // Turns one side's changed files into rows. A conflict entry in
                                // bothUrls replaces the plain status text and supplies the row
                                // icon. Renamed and copied files also record their original
                                // location for the hover. A malformed original path is ignored,
                                // and the row is still added.
                                private void getItems(Collection<BranchListItem> items,
                                                      Map<VCSHashURL, GitFileInfo> files,
                                                      Map<VCSHashURL, Pair<String, Icon>> bothUrls,
                                                      String name) {
                                    Iterator<VCSHashURL> it =
                                        files.keySet().iterator();
                                    while (it.hasNext()) {
                                        VCSHashURL vcsUrl = it.next();
                                        GitFileInfo info = files.get(vcsUrl);
                                        Pair<String, Icon> combined =
                                            bothUrls.get(vcsUrl);
                                        BranchListItem item =
                                            new BranchListItem((combined == null) ?
                                                               StatusLookup(info) :
                                                               combined.getFirst(),
                                                               vcsUrl.getURL(),
                                                               name);

                                        if (info.getStatus().equals(GitFileInfo.Status.RENAMED) ||
                                            info.getStatus().equals(GitFileInfo.Status.COPIED)) {
                                            try {
                                                item.setOrginal(info.getOriginalFile().toURI().toURL());
                                            } catch (MalformedURLException e) {
                                            }
                                        }
                                        if (combined != null)
                                            item.setIcon(combined.getSecond());
                                        items.add(item);
                                    }
                                }

                                // Maps a file status to its display text; statuses other than the
                                // five listed fall through to the unknown-status text.
                                private String StatusLookup(GitFileInfo info) {
                                    if (info.getStatus().equals(GitFileInfo.Status.ADDED))
                                        return Resource.get("BRANCH_ADDED");
                                    if (info.getStatus().equals(GitFileInfo.Status.MODIFIED))
                                        return Resource.get("BRANCH_MODIFIED");
                                    if (info.getStatus().equals(GitFileInfo.Status.COPIED))
                                        return Resource.get("BRANCH_COPIED");
                                    if (info.getStatus().equals(GitFileInfo.Status.REMOVED))
                                        return Resource.get("BRANCH_REMOVED");
                                    if (info.getStatus().equals(GitFileInfo.Status.RENAMED))
                                        return Resource.get("BRANCH_RENAMED");
                                    return Resource.get("BRANCH_UNKOWNED");
                                }

                                // Builds the header. The first part names both branches. If both
                                // sides have changes, both commit counts follow, plus a merge note
                                // in the merge-resolved state. If only one side has changes, only
                                // that side's count follows. If neither side has changes, only the
                                // first part is shown. Example: counts 2 and 5 with changes on
                                // both sides give the INFO1 text with 2 and 5.
                                private void setBranchLabel(String activeBranch,
                                                            String compareBranch,
                                                            boolean branchSelection,
                                                            boolean activeHead,
                                                            boolean trackHead,
                                                            int activeNo,
                                                            int trackNo,
                                                            boolean mergeResolved) {

                                    StringBuilder sb =
                                        new StringBuilder(Resource.format(branchSelection ?
                                                                          "BRANCH_LABEL_COMPARE" :
                                                                          "BRANCH_LABEL",
                                                                          new Object[] { activeBranch,
                                                                                         compareBranch }));
                                    if (activeHead && trackHead) {
                                        sb.append(Resource.format("BRANCH_LABEL_INFO1",
                                                                  new Object[] { Integer.valueOf(activeNo),
                                                                                 Integer.valueOf(trackNo) }));
                                        if (mergeResolved)
                                            sb.append(Resource.get("BRANCH_LABEL_MERGE"));

                                    } else if (activeHead)
                                        sb.append(Resource.format("BRANCH_LABEL_INFO3",
                                                                  new Object[] { Integer.valueOf(activeNo) })); //$NON-NLS-1$
                                    else if (trackHead)
                                        sb.append(Resource.format(branchSelection ?
                                                                  "BRANCH_LABEL_COMPARE_INFO2" :
                                                                  "BRANCH_LABEL_INFO2",
                                                                  new Object[] {
                                                                      Integer.valueOf(trackNo) })); //$NON-NLS-1$

                                    // Writes the label directly; done() may still blank it
                                    // afterwards when no rows were found.
                                    _branchNameLabel.setText(sb.toString());
                                }

                                // Defines four String columns in display order: change type, file,
                                // location and branch. installModel attaches its custom renderers
                                // by column index 1 and 2.
                                private DisplayProperty[] getDisplayProperties() {
                                    DisplayProperty[] props =
                                        new DisplayProperty[4];
                                    props[0] =
                                            new ClientDisplayProperty(Resource.get("BRANCH_COLUMN_TYPE"), null,
                                                                      2,
                                                                      " Renamed from ", null, String.class, 100);
                                    props[1] =
                                            new ClientDisplayProperty(Resource.get("BRANCH_COLUMN_FILE"), null,
                                                                      2,
                                                                      " a-reasonable-long-file-name ", null,
                                                                      String.class, 100);
                                    props[2] =
                                            new ClientDisplayProperty(Resource.get("BRANCH_COLUMN_LOCATION"), null,
                                                                      2,
                                                                      " /some/example/path/that/is/reasonably/long/for/a/file/that/is/under/git/control ",
                                                                      null, String.class, 600);
                                    props[3] =
                                            new ClientDisplayProperty(Resource.get("BRANCH_COLUMN_BRANCH"), null,
                                                                      2,
                                                                      " origin/master ", null, String.class, 100);
                                    return props;
                                }
                            }; // Runnable run from done() on the EDT

                    } finally {
                        // Releases the client on every exit, including early returns and thrown
                        // exceptions.
                        if (client != null)
                            client.release();
                    }
                }

                // Fills modURLS with the files touched by commits between the two branches and
                // returns how many commits it counted. A null fromBranch returns 0 and leaves the
                // map untouched.
                private int getFiles(GitClient client,
                                     String fromBranch, String toBranch,
                                     Map<VCSHashURL, GitFileInfo> modURLS) throws GitException.MissingObjectException,
                                                                                  GitException {
                    if (fromBranch == null)
                        return 0;

                    GITCommandProgressMonitor monitor =
                        new GITCommandProgressMonitor("log"); //$NON-NLS-1$

                    SearchCriteria criteria = new SearchCriteria();
                    criteria.setRevisionFrom(fromBranch);
                    criteria.setRevisionTo(toBranch);
                    // Renames are followed and merge commits are left out, so files touched only
                    // by merge commits never appear.
                    criteria.setFollowRenames(true);
                    criteria.setIncludeMerges(false);
                    // The tip commit of fromBranch. Any log entry with the same revision is
                    // skipped, so it is neither counted nor has its files listed.
                    GitRevisionInfo ri =
                        client.log(fromBranch, monitor);
                    int commitNo = 0;
                    GitRevisionInfo[] infos =
                        client.log(criteria, monitor);
                    // Walks the results from the last element to the first. For a file touched in
                    // several commits, the entry nearest index 0 is written last and wins.
                    // Example: three entries, one of them the fromBranch tip, give a count of 2.
                    for (int i = infos.length - 1; i >= 0; i--) {
                        if (!infos[i].getRevision().equals(ri.getRevision())) {
                            commitNo++;
                            Map<File, GitFileInfo> files = infos[i].getModifiedFiles();
                            Iterator<File> it = files.keySet().iterator();
                            while (it.hasNext()) {
                                File file = it.next();
                                GitFileInfo fInfo = files.get(file);
                                modURLS.put(new VCSHashURL(URLFactory.newFileURL(fInfo.getFile())),
                                            fInfo);
                            }
                        }
                    }
                    return commitNo;
                }

                // The current client root takes priority and is remembered in _gitRoot. With none,
                // the last remembered root is reused; if no root was ever found, this returns
                // null.
                private GitClient getGitClient() throws GitException {

                    URL tRoot = GITUtil.getClientRoot();
                    if (tRoot != null)
                        _gitRoot = tRoot;
                    if (_gitRoot == null)
                        return null;
                    return GITClientAdaptor.getClient(_gitRoot);
                }

                private Map<String, GitBranch> getBranches(GitClient client) throws GitException {

                    GITCommandProgressMonitor monitor =
                        new GITCommandProgressMonitor("branches"); //$NON-NLS-1$

                    // The true argument asks for more than local branches, which is why names such
                    // as origin/master can reach the combo.
                    return client.getBranches(true, monitor);

                }

                // Strips a leading "java.lang.Exception:" class prefix from a message and leaves
                // other messages as they are; the remaining text keeps its leading space.
                private String parseMessage(String msg){
                    if (msg.startsWith("java.lang.Exception:"))
                        return msg.substring("java.lang.Exception:".length());
                    return msg;
                }
            };

        showProgress();
        worker.execute();
    }

    /**
     * Create a controller for the branch menus.
     * @return controller
     */
    protected Controller createController() {
        return new GITBranchMenuController();
    }

    /**
     * Create local actions.
     */
    protected void createLocalActions() {
        // Registers the compare and merge actions with mnemonics taken from their menu texts.
        // MetaClass names the command classes in the git extension's class loader, so they are
        // loaded only when needed. Both actions are routed through this window's controller.
        int mnemonic =
            StringUtils.getMnemonicKeyCode(Resource.get("MENU_BRANCH_COMPARE"));
        IdeAction action =
            IdeAction.findOrCreate(Ide.findOrCreateCmdID(GITBranchCompare.COMMAND_ID),
                                   new MetaClass(ExtensionRegistry.getExtensionRegistry().getClassLoader("oracle.jdeveloper.git"),
                                     "oracle.jdevimpl.vcs.git.branchcompare.GITBranchCompare"),
                                   Resource.get("MENU_BRANCH_COMPARE"),
                                   VCSMenuConstants.ACTION_CATEGORY_VERSIONING,
                                   mnemonic, null, null, true);
        action.addController(getController());
        action.putValue(Action.LONG_DESCRIPTION,
                        Resource.get("MENU_BRANCH_COMPARE"));

        mnemonic =
                StringUtils.getMnemonicKeyCode(Resource.get("MENU_BRANCH_MERGE"));
        action =
                IdeAction.findOrCreate(Ide.findOrCreateCmdID(GITBranchMergeCommand.COMMAND_ID),
                                       new MetaClass(ExtensionRegistry.getExtensionRegistry().getClassLoader("oracle.jdeveloper.git"),
                                         "oracle.jdevimpl.vcs.git.branchcompare.GITBranchMergeCommand"),
                                             Resource.get("MENU_BRANCH_MERGE"),
                                             VCSMenuConstants.ACTION_CATEGORY_VERSIONING,
                                             mnemonic, null, null, true);
        action.addController(getController());
    }

    /**
     * Create a listener for popup menus.
     * @return listener
     */
    protected ContextMenuListener getContextMenuListener() {
        return new GITBranchCompareMenuListener();
    }

    // Marks files modified on both branches whose merge would conflict.
    private Map<VCSHashURL, Pair<String, Icon>> pullInfoBothBranches(GitClient client,
                                                             Map<VCSHashURL, GitFileInfo> activeUrls,
                                                             Map<VCSHashURL, GitFileInfo> trackUrls,
                                                             String cmpBranch,
                                                             boolean mergeResolved) throws GitException {

        // Returns an empty map when either side has no changes or the repository is in the
        // merge-resolved state, which avoids costly three-way merges.
        if (activeUrls.isEmpty() || trackUrls.isEmpty() || mergeResolved)
            return Collections.emptyMap(); // skip me if not needed

        Map<VCSHashURL, Pair<String, Icon>> combinedInfo =
            new HashMap<VCSHashURL, Pair<String, Icon>>();

        Iterator<VCSHashURL> it = trackUrls.keySet().iterator();
        while (it.hasNext()) {
            VCSHashURL url = it.next();

            // Only files present on both sides and MODIFIED on both are tested. Added, removed or
            // renamed files on either side are never marked as conflicts.
            if (activeUrls.containsKey(url)) {
                GitFileInfo trStatus = trackUrls.get(url);
                GitFileInfo acStatus = activeUrls.get(url);

                // logic to work out combined combinedStatus;
                if (trStatus.getStatus().equals(GitFileInfo.Status.MODIFIED) &&
                    acStatus.getStatus().equals(GitFileInfo.Status.MODIFIED) &&

                    isConflict(client, url, _activeBranch, cmpBranch))

                    combinedInfo.put(url, new Pair<String, Icon>(Resource.get("BRANCH_CONFLICT"),
                                                                 OracleIcons.getIcon("union.png")));

            }
        }

        return combinedInfo;
    }

    /**
     * Check the repository is in merge resolved state
     *
     * @param client - Git client
     * @return true is merge resolve true else false
     */
    private boolean conflictState(GitClient client) throws GitException {
        // Returns true only for the MERGING_RESOLVED state; every other state gives false.
        GITCommandProgressMonitor monitor =
            new GITCommandProgressMonitor("getRepositoryState"); //$NON-NLS-1$
        GitRepositoryState state = client.getRepositoryState(monitor);
        if (state == GitRepositoryState.MERGING_RESOLVED)
            return true;
        return false;
    }

    /**
     * try and keep cmpBranch and alter only when its not set
     * @return a default compare branch, never tracking if combo box set. Or the tracking branch
     */
    private String getCompareBranch(Set<String> branches) {
        // Keeps the user's combo choice while that branch still exists, otherwise falls back to
        // the tracking branch. Example: a selected feature branch that was deleted gives the
        // tracking branch, or null if there is none.
        if (getBranchCompare() != null  && branches.contains(getBranchCompare()))
            return getBranchCompare();
        return _trackBranch;
    }

    /**
     * Determine if there is a conflict between the two revisions
     *
     * @param client
     * @param url
     * @param actBranch
     * @param cmpBranch
     *
     * @return true if conflicts exist
     * @throws GitException
     */
    private boolean isConflict(GitClient client, VCSHashURL url,
                               String actBranch, String cmpBranch) throws GitException {
        // Opens the file's content at each branch and at their common ancestor, then counts
        // conflicts in a three-way merge model. No ancestor content means no conflict.
        try (InputStream actIo =
                GITHistoryEntryProducer.openInputStream(url.getURL(), actBranch);
             InputStream cmpIo =
                GITHistoryEntryProducer.openInputStream(url.getURL(), cmpBranch)) {

            InputStream ancesterIO = getAncestor(client, url.getURL(), actBranch,
                                                 cmpBranch);

            if (ancesterIO == null)
                return false;

            // The file suffix is passed to every contributor, presumably so that the merge reads
            // all three texts as the same type.
            String type = URLFileSystem.getSuffix(url.getURL());

            CompareModel model =
                CompareModelFactory.createMergeModel(new InputStreamTextContributor(actIo, "", "", type),
                                                     new InputStreamTextContributor(cmpIo, "", "", type),
                                                     new InputStreamTextContributor(ancesterIO, "", "", type));
            return model.getConflictCount() > 0;
        } catch (Exception e) {
            GITProfile.getQualifiedLogger(getClass().getName()).log(Level.INFO,
                                                                    "Failed isConflict " +
                                                                    e.getMessage());
            // Any failure while reading or merging is logged and counted as a conflict, so files
            // that cannot be checked are flagged rather than hidden.
            return true;
        }
    }

    /**
     * Get the ancestor input stream
     *
     * @param client
     * @param url
     * @param actBranch
     * @param cmpBranch
     * @return the ancestor content, or null if it could not be read
     * @throws GitException
     */
    private InputStream getAncestor(GitClient client, URL url,
                                    String actBranch, String cmpBranch) throws GitException {
        // Finds the common ancestor commit of the two branches, then reads the file's content at
        // that commit into memory.
        String[] revisions = new String[] { actBranch, cmpBranch };
        GITCommandProgressMonitor monitor =
            new GITCommandProgressMonitor("catFile");

        Collection<File> files =
            GITUtil.convertURLToFile(new URL[] { url });

        GitRevisionInfo info =
            client.getCommonAncestor(revisions, monitor);

        ByteArrayOutputStream ancestorOS = new ByteArrayOutputStream();
        // Uses the first File converted from the URL. Returns null when catFile reports false, for
        // example when the file did not exist in the ancestor.
        if (client.catFile(files.toArray(new File[0])[0],
                                         info.getRevision(), ancestorOS, monitor))
            return new ByteArrayInputStream(ancestorOS.toByteArray());
        return null;
    }

    /**
     * Installs the model, then puts the ellipsis renderer on column 2 and the icon renderer on
     * column 1. Both renderers are created once and reused. Sorting is switched on and the columns
     * are sized.
     */
    private void installModel(GITBranchTableModel model) {
        getTable().setModel(model);
        
        if (_labelEllipseRenderer == null)
            _labelEllipseRenderer = new GITLabelTableCellEllipseRenderer();
            
        getTable().getColumnModel().getColumn(2).setCellRenderer(new GenericTableCellRenderer(_labelEllipseRenderer));
        
        if (_labelIconRenderer == null)
            _labelIconRenderer = new GITLabelTableCellIconRenderer();
        
        getTable().getColumnModel().getColumn(1).setCellRenderer(new GenericTableCellRenderer(_labelIconRenderer));
        
        getTable().setSorted(true);

        autoSizeCoumnstoFit(model);
    }

    /**
     * Collects each column's prototype value from the model's display properties and lets the
     * table size the columns to fit them.
     */
    private void autoSizeCoumnstoFit(GITBranchTableModel model) {
        // Update the Table so we can auto fit the columnes
        Object[] prototypeValues = new Object[model.getColumnCount()];
        for (int i = 0; i < prototypeValues.length; i++)
            prototypeValues[i] = model.getProperty(i).getPrototypeValue();
        getTable().autoSizeColumnsToFit(prototypeValues);
    }

    /**
     * Hoverable for table
     */
    private class BranchHoverable implements Hoverable {

        /**
         * Converts the screen point into table coordinates in place. It shows an info tip only
         * over a renamed or copied row, and only when the info flavor is requested; every other
         * position gets null.
         */
        public Hover hover(Point p, List<HoverFlavor> flavors) {

            SwingUtilities.convertPointFromScreen(p, getTable());

            int row = getTable().rowAtPoint(p);
            int col = getTable().columnAtPoint(p);

            if ((row < 0) || (col < 0))
                return null;

            GITBranchTableModel model =
                (GITBranchTableModel)getTable().getModel();
            BranchListItem item =
                (BranchListItem)model.getItem(row);

            if (item.getOrginal() != null && flavors.contains(HoverFlavor.getFlavor("info"))) {
                // The tip's title is the row's change type, and its body shows the original and
                // current platform paths.
                JPanel content = getContent(item);
                Hover hover =
                            new InfoTipHover(new ActionTemplate(null, item.getChangeType(),
                                                                content, null), InfoTipStyles.DEFAULT,
                                             getTable(),
                                             getHoverBounds(getTable(), p),
                                             HoverFlavor.getFlavor("data"));
                hover.showHover();
                return hover;
            }
            return null;
        }

        private JPanel getContent(BranchListItem item) {
            JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout());

            JLabel label = new JLabel(Resource.format("BRANCH_WASNOW", new String[] {URLFileSystem.getPlatformPathName(item.getOrginal()), URLFileSystem.getPlatformPathName(item.getURL())}));
            panel.add(label, BorderLayout.CENTER);
            return panel;
        }

        /**
         * A 3-pixel-wide strip around the cursor, with the cell's y and height. Example: x=50
         * gives a strip from x=49 to x=51. At x=0 the Math.max clamp stops the strip at 0.
         */
        protected Rectangle getHoverBounds(JTable table, Point p) {
            int row = table.rowAtPoint(p);
            int col = table.columnAtPoint(p);

            Rectangle bounds = table.getCellRect(row, col, false);
            return new Rectangle(Math.max(0, p.x - 1), bounds.y, 3,
                                 bounds.height);
        }
    }

    /**
     * Combo model whose contents are always replaced as a whole and kept sorted by
     * BranchComparator.
     */
    private class BranchComboBoxModel extends DefaultComboBoxModel {
        private Comparator _compare = new BranchComparator();

        /**
         * Clears, sorts a copy of the names, then appends them in that order. The clear also drops
         * the selection, so addElement selects the first name.
         */
        private void add(Set<String> branches) {
            removeAllElements();
            List<String> sBranches =
                new ArrayList<String>(branches);
            Collections.sort(sBranches, _compare);
            for (int b = 0; b < branches.size(); b++)
                addElement(sBranches.get(b));
        }

        /**
         * The tracking branch sorts first, then names containing "/" (remote-style), then the
         * rest. Each group is in natural String order. Example: alpha, origin/dev, origin/master
         * (tracking) and feature give origin/master, origin/dev, alpha, feature.
         */
        private class BranchComparator implements Comparator {
            public int compare(Object o1, Object o2) {

                // Returns 0 only when neither value is a String. Mixed input would reach the
                // String casts below.
                if (!(o1 instanceof String) && !(o2 instanceof String))
                    return 0;

                String s1 = (String)o1;
                String s2 = (String)o2;

                if (s1.equals(_trackBranch))
                    return -1;
                if (s2.equals(_trackBranch))
                    return 1;
                // extract out remotes stuff
                if (s1.contains("/") && !s2.contains("/"))
                    return -1;

                if (s2.contains("/") && !s1.contains("/"))
                    return 1;

                return s1.compareTo(s2);
            }
        }
    }
    
    /**
     * Label renderer for the location column that installModel installs on column 2; formatLabel
     * passes each label to Ellipses.setEllipsesLocation with the value 10.
     */
    private static class GITLabelTableCellEllipseRenderer extends LabelTableCellRenderer {

        public void formatLabel(JLabel label, JTable table, Object value,
                                boolean isSelected, boolean hasFocus, int row, int column) {
           Ellipses.setEllipsesLocation(label,
                                     10);
        }
    }
    
    /**
     * Shows the row item's icon in column 1. The icon is explicitly cleared when the item has
     * none, because the renderer component is reused and would otherwise keep an icon from an
     * earlier row.
     */
    private static class GITLabelTableCellIconRenderer extends DefaultTableCellRenderer {

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {
        super.getTableCellRendererComponent(table, value, isSelected,
                                            hasFocus, row, column);
        GITBranchTableModel model =
            (GITBranchTableModel)table.getModel();
        BranchListItem item =
            (BranchListItem)model.getItem(row);

        if (item.getIcon() != null)
            setIcon(item.getIcon());
        else
            setIcon(null);
        
        return this;
    }
        
    }
}
