/*
 * Builds a Swing panel for creating a TimesTen grid database definition, or for editing one that
 * already exists. It shows a name field, an import button and one attribute tab for each attribute
 * type other than CUSTOM. Passing an existing definition switches to edit mode: the tabs are
 * filled from it, and a background status check decides whether the database already exists, which
 * locks the datastore tab. The OK button validates the tabs and checks directory attributes on the
 * hosts of the grid's instances. It then rebuilds newDBDef from the tabs, writes it to a temporary
 * .dbdef file, copies that file to the working host and runs the create or modify command.
 * areValuesValid takes the same validation path but hands control back to a caller-supplied
 * action, and setDialog must be called before creation because the creation worker disposes that
 * dialog.
 */
package oracle.dbtools.raptor.timesten.grid.database;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.JsonObject;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.TimesTenUtil;
import oracle.dbtools.raptor.timesten.grid.Common;
import oracle.dbtools.raptor.timesten.grid.CustomProgressMonitor;
import oracle.dbtools.raptor.timesten.grid.GridCommand;
import oracle.dbtools.raptor.timesten.grid.GridCommandExecutor;
import oracle.dbtools.raptor.timesten.grid.TTGUIBasePanel;
import oracle.dbtools.raptor.timesten.grid.database.DBDefAttribute.DBDefAttributeType;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.object.ConnectableObject;
import oracle.dbtools.raptor.timesten.grid.object.DBDefObject;
import oracle.dbtools.raptor.timesten.grid.object.DatabaseObject;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.ide.Ide;
import oracle.ide.nulls.NullPrintStream;
import oracle.ide.panels.TraversalException;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Registers itself as the ActionListener of the import button only; the OK button uses its own
 * lambda.
 */
public class NewDBDefinitionPanel extends JPanel implements ActionListener
{

	private static final long serialVersionUID = 1L;
	/**
	 * In edit mode this is the caller's object and is changed in place: its name is set and its
	 * attribute list is cleared and refilled from the tabs.
	 */
	private DBDefObject newDBDef;
	/**
	 * One panel per tab, in enum order, skipping CUSTOM and also GENERAL_CONNECTION in edit mode.
	 * Index 0 receives custom attributes and the name suffix, and import sends ttc_server keys to
	 * index 2.
	 */
	private ArrayList<AttributesDefinitionPanel> typePanels;
	private JButton _importButton;
	private JLabel _dbNameLabel;
	private JLabel _dbDefLabel;
	private JTextField _dbNameTxtField;

	/**
	 * Holds each panel only while initGUI adds it to the tabs, and is reset to null afterwards.
	 */
	private AttributesDefinitionPanel _attrPanel;
	private static final String TTCSERVERSTR = "ttc_server";
	/**
	 * Keeps UID out of the general connection tab.
	 */
	private final static List<String> EXCLUDED_GENERAL_CONNECTION_ATTRIBUTE = Arrays.asList("UID");
	private JTabbedPane tabs;
	private static Logger logger = Logger.getLogger(NewDBDefinitionPanel.class.getName());
	private GridObject currentGrid;
	/**
	 * Placeholders in directory values are replaced, per instance, by its home, its name and its
	 * host name before the path is checked.
	 */
	private static final String TT_HOME = "!!TIMESTEN_HOME!!";
	private static final String INST_NAME = "!!INSTANCE_NAME!!";
	private static final String HOST_NAME = "!!HOST_NAME!!";
	/**
	 * Disposed as soon as the creation worker starts, so it must be set with setDialog first.
	 */
	private JEWTDialog dialog;
	private JButton okButton;
	private boolean isEditMode;
	/**
	 * Written by the background status worker and read later when it finishes, and again on import
	 * to limit editing to first-connection attributes.
	 */
	private boolean dbExists;

	public NewDBDefinitionPanel(GridObject currentGrid)
	{
		this(currentGrid, null);
	}

	/**
	 * Edit mode applies exactly when dbDef is non-null. isEditMode must be set before initGUI,
	 * which uses it to skip the general connection tab, and populateTabsWithDBDef needs the tabs
	 * that initGUI builds.
	 */
	public NewDBDefinitionPanel(GridObject currentGrid, DBDefObject dbDef)
	{
		this.currentGrid = currentGrid;
		this.dbExists = false;
		this.newDBDef = dbDef != null ? dbDef : new DBDefObject(this.currentGrid, null);
		this.isEditMode = dbDef != null ? true : false;
		initGUI();
		if (this.isEditMode){
			this.populateTabsWithDBDef(dbDef);
			this.checkDBExists(dbDef.getName());
		}
	}

	/**
	 * The button is wired to createDBDef but is not added to this panel's layout.
	 */
	public JButton getOkButton()
	{
		return this.okButton;
	}

	private void initGUI()
	{
		this.setLayout(new BorderLayout());

		this.okButton = new JButton(Messages.getString("TimesTenGrid.okButtonWizard"));
		this.okButton.addActionListener(e -> {
			createDBDef();
		});

		this._importButton = new JButton(Messages.getString("TimesTenGrid.importDbdef"));
		this._importButton.addActionListener(this);

		this._dbNameTxtField = new JTextField(15);
		// The default name is the first unused "databaseN" among the grid's databases.
		this._dbNameTxtField.setText(this.getNextDBName());
		// Every key release pushes the current name into the first panel as a suffix, so the
		// datastore path follows the name as it is typed.
		this._dbNameTxtField.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				typePanels.get(0).setDBNameAsSuffix(_dbNameTxtField.getText());
				super.keyTyped(e);
			}

		});
		// Topic Panel
		this._dbNameLabel = new JLabel(Messages.getString("TimesTenGrid.dbNameLabel"));
		this._dbDefLabel = new JLabel(Messages.getString("TimesTenGrid.dbDef"));
		this._dbDefLabel.setForeground(new Color(0, 0, 185));
		this.tabs = new JTabbedPane();
		this.typePanels = new ArrayList<AttributesDefinitionPanel>();
		for (DBDefAttributeType type : DBDefAttributeType.values())
		{
			if (type != DBDefAttributeType.CUSTOM)
			{
				// An edited definition has no general connection tab, so its general connection
				// values can't be changed here.
				if (isEditMode && type == DBDefAttributeType.GENERAL_CONNECTION)
						continue;
				this._attrPanel = new AttributesDefinitionPanel(false, true, type, this.currentGrid, type == DBDefAttributeType.GENERAL_CONNECTION ? EXCLUDED_GENERAL_CONNECTION_ATTRIBUTE : Collections.emptyList());
				this.typePanels.add(this._attrPanel);
				tabs.addTab(type.getShowName(), this._attrPanel);
				this._attrPanel = null;
			}
		}
		// Aligns the first panel's suffix with the default name before the user types anything.
		typePanels.get(0).setDBNameAsSuffix(_dbNameTxtField.getText());

		// Row 0 holds the heading label and a separator spanning two columns; row 1 holds the name
		// label, the name field (the only component with horizontal weight) and the import button.
		JPanel summaryPanel = new JPanel(new GridBagLayout());
		summaryPanel.add(this._dbDefLabel,
				new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.BOTH,
						new Insets(10, 10, 10, 0), 0, 0));
		summaryPanel.add(new JSeparator(SwingUtilities.HORIZONTAL),
				new GridBagConstraints(1, 0, 2, 1, 1, 0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
						new Insets(10, 0, 10, 0), 0, 0));

		summaryPanel.add(this._dbNameLabel,
				new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
						new Insets(10, 10, 10, 10), 0, 0));
		summaryPanel.add(this._dbNameTxtField,
				new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(10, 30, 10, 10), 0, 0));
		summaryPanel.add(this._importButton,
				new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.LINE_END, GridBagConstraints.NONE,
						new Insets(10, 10, 10, 10), 0, 0));

		this.add(tabs, BorderLayout.CENTER);
		this.add(summaryPanel, BorderLayout.PAGE_START);
		setNames();
	}

	/**
	 * Each stored attribute is offered to the panels in order, and the first panel that accepts it
	 * keeps it. Values that no panel accepts become custom attributes on the first panel.
	 */
	private void populateTabsWithDBDef(DBDefObject dbDef){
		if(dbDef == null) return;

		this._dbNameTxtField.setText(dbDef.getName());
		// The name of an existing definition can't be changed.
		this._dbNameTxtField.setEnabled(false);
		for(DBDefAttribute attr : dbDef.getAttributes()){
			boolean isInTabs = false;
			for(AttributesDefinitionPanel panel: typePanels){
				if( panel.setAttributeValue(attr.getAttribute(), attr.getValueAsString())){
					// DataStore and LogDir values are also pushed into the first panel so its
					// derived path fields match the stored ones.
					if(attr.getAttribute().equalsIgnoreCase("DataStore"))
						typePanels.get(0).setDBNameAsSuffix(attr.getValueAsString());
					if(attr.getAttribute().equalsIgnoreCase("LogDir"))
						typePanels.get(0).setLogDir(attr.getValueAsString());
					isInTabs = true;
					break;
				}
			}
			if(!isInTabs)
				typePanels.get(0).addCustomAttribute(attr.getAttribute(), attr.getValueAsString());
		}

	}

	/**
	 * Runs a status command for the database in the background. Success means the database exists:
	 * the datastore tab is then locked and the second tab is selected.
	 */
	private void checkDBExists(String databaseName){
		CustomProgressMonitor _progressMonitor = new CustomProgressMonitor(this, Messages.getString("TimesTenGrid.checkingDBExists"), Messages.getString("TimesTen.common.pleaseWait"), null);
		_progressMonitor.setCancellable(false);


	    SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>()
		{
			@Override
			protected Void doInBackground() throws GridCommandException
			{
				_progressMonitor.start();
				GridCommand cmd = GridCommand.DB_STATUS;
				cmd.prepareCommand(databaseName);
				// Set to true before the call, so any exception from the status command or from
				// the status update leaves it false.
				dbExists = true;
				try {
					JsonObject json = currentGrid.getExecutor().executeCommandGetJson(cmd, false);
					currentGrid.getDatabase(databaseName).updateDBStatus(json);
				}catch(Exception e){
					dbExists = false;
				}
				return null;
			}

			@Override
			protected void done()
			{
				_progressMonitor.finish();
				_progressMonitor.close();
				if(dbExists){
					for(AttributesDefinitionPanel panel: typePanels){
						if(panel.getType() == DBDefAttributeType.DATASTORE){
							panel.enableAllComponents(false);
						}
					}
					tabs.setSelectedIndex(1);
					// A notice about editing first-connection attributes is shown when the
					// database is open or partially open. It is skipped once a confirmation is
					// stored under the FirstConnectID key.
					if((currentGrid.getDatabase(databaseName).getDBStatus().isOpen()
							|| currentGrid.getDatabase(databaseName).getDBStatus().isPartiallyOpen())
							&& MessageDialog.getPersistence().getConfirmed("FirstConnectID") == null){
						MessageDialog.optionalInformation("FirstConnectID", Ide.getMainWindow(), Messages.getString("TimesTenGrid.firstConnAttrEdited"), Messages.getString("TimesTenGrid.editingOpenDB"), null);
					}
				}
			}
		};

		worker.addPropertyChangeListener(_progressMonitor);
		_progressMonitor.setSwingWorker(worker);
		worker.execute();
	}

	/**
	 * Checks, in order, each panel's attributes (selecting the first failing tab), that a new name
	 * is not already taken, and that the name is not empty. In edit mode the action runs at once
	 * after newDBDef is rebuilt. For a new definition it runs later, on the event thread, only if
	 * the directory checks pass.
	 */
	public void areValuesValid(final Runnable onValidValuesAction) throws TraversalException
	{
		for (AttributesDefinitionPanel p : this.typePanels)
		{
			if (!p.areAttributesValid())
			{
				this.tabs.setSelectedComponent(p);
				throw new TraversalException(Messages.getString("TimesTenGrid.invalidAttributes"));
			}
		}

		if(!isEditMode && currentGrid.getDatabase(_dbNameTxtField.getText()) != null){
			throw new TraversalException(Messages.getString("TimesTenGrid.DBNameTaken"));
		}
		if(_dbNameTxtField.getText().isEmpty()){
			throw new TraversalException(Messages.getString("TimesTenGrid.nameEmpty"));
		}

		if(isEditMode){
			newDBDef.setName(_dbNameTxtField.getText());
			newDBDef.getAttributes().clear();
			for(int i =0; i < typePanels.size(); i++){
				newDBDef.getAttributes().addAll(typePanels.get(i).getSelectedAttributes());
			}
			onValidValuesAction.run();
		}
		else {
			checkDataStoreLocation(onValidValuesAction);
		}
	}

	/**
	 * Checks every directory attribute on the hosts in a background worker. Only when all checks
	 * pass does it copy the name and the selected attributes into newDBDef and run the given
	 * action, which may be null.
	 */
	private void checkDataStoreLocation(Runnable onValidValuesAction){
		CustomProgressMonitor _progressMonitor = new CustomProgressMonitor(Ide.getMainWindow(), "Checking Directory Attributes", Messages.getString("TimesTen.common.pleaseWait"), null);
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>()
		{
			boolean checkOk;
			@Override
			protected Void doInBackground() throws GridCommandException
			{
				_progressMonitor.start();
				// Cleared first, so an exception thrown by DirsExistsInHosts leaves checkOk false
				// and done does nothing.
				checkOk = false;
				checkOk = DirsExistsInHosts();
				firePropertyChange("progress", null, 100);
				return null;
			}

			@Override
			protected void done()
			{

				_progressMonitor.finish();
				// Nothing is rebuilt or run when the monitor reports a failure or the worker was
				// cancelled.
				if (!_progressMonitor.successfulExecution() || isCancelled())
					return;
				if(checkOk){
					_progressMonitor.close();
					newDBDef.setName(_dbNameTxtField.getText());
					newDBDef.getAttributes().clear();
					for(int i =0; i < typePanels.size(); i++){
						newDBDef.getAttributes().addAll(typePanels.get(i).getSelectedAttributes());
					}
					if(onValidValuesAction != null){
						onValidValuesAction.run();
					}
				}
			}

			// Gathers the instances of every host, then tests each directory attribute's path for
			// writability on each instance's host. A declined offer to create a missing path makes
			// the result false, but the remaining paths are still checked.
			private boolean DirsExistsInHosts() throws GridCommandException{
				boolean isOk = true;
				String msg;
				ArrayList<InstanceObject> instances = new ArrayList<InstanceObject>();
				for (Iterator iter = NewDBDefinitionPanel.this.currentGrid.getHosts().iterator();iter.hasNext();){
					HostObject currentHost = (HostObject) iter.next();
					for(InstanceObject currentObj : currentHost.getInstances()){
						instances.add(currentObj);
					}

				}
				for(AttributesDefinitionPanel panel: NewDBDefinitionPanel.this.typePanels){
					for(DBDefAttribute attr: panel.getSelectedAttributes()){
						if(!(attr instanceof DirectoryAttribute)) continue;
						String attrValue;
						// For the datastore only its parent directory is checked, because the last
						// path segment names the database files: "/data/tt/database1" is checked
						// as "/data/tt".
						if(attr.getAttribute().equalsIgnoreCase("datastore")){
							attrValue = attr.getValueAsString().substring(0,attr.getValueAsString().lastIndexOf("/"));
						}
						else{
							attrValue = attr.getValueAsString();
						}
						msg = MessageFormat.format(Messages.getString("TimesTenGrid.verifyPath"), attrValue);
						firePropertyChange("message", null, msg);
						logger.log(Level.INFO, msg);
						for(Iterator iter = instances.iterator(); iter.hasNext();){
							InstanceObject currentInstance = (InstanceObject) iter.next();
							// Management instances are never checked.
							if (currentInstance.isMgmtInstance()) continue;
							// A value using the home placeholder can't be resolved for an instance
							// that is not applied, so that instance is skipped and logged.
							if (!currentInstance.isAppliedToCurrent() && attrValue.contains(TT_HOME)) {
								logger.log(Level.INFO, "Cannot verify "+TT_HOME+" in " + currentInstance.getFullName() + ". This instance is not applied.");
								continue;
							}
							// For example, "!!TIMESTEN_HOME!!/logs" with home "/u01/tt" becomes
							// "/u01/tt/logs". The placeholders contain no regex metacharacters, so
							// they match literally.
							String dirName = attrValue.replaceAll(TT_HOME, currentInstance.getHome());
							dirName = dirName.replaceAll(INST_NAME, currentInstance.getName());
							dirName = dirName.replaceAll(HOST_NAME, currentInstance.getHost().getName());
							logger.log(Level.INFO, "The actual path we will check is:" + dirName);
							GridCommand cmd = GridCommand.CHECK_REMOTE_DIR_IS_W;
							cmd.prepareCommand(currentInstance.getHost().getInternalAddress(), dirName);
							try{
								currentGrid.getExecutor().executePerlScriptCommand(cmd, new NullPrintStream());
							}catch(GridCommandException e){
								logger.warning(e.getMessage());
								firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.dirNotOkInHost"), dirName, currentInstance.getFullName()));
								// The user decides whether a missing path is created. If its
								// creation fails, the GridCommandException leaves this method and
								// the worker.
								if(!TTGUIBasePanel.showLocationMissingWarning(dirName, currentInstance.getFullName())){
									isOk = false;
								}
								else{
									firePropertyChange("message", null, MessageFormat.format(Messages.getString("TimesTenGrid.creatingPath"), dirName,currentInstance.getHost().getInternalAddress()));
									cmd = GridCommand.CREATE_REMOTE_DIR;
									cmd.prepareCommand(currentInstance.getHost().getInternalAddress(), dirName);
									currentGrid.getExecutor().executePerlScriptCommand(cmd, new NullPrintStream());
								}
							}
						}
					}
				}
				return isOk;

			}
		};

		worker.addPropertyChangeListener(_progressMonitor);
		_progressMonitor.setSwingWorker(worker);
		worker.execute();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Only the import button is registered with this listener.
		if (e.getSource() == this._importButton)
			this.importButtonActionPerformed();
	}

	private void importButtonActionPerformed()
	{
		// Create a file chooser
		final JFileChooser fc;
		// The chooser opens in the directory remembered by the root node, which is updated after
		// each accepted choice.
		fc = new JFileChooser(TTGridRootNode.getInstance().getCurrentDirectory());
		fc.setDialogTitle(Messages.getString("TimesTenGrid.importDbdef"));

		fc.addChoosableFileFilter(new FileNameExtensionFilter("DBDef File (.dbdef)", "dbdef"));
		// JFileChooser lists its accept-all filter first, so index 1 is the .dbdef filter added
		// just above.
		fc.setFileFilter(fc.getChoosableFileFilters()[1]);

		int returnVal = fc.showOpenDialog(Ide.getMainWindow());

		// Gives a key with no parsed value an empty value.
		String tempKey[] = new String[2];
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			TTGridRootNode.getInstance().setCurrentDirectory(fc.getCurrentDirectory().getAbsolutePath());

			File selectedFile = fc.getSelectedFile();

			String temp = null;
			BufferedReader buffreader = null;
			try
			{
				// In case the file does not end with the .dbdef extension; with the all-files filter
				// the chosen file is read as is
				if (!selectedFile.getAbsolutePath().toLowerCase().endsWith(".dbdef")
						&& fc.getFileFilter() instanceof FileNameExtensionFilter)
				{
					selectedFile = new File(fc.getSelectedFile().getAbsolutePath() + "."
							+ "dbdef");
				}

				// The database name is the file name up to the first dot, so "a.b.dbdef" gives
				// "a", and a name without a dot is taken whole.
				String dbName = selectedFile.getName().replaceFirst("\\..*", "");

				// An edited definition keeps its name; a new one takes its name from the file.
				if (!this.isEditMode)
				{
					this._dbNameTxtField.setText(dbName);
				}

				buffreader = new BufferedReader(new FileReader(selectedFile));

				// match with key = value
				String regExpr = "(\\w+)=(.*)";
				while ((temp = buffreader.readLine()) != null)
				{
					if (temp.trim().matches(regExpr))
					{
						// split is limited to two parts, so a value may itself contain "="; a
						// single element is still padded with an empty value below.
						String[] keyValue = temp.trim().split("=", 2);
						// case key =
						if (keyValue.length == 1) {
							tempKey[0] = keyValue[0];
							tempKey[1] = "";
							keyValue = tempKey;
						}
						boolean found = false;
						for (AttributesDefinitionPanel panel : this.typePanels)
						{
							// When editing an existing database, only the first-connection panel
							// may accept imported values.
							if(dbExists && isEditMode && panel.getType()!= DBDefAttributeType.FIRST_CONNECTION)
								continue;
							if (panel.setAttributeValue(keyValue[0], keyValue[1]))
							{
								found = true;
								break;
							}
						}

						// Unknown keys become custom attributes only for new definitions. Keys
						// containing "ttc_server" in any case go to panel 2, and all others go to
						// panel 0.
						if (!found && !dbExists && !this.isEditMode)
						{
							if (keyValue[0].toLowerCase().contains(TTCSERVERSTR))
							{
								this.typePanels.get(2).addCustomAttribute(keyValue[0], keyValue[1]);
							} else
							{
								this.typePanels.get(0).addCustomAttribute(keyValue[0], keyValue[1]);
							}
						}
					}
				}
				buffreader.close();
				// If the first panel has a datastore attribute, the name suffix is reapplied with
				// the trimmed field text, since the import may have replaced the datastore path.
				for (DBDefAttribute dbdefAttr : this.typePanels.get(0).getSelectedAttributes())
					if (dbdefAttr.getAttribute().equalsIgnoreCase("datastore"))
					{
						this.typePanels.get(0).setDBNameAsSuffix(this._dbNameTxtField.getText().trim(), true);
						break;
					}

			} catch (IOException ex1)
			{
				logger.log(Level.SEVERE, ex1.getMessage());
			} finally
			{
				if (buffreader != null)
				{
					try
					{
						buffreader.close();
					} catch (IOException ex2)
					{
						logger.log(Level.SEVERE, ex2.getMessage());
					}
				}
			}
		}
	}

	/* Validates the attributes, then creates or modifies the database definition on the grid */
	public void createDBDef(){
		// Runs the same checks as areValuesValid, but reports failures in an error dialog and
		// returns instead of throwing.
		for (AttributesDefinitionPanel p : this.typePanels)
		{
			if (!p.areAttributesValid())
			{
				this.tabs.setSelectedComponent(p);
				Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.invalidAttributes"));
				return;
			}
		}

		if(!isEditMode && currentGrid.getDatabase(_dbNameTxtField.getText()) != null){
			Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.DBNameTaken"));
			return;
		}
		if(_dbNameTxtField.getText().isEmpty()){
			Common.displayErrorMsg(this, Messages.getString("TimesTenGrid.nameEmpty"));
			return;
		}

		// The Runnable runs on the event thread only after the directory checks pass and newDBDef
		// has been rebuilt from the tabs.
		checkDataStoreLocation(new Runnable(){
			@Override
			public void run(){
				CustomProgressMonitor _progressMonitor = new CustomProgressMonitor(Ide.getMainWindow(),
                        Messages.getString("TimesTenGrid.creatingDbDef"), Messages.getString("TimesTen.common.pleaseWait"), null);
				SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>()
				{
					String dbName;
					GridCommandExecutor gridCmdExec;
                    
                    @Override
					protected Void doInBackground() throws Exception
					{      	
						// The dialog is disposed on the event thread while creation continues
						// under the progress monitor.
						SwingUtilities.invokeLater(() -> dialog.dispose());
						_progressMonitor.start();
						gridCmdExec = currentGrid.getExecutor();
						dbName = newDBDef.getName();

						try {
							File tempFile = appendAttributesTempFile();
							createDatabase(tempFile, dbName);
							firePropertyChange("progress", null, 100);
						} catch(GridCommandException | IOException e) {
							logger.log(Level.SEVERE, e.getMessage());
							firePropertyChange("message", null,
			                        MessageFormat.format(Messages.getString("TimesTenGrid.invalidAttribute"), e.getMessage()));
							// Cancelling makes done report the task as cancelled instead of
							// complete.
							cancel(true);
						}
						return null;
					}

					@Override
					protected void done()
					{
						_progressMonitor.finish();
						if (this.isCancelled())
						{
							firePropertyChange("message", null, Messages.getString("TimesTenGrid.taskCancelled"));
							_progressMonitor.updateMessage(Messages.getString("TimesTenGrid.taskCancelled"));
						} else
						{	
							firePropertyChange("message", null, Messages.getString("TimesTenGrid.taskComplete"));
							_progressMonitor.updateMessage(Messages.getString("TimesTenGrid.taskComplete"));
						}
					}

					// Writes the "key=value" text from getDBDefinition into a temporary file named
					// after the database. A failure to open or write the file is rethrown as
					// GridCommandException.
					private File appendAttributesTempFile() throws FileNotFoundException, GridCommandException {
						File file = TimesTenUtil.getTemporaryFile(dbName, "dbdef");
						try(PrintWriter out = new PrintWriter(file)){
							out.println(getDBDefinition());
						} catch(IOException e) {
							logger.log(Level.SEVERE, "While writing in the temporary file:" + e.getMessage());
							throw new GridCommandException("While writing in the temporary file:" + e.getMessage());
						}
						return file;
					}

					// Copies the file into the working host's instance home, then runs the modify
					// or create command on it and removes it. For home "/home/tt/inst1" and name
					// "database1" the remote path is "/home/tt/inst1/database1.dbdef".
					public void createDatabase(File tempFile, String Name) throws GridCommandException, IOException
					{
						String copyTo = MessageFormat.format(Messages.getString("TimesTenGrid.copyDBDef"), this.gridCmdExec.getHostIP());
						firePropertyChange("message", null, copyTo);
						logger.log(Level.INFO, copyTo);
						String fullPath = this.gridCmdExec.getWorkingHost().getInstanceHome() + "/" + Name + "." + "dbdef";
						gridCmdExec.executeSCP(tempFile, Name + "." + "dbdef", currentGrid.getExecutor().getWorkingHost().getInstanceHome());
						GridCommand cmd;
						if(isEditMode)
							cmd = GridCommand.MODIFY_DBDEF;
						else
							cmd = GridCommand.CREATE_DBDEF;
						cmd.prepareCommand(fullPath);	
						try {
							if(isEditMode)
								firePropertyChange("message", null, Messages.getString("TimesTenGrid.updatingDbDef"));
							else
								firePropertyChange("message", null, Messages.getString("TimesTenGrid.creatingDbDef"));
							
							gridCmdExec.executeCommandGetString(cmd, true);
							//remove file from the host
							cmd = GridCommand.REMOVE_FILE;
							cmd.prepareCommand(fullPath);
							firePropertyChange("message", null, Messages.getString("TimesTenGrid.deletingTmpFiles"));
							gridCmdExec.executeCommandGetString(cmd, false);
						} catch(GridCommandException e){
							throw e;
						}finally{
							try {
								firePropertyChange("message", null, Messages.getString("TimesTenGrid.refreshingGrid"));
								currentGrid.refreshGridModels();
								currentGrid.getGridCurrentModel().diff(currentGrid);
							} catch(GridCommandException e) {
								logger.log(Level.SEVERE, e.getMessage());
							}
						}
					}

				};
				worker.addPropertyChangeListener(_progressMonitor);
				_progressMonitor.setSwingWorker(worker);
				worker.execute();
			}
		});
	}

	/**
	 * Tries "database1", "database2" and so on, comparing names case-insensitively. With existing
	 * "Database1" and "database2" it returns "database3". With no databases the inner loop never
	 * runs, and the size test ends the loop with "database1".
	 */
	private String getNextDBName()
	{
		int num = 1;
		String dbName;
		boolean foundDup = true;
		do
		{
			dbName = "database" + String.valueOf(num);
			for (DatabaseObject instance : currentGrid.getDatabases())
			{
				if (instance.getName().equalsIgnoreCase(dbName))
				{
					foundDup = true;
					break;
				}
				foundDup = false;
			}
			num++;
		} while (foundDup && currentGrid.getDatabases().size() > 0);
		return dbName;
	}

	public DBDefObject getNewDBDef()
	{
		return this.newDBDef;
	}
	
	/**
	 * Returns null when there are no attributes. Otherwise it returns one line per attribute, with
	 * the key lowercased.
	 */
	private String getDBDefinition()
    {
        if (newDBDef.getAttributes().isEmpty()) 
            return null;
        StringBuilder sb = new StringBuilder();

        appendAttributes(sb, newDBDef.getAttributes());

        // dbdef used in edit mode has to include attributes from dbdef level
        // and those overwritten in connectable level
        if (isEditMode) {
            // The connectable with the definition's own name contributes its overriding attributes
            // after the definition-level lines.
            ConnectableObject conn = this.newDBDef.getConnectable( this.newDBDef.getName() );

            if (conn != null) {
                appendAttributes(sb, conn.getAttributes());
            }
        }

        return sb.toString();
    }

    /**
     * For example, attribute "LogDir" with value "/tmp" gives the line "logdir=/tmp". A password
     * attribute gives only "key=".
     */
    private void appendAttributes(StringBuilder sb, List<DBDefAttribute> attributes) {
        for (DBDefAttribute dbdefAttr : attributes) {
            sb.append(dbdefAttr.getAttribute().toLowerCase())
                    .append("=");

            // Password values are not written to the file.
            if (!dbdefAttr.isPasswordAttribute()) {
                sb.append(dbdefAttr.getDBDefValue());
            }

            sb.append("\n");
        }
    }

	public void setDialog(JEWTDialog dialog)
	{
		this.dialog = dialog;
	}

    /**
     * Component names reuse the localized label texts, except for the text field, which gets a
     * fixed name.
     */
    private void setNames()
    {
        this._importButton.setName(Messages.getString("TimesTenGrid.importDbdef"));        
        this._dbNameLabel.setName(Messages.getString("TimesTenGrid.dbNameLabel"));        
        this._dbDefLabel.setName(Messages.getString("TimesTenGrid.dbDef"));
        this._dbNameTxtField.setName("_dbNameTxtField");
        this.okButton.setName(Messages.getString("TimesTenGrid.okButtonWizard"));
    }	

}
