/*
 * Editor tab for an installations folder on the current host: it lists the host's installations,
 * the instances using the selected installation, and a summary of the selected pair. Data flows
 * one way. refresh loads currentHost from the root node, and the installation list fills from that
 * host. A pick in that list sets selectedInstall and rebuilds the instance list, a pick there sets
 * selectedInstance, and updateContent turns both into attribute and value lists for the embedded
 * SummaryPanel. List selection events drive most of these calls, so rebuilding a list can itself
 * trigger a summary update.
 */
package oracle.dbtools.raptor.timesten.grid.editors;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.grid.object.InstallationObject;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.Context;
import oracle.ide.controller.IdeAction;
import oracle.ide.help.HelpInfo;

public class InstallFolderEditor extends TTBaseEditor {

    /**
     * Tab body holding both lists and the summary; it is created once in init.
     */
    private InstallSummaryPanel _summaryPanel;

    private HostObject          currentHost;
    /**
     * Key last read from the root node; refresh compares against it to tell a change of host from
     * a repeat refresh of the same host.
     */
    private Object              currentHostKey   = null;
    /**
     * Current picks in the two lists; each is null while its list has no selection, which leaves
     * the matching summary values blank or absent.
     */
    private InstanceObject      selectedInstance = null;
    private InstallationObject  selectedInstall  = null;
    /**
     * Labels of the four installation rows, shared by every instance of this editor; getValues
     * fills the values in this same order.
     */
    static List<String>         ATTRIBUTES       = new ArrayList<String>();
    static List<String>         ATTRIBUTES_EXT   = null;

    static {
        ATTRIBUTES.add(Messages.getString("TimesTenGrid.installation"));
        ATTRIBUTES.add(Messages.getString("TimesTenGrid.installLoc"));
        ATTRIBUTES.add(Messages.getString("TimesTenGrid.installSrc"));
        ATTRIBUTES.add(Messages.getString("TimesTenGrid.installRelease"));
    }

    static {
        // Instance rows; the leading empty label, matched by an empty value in getValues, makes a
        // blank spacer row between the installation group and the instance group.
        ATTRIBUTES_EXT = new ArrayList<String>();
        ATTRIBUTES_EXT.add("");
        ATTRIBUTES_EXT.add(Messages.getString("TimesTenGrid.instanceName"));
        ATTRIBUTES_EXT.add(Messages.getString("TimesTenGrid.instHome"));
        ATTRIBUTES_EXT.add(Messages.getString("TimesTenGrid.instType"));
    }

    public InstallFolderEditor() {
        init();
    }

    protected void init() {
        super.init();

        // The initialized flag makes repeat calls add nothing, so the Summary tab and the help
        // entry are created only once.
        if (!initialized) {
            _summaryPanel = new InstallSummaryPanel();
            _tabbedPane.addTab(Messages.getString("TimesTenGrid.summary"), _summaryPanel); //$NON-NLS-1$

            helpInfo = new HelpInfo(TimesTenHelpID.INSTALLATION_FOLDER_EDITOR.toString());
            initialized = true;
        }
    }

    @Override
    public void updateContent() {
        // refresh must run first, because updateInfo reads currentHost without a null check.
        refresh();
        _summaryPanel.updateInfo();
    }

    @Override
    public boolean handleEvent(IdeAction action, Context context) {
        // The base class handles the event first; only the refresh command is claimed here.
        super.handleEvent(action, context);

        // Rebuilds both lists even when the host is unchanged, a case that refresh alone skips;
        // updateContent then calls refresh again and redraws the summary.
        if (action.getCommandId() == REFRESH_ID) {
            refresh();
            _summaryPanel.updateInstallList();
            _summaryPanel.updateInstList();
            updateContent();
            return true;
        }
        return false;
    }

    /**
     * Loads the host the root node currently points at; the installation list is filled here when
     * a host first appears or the current host changes.
     */
    private void refresh() {
        // hostWasNull is true on the first load and whenever the key differs from the last one,
        // for example when switching between two hosts; Objects.equals treats two null keys as
        // equal.
        Object hostKey = TTGridRootNode.getInstance().getCurrentHost();
        boolean hostWasNull = (currentHost == null) || !Objects.equals(hostKey, currentHostKey);
        currentHostKey = hostKey;
        // getHost runs on every call, so the host object is looked up again even when the list is
        // not rebuilt.
        currentHost = currentGrid.getHost(TTGridRootNode.getInstance().getCurrentHost());
        if (hostWasNull) {
            _summaryPanel.updateInstallList();
        }
    }

    /**
     * The left side holds the installation and instance lists side by side and the right side
     * holds the summary; this panel is the one selection listener for both lists.
     */
    private class InstallSummaryPanel extends JPanel implements ListSelectionListener {

        private JPanel           _leftPanel;
        private JPanel           _installPanel;
        private JPanel           _instPanel;

        private JList<String>    _installList;
        private JList<String>    _instList;

        private JScrollPane      _installScrollPane;

        private JScrollPane      _instScrollPane;

        private DefaultListModel<String>  _installListModel;
        private DefaultListModel<String>  _instListModel;

        private SummaryPanel     _summPanel;

        public InstallSummaryPanel() {
            init();
        }

        private void init() {
            this.setLayout(new BorderLayout());
            initLeftPanel();
            initRightPanel();
            // Both halves get horizontal weight 1.0 and no vertical weight; placing the row at
            // PAGE_START keeps it at the top of the tab.
            JPanel p = new JPanel(new GridBagLayout());
            p.add(_leftPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
            p.add(_summPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
            this.add(p, BorderLayout.PAGE_START);
        }

        private void initRightPanel() {
            _summPanel = new SummaryPanel();
            _summPanel.setEmptyBorderOnScrollPane();
        }

        private void initLeftPanel() {
            _installPanel = new JPanel(new GridBagLayout());
            _installPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("TimesTenGrid.installations")));
            _installList = new JList<String>();
            // Single selection means getSelectedIndex names the one row that valueChanged needs.
            _installList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            _installList.addListSelectionListener(this);
            _installScrollPane = new JScrollPane(_installList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            _installPanel.add(_installScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
            _instPanel = new JPanel(new GridBagLayout());
            _instPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("TimesTenGrid.associatedInstances")));
            _instList = new JList<String>();
            _instList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            _instList.addListSelectionListener(this);
            _instScrollPane = new JScrollPane(_instList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            _instPanel.add(_instScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
            _leftPanel = new JPanel(new GridBagLayout());
            _leftPanel.add(_installPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
                    GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
            _leftPanel.add(_instPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.LINE_START,
                    GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
            // Fills the lists at construction; while no host or installation is loaded yet, they
            // stay empty.
            updateInstallList();
            updateInstList();
        }

        /**
         * Replaces the model instead of clearing it. setModel also drops the old selection, so the
         * check below finds none and selects row 0, which fires valueChanged and sets
         * selectedInstall. With no host or no installations, the method returns after installing
         * the empty model.
         */
        public void updateInstallList() {
            _installListModel = new DefaultListModel<String>();
            _installList.setModel(_installListModel);
            if ((currentHost == null) || currentHost.getInstallations().isEmpty()) {
                return;
            }
            for (InstallationObject obj : currentHost.getInstallations()) {
                // Appending at getSize keeps the host's own order of installations.
                _installListModel.insertElementAt(obj.getName(), _installListModel.getSize());
            }
            if (_installList.getSelectionModel().getMaxSelectionIndex() == -1) {
                _installList.getSelectionModel().setSelectionInterval(0, 0);
            }
        }

        public void updateInstList() {
            _instListModel = new DefaultListModel<String>();
            _instList.setModel(_instListModel);
            if ((selectedInstall == null) || selectedInstall.getInstancesUsing().isEmpty()) {
                return;
            }
            // Sorts the list returned by getInstancesUsing in place with Common.INSTANCE_ORDER, so
            // the list shows that order.
            Collections.sort(selectedInstall.getInstancesUsing(), Common.INSTANCE_ORDER);
            for (InstanceObject obj : selectedInstall.getInstancesUsing()) {
                _instListModel.insertElementAt(obj.getName(), _instListModel.getSize());
            }
            if (_instList.getSelectionModel().getMaxSelectionIndex() == -1) {
                _instList.getSelectionModel().setSelectionInterval(0, 0);
            }
        }

        /**
         * Builds the label list and hands it, with the matching values, to the summary through the
         * SummaryAttr and SummaryVals context properties. With no installations the installation
         * labels are left out, and a selected instance adds the four instance labels, so the usual
         * result is 4 or 8 labels.
         */
        public void updateInfo() {
            List<String> attributes = currentHost.getInstallations().isEmpty() ? new ArrayList<String>() : new ArrayList<String>(ATTRIBUTES);
            if (selectedInstance != null) {
                attributes.addAll(ATTRIBUTES_EXT);
            }
            List<String> values = getValues();
            context.setProperty("SummaryAttr", attributes);
            context.setProperty("SummaryVals", values);
            this._summPanel.loadContent(context);
        }

        /**
         * Returns values aligned with the labels from updateInfo: first one empty string per
         * label, then slots filled from row 0 upward. Example with both picks set: name, location,
         * source, release, an empty spacer, then instance name, home, and the Management or Data
         * text; with only an installation picked, just the first four.
         */
        public List<String> getValues() {
            List<String> values = new ArrayList<String>();
            int numAttributes = ATTRIBUTES.size();
            int currentRow = 0;
            for (int i = 0; i < numAttributes; i++) {
                values.add("");
            }
            if (selectedInstance != null) {
                int extraAttributes = ATTRIBUTES_EXT.size();
                for (int i = 0; i < extraAttributes; i++)
                    values.add("");
            }
            if (selectedInstall != null) {
                values.set(currentRow++, selectedInstall.getName());
                values.set(currentRow++, selectedInstall.getLocation());
                values.set(currentRow++, selectedInstall.getSource());
                values.set(currentRow++, selectedInstall.getSourceRelease());
            }
            if (selectedInstance != null) {
                values.set(currentRow++, "");
                values.set(currentRow++, selectedInstance.getName());
                values.set(currentRow++, selectedInstance.getHome());
                values.set(currentRow++, (selectedInstance.isMgmtInstance()) ? Messages.getString("TimesTenGrid.management") : Messages.getString("TimesTenGrid.data"));
            }
            return values;
        }

        @Override
        public void valueChanged(ListSelectionEvent e) {
            if (e.getSource() == _installList) {
                int i = _installList.getSelectedIndex();
                // An index of -1 after a cleared selection, or one past the end of a replaced
                // model, resets selectedInstall to null.
                if ((i >= 0) && (i < _installListModel.getSize())) {
                    selectedInstall = currentHost.getInstallation(_installListModel.get(i));
                } else {
                    selectedInstall = null;
                }
                updateInstList();
                // When instances exist, selecting the first one in updateInstList fires this
                // listener for the instance list, which updates the summary; so it is updated here
                // directly only when no instance will be selected.
                if ((selectedInstall == null) || selectedInstall.getInstancesUsing().isEmpty()) {
                    updateContent();
                }
                this.updateUI();
            } else if (e.getSource() == _instList) {
                int i = _instList.getSelectedIndex();
                if ((i >= 0) && (i < _instListModel.getSize())) {
                    // The instance is looked up on the host by its displayed name, not on the
                    // selected installation.
                    selectedInstance = currentHost.getInstance(_instListModel.get(i));
                } else {
                    selectedInstance = null;
                }
                // Every change in the instance selection, including a clear, redraws the summary.
                updateContent();
            }
        }
    }
}
