/*
 * Collects everything needed to create a TimesTen grid with one management instance: grid name,
 * k-safety and membership configuration in the nested GridInfoPanel; host addresses; instance
 * name, location and three ports; software and installation locations; admin group; and the SSH
 * credentials held by the inherited credential panel. Validation runs in two stages. checkInput
 * and checkSwLocation run on the calling thread, then testHostConnection starts a SwingWorker that
 * checks paths locally or over SSH and collects directories that still have to be created. When
 * that worker succeeds, done() either advances the wizard or, in dialog mode, fills a fresh
 * context through setGridData and runs CreateGridTask. Item and focus listeners keep the host
 * name, installation location and admin group fields enabled or cleared in step with the default
 * check boxes and the chosen software location.
 */
package oracle.dbtools.raptor.timesten.grid;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipFile;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.grid.navigator.TTGridRootNode;
import oracle.dbtools.raptor.timesten.grid.object.GridObject;
import oracle.dbtools.raptor.timesten.grid.object.HostObject;
import oracle.dbtools.raptor.timesten.grid.object.InstallationObject;
import oracle.dbtools.raptor.timesten.grid.object.InstanceObject;
import oracle.dbtools.raptor.timesten.grid.object.InvalidInputException;
import oracle.dbtools.raptor.timesten.grid.object.MySSHException;
import oracle.dbtools.raptor.timesten.utils.AutoCompleteComponent;
import oracle.ide.Ide;
import oracle.ide.panels.TraversableContext;
import oracle.ide.util.Namespace;
import oracle.javatools.dialogs.MessageDialog;

/**
 * The panel is itself the focus listener for the software location field, the action listener for
 * the create button and the item listener for both default check boxes; anonymous listeners handle
 * the rest. The constructor calls setViewportView and the scroll bar policies on the panel itself,
 * so the whole form scrolls when there is too little room to show it.
 */
public class GridMgmtInfoPanel extends FirstStepPanel implements FocusListener, ActionListener, ItemListener
{
	private JPanel _mgmtInstPanel; // contains panels _hostPanel, _instPanel, and _installPanel
	private JPanel _hostPanel;
	private JPanel _instPanel;
	private JPanel _installPanel;
	private JPanel _mainPanel;

	private JLabel _nameLabel;
	private JLabel _hostLabel;
	private JLabel _extAddressLabel;
	private JLabel _intAddressLabel;
	private JLabel _daemonPortLabel;
	private JLabel _csPortLabel;
	private JLabel _mgmtPortLabel;
	private JLabel _locationLabel;
	private JLabel _swLocationLabel;
	private JLabel _installLocationLabel;
	private JLabel _ttGroupLabel;

	private AutoCompleteComponent _nameTxtField;
	private AutoCompleteComponent _hostTxtField;
	private AutoCompleteComponent _extAddressTxtField;
	private AutoCompleteComponent _intAddressTxtField;
	private AutoCompleteComponent _daemonPortTxtField;
	private AutoCompleteComponent _csPortTxtField;
	private AutoCompleteComponent _mgmtPortTxtField;
	private AutoCompleteComponent _locationTxtField;
	private AutoCompleteComponent _swLocationTxtField;
	private AutoCompleteComponent _installLocationTxtField;
	private AutoCompleteComponent _ttGroupTxtField;
	private JCheckBox _defaultHostNameCheckBox;
	private JCheckBox _defaultGroupCheckBox;
	private JButton _browseButton;
	private JButton _createButton;

	/**
	 * Chooses what done() does after a successful host check: advance the wizard page, or dispose
	 * the dialog and launch grid creation directly.
	 */
	private boolean isWizard;
	/**
	 * Holds the value SSHChannel.tryConnect returned during the last host check. getHostName
	 * returns it instead of the text field while the use-default box is selected, and it stays
	 * null until a check has reached tryConnect.
	 */
	private String hostName;
	/**
	 * Directories still to be created, each stored as "address:path", for example "h1:/opt/inst"
	 * for host h1. The list is rebuilt at the start of every host check and handed to the grid
	 * context under DIRS_TO_CREATE.
	 */
	private List<String> dirsToCreate;
	/**
	 * Listener on the global keyboard focus manager, built in the constructor; it is registered
	 * only between addNotify and removeNotify.
	 */
	private PropertyChangeListener _focusScrollListener;

	// id of the optional confirmation shown when the dialog is displayed
	static final String CONFIRMATION_ID = "NewGridConfirmation";

	// java logger
	private static Logger _logger = Logger.getLogger(GridMgmtInfoPanel.class.getName());

	/**
	 * Builds every field and sub-panel, seeds defaults and suggestion lists, wires listeners, and
	 * lays the three titled sub-panels into _mgmtInstPanel, which sits between the inherited grid
	 * info and credential panels in _mainPanel. _gridInfoPanel and _credPanel must already exist
	 * when this runs, because both are added to _mainPanel and _credPanel is written to in TTView.
	 */
	public GridMgmtInfoPanel(boolean isWizard)
	{
		this.isWizard = isWizard;
		dirsToCreate = new ArrayList<String>();

		_mgmtInstPanel = new JPanel(new GridBagLayout());				/* Management Instance Info */
		_mgmtInstPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("TimesTenGrid.MgmtInstance")));
		_hostPanel = new JPanel(new GridBagLayout());					/* Host Info     */
		_hostPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("TimesTenGrid.HostObjectName")));
		_instPanel = new JPanel(new GridBagLayout());					/* Instance Info */
		_instPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("TimesTenGrid.InstanceObjectName")));
		_installPanel = new JPanel(new GridBagLayout());				/* Install Info  */
		_installPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("TimesTenGrid.InstallationObjectName")));

		_hostTxtField = new AutoCompleteComponent(15, HostObject.getHostNameSuggestions());
		_defaultHostNameCheckBox = new JCheckBox(Messages.getString("TimesTenGrid.useDefault"));
		// The item listener is attached before setSelected(true), so that state change runs
		// itemStateChanged, which disables and clears the host field. That field is therefore
		// created first.
		_defaultHostNameCheckBox.addItemListener(this);
		_defaultHostNameCheckBox.setSelected(true);
		_ttGroupTxtField = new AutoCompleteComponent(25, GridObject.getAdminGroupSuggestions());
		_defaultGroupCheckBox = new JCheckBox(Messages.getString("TimesTenGrid.useDefault"));
		_defaultGroupCheckBox.addItemListener(this);
		_intAddressTxtField = new AutoCompleteComponent(15, HostObject.getHostInternalAddressSuggestions());
		_extAddressTxtField = new AutoCompleteComponent(15, HostObject.getHostExternalAddressSuggestions());
		_nameTxtField = new AutoCompleteComponent(15, InstanceObject.getInstanceNameSuggestions());
		// The instance name starts from a generated default, so the user can accept it without
		// typing.
		_nameTxtField.setText(Common.getDefaultInstanceName(true));
		_daemonPortTxtField = new AutoCompleteComponent(15, InstanceObject.getInstanceDaemonPortSuggestions());
		// The three default ports differ from one another, so the same-port check in checkInput
		// passes if the user keeps them.
		_daemonPortTxtField.setText(String.valueOf(6624));
		_csPortTxtField = new AutoCompleteComponent(15, InstanceObject.getInstanceCSPortSuggestions());
		_csPortTxtField.setText(String.valueOf(6625));
		_mgmtPortTxtField = new AutoCompleteComponent(15, InstanceObject.getInstanceMgmtPortSuggestions());
		_mgmtPortTxtField.setText(String.valueOf(3754));
		_locationTxtField = new AutoCompleteComponent(25, InstanceObject.getInstanceHomeSuggestions());

		_swLocationTxtField = new AutoCompleteComponent(25, InstallationObject.getInstallationLocationSuggestions());
		// Only this field reports focus changes to the panel's own focusLost, which enables the
		// installation controls when the typed text is a valid software file.
		_swLocationTxtField.addFocusListener(this);
		_installLocationTxtField = new AutoCompleteComponent(25, InstallationObject.getInstallationLocationSuggestions());
		_browseButton = new JButton(Messages.getString("TimesTenGrid.browse"));
		_browseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event)
			{
				// Opens in the directory remembered on the root node and stores the new directory
				// back after a choice, so the next browse starts where the user left off.
				JFileChooser chooser = new JFileChooser(TTGridRootNode.getInstance().getCurrentDirectory());
				chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				chooser.addChoosableFileFilter(new FileNameExtensionFilter("Compressed files (.zip, .tar, .gz)", new String[] {"zip", "tar", "gz"}));
				// Index 1 is the compressed-file filter just added; index 0 is the accept-all
				// filter that JFileChooser installs by default. The chooser therefore opens
				// filtered to archives.
				chooser.setFileFilter(chooser.getChoosableFileFilters()[1]);
				int result = chooser.showOpenDialog(Ide.getMainWindow());
				if ( result == JFileChooser.APPROVE_OPTION )
				{
					TTGridRootNode.getInstance().setCurrentDirectory(chooser.getCurrentDirectory().getAbsolutePath());
					File userChoice = chooser.getSelectedFile();
					_swLocationTxtField.setText(userChoice.getAbsolutePath());
					// Choosing a file enables the installation location and group controls.
					// Choosing a directory disables and clears them, because the host check treats
					// a directory as an existing installation.
					setEnabledInstallTxtField(userChoice.isFile());
				}
			}
		});
		_createButton = new JButton(Messages.getString("TimesTenGrid.create"));
		_createButton.addActionListener(this);

		_hostLabel = new JLabel(Messages.getString("TimesTenGrid.hostNameLabel"));
		_hostLabel.setLabelFor(_defaultHostNameCheckBox);
		_intAddressLabel = new JLabel(Messages.getString("TimesTenGrid.internalAddrLabel"));
		_intAddressLabel.setLabelFor(_intAddressTxtField);
		_extAddressLabel = new JLabel(Messages.getString("TimesTenGrid.externalAddrLabel"));
		_extAddressLabel.setLabelFor(_extAddressTxtField);
		_nameLabel = new JLabel(Messages.getString("TimesTenGrid.instanceNameLabel"));
		_nameLabel.setLabelFor(_nameTxtField);
		_daemonPortLabel = new JLabel(Messages.getString("TimesTenGrid.daemonPortLabel"));
		_daemonPortLabel.setLabelFor(_daemonPortTxtField);
		_csPortLabel = new JLabel(Messages.getString("TimesTenGrid.csPortLabel"));
		_csPortLabel.setLabelFor(_csPortTxtField);
		_mgmtPortLabel = new JLabel(Messages.getString("TimesTenGrid.mgmtPortLabel"));
		_mgmtPortLabel.setLabelFor(_mgmtPortTxtField);
		_locationLabel = new JLabel(Messages.getString("TimesTenGrid.instLocLabel"));
		_locationLabel.setLabelFor(_locationTxtField);

		_swLocationLabel = new JLabel(Messages.getString("TimesTenGrid.swLocationLabel"));
		_swLocationLabel.setLabelFor(_swLocationTxtField);
		_installLocationLabel = new JLabel(Messages.getString("TimesTenGrid.installLocLabel"));
		_installLocationLabel.setLabelFor(_installLocationTxtField);
		_ttGroupLabel = new JLabel(Messages.getString("TimesTenGrid.ttGroupLabel"));
		_ttGroupLabel.setLabelFor(_defaultGroupCheckBox);

		// In TTView the addresses default to the HOSTNAME environment variable, the instance admin
		// to the current OS user and the software location to TIMESTEN_INSTALL_ROOT.
		if (Common.isRunningInTTView())
		{
			String localHostName = System.getenv("HOSTNAME");
			_intAddressTxtField.setText(localHostName);
			_extAddressTxtField.setText(localHostName);
			_credPanel.setInstanceAdmin(System.getProperty("user.name"), true);
			_swLocationTxtField.setText(System.getenv("TIMESTEN_INSTALL_ROOT"));
		}

		// Keeps the installation location and group controls disabled and empty until a software
		// archive is chosen or typed.
		setEnabledInstallTxtField(false);

		// auto generating default values if corresponding fields are empty
		_hostTxtField.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e)
			{
				// Leaving the host field copies the host name into an address field only while
				// that field is empty, so addresses the user typed are kept.
				if (_intAddressTxtField.getText().isEmpty())
					_intAddressTxtField.setText(_hostTxtField.getText());
				if (_extAddressTxtField.getText().isEmpty())
					_extAddressTxtField.setText(_hostTxtField.getText());
			}
			@Override
			public void focusGained(FocusEvent e) { }
		});
		_intAddressTxtField.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e)
			{
				// Leaving the internal address field always copies it into the external address
				// and replaces whatever was there, unlike the host field listener above.
				_extAddressTxtField.setText(_intAddressTxtField.getText());
			}
			@Override
			public void focusGained(FocusEvent e) { }
		});

		// Each row puts the label in gridx 0 and the stretching field (weightx 1.0) in gridx 1.
		// index advances only after the last cell of a row, so the check boxes and the browse
		// button share the row of the field before them, in column 2.
		int index = 0;
		/* Host Info */
		_hostPanel.add(_hostLabel, new GridBagConstraints(0, index, 1, 1, 0.0, 0.0, 
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		_hostPanel.add(_hostTxtField, new GridBagConstraints(1, index, 1, 1, 1.0, 0.0, 
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		_hostPanel.add(_defaultHostNameCheckBox, new GridBagConstraints(2, index++, 1, 1, 0.0, 0.0,
				GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		_hostPanel.add(_intAddressLabel, new GridBagConstraints(0, index, 1, 1, 0.0, 0.0, 
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		_hostPanel.add(_intAddressTxtField, new GridBagConstraints(1, index++, 1, 1, 1.0, 0.0, 
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		_hostPanel.add(_extAddressLabel, new GridBagConstraints(0, index, 1, 1, 0.0, 0.0, 
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		_hostPanel.add(_extAddressTxtField, new GridBagConstraints(1, index++, 1, 1, 1.0, 0.0, 
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		/* Instance Info */
		index = 0;
		_instPanel.add(_nameLabel, new GridBagConstraints(0, index, 1, 1, 0.0, 0.0, 
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		_instPanel.add(_nameTxtField, new GridBagConstraints(1, index++, 1, 1, 1.0, 0.0, 
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		_instPanel.add(_locationLabel, new GridBagConstraints(0, index, 1, 1, 0.0, 0.0, 
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		_instPanel.add(_locationTxtField, new GridBagConstraints(1, index++, 1, 1, 1.0, 0.0, 
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		_instPanel.add(_daemonPortLabel, new GridBagConstraints(0, index, 1, 1, 0.0, 0.0, 
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		_instPanel.add(_daemonPortTxtField, new GridBagConstraints(1, index++, 1, 1, 1.0, 0.0, 
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		_instPanel.add(_csPortLabel, new GridBagConstraints(0, index, 1, 1, 0.0, 0.0, 
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		_instPanel.add(_csPortTxtField, new GridBagConstraints(1, index++, 1, 1, 1.0, 0.0, 
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		_instPanel.add(_mgmtPortLabel, new GridBagConstraints(0, index, 1, 1, 0.0, 0.0, 
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		_instPanel.add(_mgmtPortTxtField, new GridBagConstraints(1, index++, 1, 1, 1.0, 0.0, 
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

		/* Install Info */
		index = 0;
		_installPanel.add(_swLocationLabel, new GridBagConstraints(0, index, 1, 1, 0.0, 0.0, 
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		_installPanel.add(_swLocationTxtField, new GridBagConstraints(1, index, 1, 1, 1.0, 0.0, 
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		_installPanel.add(_browseButton, new GridBagConstraints(2, index++, 1, 1, 0.0, 0.0, 
				GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		_installPanel.add(_installLocationLabel, new GridBagConstraints(0, index, 1, 1, 0.0, 0.0, 
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		_installPanel.add(_installLocationTxtField, new GridBagConstraints(1, index++, 1, 1, 1.0, 0.0, 
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		_installPanel.add(_ttGroupLabel, new GridBagConstraints(0, index, 1, 1, 0.0, 0.0, 
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		_installPanel.add(_ttGroupTxtField, new GridBagConstraints(1, index, 1, 1, 1.0, 0.0, 
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		_installPanel.add(_defaultGroupCheckBox, new GridBagConstraints(2, index, 1, 1, 0.0, 0.0,
				GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		// The three sub-panels stack in one column with equal weights, so any extra height is
		// shared among them.
		_mgmtInstPanel.add(_hostPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		_mgmtInstPanel.add(_instPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		_mgmtInstPanel.add(_installPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		_mainPanel = new JPanel(new GridBagLayout());
		_mainPanel.add(_gridInfoPanel,     new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		_mainPanel.add(_mgmtInstPanel,     new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		_mainPanel.add(_credPanel,         new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		// The scroll pane's viewport shows _mainPanel, and scroll bars appear only when the window
		// is smaller than the form.
		setViewportView(_mainPanel);
		setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// keep the newly focused component scrolled into view
		_focusScrollListener = new PropertyChangeListener(){
			@Override
			public void propertyChange(PropertyChangeEvent evt){
				// The focus manager reports every property change, not only changes of focus
				// owner. Values that are not components, including null when focus leaves, are
				// ignored.
				if(!(evt.getNewValue() instanceof JComponent)) {
					return;
				}
				JComponent newFocusComp = (JComponent)evt.getNewValue();
				// Only components inside this form are scrolled. getBounds is in the parent's
				// coordinates, so the rectangle is passed to the parent's scrollRectToVisible.
				if (_mainPanel.isAncestorOf(newFocusComp)) {
					((JComponent)newFocusComp.getParent()).scrollRectToVisible(newFocusComp.getBounds());
				}
			}
		};

		// Component names are set last, after every label and field exists.
		setNames();
	}

	/*
	 * Returns the createButton
	 */
	public JButton getCreateButton()
	{
		return _createButton;
	}

	@Override
	public void addNotify()
	{
		// The listener is registered only while the panel is displayable. removeNotify takes it
		// off before the superclass tears down, so the global focus manager does not keep a
		// reference to a detached panel.
		super.addNotify();
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener(_focusScrollListener);
	}

	@Override
	public void removeNotify()
	{
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(_focusScrollListener);
		super.removeNotify();
	}

	/*
	 * Validates user input and throws an InvalidInputException if input invalid
	 * @throws InvalidInputException
	 */
	@Override
	public void validateInput() throws InvalidInputException
	{
		// The synchronous checks throw with a message at the first bad field. If all of them pass,
		// the SSH check starts in the background and the method still throws, with a null message,
		// so the caller never sees success here; the page advances only from the worker's done()
		// through nextPage.
		checkInput();
		checkSwLocation();

		// the background check moves the wizard on once it succeeds
		testHostConnection();
		throw new InvalidInputException(null);
	}

	/*
	 * Validates new grid user input and throws an InvalidInputException if input invalid
	 * @throws InvalidInputException
	 */
	public void validateNewGridInput() throws InvalidInputException
	{
		// Runs the same checks as validateInput but returns normally after starting the background
		// check. In dialog mode that check disposes the dialog and runs CreateGridTask on success.
		checkInput();
		checkSwLocation();
		testHostConnection();	// creates the grid once the host check succeeds
	}

	/**
	 * Validates user input and throws an InvalidInputException if user entered bad input
	 * @throws InvalidInputException
	 */
	private void checkInput() throws InvalidInputException
	{
		// Fields are checked in form order: grid info, host, instance, ports, installation, then
		// credentials. The first failure throws, so the user sees one error at a time.
		String error;
		String gridName = _gridInfoPanel.getGridNameTxtField().getText().trim();
		if (gridName.isEmpty())
		{
			throw new InvalidInputException(Messages.getString("TimesTenGrid.noGridNameError"));
		}
		if (((error = Common.validateName(gridName, Messages.getString("TimesTenGrid.gridName"))) != null))
		{
			throw new InvalidInputException(error);
		}

		// grid panel
		try
		{
			// The spinner model already limits values to 1 through 5; this test repeats that
			// bound.
			int kSafety = (Integer) _gridInfoPanel.getKSafetySpinner().getValue();
			if ( kSafety < 1 || kSafety > 5 )
			{
				throw new InvalidInputException(Messages.getString("TimesTenGrid.invalidKSafetyError"));
			}
		}
		catch (NumberFormatException e)
		{
			throw new InvalidInputException(Messages.getString("TimesTenGrid.invalidKSafetyError"));
		}

		if (_gridInfoPanel.getMembershipConfTxtField().getText().trim().isEmpty())
		{
			throw new InvalidInputException(Messages.getString("TimesTenGrid.noMembershipError"));
		}

		// management instance panel
		// host panel
		String hostName = _hostTxtField.getText().trim();
		// This local shadows the hostName field. An empty host name is accepted only while the
		// use-default box is selected, the state in which itemStateChanged clears the field; the
		// name still goes to validateName even when it is empty.
		if (hostName.isEmpty() && !_defaultHostNameCheckBox.isSelected())
		{
			throw new InvalidInputException(Messages.getString("TimesTenGrid.noHostNameError"));
		}
		String errorName = Common.validateName(hostName, Messages.getString("TimesTenGrid.hostNameColumn")); 
		if (errorName != null)
		{
			throw new InvalidInputException(errorName);
		}
		String intAddress = _intAddressTxtField.getText().trim();
		if (intAddress.isEmpty())
		{
			throw new InvalidInputException(Messages.getString("TimesTenGrid.noInternalAddrError"));
		}
		// Each address must be non-empty and then pass Common.validAddress; the two addresses have
		// separate messages.
		if (!Common.validAddress(intAddress))
		{
			throw new InvalidInputException(Messages.getString("TimesTenGrid.internalAddrFormatError"));
		}
		String extAddress = _extAddressTxtField.getText().trim();
		if (extAddress.isEmpty())
		{
			throw new InvalidInputException(Messages.getString("TimesTenGrid.noExternalAddrError"));
		}
		if (!Common.validAddress(extAddress))
		{
			throw new InvalidInputException(Messages.getString("TimesTenGrid.externalAddrFormatError"));
		}

		// instance panel
		String instName = _nameTxtField.getText().trim();
		if (instName.isEmpty())
		{
			throw new InvalidInputException(Messages.getString("TimesTenGrid.noNameError"));
		}
		if ((errorName = Common.validateName(instName, Messages.getString("TimesTenGrid.instanceName"))) != null)
		{
			throw new InvalidInputException(errorName);
		}
		String instanceLocation = _locationTxtField.getText().trim();
		if (instanceLocation.isEmpty())
		{
			throw new InvalidInputException(Messages.getString("TimesTenGrid.noInstLocError"));
		}

		// Each port text is parsed and then range-checked by Common.validPort. Unparsable text
		// such as "66a4" raises NumberFormatException and gets the same message as an out-of-range
		// value.
		int daemonPort = 0, csPort = 0, mgmtPort = 0;
		String daemonPortTxt = _daemonPortTxtField.getText().trim();
		if (daemonPortTxt.isEmpty())
		{
			throw new InvalidInputException(Messages.getString("TimesTenGrid.noDaemonPortError"));
		}
		else
		{
			try
			{
				daemonPort = Integer.parseInt(daemonPortTxt);
				if (!Common.validPort(daemonPort))
				{
					throw new InvalidInputException(Messages.getString("TimesTenGrid.invalidDaemonPortError"));
				}
			}
			catch (NumberFormatException e)
			{
				throw new InvalidInputException(Messages.getString("TimesTenGrid.invalidDaemonPortError"));
			}
		}
		String csPortTxt = _csPortTxtField.getText().trim();
		if (csPortTxt.isEmpty())
		{
			throw new InvalidInputException(Messages.getString("TimesTenGrid.noCSPortError"));
		}
		else
		{
			try
			{
				csPort = Integer.parseInt(csPortTxt);
				if (!Common.validPort(csPort))
				{
					throw new InvalidInputException(Messages.getString("TimesTenGrid.invalidCSPortError"));
				}
			}
			catch (NumberFormatException e)
			{
				throw new InvalidInputException(Messages.getString("TimesTenGrid.invalidCSPortError"));
			}
		}
		String mgmtPortTxt = _mgmtPortTxtField.getText().trim();
		if (mgmtPortTxt.isEmpty())
		{
			throw new InvalidInputException(Messages.getString("TimesTenGrid.noMgmtPortError"));
		}
		else
		{
			try
			{
				mgmtPort = Integer.parseInt(mgmtPortTxt);
				if (!Common.validPort(mgmtPort))
				{
					throw new InvalidInputException(Messages.getString("TimesTenGrid.invalidMgmtPortError"));
				}
			}
			catch (NumberFormatException e)
			{
				throw new InvalidInputException(Messages.getString("TimesTenGrid.invalidMgmtPortError"));
			}
		}
		// All three ports must differ pairwise. For example, daemon 6624 and CS 6624 fail even
		// when the management port is 3754.
		if ((daemonPort == csPort)  || (daemonPort == mgmtPort) || (csPort == mgmtPort))
		{
			throw new InvalidInputException(Messages.getString("TimesTenGrid.invalidSamePortDCSM"));
		}

		// installation panel
		if (_swLocationTxtField.getText().trim().isEmpty())
		{
			throw new InvalidInputException(Messages.getString("TimesTenGrid.noSWLocationError"));
		}
		// The installation location is required only while its field is enabled, which happens
		// when the software location is a valid archive file.
		if (_installLocationTxtField.getText().trim().isEmpty() && _installLocationTxtField.isEnabled())
		{
			throw new InvalidInputException(Messages.getString("TimesTenGrid.noInstallLocationError"));
		}
		// A group is required only when its field is enabled and the use-default box is cleared.
		if (_ttGroupTxtField.getText().trim().isEmpty() && _ttGroupTxtField.isEnabled() && !_defaultGroupCheckBox.isSelected())
		{
			throw new InvalidInputException(Messages.getString("TimesTenGrid.noTTGroupError"));
		}

		// validating sshPane fields
		if (_credPanel.getInstanceAdmin() == null)
		{
			throw new InvalidInputException(Messages.getString("TimesTenGrid.noInstanceAdminError"));
		}
		// Either a password or a key file is required, depending on the credential panel's mode. A
		// key file must exist on this machine and be a regular file.
		if (_credPanel.isUsingPassword())
		{
			if (_credPanel.getPassword() == null)
			{
				throw new InvalidInputException(Messages.getString("TimesTenGrid.noPwdError"));
			}
		}
		else
		{
			String sshKeyFile = _credPanel.getKeyFile();
			if (sshKeyFile == null)
			{
				throw new InvalidInputException(Messages.getString("TimesTenGrid.noKeyFileError"));
			}
			File keyFile = new File(sshKeyFile);
			if (!keyFile.exists())
			{
				throw new InvalidInputException(Messages.getString("TimesTenGrid.keyFileDoesntExistError"));
			}
			if(!keyFile.isFile())
			{
				throw new InvalidInputException(Messages.getString("TimesTenGrid.keyNotNormalFileError"));
			}
		}
	}

	/*
	 * Checks that the Host Address provided by the user through the
	 * _extAddressTxtField is valid.
	 * To do this we connect using the information provided while verifying the
	 * instance admin user and host address.
	 */
	private void testHostConnection()
	{
		// Each check starts with a new list, which drops directories queued for an earlier set of
		// inputs.
		dirsToCreate = new ArrayList<String>();
		final String EXTERNAL_ADDRESS = _extAddressTxtField.getText().trim();
		// The monitor is linked to the worker below through addPropertyChangeListener and
		// setSwingWorker; done() closes it whatever the outcome.
		final CustomProgressMonitor _progressMonitor =
				new CustomProgressMonitor(this, MessageFormat.format(Messages.getString("TimesTenGrid.connectingToHost"), EXTERNAL_ADDRESS),
																			Messages.getString("TimesTen.common.pleaseWait"), null);
		// a separate thread to "try" and connect to see if the information
		// provided is valid
		SwingWorker<Void,Void> worker = new SwingWorker<Void, Void>() {
			// Collects the failure message. done() treats a non-empty builder as failure and shows
			// its text.
			StringBuilder error = new StringBuilder();
			@Override
			protected Void doInBackground()
			{
				_progressMonitor.start();
				// Each flag is set together with its slot in checkParams and tells tryConnect
				// which values to check on the host. Paths on the local host are checked here
				// instead.
				boolean memConfFile = false, instDir = false, ttsw = false, tt_installed = false;
				boolean installLocation = false;

				String instanceAdmin = _credPanel.getInstanceAdmin();
				char[] password = _credPanel.getPassword();
				String sshKeyFile = _credPanel.getKeyFile();
				String memConfigFile = getMembershipConfiguration();
				final String hostAddress = EXTERNAL_ADDRESS;
				String gridName = getGridName();
				String instDirStr = getInstanceLocation();
				String ttswStr = getSoftwareLocation();
				String installLocationStr = getInstallLocation();

				// A local host is checked against this machine's file system directly. For a
				// remote host the same checks are deferred to tryConnect over SSH.
				boolean isLocalHost = Common.isLocalHost(hostAddress);
				String[] checkParams = new String[Common.PARAMCHECK_COUNT];
				// validate membership config file path
				if( !Common.isAFile(memConfigFile))
				{
					// A missing membership file is a final error on the local host; on a remote
					// host the path is sent to be checked there.
					if (isLocalHost)
					{
						error.append(Messages.getString("TimesTenGrid.membershipConfFileNE"));
						return null;
					}
					else
					{
						memConfFile = true;
						checkParams[Common.CheckIndex.MEMCONFIG_IDX.ordinal()] = memConfigFile;
					}
				}
				// validate instance directory path
				if (isLocalHost)
				{
					// A missing local instance directory is not an error; it is queued for
					// creation instead.
					if( !Common.isADirectory(instDirStr, true))
					{
						// queue the missing directory for creation
						String dirToCreate = hostAddress + ":" + instDirStr;
						if (!dirsToCreate.contains(dirToCreate))
						{
							dirsToCreate.add(dirToCreate);
						}
					}

					// Example: location /opt/inst and grid grid1 give /opt/inst/grid1. If that
					// already exists locally, the check fails before any SSH connection is made.
					String existDir = instDirStr + "/" + gridName;
					if (Common.isADirectory(existDir, false))
					{
						error.append(MessageFormat.format(Messages.getString("TimesTenGrid.instHomeAlreadyExists"), existDir, hostAddress));
						return null;
					}

					// If specified we validate installLocationDir, otherwise we use the software location
					if (_installLocationTxtField.isEnabled())
					{
						if ( ! Common.isADirectory(installLocationStr, true))
						{
							// queue the missing directory for creation
							String dirToCreate = hostAddress + ":" + installLocationStr;
							if (!dirsToCreate.contains(dirToCreate))
							{
								dirsToCreate.add(dirToCreate);
							}
						}

						// The instance home may not coincide with the installation location or,
						// when none is given, with the software location.
						if (Common.sameDirectories(instDirStr, installLocationStr) )
						{
							error.append(Messages.getString("TimesTenGrid.sameInstDirInstallLoc"));
							return null;
						}
					}
					else
					{
						if (Common.sameDirectories(instDirStr, ttswStr))
						{
							error.append(Messages.getString("TimesTenGrid.sameInstDirSWLoc"));
							return null;
						}
					}
				}
				else	// remote host
				{
					// For a remote host the instance location and grid name are both sent, so the
					// host can run the same existence checks.
					instDir = true;
					checkParams[Common.CheckIndex.INSTDIR_IDX.ordinal()] = instDirStr;
					checkParams[Common.CheckIndex.INSTNAME_IDX.ordinal()] = gridName;
				}

				// validate timesten software location path
				boolean isAFile = Common.isAFile(ttswStr);
				boolean validTTSW = Common.validTTSWFile(ttswStr);
				if ( isAFile )		// file path specified
				{
					if (validTTSW)
					{
						if ( !isLocalHost)
						{
							installLocation = true;
							checkParams[Common.CheckIndex.INSTALLLOC_IDX.ordinal()] = installLocationStr;
						}
					}
					else
					{
						error.append(Messages.getString("TimesTenGrid.invalidSWLocationError"));
						return null;
					}
				}
				else
				{
					if (!isLocalHost && validTTSW)
					{
						ttsw = true;
						checkParams[Common.CheckIndex.TTSW_IDX.ordinal()] = ttswStr;
						installLocation = true;
						checkParams[Common.CheckIndex.INSTALLLOC_IDX.ordinal()] = installLocationStr;
					}
					else
					{
						// software location is treated as an existing installation
						tt_installed = true;
						checkParams[Common.CheckIndex.TTINSTALL_IDX.ordinal()] = ttswStr;
					}
				}
				// The group is always placed in checkParams; the last flag, from checkTTGroup,
				// decides whether the host checks it.
				checkParams[Common.CheckIndex.TTGROUP_IDX.ordinal()] = getTTGroup();
				try
				{
					// Positions follow the flags above; the sixth and seventh entries are
					// constant.
					boolean[] resultFlags = new boolean[] {memConfFile, instDir, tt_installed, ttsw, installLocation, true, false, checkTTGroup()};

					// connects to host and check the status of the host
					hostName = SSHChannel.tryConnect(hostAddress, instanceAdmin, password, sshKeyFile, resultFlags, checkParams);
					// the host marks directories that still have to be created with "$$CREATE_DIR$$"
					if (checkParams[Common.CheckIndex.INSTDIR_IDX.ordinal()] != null && checkParams[Common.CheckIndex.INSTDIR_IDX.ordinal()].contains("$$CREATE_DIR$$") )
					{
						// checkParams is read back after tryConnect, so its slots can carry
						// results from the host. The contains() test keeps an entry that the local
						// check already queued from being added twice.
						String dirToCreate = hostAddress + ":" + instDirStr;
						if (!dirsToCreate.contains(dirToCreate))
						{
							dirsToCreate.add(dirToCreate);
						}
					}
					// The installation location gets the same treatment as the instance directory,
					// under its own slot.
					if (checkParams[Common.CheckIndex.INSTALLLOC_IDX.ordinal()] != null && checkParams[Common.CheckIndex.INSTALLLOC_IDX.ordinal()].contains("$$CREATE_DIR$$"))
					{
						String dirToCreate = hostAddress + ":" + installLocationStr;
						if (!dirsToCreate.contains(dirToCreate))
						{
							dirsToCreate.add(dirToCreate);
						}
					}
				}
				catch (MySSHException e1)
				{
					// The SSH failure becomes the error that done() shows. Nothing is rethrown, so
					// the worker completes normally.
					error.append(e1.getMessage());
					_logger.log(Level.SEVERE, e1.getMessage());
				}
				return null;
			}
			@Override
			protected void done()
			{
				// The monitor is closed before any outcome is handled. A cancelled worker then
				// shows nothing and advances nothing.
				_progressMonitor.close();
				if (this.isCancelled()) return;
				if (error.length() > 0 )
					Common.displayErrorMsg(Ide.getMainWindow(), error.toString());
				else
				{
					if (isWizard)
					{
						// In the wizard, the context is marked ready to apply before nextPage is
						// called, so the following page sees these values.
						dataContext.put("Ready", 1);
						dataContext.put("APPLY", true);
						dataContext.getWizardCallbacks().nextPage();
					}
					else
					{
						// The dialog path replaces dataContext with a fresh forward-traversal
						// context before setGridData writes into it. It then adds an empty host
						// list and APPLY false and hands the context to CreateGridTask.
						_dialog.dispose();
						dataContext = new TraversableContext(new Namespace(), TraversableContext.FORWARD_TRAVERSAL);
						setGridData();
						dataContext.put("HOSTS", new ArrayList<HostObject>());
						dataContext.put("APPLY", false);
						(new CreateGridTask(dataContext)).execute();
					}
				}
			}
		 };
		 // The monitor listens to the worker's property changes, and the worker is started only
		 // after both links are in place.
		 worker.addPropertyChangeListener(_progressMonitor);
		 _progressMonitor.setSwingWorker(worker);
		 worker.execute();
	}

	public String getGridName()
	{
		return _gridInfoPanel.getGridNameTxtField().getText().trim();
	}

	public int getKSafety()
	{
		return (Integer) _gridInfoPanel.getKSafetySpinner().getValue();
	}

	public String getMembershipService()
	{
		// The membership service is fixed; no field chooses it.
		return "zookeeper";
	}

	public String getMembershipConfiguration()
	{
		return _gridInfoPanel.getMembershipConfTxtField().getText().trim();
	}

	public String getInstanceName()
	{
		return _nameTxtField.getText().trim();
	}

	public String getExternalAddress()
	{
		return _extAddressTxtField.getText().trim();
	}

	public String getInternalAddress()
	{
		return _intAddressTxtField.getText().trim();
	}

	public String getHostName()
	{
		// While the default box is selected, this returns whatever the last host check recorded,
		// not the cleared text field.
		if (getUseDefaultHostName())
		{
			return hostName;
		}
		return _hostTxtField.getText().trim();
	}

	public boolean getUseDefaultHostName()
	{
		return _defaultHostNameCheckBox.isSelected();
	}

	public String getInstanceLocation()
	{
		return _locationTxtField.getText().trim();
	}

	public String getInstallLocation()
	{
		return _installLocationTxtField.getText().trim();
	}

	public int getCSPort()
	{
		// The port getters parse without a guard. On the create button path, checkInput has
		// rejected non-numeric text before setGridData calls them.
		return Integer.parseInt(_csPortTxtField.getText().trim());
	}

	public int getDaemonPort()
	{
		return Integer.parseInt(_daemonPortTxtField.getText().trim());
	}

	public int getMgmtPort()
	{
		return Integer.parseInt(_mgmtPortTxtField.getText().trim());
	}

	public String getSoftwareLocation()
	{
		return _swLocationTxtField.getText().trim();
	}

	public String getTTGroup()
	{
		return _ttGroupTxtField.getText().trim();
	}

	/**
	 * True only for an enabled, non-empty group field. An enabled but empty field with the default
	 * box cleared is already rejected by checkInput.
	 */
	public boolean checkTTGroup()
	{
		return _ttGroupTxtField.isEnabled() && !getTTGroup().isEmpty();
	}

	@Override
	public void focusGained(FocusEvent event)
	{
	}

	@Override
	public void focusLost(FocusEvent event)
	{
		// Re-evaluates the installation controls whenever the software field loses focus. Clearing
		// the field disables them, just as an invalid path does.
		String swLocation = _swLocationTxtField.getText().trim();
		if (!swLocation.isEmpty())
		{
			setEnabledInstallTxtField(Common.validTTSWFile(swLocation));
		}
		else
		{
			setEnabledInstallTxtField(false);
		}
	}

	/**
	 * Checks that the version of the timesten software the user provides
	 * supports scaleout and the chosen k-safety.
	 * Timesten sw file is able to be checked locally or remote
	 * @throws InvalidInputException
	 */
	public void checkSwLocation() throws InvalidInputException
	{
		// Also resets the installation controls from the current text before the version check,
		// matching focusLost.
		final String swLocation = _swLocationTxtField.getText().trim();
		if (!swLocation.isEmpty())
		{
			setEnabledInstallTxtField(Common.validTTSWFile(swLocation));
			try
			{
				try (ZipFile zipFile = new ZipFile(swLocation))
				{
					// The name of the first entry in a zip archive is what checkVersions parses
					// for a version.
					checkVersions(zipFile.entries().nextElement().getName());
				}
			}
			catch (IOException e)
			{
				// not a readable local archive, let's check remote
				final String EXTERNAL_ADDRESS = _extAddressTxtField.getText().trim();
				String instanceAdmin = _credPanel.getInstanceAdmin();
				char[] password = _credPanel.getPassword();
				String sshKeyFile = _credPanel.getKeyFile();
				try
				{
					String remoteVersion = SSHChannel.remoteInstallVersion(EXTERNAL_ADDRESS, instanceAdmin, password, sshKeyFile, swLocation);
					// A null remote version means nothing could be read, so no version rule is
					// applied.
					if (remoteVersion != null)
					{
						checkVersions(remoteVersion);
					}
				}
				catch (MySSHException e1)
				{
					// the version could not be read remotely, nothing to check
				}
			}
		}
		else
		{
			setEnabledInstallTxtField(false);
		}
	}

	private void checkVersions(final String fullVerList) throws InvalidInputException
	{
		// Null means no version was recognized, and then both version rules are skipped. Scaleout
		// support is checked before k-safety, so an unsupported release reports that first.
		Version ttVersion = Common.getVersionFromZipFolder(fullVerList);
		if (ttVersion != null)
		{
			// scaleout base version check
			checkVersionScaleoutSuppport(ttVersion);
			// kVersion check only when kGreaterThan2 is NOT supported
			checkVersionKSupport(ttVersion);
		}
	}

	private void checkVersionKSupport(Version version) throws InvalidInputException
	{
		// Below 22.1.0.0.0, k-safety above 2 is rejected. For example, version 18.1.4 with k 3
		// resets the spinner to 2, shows a notice and throws, so a retry uses k 2.
		if (version.compareTo(new Version("22.1.0.0.0")) < 0)
		{
			int kGrid = (Integer) _gridInfoPanel.getKSafetySpinner().getValue();
			if (kGrid > 2)
			{
				_gridInfoPanel.getKSafetySpinner().setValue(2);
				Common.displayInfoMsg(Ide.getMainWindow(), Messages.getString("TimesTen.common.kGreaterThan2NotSupported"), Messages.getString("TimesTen.common.featureNotSupported"));
				throw new InvalidInputException(Messages.getString("TimesTenGrid.invalidKSafetyError"));
			}
		}
	}

	private void checkVersionScaleoutSuppport(Version version) throws InvalidInputException
	{
		// Scaleout is accepted only from 18.1.0.0.0 through 25.1.0.0.0, both ends included. For
		// example, 11.2.2 and 25.1.1 both fail with a notice and an exception.
		if ((version.compareTo(new Version("18.1.0.0.0")) < 0))
		{
			Common.displayInfoMsg(Ide.getMainWindow(), Messages.getString("TimesTen.common.scaleoutNotSupported"), Messages.getString("TimesTen.common.featureNotSupported"));
			throw new InvalidInputException(Messages.getString("TimesTenGrid.invalidScaleoutVersion"));
		}
		else if ((version.compareTo(new Version("25.1.0.0.0")) > 0))
		{
			Common.displayInfoMsg(Ide.getMainWindow(), Messages.getString("TimesTen.common.scaleoutNotSupported"), Messages.getString("TimesTen.common.featureNotSupported"));
			throw new InvalidInputException(Messages.getString("TimesTenGrid.invalidScaleoutVersion"));
		}
	}

	/**
	 * Enables the installation location text field and the default group check box if enabled is true,
	 * otherwise it clears the installation location and group and disables them
	 *
	 * @param enabled - whether to enable the installation location text box
	 */
	private void setEnabledInstallTxtField(boolean enabled)
	{
		// The group field is touched directly only when disabling. When enabling, selecting the
		// default box fires itemStateChanged if the box was cleared, and that clears and disables
		// the group field, so the group stays disabled until the user clears the default box.
		if (!enabled)
		{
			_installLocationTxtField.setText("");
			_ttGroupTxtField.setEnabled(enabled);
			_ttGroupTxtField.setText("");
		}
		_defaultGroupCheckBox.setEnabled(enabled);
		_defaultGroupCheckBox.setSelected(enabled);
		_installLocationTxtField.setEnabled(enabled);
	}

	@Override
	protected void setGridData()
	{
		// When the software location is neither a local file nor a valid archive, it is treated as
		// an existing installation and also becomes the installation location.
		String swLocation = getSoftwareLocation();
		String ttGroup = getTTGroup();
		boolean isLocalPath = Common.isAFile(swLocation);
		String installLocation = getInstallLocation();
		if (!isLocalPath && !Common.validTTSWFile(swLocation))
		{
			installLocation = swLocation;
		}
		dataContext.put("HOSTNAME", getHostName());
		dataContext.put("INTADDRESS", getInternalAddress());
		String extAddress = getExternalAddress();
		dataContext.put("EXTADDRESS", extAddress);

		dataContext.put("GRID_NAME", getGridName());
		dataContext.put("K_SAFETY", getKSafety());
		dataContext.put("MEM_SERVICE", getMembershipService());
		dataContext.put("MEM_CONFIG", getMembershipConfiguration());
		dataContext.put("NAME", getInstanceName());
		dataContext.put("INSTANCE_LOCATION", getInstanceLocation());
		dataContext.put("DAEMON_PORT", getDaemonPort());
		dataContext.put("CS_PORT", getCSPort());
		dataContext.put("MANAGEMENT_PORT", getMgmtPort()); 

		dataContext.put("INSTALLATION_LOCATION", installLocation);
		dataContext.put("SW_LOCATION", swLocation);
		// TT_GROUP is left out of the context when no group was entered.
		if (!ttGroup.isEmpty())
		{
			dataContext.put("TT_GROUP", ttGroup);
		}

		dataContext.put("INSTANCE_ADMIN", _credPanel.getInstanceAdmin());
		dataContext.put("PWD", _credPanel.getPassword());
		dataContext.put("SSH_KEY_FILE", _credPanel.getKeyFile());
		dataContext.put("SAVE_PWD", _credPanel.getSavePassword());
		dataContext.put("LOCAL_PATH", isLocalPath);
		dataContext.put("IS_LOCAL_HOST", Common.isLocalHost(extAddress));
		dataContext.put("DIRS_TO_CREATE", dirsToCreate);
		// The host name suggestion is saved from getHostName, which is the checked host's value
		// while the default box is selected.
		TTGridRootNode.getStorage().saveSuggestion("hostName", getHostName());

		// save recently entered values
		TTGridRootNode.getStorage().saveSuggestion("externalAddress", getExternalAddress());
		TTGridRootNode.getStorage().saveSuggestion("internalAddress", getInternalAddress());
		TTGridRootNode.getStorage().saveSuggestion("daemonPort", String.valueOf(getDaemonPort()));
		TTGridRootNode.getStorage().saveSuggestion("csPort", String.valueOf(getCSPort()));
		TTGridRootNode.getStorage().saveSuggestion("mgmtPort", String.valueOf(getMgmtPort()));
		TTGridRootNode.getStorage().saveSuggestion("instanceHome", getInstanceLocation());
		TTGridRootNode.getStorage().saveSuggestion("instanceName", getInstanceName());
		TTGridRootNode.getStorage().saveSuggestion("adminGroup", getTTGroup());
		// With no installation location entered, the software location is saved as that suggestion
		// instead.
		TTGridRootNode.getStorage().saveSuggestion("installationLocation", getInstallLocation().isEmpty() ? getSoftwareLocation() : getInstallLocation());
		TTGridRootNode.getStorage().saveSuggestion("membershipConfig", getMembershipConfiguration());
		TTGridRootNode.getStorage().saveSuggestion("adminUID", _credPanel.getInstanceAdmin());
		TTGridRootNode.getStorage().saveSuggestion("gridName", getGridName());
	}

	@Override
	public void setDialog(JEWTDialog _dialog)
	{
		// The listener is attached to this._dialog after the superclass has handled the new
		// dialog.
		super.setDialog(_dialog);
		this._dialog.addComponentListener(new ComponentListener() {
			@Override
			public void componentResized(ComponentEvent e)
			{
			}
			@Override
			public void componentMoved(ComponentEvent e)
			{
			}
			@Override
			public void componentHidden(ComponentEvent e)
			{
			}
			@Override
			public void componentShown(ComponentEvent e)
			{
				// Once the optional confirmation has a stored answer, it is not shown again.
				if (MessageDialog.getPersistence().getConfirmed(CONFIRMATION_ID) != null)
				{
					return;
				}
				// A false result from displayOptionalConfirm disposes the dialog before the user
				// fills anything in.
				boolean focusOnCancel = !Common.displayOptionalConfirm(
						CONFIRMATION_ID, e.getComponent(), Messages.getString("TimesTenGrid.pwdLessWarningGC"),
						Messages.getString("TimesTenGrid.pwdLessSSH"), null);
				if (focusOnCancel == true)
				{
					_dialog.dispose();
				}
			}
		});
	}

	/**
	 * Class to contain elements specific to the grid, such as the grid name,
	 * ksafety, and configuration file location
	 *
	 */
	static class GridInfoPanel extends JPanel
	{
		private JLabel _gridNameLabel;
		private JLabel _kSafetyLabel;
		private JLabel _membershipConfLabel;

		private AutoCompleteComponent _gridNameTxtField;
		private JSpinner _kSafetySpinner;
		private AutoCompleteComponent _membershipConfTxtField;
		private JButton _browseMemButton;

		/**
		 * The constructor only sets the layout and border. The components are created in
		 * initialize, which must run before the getters return anything but null and before
		 * setNames.
		 */
		public GridInfoPanel()
		{
			setLayout(new GridBagLayout());
			setBorder(BorderFactory.createTitledBorder(Messages.getString("TimesTenGrid.gridInfo")));
		}

		public void initialize()
		{
			_gridNameTxtField = new AutoCompleteComponent(20, TTGridRootNode.getStorage().getSuggestion("gridName"));
			_gridNameTxtField.setText(TTGridRootNode.getInstance().getAvailableSampleGridName());
			// ksafety spinner
			_kSafetySpinner = new JSpinner(new SpinnerNumberModel(2, 1, 5, 1));
			_membershipConfTxtField = new AutoCompleteComponent(20, TTGridRootNode.getStorage().getSuggestion("membershipConfig"));
			_browseMemButton = new JButton(Messages.getString("TimesTenGrid.browse"));
			_browseMemButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event)
				{
					// Unlike the software browse, this chooser has no filter, but it shares the
					// remembered directory with it.
					JFileChooser chooser = new JFileChooser(TTGridRootNode.getInstance().getCurrentDirectory());
					int r = chooser.showOpenDialog(Ide.getMainWindow());
					if ( r == JFileChooser.APPROVE_OPTION )
					{
						TTGridRootNode.getInstance().setCurrentDirectory(chooser.getCurrentDirectory().getAbsolutePath());
						File userChoice = chooser.getSelectedFile();
						_membershipConfTxtField.setText(userChoice.getAbsolutePath());
					}
				}
			});

			_gridNameLabel = new JLabel(Messages.getString("TimesTenGrid.name"));
			_gridNameLabel.setLabelFor(_gridNameTxtField);
			_kSafetyLabel = new JLabel(Messages.getString("TimesTenGrid.kSafetyLabel"));
			_kSafetyLabel.setLabelFor(_kSafetySpinner);
			_membershipConfLabel = new JLabel(Messages.getString("TimesTenGrid.membershipConfLabel"));
			_membershipConfLabel.setLabelFor(_membershipConfTxtField);

			JPanel gridPanel = new JPanel(new GridBagLayout());
			int index = 0;
			gridPanel.add(_gridNameLabel, new GridBagConstraints(0, index, 1, 1, 0.0, 0.0,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			gridPanel.add(_gridNameTxtField, new GridBagConstraints(1, index++, 1, 1, 1.0, 0.0,
					GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			gridPanel.add(_kSafetyLabel, new GridBagConstraints(0, index, 1, 1, 0.0, 0.0,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			gridPanel.add(_kSafetySpinner, new GridBagConstraints(1, index++, 1, 1, 0.0, 0.0,
					GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			gridPanel.add(_membershipConfLabel, new GridBagConstraints(0, index, 1, 1, 0.0, 0.0,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
			gridPanel.add(_membershipConfTxtField, new GridBagConstraints(1, index, 1, 1, 1.0, 0.0,
					GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
			gridPanel.add(_browseMemButton, new GridBagConstraints(2, index, 1, 1, 0.0, 0.0,
					GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

			// The inner grid panel fills this titled panel, so extra space goes to its stretching
			// fields.
			add(gridPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

			setNames();
		}

		public JSpinner getKSafetySpinner()
		{
			return _kSafetySpinner;
		}

		public AutoCompleteComponent getGridNameTxtField()
		{
			return _gridNameTxtField;
		}

		public AutoCompleteComponent getMembershipConfTxtField()
		{
			return _membershipConfTxtField;
		}

		/**
		 * Labels are named after their localized text; the fields and the button get fixed names.
		 */
		private void setNames()
		{
			_gridNameLabel.setName(Messages.getString("TimesTenGrid.name"));
			_kSafetyLabel.setName(Messages.getString("TimesTenGrid.kSafetyLabel"));
			_membershipConfLabel.setName(Messages.getString("TimesTenGrid.membershipConfLabel"));
			_gridNameTxtField.setName("_gridNameTxtField", "_gridNameCmbBox");
			_kSafetySpinner.setName("_kSafetySpinner");
			_membershipConfTxtField.setName("_membershipConfTxtField", "_membershipConfCmbBox");
			_browseMemButton.setName("_browseMemButton");
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		// validate the input and create the new TimesTen Grid
		try
		{
			// Any exception from the synchronous checks is shown with its message. Failures found
			// by the background check are reported by the worker itself.
			validateNewGridInput();
		}
		catch (Exception ex)
		{
			Common.displayErrorMsg(this, ex.getMessage());
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// A selected default host box disables and clears the host field; clearing the box enables
		// the field again and keeps its text.
		if (e.getSource() == _defaultHostNameCheckBox)
		{
			_hostTxtField.setEnabled(!_defaultHostNameCheckBox.isSelected());
			if (_defaultHostNameCheckBox.isSelected())
			{
				_hostTxtField.setText("");
			}
		}
		else if (e.getSource() == _defaultGroupCheckBox)
		{
			// set ttGroupTxtField to its original state
			_ttGroupTxtField.setText("");
			// A selected default box keeps the group field disabled. A cleared box enables it only
			// when the box itself is enabled, so a box that is both cleared and disabled leaves
			// the field disabled.
			if (_defaultGroupCheckBox.isSelected()) {_ttGroupTxtField.setEnabled(false);}
			else _ttGroupTxtField.setEnabled(_defaultGroupCheckBox.isEnabled());
		}
	}

	/**
	 * Labels and the two check box and button names use localized text, so those names change with
	 * the locale. Each auto-complete field gets two fixed names.
	 */
	private void setNames()
	{
		_nameLabel.setName(Messages.getString("TimesTenGrid.instanceNameLabel"));
		_hostLabel.setName(Messages.getString("TimesTenGrid.hostNameLabel"));
		_extAddressLabel.setName(Messages.getString("TimesTenGrid.externalAddrLabel"));
		_intAddressLabel.setName(Messages.getString("TimesTenGrid.internalAddrLabel"));
		_daemonPortLabel.setName(Messages.getString("TimesTenGrid.daemonPortLabel"));
		_csPortLabel.setName(Messages.getString("TimesTenGrid.csPortLabel"));
		_mgmtPortLabel.setName(Messages.getString("TimesTenGrid.mgmtPortLabel"));
		_locationLabel.setName(Messages.getString("TimesTenGrid.instLocLabel"));
		_swLocationLabel.setName(Messages.getString("TimesTenGrid.swLocationLabel"));
		_installLocationLabel.setName(Messages.getString("TimesTenGrid.installLocLabel"));
		_ttGroupLabel.setName(Messages.getString("TimesTenGrid.ttGroupLabel"));
		_nameTxtField.setName("_nameTxtField", "_nameCmbBox");
		_hostTxtField.setName("_hostTxtField", "_hostCmbBox");
		_extAddressTxtField.setName("_extAddressTxtField", "_extAddressCmbBox");
		_intAddressTxtField.setName("_intAddressTxtField", "_intAddressCmbBox");
		_daemonPortTxtField.setName("_daemonPortTxtField", "_daemonPortCmbBox");
		_csPortTxtField.setName("_csPortTxtField", "_csPortCmbBox");
		_mgmtPortTxtField.setName("_mgmtPortTxtField", "_mgmtPortCmbBox");
		_locationTxtField.setName("_locationTxtField", "_locationCmbBox");
		_swLocationTxtField.setName("_swLocationTxtField", "_swLocationCmbBox");
		_installLocationTxtField.setName("_installLocationTxtField", "_installLocationCmbBox");
		_ttGroupTxtField.setName("_ttGroupTxtField", "_ttGroupCmbBox");
		_defaultHostNameCheckBox.setName(Messages.getString("TimesTenGrid.useDefault"));
		_defaultGroupCheckBox.setName("_defaultGroupCheckBox");
		_browseButton.setName(Messages.getString("TimesTenGrid.browse"));
		_createButton.setName(Messages.getString("TimesTenGrid.create"));
	}
}
