/*
 * Builds the dialog panel that defines a new connectable, or edits an existing one, for a database
 * definition in a TimesTen grid, and then applies it on the grid. The constructor that is used
 * sets the mode, and in edit mode the form is filled from the existing object and the name is
 * locked. Attributes can be typed in or imported from a .connect file of name=value lines. On OK
 * the input is checked and the dialog closes. A background worker then writes the attributes to a
 * local temporary file, copies it to the working host, runs the create or modify command, removes
 * the copy and refreshes the grid models.
 */
package oracle.dbtools.raptor.timesten.grid.database;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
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
import oracle.dbtools.raptor.timesten.grid.navigator.GridMouseListener;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.object.ConnectableObject;
import oracle.dbtools.raptor.timesten.grid.object.DBDefObject;
import oracle.dbtools.raptor.timesten.grid.object.GridCommandException;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.ide.Ide;

/**
 * The panel is its own listener for both buttons, and setDialog must be called before OK is
 * pressed, since a valid OK closes that dialog.
 */
public class NewConnectablePanel extends TTGUIBasePanel{

	private static final long serialVersionUID = 1L;

	private JButton _importButton;
	private JLabel _connectableLabel;
	private JTextField _connectableTxtField;
	private AttributesDefinitionPanel _attrPanel;	
	private JEWTDialog _dialog;
	/**
	 * When true, a row for picking one instance is added, and the picked entry is passed with the
	 * create or modify command.
	 */
	private boolean isCS ;
	private DBDefObject db;
	private JButton _okButton;
	private static final Logger logger  = Logger.getLogger(NewConnectablePanel.class.getName());
	/**
	 * The object filled and sent on OK: a fresh ConnectableObject for a new connectable, or the
	 * very object being edited.
	 */
	private ConnectableObject newConnectableObj;
	private GridObject thisGrid;
	private JLabel _instanceLabel;
	private JComboBox<String> _instanceComboBox;
	/**
	 * Decides between create and modify, whether the name is validated, and whether an import
	 * renames the connectable.
	 */
	private boolean isNewConnectable;
	
	public NewConnectablePanel(boolean isCS, DBDefObject db, GridObject grid)
	{
		thisGrid = grid;
		newConnectableObj = new ConnectableObject(grid, db);
		this.isCS   = isCS;
		this.db     = db;		
		initGUI();
		isNewConnectable = true;
	}
	
	public NewConnectablePanel(ConnectableObject connectableObj, DBDefObject db, GridObject grid)
	{
		thisGrid     = grid;
		newConnectableObj = connectableObj;
		this.isCS    = connectableObj.isCS();
		this.db      = db;
		initGUI();
		// Filling runs after initGUI, so the attribute panel and the instance combo box already
		// exist.
		populateUI(connectableObj);
		isNewConnectable = false;
	}
	
	private void initGUI()
	{
		setLayout(new BorderLayout());
		_importButton = new JButton(Messages.getString("TimesTenGrid.importDbdef"));
		_importButton.addActionListener(this);
		_okButton = new JButton(Messages.getString("TimesTenGrid.okButtonWizard"));
		_okButton.addActionListener(this);
		_connectableTxtField = new JTextField(15);
		_connectableLabel = new JLabel(Messages.getString("TimesTenGrid.connectableName"));
		_attrPanel = new AttributesDefinitionPanel(false,true, DBDefAttribute.DBDefAttributeType.GENERAL_CONNECTION, thisGrid);
		JPanel topPanel = new JPanel(new GridBagLayout());
		topPanel.add(_connectableLabel, new GridBagConstraints(0,0,1,1,0,0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(10,10,10,10), 0, 0));
		topPanel.add(_connectableTxtField, new GridBagConstraints(1,0,1,1,1,0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10,30,10,10), 0, 0));
		topPanel.add(_importButton, new GridBagConstraints(2,0,1,1,0,0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(10,10,10,10), 0, 0));
		if(isCS)
		{
			List<String> instanceNames = thisGrid.getAllDataInstanceNames();
			// A localized entry is put ahead of the grid's data instance names, and as item 0 it
			// is what the combo box shows until another instance is chosen.
			instanceNames.add(0,Messages.getString("TimesTenGrid.anyInstance"));
			_instanceComboBox = new JComboBox<String>(instanceNames.toArray(new String[0]));
			_instanceComboBox.setEditable(false);
					
			_instanceLabel = new JLabel(Messages.getString("TimesTenGrid.onlyConnectTo"));
			_instanceLabel.setLabelFor(_instanceComboBox);
			
			topPanel.add(_instanceLabel, new GridBagConstraints(0,1,1,1,0,0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0,10,10,10), 0, 0));
			topPanel.add(_instanceComboBox, new GridBagConstraints(1,1,1,1,0,0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0,30,10,10), 0, 0));
		}
		add(_attrPanel, BorderLayout.CENTER);
		add(topPanel, BorderLayout.PAGE_START);		
		setBorder(BorderFactory.createTitledBorder(Messages.getString("TimesTenGrid.connectableDef")));
	}
	
	/**
	 * Attributes the panel does not know are added as custom ones. For a CS connectable with a
	 * target instance, the target is matched, ignoring case, against every instance of every host,
	 * and the combo box selects the grid's own spelling of the name. With no target the first
	 * entry stays selected, and with no match only a warning is logged.
	 */
	private void populateUI(ConnectableObject connectableObj)
	{
		_connectableTxtField.setText(connectableObj.getName());
		_connectableTxtField.setEnabled(false);
		for(DBDefAttribute attr : connectableObj.getAttributes())
		{
			if(!_attrPanel.setAttributeValue(attr.getAttribute(), attr.getValueAsString()))
				_attrPanel.addCustomAttribute(attr.getAttribute(), attr.getValueAsString());
		}
		if (connectableObj.isCS())
		{
			boolean foundTargetInstance = false;
			if (connectableObj.getOnlyInstance() == null || connectableObj.getOnlyInstance().isEmpty())
			{
				return;
			}
			for (HostObject hostObj : thisGrid.getHosts()) 
			{
				for (InstanceObject instObj : hostObj.getInstances())
				{
					if (instObj.getFullName().equalsIgnoreCase(connectableObj.getOnlyInstance()))
					{
						_instanceComboBox.setSelectedItem(instObj.getFullName());
						foundTargetInstance = true;
						break;
					}
				}
				if(foundTargetInstance)
					break;
			}
			if (!foundTargetInstance)
			{
				logger.warning("Connectable "+connectableObj.getName() +" is supposed to work only on "+connectableObj.getOnlyInstance()+" but it wasn't found within the grid");
			}
		}
	}
	
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		if(evt.getSource() == _importButton)
		{
			importButtonActionPerformed();
		}
		else if(evt.getSource() == _okButton)
		{
			if(isNewConnectable)
			{
				if(_connectableTxtField.getText().isEmpty())
				{
					Common.displayErrorMsg(null, Messages.getString("TimesTenGrid.noNameError"));
					return;
				}
				String errorMessage = Common.validateName(_connectableTxtField.getText(), "Connectable");
				if(errorMessage != null)
				{
					Common.displayErrorMsg(null, errorMessage);
					return;
				}
				for(ConnectableObject c : db.getConnectables())
				{
					if(_connectableTxtField.getText().equalsIgnoreCase(c.getName()))
					{
						Common.displayErrorMsg(null, Messages.getString("TimesTenGrid.repeatedGridObj"));
						return;
					}
				}
			}
			if(_attrPanel.areAttributesValid())
			{
				_dialog.closeDialog(false);
				connectableCreate();
			}
			else
			{
				Common.displayErrorMsg(null, Messages.getString("TimesTenGrid.invalidAttributes"));
			}
		}
	}	

	
	/**
	 * Runs the apply on a SwingWorker behind a progress monitor that cannot be cancelled and that
	 * listens to the worker's message and progress property changes.
	 */
	private void connectableCreate()
	{
		final CustomProgressMonitor _progressMonitor = new CustomProgressMonitor(
				Ide.getMainWindow(),
				isNewConnectable ? MessageFormat.format(Messages.getString("TimesTenGrid.createConnectable"), _connectableTxtField.getText()) :
					                MessageFormat.format(Messages.getString("TimesTenGrid.editingConnectable"), _connectableTxtField.getText()),
				Messages.getString("TimesTen.common.pleaseWait"), null);
		final NewConnectablePanel _self = this;
		SwingWorker<Void,Void> worker = new SwingWorker<Void,Void>() {
			
			private GridCommandExecutor _gridCmdExec;
			private File _connectableFile;
			private String msg;
			private Exception ex;
			
			@Override
			protected Void doInBackground() throws Exception {

				try
				{
					_progressMonitor.start();
					// Saved before the grid is refreshed, so that done() can restore the
					// navigator's expanded nodes after a successful run.
					GridMouseListener.expander.saveExpansionState();

					_gridCmdExec = thisGrid.getExecutor();
					
					// Attributes are replaced, not merged, so entries removed in the panel do not
					// remain on the object.
					newConnectableObj.getAttributes().clear();
					newConnectableObj.getAttributes().addAll(_attrPanel.getSelectedAttributes());
					newConnectableObj.setName(_connectableTxtField.getText());
					newConnectableObj.setCS(isCS);
					
					//Populating file with connectable definition
					_connectableFile = appendAttributesTempFile();
					
					msg = Messages.getString("TimesTenGrid.copyConnectable");
					firePropertyChange("message", null, msg);
					logger.log(Level.INFO, msg);
					
					// The remote file is named after the connectable, e.g. "cs1" becomes
					// "cs1.connect" in the working host's instance home, and that full path is
					// what the grid command receives.
					String filename = newConnectableObj.getName()+".connect";
					String databasePath = thisGrid.getExecutor().getWorkingHost().getInstanceHome();
					System.out.println(databasePath);
					_gridCmdExec.executeSCP(_connectableFile, filename, databasePath);
					
					
					if (isNewConnectable)
					{
						msg = MessageFormat.format(Messages.getString("TimesTenGrid.createConnectable"), filename);
						firePropertyChange("message", null, msg);
						logger.log(Level.INFO, msg);

						GridCommand customCMD = GridCommand.CREATE_CONNECTABLE;
						// Create needs the database definition name as well as the file path,
						// while modify below takes only the path.
						customCMD.prepareCommand(db.getName(),
								databasePath + "/" + filename);
						if (newConnectableObj.isCS())
						{
							// The combo box's selected entry is passed as it is, including the
							// default first entry.
							customCMD.createConnectableWithCSOption((String) _instanceComboBox.getSelectedItem());
						}
						_gridCmdExec.executeCommandGetString(customCMD, true);
					}
					else
					{
						msg = MessageFormat.format(Messages.getString("TimesTenGrid.editingConnectable"), filename);
						firePropertyChange("message", null, msg);
						logger.log(Level.INFO, msg);

						GridCommand customCMD = GridCommand.MODIFY_CONNECTABLE;
						customCMD.prepareCommand(databasePath + "/" + filename);
						
						if (newConnectableObj.isCS())
						{
							customCMD.createConnectableWithCSOption((String) _instanceComboBox.getSelectedItem());
						}						
						_gridCmdExec.executeCommandGetString(customCMD, true);
					}

					// The copied definition file is deleted on the host after either command.
					GridCommand customCMD = GridCommand.CUSTOM_COMMAND;
					customCMD.prepareCommand("rm -f " + databasePath + "/"+ filename);
					_gridCmdExec.executeCommandGetString(customCMD, true);

					firePropertyChange("message", null,
							Messages.getString("TimesTenGrid.deletingTmpFiles"));

					firePropertyChange("message", null,
							Messages.getString("TimesTenGrid.refreshingGrid"));
					thisGrid.refreshGridModels();
					firePropertyChange("progress", null, 100);
				}
				catch (IOException | GridCommandException e)
				{
					// A copy or command failure is kept for done() and the worker is cancelled, so
					// done() takes the cancelled branch and logs this exception's message.
					ex = e;
					cancel(true);
				}
				return null;
			}
			
			
			@Override
			protected void done()
			{
				_progressMonitor.finish();
				// Success needs both a successful monitor and a worker that was not cancelled, and
				// only then are the apply warning shown and the expansion state restored.
				if(_progressMonitor.successfulExecution() && !isCancelled())
				{
					firePropertyChange("message", null, Messages.getString("TimesTenGrid.taskComplete"));
					logger.log(Level.INFO, Messages.getString("TimesTenGrid.taskComplete"));
					showModelNeedsApplyWarning();
					GridMouseListener.expander.restoreExpansionState();
				}
				else
				{
					firePropertyChange("message", null, Messages.getString("TimesTenGrid.taskCancelled"));
					logger.log(Level.SEVERE, ex.getMessage());
				}

			}
			
			// Writes one lowercase name=value line per attribute using its DB definition value,
			// e.g. PermSize with 512 gives "permsize=512", and println adds one more line break at
			// the end. A failure to open or write the file is logged, and the file object is
			// returned either way.
			private File appendAttributesTempFile() throws FileNotFoundException
			{
				File tempFile = TimesTenUtil.getTemporaryFile(newConnectableObj.getName(), "connect");
				try (PrintWriter _pw = new PrintWriter(tempFile);)
				{
					StringBuilder strBuilder = new StringBuilder();
					
					for(DBDefAttribute attr : newConnectableObj.getAttributes())
					{
						strBuilder.append(attr.getAttribute().toLowerCase()).append("=").append(attr.getDBDefValue()).append("\n");
					}
					_pw.println(strBuilder.toString());
				}
				catch (IOException e)
				{
					logger.log(Level.SEVERE, "While writing in the temporary file:"+e.getMessage());
				}
				return tempFile;
			}
		};
		worker.addPropertyChangeListener(_progressMonitor);
		_progressMonitor.setSwingWorker(worker);
		_progressMonitor.setCancellable(false);
		worker.execute();
	}
	

	private void importButtonActionPerformed() 
	{
		// Starts in the directory remembered by the root node and stores the new one once a file
		// is approved, so later imports open there.
		JFileChooser fileChooser = new JFileChooser(TTGridRootNode.getInstance().getCurrentDirectory());
		fileChooser.setDialogTitle(Messages.getString("TimesTenGrid.importDbdef"));

		FileNameExtensionFilter connectableFilter = new FileNameExtensionFilter("Connectable File (.connect)", 
				"connect");

		fileChooser.addChoosableFileFilter(connectableFilter);
		// Index 0 holds the chooser's accept-all filter and index 1 the .connect filter just
		// added, so that filter is preselected.
		fileChooser.setFileFilter(fileChooser.getChoosableFileFilters()[1]);

		int returnValue = fileChooser.showOpenDialog(Ide.getMainWindow());

		if (returnValue == JFileChooser.APPROVE_OPTION) 
		{
			TTGridRootNode.getInstance().setCurrentDirectory(fileChooser.getCurrentDirectory().getAbsolutePath());
			File file = fileChooser.getSelectedFile();
			try 
			{ 
				// With the connect filter, a name without ".connect" gets its extension, e.g. "cs1"
				// becomes "cs1.connect"; with the all-files filter the chosen file is read as is.
				if(!file.getAbsolutePath().toLowerCase()
						.endsWith(".connect") && fileChooser.getFileFilter() == connectableFilter)
				{
					file = new File (fileChooser.getSelectedFile().getAbsolutePath() + "." 
							+ connectableFilter.getExtensions()[0]);
				}

				if(isNewConnectable)
				{
					// Everything from the first dot on is dropped, e.g. "cs1.v2.connect" names the
					// connectable "cs1"; in edit mode the locked name is kept.
					String connectableName = file.getName().replaceFirst("\\..*", "");
					_connectableTxtField.setText(connectableName);
				}

				BufferedReader br = new BufferedReader(new FileReader(file));
				String regex;

				// A line counts only if, once trimmed, it is a run of letters, digits or
				// underscores followed by '=' and anything, e.g. "PermSize=512" is applied, while
				// "perm size=1" or a comment line is skipped.
				regex = "(\\w+)=(.*)";

				String line;
				String [] definition;

				while ((line = br.readLine()) != null)
				{
					if (line.trim().matches(regex))
					{
						// Split only at the first '=' so empty values and values containing '=' are kept
						definition = line.trim().split("=", 2);

						// Known attribute names take the imported value, and unknown ones are
						// added as custom attributes, as populateUI does.
						if(!_attrPanel.setAttributeValue(definition[0], definition[1]))
						{
							_attrPanel.addCustomAttribute(definition[0], definition[1]);
						}							
					}
				}

				br.close();

			}
			catch (IOException e)
			{
				// Read errors are only logged, and attributes applied before the error stay in the
				// panel.
				logger.log(Level.SEVERE, e.getMessage());
			}
		}
	}
	
	@Override
	public void setDialog(JEWTDialog dialog)
	{
		// This dialog is closed by actionPerformed when OK is pressed with valid input.
		_dialog = dialog;
	}

	@Override
	public JButton getOkButton() 
	{
		return _okButton;
	}
}
