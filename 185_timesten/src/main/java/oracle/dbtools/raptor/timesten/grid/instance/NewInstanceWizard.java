/*
 * Lets the user choose or create a host and an installation, enter instance details, and then
 * either create a grid instance or replace a management instance through grid commands run on
 * background workers. initGUI builds the host, installation and instance rows, and listeners keep
 * the installation list in step with the chosen host through the updateInstallationsCmb runnable.
 * The newHost and newInstall objects are filled by sub-dialogs. Comparing them by identity with
 * the combo selections tells a worker whether to create that host or installation remotely before
 * the instance. When an instance to replace is given, searchMgmtStandby runs during construction
 * and sets mgmtStandby and activeMgmt, which replaceMgmtInstance later reads. Each worker checks
 * the instance location, optionally creates it, then creates the host, installation and instance
 * in that order, and finally reloads the grid model.
 */
package oracle.dbtools.raptor.timesten.grid.instance;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.logging.Logger;

import javax.json.JsonException;
import javax.json.JsonObject;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.CustomProgressMonitor;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.GridCommandExecutor;
import oracle.dbtools.raptor.timesten.grid.NewStandaloneHostPanel;
import oracle.dbtools.raptor.timesten.grid.TTGUIBasePanel;
import oracle.dbtools.raptor.timesten.grid.installations.InstallationCreatePanel;
import oracle.dbtools.raptor.timesten.grid.navigator.GridMouseListener;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.grid.object.InstallationObject;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.dbtools.raptor.timesten.utils.TimesTenHelpID;
import oracle.ide.Ide;
import oracle.ide.help.HelpSystem;
import oracle.ide.nulls.NullPrintStream;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Dialog body whose OK handling lives in actionPerformed; _okButton and _dialog come from the base
 * panel and are compared against and disposed here.
 */
public class NewInstanceWizard extends TTGUIBasePanel {

    private JLabel useExistingHostLbl;
    private JComboBox<HostObject> existingHostsCmb;
    private JButton newHostBtn;
    private JLabel useExistingInstallLbl;
    private JComboBox<InstallationObject> existingInstallCmb;
    private JButton newInstallBtn;

    /**
     * Grid that is current in the navigator root at construction time; every remote command goes
     * through its executor.
     */
    private GridObject grid;

    private NewInstancePanel newInstancePanel;
    private NewStandaloneHostPanel newHostPanel;
    private InstallationCreatePanel newInstallPanel;
    
    /**
     * Placeholders filled in by the New host and New installation sub-dialogs; they are not part
     * of the grid's lists until a worker creates them remotely.
     */
    private HostObject newHost;
    private InstallationObject newInstall;

    /**
     * Assigned near the end of initGUI, after the listeners that call it are registered; this
     * works only because those listeners run it at event time, not while they are being attached.
     */
    private Runnable updateInstallationsCmb;
    /**
     * Entry with name " " and an empty location that is shown when the selected host has no
     * installations, so the combo is never empty; actionPerformed rejects it by identity.
     */
    private InstallationObject dummy;

    private static final Logger _logger = Logger.getLogger(NewInstanceWizard.class.getName());

    /**
     * createAsMgmtInstance picks the create command and help topic; replaceMgmt is true only when
     * an instance to replace was passed in.
     */
    private boolean createAsMgmtInstance;
    private boolean replaceMgmt;
    /**
     * Both are set by searchMgmtStandby: activeMgmt is true when the replaced instance is the
     * active one, and mgmtStandby is the other management instance used during the swap.
     */
    private boolean activeMgmt;
    private InstanceObject mgmtInstance;
    private InstanceObject mgmtStandby;

    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance without replacing any management instance.
     */
    public NewInstanceWizard(boolean createAsMgmtInstance) {
    	this(createAsMgmtInstance, null);
    }
    
    /**
     * replaceMgmt is derived from mgmtInstance being non-null. dummy and grid must exist before
     * initGUI, which reads the grid's hosts and may add dummy. The help topic is the replace topic
     * only when both createAsMgmtInstance and mgmtInstance are given.
     */
    public NewInstanceWizard(boolean createAsMgmtInstance, InstanceObject mgmtInstance) {
    	this.replaceMgmt = mgmtInstance!=null;
    	this.mgmtInstance = mgmtInstance;
        this.createAsMgmtInstance = createAsMgmtInstance;
        dummy = new InstallationObject(null, " ");
        dummy.setLocation("");
        grid = TTGridRootNode.getInstance().getGrid(TTGridRootNode.getInstance().getCurrentGrid());
        initGUI();
        if (createAsMgmtInstance) {
        	if (this.mgmtInstance != null) {
        		HelpSystem.getHelpSystem().registerTopic(this, TimesTenHelpID.MGMT_INST_REPLACE.toString());
        	} else {
        		HelpSystem.getHelpSystem().registerTopic(this, TimesTenHelpID.GRID_NEW_MGMT_INSTANCE.toString());
        	}
        } else {
            HelpSystem.getHelpSystem().registerTopic(this, TimesTenHelpID.GRID_NEW_DATA_INSTANCE.toString());
        }
    }

    /**
     * Builds three stacked rows: the host chooser, the installation chooser and the instance
     * details panel. It wires the New buttons and the host listener, and starts the standby lookup
     * when replacing.
     */
    private void initGUI() {
        // get a list of hosts in grid -- either to add instance to an existing host or to create a host and add it to the new host
        this.setLayout(new GridBagLayout());
        // A fresh placeholder pair per wizard, so repeated New clicks edit the same objects
        // instead of piling up entries.
        newHost = new HostObject();
        newInstall = new InstallationObject(null, null);
        JPanel hostPanel = new JPanel(new GridBagLayout());
        
        existingHostsCmb = new JComboBox<HostObject>();
        useExistingHostLbl = new JLabel(Messages.getString("TimesTenGrid.selectHost"));
        newHostBtn = new JButton(Messages.getString("TimesTenGrid.new"));
        for (HostObject ho : grid.getHosts()) {
            existingHostsCmb.addItem(ho);
        }
        // Each chooser row is laid out as label, combo and button; only the combo has horizontal
        // weight 1.
        hostPanel.add(useExistingHostLbl, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        hostPanel.add(existingHostsCmb, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.LINE_END,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        hostPanel.add(newHostBtn, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_END,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        hostPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("TimesTenGrid.selectHost")));
        
        
        JPanel installPanel = new JPanel(new GridBagLayout());
        existingInstallCmb = new JComboBox<InstallationObject>();
        useExistingInstallLbl = new JLabel(Messages.getString("TimesTenGrid.selectInstallation"));
        newInstallBtn = new JButton(Messages.getString("TimesTenGrid.new"));
        // The installation list starts from the host the combo selected on its own, which is the
        // first host added to it.
        for (InstallationObject io : ((HostObject)existingHostsCmb.getSelectedItem()).getInstallations()) {
            existingInstallCmb.addItem(io);
        }
        installPanel.add(useExistingInstallLbl, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 25), 0, 0));
        installPanel.add(existingInstallCmb, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.LINE_END,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        installPanel.add(newInstallBtn, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_END,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        installPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("TimesTenGrid.selectInstallation")));
        
        // The instance panel takes its default values from the initially selected host.
        newInstancePanel = new NewInstancePanel((HostObject)existingHostsCmb.getSelectedItem(), createAsMgmtInstance);
        
        // Opens the new-host dialog. isOkd is checked once setVisible returns, and only an
        // accepted dialog changes the host list.
        newHostBtn.addActionListener(e -> {
            newHostPanel = new NewStandaloneHostPanel();
            JEWTDialog dialog = UIUtils.createPanelDialog(newHostPanel, Messages.getString("TimesTenGrid.newHost"),
                    newHostPanel);
            newHostPanel.setDialog(dialog);
            dialog.setButtonMask(6);
            // Setting the size, minimum, preferred and maximum size all to 450x300 keeps the
            // dialog at that fixed size.
            Dimension panelDimension = new Dimension(450, 300);
            dialog.setSize(panelDimension);
            dialog.setMinimumSize(panelDimension);
            dialog.setPreferredSize(panelDimension);
            dialog.setMaximumSize(panelDimension);
            dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            IdeUtil.centerWindow(Ide.getMainWindow(), dialog);
            dialog.addCustomButton(newHostPanel.getOkButton());
            // The dialog edits the shared newHost object in place, so the data entered is what the
            // worker later creates.
            newHostPanel.setHostInfo(newHost);
            newHostPanel.setIsStandAlone(false);
            dialog.setVisible(true);
            if (newHostPanel.isOkd()) {
                // The list is rebuilt from the grid's hosts and newHost is appended once, because
                // newHost is not in the grid yet; reopening the dialog therefore never duplicates
                // it.
                existingHostsCmb.removeAllItems();
                for (HostObject ho : grid.getHosts()) {
                    existingHostsCmb.addItem(ho);
                }
                existingHostsCmb.addItem(newHost);
                existingHostsCmb.setSelectedItem(newHost);
                // The installations and instance defaults are refreshed explicitly for the newly
                // selected host.
                updateInstallationsCmb.run();
                newInstancePanel.setDefaultInstanceInfo((HostObject)existingHostsCmb.getSelectedItem()); // host has changed, set default instance info for the new host
            }     
        });
        // itemStateChanged fires for both deselection and selection, and also while removeAllItems
        // empties the combo. The null check skips the moment when nothing is selected.
        existingHostsCmb.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if((HostObject)existingHostsCmb.getSelectedItem() != null) {
                    updateInstallationsCmb.run();
                    newInstancePanel.setDefaultInstanceInfo((HostObject)existingHostsCmb.getSelectedItem());     
                }
            }
        });

        // Binds newInstall to the currently selected host before the dialog edits it, so the
        // create-installation command later runs on that host.
        newInstallBtn.addActionListener(e -> {
            newInstallPanel = new InstallationCreatePanel((HostObject)existingHostsCmb.getSelectedItem());
            newInstall.setHost((HostObject)existingHostsCmb.getSelectedItem());
            JEWTDialog dialog = UIUtils.createPanelDialog(newInstallPanel,
                    Messages.getString("TimesTenGrid.newInstallation"), newInstallPanel);
            newInstallPanel.setDialog(dialog);
            dialog.setButtonMask(6);
            // Same fixed-size approach as the host dialog, here 500x320.
            Dimension panelDimension = new Dimension(500, 320);
            dialog.setSize(panelDimension);
            dialog.setMinimumSize(panelDimension);
            dialog.setPreferredSize(panelDimension);
            dialog.setMaximumSize(panelDimension);
            dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            IdeUtil.centerWindow(Ide.getMainWindow(), dialog);
            dialog.addCustomButton(newInstallPanel.getOkButton());
            newInstallPanel.setInstallation(newInstall);
            dialog.setVisible(true);
            if (newInstallPanel.isOkd()) {
                // The host's real installations are reloaded first, then newInstall is appended
                // and selected; it stays listed only until the host selection changes and this
                // runnable rebuilds the list.
                updateInstallationsCmb.run();
                existingInstallCmb.addItem(newInstall);
                existingInstallCmb.setSelectedItem(newInstall);                
            }                   
        });
        
        
        // Rebuilds the installation combo from the selected host. An empty installation list
        // yields the single dummy entry, which OK later refuses.
        this.updateInstallationsCmb = () -> { 
            existingInstallCmb.removeAllItems();
            if (!((HostObject)existingHostsCmb.getSelectedItem()).getInstallations().isEmpty()) {
                for (InstallationObject io : ((HostObject)existingHostsCmb.getSelectedItem()).getInstallations()) {
                    existingInstallCmb.addItem(io);
                }
            } else {
                existingInstallCmb.addItem(dummy);
            }
        };
        
        this.add(hostPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_START,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        this.add(installPanel, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_START,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        
        // The instance panel is the only row with vertical weight and BOTH fill, so it absorbs any
        // extra dialog space.
        this.add(newInstancePanel, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        // The search runs asynchronously on its own worker, so the panel finishes building before
        // the standby is known.
        if (replaceMgmt) {
        	// replacing an existing mgmt instance:
        	// forces a refresh of all mgmt instances and looks up the standby
        	searchMgmtStandby();
        }
        setNames();
    }

    /**
     * Runs the whole creation on a SwingWorker with a non-cancellable progress monitor. Messages
     * and progress reach the monitor as "message", "progress" and "error" property changes.
     */
    private void createInstance() {

        final CustomProgressMonitor _progressMonitor = new CustomProgressMonitor(Ide.getMainWindow(), 
                Messages.getString("TimesTenGrid.creatingGridObjects"),
                MessageFormat.format(Messages.getString("TimesTenGrid.creatingGridObjects"), newInstancePanel.getName(), ((HostObject)existingHostsCmb.getSelectedItem()).getName()), null);
        _progressMonitor.setCancellable(false);

        SwingWorker<Void, Void> swingWorker = new SwingWorker<Void, Void>() {
            // The user's answer when the location check fails; true means create the directory and
            // continue.
            boolean createDir;

            @Override
            protected Void doInBackground() throws Exception {
                _progressMonitor.start();
                // The tree expansion is saved here and restored in done once the refreshed grid is
                // shown.
                GridMouseListener.expander.saveExpansionState();
                HostObject host = (HostObject)existingHostsCmb.getSelectedItem();
                InstallationObject install = (InstallationObject)existingInstallCmb.getSelectedItem();
                // Identity comparisons with the placeholders decide whether the host or
                // installation must be created before the instance.
                boolean newHostSelected = host == newHost;
                boolean newInstallSelected = (InstallationObject)existingInstallCmb.getSelectedItem() == newInstall;
                // first check if instance location is writable, and if not provide an opportunity to create it
                firePropertyChange("message", null, Messages.getString("TimesTenGrid.checkingInstanceLoc"));
                GridCommand checkDirCommand = GridCommand.PERL_CHECK_INSTANCE_LOCATION;
                checkDirCommand.prepareCommand(host.getInternalAddress(), newInstancePanel.getInstanceLocation());
                try {
                    // Output is discarded; only a GridCommandException signals that the location
                    // check failed.
                    grid.getExecutor().executePerlScriptCommand(checkDirCommand, new NullPrintStream());
                } catch (GridCommandException gce) {
                    // exit status 4: the host could not be found
                    if (grid.getExecutor().getSSHChannel().getLastCommandExitStatus() == 4) {
                        MessageDialog.error(Ide.getMainWindow(), MessageFormat.format(Messages.getString("TimesTenGrid.hostNotFoundNamed"), host.getName()),
                                Messages.getString("TimesTenGrid.hostNotFoundTitle"), null);
                        firePropertyChange("error", null, Messages.getString("TimesTenGrid.hostNotFoundMessage"));
                        createDir = false;
                    } else {
                        firePropertyChange("message", null, Messages.getString("TimesTenGrid.instanceLocError"));
                        createDir = showLocationMissingWarning(newInstancePanel.getInstanceLocation(), host.getName());
                    }
                    // Declining cancels the worker and throws, so doInBackground stops before any
                    // creation step; done then reports the cancellation.
                    if (!createDir) {
                        cancel(true);
                        throw new Exception();
                    } else {
                        firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.creatingPath"), 
                                newInstancePanel.getInstanceLocation(), host.getInternalAddress()));
                        GridCommand createDirCmd = GridCommand.CREATE_REMOTE_DIR;
                        createDirCmd.prepareCommand(host.getInternalAddress(), newInstancePanel.getInstanceLocation());
                        // A failure creating the directory is outside the later catch, so it also
                        // ends doInBackground before anything is created.
                        grid.getExecutor().executePerlScriptCommand(createDirCmd, new NullPrintStream());
                    }
                }
                try {
                    // The dialog is closed only after the location step, so a declined or failed
                    // check leaves the wizard open for another try.
                    _dialog.dispose();
                    if (newHostSelected) {
                        // The host is created first, because the installation and instance
                        // commands refer to it by name.
                        GridCommand addHostCmd = GridCommand.HOST_FULL_CREATE;
                        addHostCmd.prepareHostCreateCommand(host);
                        firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.creatingHost"), host));
                        grid.getExecutor().executeCommandGetString(addHostCmd, true);
                    }
                    // The installation comes before the instance, whose command names the
                    // installation.
                    if (newInstallSelected) {
                        firePropertyChange("message", null, Messages.getString("TimesTenGrid.createinstallationcommand"));
                        GridCommand createInstallCmd = GridCommand.INSTALLATION_CREATE_FULL;
                        createInstallCmd.prepareCommand(host.getName(), install.getLocation(), install.getName(), install.getSource());
                        grid.getExecutor().executeCommandGetString(createInstallCmd, false);
                    }
                    firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.executeCreateInstance"),
                                    newInstancePanel.getName()));
                    
                    GridCommand createInstanceCmd;
                    // The management variant takes a seventh argument, the management port; the
                    // data-instance command stops after the daemon and client/server ports.
                    if (createAsMgmtInstance) {
                        createInstanceCmd = GridCommand.MGMT_INSTANCE_CREATE;
                        createInstanceCmd.prepareCommand(
                                newInstancePanel.getName(), host.getName(), newInstancePanel.getInstanceLocation(),
                                install.getName(), String.valueOf(newInstancePanel.getDaemonPort()),
                                String.valueOf(newInstancePanel.getCSPort()), String.valueOf(newInstancePanel.getMgmtPort()));
                    } else {
                        createInstanceCmd = GridCommand.INSTANCE_CREATE2;
                        createInstanceCmd.prepareCommand(
                                newInstancePanel.getName(), host.getName(), newInstancePanel.getInstanceLocation(),
                                install.getName(), String.valueOf(newInstancePanel.getDaemonPort()),
                                String.valueOf(newInstancePanel.getCSPort()));                }
                    grid.getExecutor().executeCommandGetString(createInstanceCmd, true);
                    firePropertyChange("message", null, Messages.getString("TimesTenGrid.refreshingGrid"));
                    // The models are reloaded so the new host, installation and instance appear in
                    // the navigator.
                    grid.refreshGridModels();
                    firePropertyChange("progress", null, 100);
                } catch (GridCommandException | JsonException e) {
                    firePropertyChange("error", null, e.getMessage());
                    cancel(true);
                }
                return null;
            }

            @Override
            protected void done() {
            	_progressMonitor.finish();
                if (!_progressMonitor.successfulExecution() || this.isCancelled()) {
                    firePropertyChange("message", null, Messages.getString("TimesTenGrid.instCreationCancelled"));
                    _progressMonitor.updateMessage(Messages.getString("TimesTenGrid.instCreationCancelled"));
                } else {
                    firePropertyChange("message", null, Messages.getString("TimesTenGrid.taskComplete"));
                    showModelNeedsApplyWarning();
                    GridMouseListener.expander.restoreExpansionState();
                }

            }
        };
        swingWorker.addPropertyChangeListener(_progressMonitor);
        _progressMonitor.setSwingWorker(swingWorker);
        swingWorker.execute();
    }
    
    

    /**
     * Examines the grid's management instances, updates the grid's model of them, and chooses the
     * partner instance used for replacement. It relies on mgmtInstance being set, which holds when
     * it is started from initGUI for a replacement.
     */
    public void searchMgmtStandby() {
        final CustomProgressMonitor _progressMonitor = new CustomProgressMonitor(Ide.getMainWindow(), 
                Messages.getString("TimestenGrid.SearchForStanby"),
                Messages.getString("TimestenGrid.searchStandby"), null);
        _progressMonitor.setCancellable(false);

        SwingWorker<Void, Void> swingWorker = new SwingWorker<Void, Void>() {
            
            @Override
            protected Void doInBackground() throws Exception {
                try {
                    _progressMonitor.start();
                    firePropertyChange("message", null, Messages.getString("TimestenGrid.mgmtExamine"));
                    // examine the management instances
                    GridCommand mgmt = GridCommand.MGMT_EXAMINE;
                    final JsonObject jo = grid.getExecutor().executeCommandGetJson(mgmt, true);
                    grid.updateMgmInstancesModel(jo);
                    // With fewer than two management instances, mgmtStandby stays null and the
                    // check below turns that into an error.
                    if (grid.getAllMgmtInstances().size() < 2 ) {
                    	// only one management instance in the grid, Standby doesn't exist.
                    	mgmtStandby = null;
                    } else if (mgmtInstance.getType()  != InstanceObject.ManagementInstanceRole.ACTIVE) {
                    	mgmtStandby = grid.getNoActiveMgmt();
                    	activeMgmt = false;
                    } else {
                    	// When the instance being replaced is active, its standby is kept so
                    	// replaceMgmtInstance can switch roles before deleting it.
                    	mgmtStandby = grid.getMgmtStandby();
                    	activeMgmt = true;
                    }
                    if (mgmtStandby == null) {
                		throw new GridCommandException( Messages.getString("TimestenGrid.noActiveStandby"));
                	}
                    firePropertyChange("progress", null, 100);
                    // Success closes the monitor directly. The error path calls finish instead, so
                    // done sees an unsuccessful run.
                    _progressMonitor.close();
                } catch (GridCommandException | JsonException e) {
                    firePropertyChange("error", null, e.getMessage());
                    _progressMonitor.finish();
                    cancel(true);
                }
                return null;
            }

            @Override
            protected void done() {
                if (!_progressMonitor.successfulExecution() || this.isCancelled()) {
                    firePropertyChange("message", null, Messages.getString("TimesTenGrid.taskCancelled"));
                    _progressMonitor.updateMessage(Messages.getString("TimesTenGrid.taskCancelled"));
                    // Without a usable partner the replacement cannot go ahead, so the wizard
                    // dialog itself is closed.
                    _dialog.dispose();
                }

            }
        };
        swingWorker.addPropertyChangeListener(_progressMonitor);
        _progressMonitor.setSwingWorker(swingWorker);
        swingWorker.execute();
    }
    
    
    /**
     * Replaces a management instance: location check, optional host and installation creation, an
     * optional role switch, deletion of the old instance, creation of the new one, and a model
     * reload.
     */
    private void replaceMgmtInstance() {
    	final CustomProgressMonitor _progressMonitor = new CustomProgressMonitor(Ide.getMainWindow(), 
    			Messages.getString("TimestenGrid.replaceMgmtTitle"),
    			MessageFormat.format(Messages.getString("TimestenGrid.replacingMgmt"), mgmtInstance.getName()),
    			null);
    	_progressMonitor.setCancellable(false);

    	SwingWorker<Void, Void> swingWorker = new SwingWorker<Void, Void>() {
    		// Same meaning as in createInstance: the user's choice to create a missing instance
    		// directory.
    		boolean createDir;


    		@Override
    		protected Void doInBackground() throws Exception {
    			_progressMonitor.start();
    			GridMouseListener.expander.saveExpansionState();
    			HostObject host = (HostObject)existingHostsCmb.getSelectedItem();
    			InstallationObject install = (InstallationObject)existingInstallCmb.getSelectedItem();
    			boolean newHostSelected = host == newHost;
    			boolean newInstallSelected = (InstallationObject)existingInstallCmb.getSelectedItem() == newInstall;
    			// The current executor is captured before any switch; commands before the switch,
    			// and all commands when no switch happens, use it.
    			GridCommandExecutor oldExec = grid.getExecutor();
    			GridCommandExecutor standbyExec = null;
    			GridCommand cmd;
    			// first check if instance location is writable, and if not provide an opportunity to create it
    			firePropertyChange("message", null, Messages.getString("TimesTenGrid.checkingInstanceLoc"));
    			// This check uses CHECK_REMOTE_DIR_IS_W and has no separate host-not-found branch;
    			// every failure leads to the create-directory question.
    			GridCommand checkDirCommand = GridCommand.CHECK_REMOTE_DIR_IS_W;
    			checkDirCommand.prepareCommand(host.getInternalAddress(), newInstancePanel.getInstanceLocation());
    			try {
    				oldExec.executePerlScriptCommand(checkDirCommand, new NullPrintStream());
    			} catch (GridCommandException gce) {
    				firePropertyChange("message", null, Messages.getString("TimesTenGrid.instanceLocError"));
    				createDir = showLocationMissingWarning(newInstancePanel.getInstanceLocation(), host.getName());
    				if (!createDir) {
    					cancel(true);
    					throw new Exception();
    				} else {
    					firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.creatingPath"), 
    							newInstancePanel.getInstanceLocation(), host.getInternalAddress()));
    					GridCommand createDirCmd = GridCommand.CREATE_REMOTE_DIR;
    					createDirCmd.prepareCommand(host.getInternalAddress(), newInstancePanel.getInstanceLocation());
    					oldExec.executePerlScriptCommand(createDirCmd, new NullPrintStream());
    				}
    			}
    			try {
    				_dialog.dispose();
    				if (newHostSelected) {
    					GridCommand addHostCmd = GridCommand.HOST_FULL_CREATE;
    					addHostCmd.prepareHostCreateCommand(host);
    					firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.creatingHost"), host));
    					oldExec.executeCommandGetString(addHostCmd, true);
    				}
    				if (newInstallSelected) {
    					firePropertyChange("message", null, Messages.getString("TimesTenGrid.createinstallationcommand"));
    					GridCommand createInstallCmd = GridCommand.INSTALLATION_CREATE_FULL;
    					createInstallCmd.prepareCommand(host.getName(), install.getLocation(), install.getName(), install.getSource());
    					oldExec.executeCommandGetString(createInstallCmd, false);
    				}
    				// When the replaced instance is active, an executor is opened on the standby's
    				// external address with the current working host's admin, password and key
    				// file. These credentials are read before setExecutor swaps the grid's
    				// executor.
    				if (activeMgmt) {
    					standbyExec = GridCommandExecutor.getNewInstance(mgmtStandby.getHost().getExternalAddress(),
    							mgmtStandby.getHome(), 
    							grid.getExecutor().getWorkingHost().getInstanceAdmin(),
    							grid.getExecutor().getWorkingHost().getPwd(),
    							grid.getExecutor().getWorkingHost().getKeyFile()
    							);
    				
    					firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimestenGrid.mgmtActiveSwitch"),
    												mgmtStandby.getName()));
    					// The switch comes before the delete, so the instance being removed is no
    					// longer the active one when it is deleted.
    					standbyExec.executeCommandGetJson(GridCommand.MGMT_SWITCH, true);
    					// The grid adopts the standby executor and is saved, so later grid
    					// operations go through the instance that is now active.
    					grid.setExecutor(standbyExec);
    					TTGridRootNode.getStorage().saveGrid(grid);
    				}
    				// delete existing mgmt instance.
    				firePropertyChange("message", null,
    						MessageFormat.format(Messages.getString("TimestenGrid.executingDeleteInstance"), mgmtInstance.getName()));
    				cmd = GridCommand.INSTANCE_DELETE;
    				cmd.prepareCommand(mgmtInstance.getHost().getName(), mgmtInstance.getName());
    				// After a switch, the delete, the create and the model export all go through
    				// standbyExec; otherwise through oldExec.
    				if (activeMgmt) {
    					standbyExec.executeCommandGetString(cmd, true);
    				}  else { 
    					oldExec.executeCommandGetString(cmd, true);
    				}
    				
    				firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.executeCreateInstance"),
    						newInstancePanel.getName()));

    				// The replacement is always created as a management instance, whatever
    				// createAsMgmtInstance holds.
    				cmd = GridCommand.MGMT_INSTANCE_CREATE;
    				cmd.prepareCommand(
    						newInstancePanel.getName(), host.getName(), newInstancePanel.getInstanceLocation(),
    						install.getName(), String.valueOf(newInstancePanel.getDaemonPort()),
    						String.valueOf(newInstancePanel.getCSPort()), String.valueOf(newInstancePanel.getMgmtPort()));
    				if (activeMgmt) {
    					standbyExec.executeCommandGetString(cmd, true);
    				} else {
    					oldExec.executeCommandGetString(cmd, true);
    				}
    				firePropertyChange("message", null, Messages.getString("TimesTenGrid.refreshingGrid"));
    				if (activeMgmt) {
    					// The grid is rebuilt from an exported model fetched through the same
    					// executor that ran the replacement.
    					grid.setGridComponents(standbyExec.executeCommandGetJson(GridCommand.EXPORT_MODEL, true), false);
    				} else {
    					grid.setGridComponents(oldExec.executeCommandGetJson(GridCommand.EXPORT_MODEL, true), false);
    				}
    				firePropertyChange("progress", null, 100);
    			} catch (GridCommandException | JsonException e) {
    				firePropertyChange("error", null, e.getMessage());
    				cancel(true);
    			}
    			return null;
    		}

    		@Override
    		protected void done() {
    			// As in createInstance, except that success also writes the completion text into
    			// the monitor.
    			_progressMonitor.finish();
    			if (!_progressMonitor.successfulExecution() || this.isCancelled()) {
    				firePropertyChange("message", null, Messages.getString("TimesTenGrid.taskCancelled"));
    				_progressMonitor.updateMessage(Messages.getString("TimesTenGrid.taskCancelled"));
    			} else {
    				firePropertyChange("message", null, Messages.getString("TimesTenGrid.taskComplete"));
    				_progressMonitor.updateMessage(Messages.getString("TimesTenGrid.taskComplete"));
    				showModelNeedsApplyWarning();
    				GridMouseListener.expander.restoreExpansionState();
    			}

    		}
    	};
    	swingWorker.addPropertyChangeListener(_progressMonitor);
    	_progressMonitor.setSwingWorker(swingWorker);
    	swingWorker.execute();
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == _okButton) {
            if (!newInstancePanel.validInput()) {
                return;
            } else if ((InstallationObject)existingInstallCmb.getSelectedItem() == dummy) {
                Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.installInvalid"));
            } else if (((InstallationObject)existingInstallCmb.getSelectedItem() == newInstall) &&
                    (newInstall.getLocation().equalsIgnoreCase(newInstancePanel.getInstanceLocation()))) {
                Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.sameInstDirInstallLoc"));
            } else {
                // The choice depends only on replaceMgmt; closing the dialog is left to the worker
                // after its location check.
                if (replaceMgmt) {
                	replaceMgmtInstance();
            	} else {
                	createInstance();
                }
            }
        }
    }

    /**
     * Gives components fixed names. The labels and the host button take localized strings, while
     * the two combos and the installation button take literal names.
     */
    private void setNames() {
        useExistingHostLbl.setName(Messages.getString("TimesTenGrid.selectHost"));
        existingHostsCmb.setName("existingHostsCmb");
        newHostBtn.setName(Messages.getString("TimesTenGrid.new"));
        useExistingInstallLbl.setName(Messages.getString("TimesTenGrid.selectInstallation"));
        existingInstallCmb.setName("existingInstallCmb");
        newInstallBtn.setName("newInstallBtn");       
    }
}
