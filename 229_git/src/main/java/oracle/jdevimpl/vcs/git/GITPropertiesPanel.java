/*
 * Shows the Git properties of one file URL in a read-only Swing form that is built the first time
 * getComponent is called. The constructor creates the components, attaches resource labels, lays
 * them out, makes the value fields read-only, and then fills them. The status text and icon come
 * at once from the Git profile's status cache. The last commit and the active branch are fetched
 * by a background thread running a one-entry log and a branch listing. That thread writes into a
 * shared StatusData and pushes the values to the event dispatch thread through
 * EventQueue.invokeLater.
 */
package oracle.jdevimpl.vcs.git;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import oracle.ide.controls.OverlayIcon;
import oracle.ide.explorer.IconOverlay;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.util.Assert;
import oracle.ide.util.ResourceUtils;
import oracle.jdeveloper.vcs.generic.VCSProfileRegistry;
import oracle.jdeveloper.vcs.properties.PropertiesPanel;
import oracle.jdeveloper.vcs.spi.VCSStatus;
import oracle.jdevimpl.vcs.git.res.Resource;

import org.netbeans.libs.git.GitBranch;
import org.netbeans.libs.git.GitClient;
import org.netbeans.libs.git.GitException;
import org.netbeans.libs.git.GitRevisionInfo;
import org.netbeans.libs.git.SearchCriteria;

public class GITPropertiesPanel extends PropertiesPanel {
    /**
     * URL of the item whose properties are shown; it is the key for the status cache lookup and
     * the path handed to the background worker.
     */
    private URL _url;
    /**
     * Stays null until the first getComponent call; building it also starts the background fetch.
     */
    private GITPropertiesPanelUI _component;

    public GITPropertiesPanel(final URL url) {
        _url = url;
    }

    /**
     * Builds the UI only once per panel, so repeated calls on one instance return the same
     * component and do not start another worker thread.
     */
    public Component getComponent() {
        if (_component == null) {
            _component = new GITPropertiesPanelUI();
        }
        return _component;
    }

    public void stopWorkerThreads() {
    }

    private class GITPropertiesPanelUI extends JPanel {
        /**
         * Holds the values shared between the thread that builds the panel, the worker thread and
         * the event dispatch thread; a null field means "unknown, leave the component unchanged".
         */
        private StatusData _statusData;

        // UI components
        private JLabel _branchLabel;
        /**
         * Left-column captions, each tied to its value component by resComponents.
         */
        private JLabel _statusLabel;
        private JLabel _authorLabel;
        private JLabel _commitAuthorLabel;
        private JLabel _commitTimeLabel;
        private JLabel _revisionLabel;
        private JLabel _messageLabel;

        /**
         * The status is shown in a JLabel rather than a text field so that it can carry both the
         * tooltip text and the overlay icon.
         */
        private JLabel _statusValueLabel;

        /**
         * These become borderless and non-editable in initializeComponents, so their text can
         * still be selected but not changed.
         */
        private JTextField _branchValue;
        private JTextField _authorValue;
        private JTextField _commitAuthorValue;
        private JTextField _commitTimeValue;
        private JTextField _revisionValue;
        /**
         * The commit message area wraps at word boundaries and sits in a scroll pane that spans
         * both columns, so long messages scroll rather than widen the form.
         */
        private JTextArea _messageValue;

        /**
         * Creates a new GITPropertiesPanelUI   object.
         */
        GITPropertiesPanelUI() {
            // GridBagLayout is required because layoutComponents adds every child with
            // GridBagConstraints. The calls below must stay in this order: the fields are null
            // until createComponents runs, and populatePropertyComponents updates components that
            // must already exist.
            super(new GridBagLayout());

            // create all components
            createComponents();

            // resource all components
            resComponents();

            // lay out the dialog
            layoutComponents();

            // initialize the components
            initializeComponents();

            // set up the content for the view
            populatePropertyComponents();
        }

        /**
         * Create all UI comnponents.
         */
        private void createComponents() {
          _branchLabel       = new JLabel();
          _statusLabel       = new JLabel();
          _authorLabel       = new JLabel();
          _commitAuthorLabel = new JLabel();
          _commitTimeLabel   = new JLabel();
          _revisionLabel     = new JLabel();
          _messageLabel      = new JLabel();
          _statusValueLabel  = new JLabel();

          _branchValue       = new JTextField();
          _authorValue       = new JTextField();
          _commitAuthorValue = new JTextField();
          _commitTimeValue   = new JTextField();
          _revisionValue     = new JTextField();
          _messageValue      = new JTextArea();
        }

        /**
         * Resource all the components.
         */
        private void resComponents() {
            // Each call passes a caption label, the component it describes, and that property's
            // resource string. The status caption is paired with the JLabel _statusValueLabel, not
            // with a text field.
            ResourceUtils.resLabel(_branchLabel,
                                   _branchValue,
                                   Resource.get("PROPERTY_BRANCH"));
            ResourceUtils.resLabel(_statusLabel,
                                   _statusValueLabel,
                                   Resource.get("PROPERTY_STATUS"));

            ResourceUtils.resLabel(_authorLabel,
                                   _authorValue,
                                   Resource.get("PROPERTY_AUTHOR"));
            ResourceUtils.resLabel(_commitAuthorLabel,
                                   _commitAuthorValue,
                                   Resource.get("PROPERTY_COMMIT_AUTHOR"));
            ResourceUtils.resLabel(_commitTimeLabel,
                                   _commitTimeValue,
                                   Resource.get("PROPERTY_COMMIT_TIME"));
            ResourceUtils.resLabel(_revisionLabel,
                                   _revisionValue,
                                   Resource.get("PROPERTY_REVISION"));
            ResourceUtils.resLabel(_messageLabel,
                                   _messageValue,
                                   Resource.get("PROPERTY_MESSAGE"));
        }

        /**
         * Initialize the components.
         */
        private void initializeComponents() {
            // initialize property components
            initializePropertyComponents(_branchLabel, _branchValue);
            // The status value label is not passed here; it is a JLabel, and the helper only
            // changes JTextComponent instances anyway.
            initializePropertyComponents(_authorLabel, _authorValue);
            initializePropertyComponents(_commitAuthorLabel,
                                         _commitAuthorValue);
            initializePropertyComponents(_commitTimeLabel, _commitTimeValue);
            initializePropertyComponents(_revisionLabel, _revisionValue);
            // The message uses the text-area variant so that it gets line wrapping and a five-row
            // preferred height instead of single-line behaviour.
            initializePropertyComponentsText(_messageLabel, _messageValue);
        }

        /**
         * Utility method for initializing property components.
         */
        private void initializePropertyComponentsText(JLabel label,
                                                      JTextArea field) {
            // A null field makes this a no-op.
            if (field != null) {
                field.setBorder(BorderFactory.createEmptyBorder());
                field.setEditable(false);
                field.setLineWrap(true);
                field.setWrapStyleWord(true);
                // Five rows set only the preferred height; longer messages are reached through the
                // scroll pane added in layoutComponents.
                field.setRows(5);
            }
        }

        /**
         * Utility method for initializing property components.
         */
        private void initializePropertyComponents(final JLabel label,
                                                  final JComponent propertyComponent) {
            // Components that are not JTextComponents are returned unchanged.
            if (propertyComponent instanceof JTextComponent) {
                JTextComponent textComponent =
                        (JTextComponent)propertyComponent;
                textComponent.setBorder(BorderFactory.createEmptyBorder());
                textComponent.setEditable(false);
            }
        }

        /**
         * Lay out the dialog.
         */
        private void layoutComponents() {
            // Captions get a 5-pixel right inset and values a 5-pixel left inset, so the two
            // columns are 10 pixels apart.
            Insets lblInsets = new Insets(5, 0, 5, 5);
            Insets txtInsets = new Insets(5, 5, 5, 0);

            // Rows 0 to 5 each place a caption in column 0 with weight 0 and a value in column 1
            // with weight 1.0 and horizontal fill, so all extra width goes to the value column.
            add(_branchLabel,
                new GridBagConstraints(0, 0, 1, 1,
                                       0.0, 0.0, GridBagConstraints.WEST,
                                       GridBagConstraints.NONE, lblInsets, 0,
                                       0));
            add(_branchValue,
                new GridBagConstraints(1, 0, 1, 1,
                                       1.0, 0.0, GridBagConstraints.WEST,
                                       GridBagConstraints.HORIZONTAL,
                                       txtInsets, 0, 0));
            add(_statusLabel,
                new GridBagConstraints(0, 1, 1, 1,
                                       0.0, 0.0, GridBagConstraints.WEST,
                                       GridBagConstraints.NONE, lblInsets, 0,
                                       0));
            add(_statusValueLabel,
                new GridBagConstraints(1, 1, 1, 1,
                                       1.0, 0.0, GridBagConstraints.WEST,
                                       GridBagConstraints.HORIZONTAL,
                                       txtInsets, 0, 0));
            add(_authorLabel,
                new GridBagConstraints(0, 2, 1, 1,
                                       0.0, 0.0, GridBagConstraints.WEST,
                                       GridBagConstraints.NONE, lblInsets, 0,
                                       0));
            add(_authorValue,
                new GridBagConstraints(1, 2, 1, 1,
                                       1.0, 0.0, GridBagConstraints.WEST,
                                       GridBagConstraints.HORIZONTAL,
                                       txtInsets, 0, 0));
            add(_commitAuthorLabel,
                new GridBagConstraints(0, 3, 1, 1,
                                       0.0, 0.0, GridBagConstraints.WEST,
                                       GridBagConstraints.NONE, lblInsets, 0,
                                       0));
            add(_commitAuthorValue,
                new GridBagConstraints(1, 3, 1, 1,
                                       1.0, 0.0, GridBagConstraints.WEST,
                                       GridBagConstraints.HORIZONTAL,
                                       txtInsets, 0, 0));
            add(_commitTimeLabel,
                new GridBagConstraints(0, 4, 1, 1,
                                       0.0, 0.0, GridBagConstraints.WEST,
                                       GridBagConstraints.NONE, lblInsets, 0,
                                       0));
            add(_commitTimeValue,
                new GridBagConstraints(1, 4, 1, 1,
                                       1.0, 0.0, GridBagConstraints.WEST,
                                       GridBagConstraints.HORIZONTAL,
                                       txtInsets, 0, 0));
            add(_revisionLabel,
                new GridBagConstraints(0, 5, 1, 1,
                                       0.0, 0.0, GridBagConstraints.WEST,
                                       GridBagConstraints.NONE, lblInsets, 0,
                                       0));
            add(_revisionValue,
                new GridBagConstraints(1, 5, 1, 1,
                                       1.0, 0.0, GridBagConstraints.WEST,
                                       GridBagConstraints.HORIZONTAL,
                                       txtInsets, 0, 0));
            // Row 6 holds only the message caption, anchored north-west; an empty filler panel
            // takes column 1 so the caption keeps its place while the message itself goes on the
            // next row.
            add(_messageLabel,
                new GridBagConstraints(0, 6, 1, 1,
                                       0.0, 0.0, GridBagConstraints.NORTHWEST,
                                       GridBagConstraints.NONE, lblInsets, 0,
                                       0));

            // filler beside the message label
            add(new JPanel(),
                new GridBagConstraints(1, 6, 1, 1,
                                       1.0, 0.0, GridBagConstraints.NORTHWEST,
                                       GridBagConstraints.HORIZONTAL,
                                       txtInsets, 0, 0));

            // On row 7 the scroll pane spans both columns with weights 1.0 and 1.0 and fills both
            // ways, so it takes all extra vertical and horizontal space.
            JScrollPane scrollPane = new JScrollPane(_messageValue);
            add(scrollPane,
                new GridBagConstraints(0, 7, 2, 1,
                                       1.0, 1.0, GridBagConstraints.NORTHWEST,
                                       GridBagConstraints.BOTH, new Insets(3, 0, 3,
                                                                            3),
                                       0, 0));
        }

        /**
         * Set up the contents of the components: the status immediately,
         * the commit and branch properties on a worker thread.
         */
        private void populatePropertyComponents() {
            // populate all data for components
            _statusData = new StatusData();
            // Placeholder for the commit fields until the worker replaces it. If the log command
            // fails, the placeholder stays on screen.
            final String busyText = Resource.get("PROPERTIES_BUSY");
            // set up the immediate properties first
            try {
                // Looks up the Git profile by id and reads the cached status for this URL. Any
                // exception along this chain, including a cast failure, is caught below.
                VCSStatus status =
                    (VCSStatus)VCSProfileRegistry.getInstance().getProfile("oracle.jdeveloper.git").getPolicyStatusCache().get(_url);
                // The status text shown is the overlay's tooltip text.
                _statusData._status =
                        status.getOverlay().getToolTipText();
                _statusData._statusIcon = getStatusIcon(_url, status);
            } catch (Exception e) {
                Assert.printStackTrace(e);
                // An empty string still reaches setText and clears the label, whereas a null icon
                // is skipped by _updateAsynchronousValueComponents, so no icon is shown.
                _statusData._status = "";
                _statusData._statusIcon = null;
            }

            // The branch is deliberately not given the busy text. It stays null, so the branch
            // field is left empty until the worker finds an active branch.
            _statusData._author = busyText;
            _statusData._commitAuthor = busyText;
            _statusData._commitRevision = busyText;
            _statusData._commitTime = busyText;
            _statusData._message = busyText;

            // now set up the delayed properties
            setAsynchronousValueComponentsEnabled(false);
            // Both calls are queued with invokeLater before the thread starts, so on the event
            // queue they run before the worker's final update and re-enable calls, which are
            // posted later.
            updateAsynchronousValueComponents();
            // The worker receives the same URL; all of its results reach the UI only through the
            // calls in its finally block.
            new Thread(new AsynchronousValueWorker(_url),
                       "GIT Properties (Asynchronous)").start();
        }

        /**
         * Combines the node's own icon with the status overlay icon. If both exist, the result is
         * an OverlayIcon of the two; if only one exists, that one is returned; if neither exists,
         * or no node is found for the URL, the result is null and no icon is set.
         */
        private Icon getStatusIcon(URL url, VCSStatus status) {
            Node node = NodeFactory.find(url);
            if (node == null) {
                return null;
            }
            Icon icon = node.getIcon();
            Icon overlayIcon = null;

            IconOverlay overlay = status.getOverlay();
            if (overlay != null) {
                // getDisplayable().getIcon() may give null, which falls through to returning the
                // plain node icon.
                overlayIcon = overlay.getDisplayable().getIcon();
            }

            if (overlayIcon == null)
                return icon;
            if (icon == null)
                return overlayIcon;

            return new OverlayIcon(icon, overlayIcon);
        }

        /**
         * Enables or disables all value components for properties that must be
           loaded asynchronously.
         * This method may be called from any thread.
         */
        private void setAsynchronousValueComponentsEnabled(final boolean enabled) {
            // Safe to call from the worker thread because the actual enable or disable is deferred
            // to the event dispatch thread.
            EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        _setAsynchronousValueComponentsEnabled(enabled);
                    }
                });
        }

        /**
         * May only be invoked from the AWT event dispatch thread.
         */
        private void _setAsynchronousValueComponentsEnabled(final boolean enabled) {
            // The branch field is not toggled, so it stays enabled while the branch list loads;
            // only the five commit fields are greyed out.
            _authorValue.setEnabled(enabled);
            _commitAuthorValue.setEnabled(enabled);
            _commitTimeValue.setEnabled(enabled);
            _revisionValue.setEnabled(enabled);
            _messageValue.setEnabled(enabled);
        }

        /**
         * Updates the value components for properties that must be loaded
         * asynchronously.
         */
        private void updateAsynchronousValueComponents() {
            EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        _updateAsynchronousValueComponents();
                    }
                });
        }

        /**
         * May only be invoked from the AWT event dispatch thread.
         */
        private void _updateAsynchronousValueComponents() {
            // Null values are skipped so each component keeps its current text. For example, if no
            // active branch is found, _branch stays null and the branch field remains empty.
            if (_statusData._branch != null) {
                _branchValue.setText(_statusData._branch);
            }
            if (_statusData._status != null) {
                _statusValueLabel.setText(_statusData._status);
                // The status label's accessible description mirrors its text for assistive
                // technologies.
                _statusValueLabel.getAccessibleContext().setAccessibleDescription(_statusData._status);
            }
            if (_statusData._statusIcon != null) {
                _statusValueLabel.setIcon(_statusData._statusIcon);
            }
            if (_statusData._author != null) {
                _authorValue.setText(_statusData._author);
            }
            if (_statusData._commitAuthor != null) {
                _commitAuthorValue.setText(_statusData._commitAuthor);
            }
            if (_statusData._commitRevision != null) {
                _revisionValue.setText(_statusData._commitRevision);
            }
            if (_statusData._commitTime != null) {
                _commitTimeValue.setText(_statusData._commitTime);
            }
            if (_statusData._message != null) {
                _messageValue.setText(_statusData._message);
            }
        }

        /**
         * Worker thread class for updating asynchronous properties.
         */
        private class AsynchronousValueWorker implements Runnable {
            /**
             * Receives the same URL as the outer panel and is used to get the client and the log
             * path.
             */
            private final URL _url;

            /**
             * Creates a new AsynchronousValueWorker   object.
             */
            AsynchronousValueWorker(URL url) {
                _url = url;
            }

            public void run() {
                GitClient client = null;
                try {
                    // A client is obtained for each run and released in the finally block, whether
                    // the commands succeed or fail.
                    client = GITClientAdaptor.getClient(_url);

                    // Errors from the commands are collected on the monitor and checked with
                    // getError after each command.
                    GITCommandProgressMonitor monitor = new GITCommandProgressMonitor("log");

                    // The URL is converted to a platform path so that the log is limited to this
                    // one file.
                    File[] file =  new File[]{new File(URLFileSystem.getPlatformPathName(_url))};

                    SearchCriteria search = new SearchCriteria();
                    search.setFiles(file);
                    // A limit of 1 returns only the newest commit touching the file, following
                    // renames and counting merge commits.
                    search.setLimit(1);
                    search.setFollowRenames(true);
                    search.setIncludeMerges(true);

                    GitRevisionInfo[] info = client.log(search, monitor);
                    if (monitor.getError() == null) {
                        // An empty result, as for a file with no history, sets every commit field
                        // to "", which replaces the busy text.
                        _statusData._author =
                                info.length > 0 ? info[0].getAuthor().getName() : "";
                        _statusData._commitAuthor =
                                info.length > 0 ? info[0].getCommitter().getName() : "";
                        _statusData._commitRevision =
                                info.length > 0 ? info[0].getRevision() : "";
                        _statusData._commitTime =
                                info.length > 0 ? (new Date(info[0].getCommitTime())).toString() : "";
                        _statusData._message =
                                info.length > 0 ? info[0].getFullMessage() : "";
                    } else {
                        // On a log error the commit fields keep the busy text, because none of
                        // them is assigned.
                        GITProfile.getQualifiedLogger(GITPropertiesPanel.class.getName())
                            .log(Level.WARNING, monitor.getError());
                    }

                    monitor.setOperation("branches");

                    // The branch is set only when there is no error and the map is not empty. Even
                    // then, getActiveBranch may return null, which leaves the branch field
                    // unchanged.
                    Map<String, GitBranch> branches =
                        client.getBranches(false, monitor);
                    if (monitor.getError() == null && !branches.isEmpty()) {
                        String activeBranch = getActiveBranch(branches);
                        _statusData._branch = activeBranch;
                    }

                } catch (GitException e) {
                    // A GitException from either command skips the remaining steps. Fields not yet
                    // assigned keep their busy text, and the branch stays null.
                    GITProfile.getQualifiedLogger(GITPropertiesPanel.class.getName())
                        .log(Level.WARNING, e.getMessage());
                    Assert.printStackTrace(e);
                } finally {
                    // Running these in finally makes sure the UI receives the final values and the
                    // commit fields are re-enabled even after a failure. They are queued after the
                    // constructor's disable call, so the fields always end up enabled.
                    updateAsynchronousValueComponents();
                    setAsynchronousValueComponentsEnabled(true);
                    if (client != null) {
                        client.release();
                    }
                }
            }

            /**
             * Returns the name from the first branch whose isActive() is true, in the map's
             * iteration order. It uses the branch's own name rather than the map key, and returns
             * null when no branch is active.
             */
            private String getActiveBranch(Map<String, GitBranch> branches) {
                Iterator<String> it = branches.keySet().iterator();
                while (it.hasNext()) {
                    String name = it.next();
                    GitBranch branch = branches.get(name);
                    if (branch.isActive()) {
                        return branch.getName();
                    }
                }
                return null;
            }

        }

        /**
         * Bundles status information together.
         */
        private class StatusData {
            /**
             * Only _branch can remain null after the worker has run; the five commit fields always
             * start as the busy text.
             */
            private String _branch;
            private String _status;
            private Icon _statusIcon;
            private String _author;
            private String _commitAuthor;
            private String _commitTime;
            private String _commitRevision;
            private String _message;

        }
    }
}
