/*
 * A Swing tool that copies the cart's included objects to another database connection. showDialog
 * first builds a destination combo that leaves out every source connection, then either reports
 * objects that are not unique or opens a one-page dialog with connection, DDL and data sections.
 * On "apply", the chosen destination is checked by actually opening the connection, and only then
 * is a DbCartCopy filled from the Swing controls and the object list. The controls are fields
 * shared by the panel builders, the getters and the config file code. openConfigOptions reads back
 * the "copy_tool" tag and keys that saveConfigOptions writes.
 */
package oracle.dbtools.dbcart.tools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;

import oracle.bali.ewt.border.TitledPane;
import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.dbcart.DbCartAddinArb;
import oracle.dbtools.dbcart.DbCartUtil;
import oracle.dbtools.dbcart.config.DbCartUserCopyConfig;
import oracle.dbtools.extract.models.ExtractObject;
import oracle.dbtools.raptor.controls.OracleConnectionComboBox;
import oracle.dbtools.raptor.databasecopy.DbCartCopy;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.util.SwingUtils;

public class DbCartCopyTool extends DbCartUtilityTool {
	public static final String TYPE = "COPY";
	
	/**
	 * Command id found or registered under "cart_copy"; handleEvent compares every incoming action
	 * against it.
	 */
	public static int ACTION = Ide.findOrCreateCmdID("cart_copy");

	private JEWTDialog _actionDialog;
	private static final long serialVersionUID = 1L;

	/**
	 * Values for m_usage: getDdlPanel uses the wizard DDL label only when m_usage equals WIZARD,
	 * and the field's default of 0 matches PREFERENCES.
	 */
	public static int PREFERENCES = 0;
	public static int WIZARD = 1;

	private int m_usage;
	private OracleConnectionComboBox m_destConnSelector = new OracleConnectionComboBox();
	private JCheckBox m_chkbxCopyDDL = new JCheckBox();
	private JRadioButton m_jRdoNotReplaceDest = new JRadioButton();
	private JRadioButton m_jRdoReplaceDest = new JRadioButton();
	/**
	 * When true the DDL section header is the m_chkbxCopyDDL checkbox; when false getDdlPanel
	 * creates m_labelDDL and uses it as the header instead.
	 */
	private boolean m_showDDLCheckBox = true;
	private JLabel m_labelDDL;
	private JCheckBox m_chkbxCopyData = new JCheckBox();
	private JCheckBox m_chkbxTruncData = new JCheckBox();
	/**
	 * Holds the option keys; openConfigOptions replaces it with one loaded from a file, and
	 * saveConfigOptions writes into whatever object is current.
	 */
	private DbCartUserCopyConfig _config = new DbCartUserCopyConfig();
	private JCheckBox m_chkStopOnError = new JCheckBox();

	/**
	 * Result codes from validateUserInput; the apply listener closes the dialog only on CONTINUE.
	 */
	public static final int CONTINUE = 0;
	public static final int CANCEL_WITH_MSG = 1;
	public static final int CANCEL = 2;

	public DbCartCopyTool() {
		// Passes the same type string as TYPE.
		super("COPY", 3);
	}
	
    public IdeAction getAction() {
    	// Creates the action once and caches it in _action; adding this as controller is what
    	// routes its events to handleEvent.
    	if (_action == null) {
    		_action = IdeAction.get(ACTION, null, DbCartAddinArb.getString("COPY_LABEL"), null,
    				null, RaptorImagesArb.getIcon("COPY"), null, true);
    		_action.addController(this);
    	}
    	return _action;
    }
    
	public boolean handleEvent(IdeAction ideAction, Context context) {
		// Returning false for other command ids leaves them to other controllers.
		if (ideAction.getCommandId() == ACTION) {
			showDialog();
			return true;
		}
		return false;
	}
	
	public void showDialog() {
		//Check if rows are unique
		List<ExtractObject> invalidObjects = DbCartUtil.validateUniqueObjects(DbCartUtil
				.getTableModel().getIncludedDBORows(), false);
		
		// Replaces m_destConnSelector with a combo that lacks the source connections; this must
		// run before getConnectionPanel reads that field further down.
		getFilteredDestConnectionNames();
		
		// Non-unique objects block the copy entirely, so the dialog is never built in that case.
		if (!invalidObjects.isEmpty()) {
			StringBuilder invalidObjStr = new StringBuilder();
			String separator = "";
			
			if (!invalidObjects.isEmpty()) {
				
				//Build error message listing the non-unique objects
				String warnMsg1 = DbCartAddinArb.format("NOT_SUPPORTED", DbCartAddinArb.getString("EXPORT_LABEL") + "\n");
				String warnMsg2 = DbCartAddinArb.getString("NON_UNIQUE_CART_COPY") + "\n\n";
				invalidObjStr.append(warnMsg2);
				
				// Builds a comma-separated list such as "Conn1: TABLE S.T1, Conn1: VIEW S.V1";
				// separator is empty for the first entry and ", " for each later one.
				for (ExtractObject obj : invalidObjects) {
					String cName = obj.getDBObject().getConnectionName();
					// Shows the connection's display name rather than its internal name.
					String dispName = Connections.getDisplayName(cName);
					
					invalidObjStr.append(separator + dispName + ": " + obj.getDBObject().getObjectType() + " " 
							+ obj.getDBObject().getSchemaName() + "." + obj.getDBObject().getObjectName());
					separator = ", ";
				}
				
				invalidObjStr.append("\n\n");
	            String warnMsg3 = DbCartAddinArb.format("NOT_SUPPORTED", DbCartAddinArb.getString("COPY_LABEL")) + "\n\n";
	            invalidObjStr.append(warnMsg3);
	             
	            MessageDialog.error(Ide.getMainWindow(), invalidObjStr.toString(),
	                    DbCartAddinArb.getString("CART_ERROR_TITLE"), "DBCART_UNSUPPORTED_OBJECT_ERROR");
			}
		} else {
			String dialogTitle = DbCartAddinArb.getString("COPY_DIALOG_TITLE");
			
			JPanel copyMainPanel = new JPanel();
			copyMainPanel.setLayout(new GridBagLayout());
			HelpSystem.getHelpSystem().registerTopic(copyMainPanel, "f1_copyobjects_html");
			
			// Sections stack in column 0, rows 1 to 4; only this first one has weights of 1.0, so
			// it takes any extra space while the others keep their preferred height.
			copyMainPanel.add(getConfigPanel(), new GridBagConstraints(
					0, 1, 1, 1, 1.0, 1.0,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,
					new Insets(6, 0, 0, 0), 0, 0));
			
			copyMainPanel.add(getConnectionPanel(), new GridBagConstraints(
					0, 2, 1, 1, 0.0, 0.0,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
					new Insets(16, 0, 16, 0), 0, 0));
			

			copyMainPanel.add(getDdlPanel(), new GridBagConstraints(
					0, 3, 1, 1, 0.0, 0.0,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
					new Insets(6, 0, 0, 0), 0, 0));
			
			copyMainPanel.add(getDataPanel(), new GridBagConstraints(
					0, 4, 1, 1, 0.0, 0.0,
					GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
					new Insets(6, 0, 16, 0), 0, 0));
			
			copyMainPanel.setBackground(UIManager.getColor("EWTDialog.background"));
	
			_actionDialog = OnePageWizardDialogFactory.createJEWTDialog(
					copyMainPanel, null, dialogTitle, 14);
   
			_actionDialog.pack();
			// Any command other than "apply" leaves result at CONTINUE, so the dialog closes;
			// after a failed validation it stays open, with the error already shown by
			// checkForDestConnection.
			ActionListener dialogListener = new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					int result = CONTINUE;
	
					if (evt.getActionCommand().equalsIgnoreCase("apply")) {
						result = validateUserInput();
	
						if (result == CONTINUE) {
							DbCartCopy copyTool = new DbCartCopy();
							copyTool.setCartName(DbCartUtil.getTabPageName());
							copyTool.isCopyDDL(getChkbxCopyDDL());
							copyTool.isCopyData(getChkbxCopyData());
							copyTool.isNotReplaceDest(getDoNotReplaceDest());
							copyTool.isReplaceDest(getDoReplaceDest());
							copyTool.isTruncateData(getChkbxTruncData());
							copyTool.setTargetConnection(getTargetConnection());
							// Uses the same getClonedExtractObjects source that decided which
							// connections were offered as destinations.
							copyTool.setExtractObjectList(getClonedExtractObjects());
							// Called after every option, the target and the object list have been
							// set on copyTool.
							copyTool.setDbCartCopy();
						}
					}
	
					if (result == CONTINUE) {
						_actionDialog.setVisible(false);
						_actionDialog.dispose();
					}
				}
			};
			
			_actionDialog.addActionListener(dialogListener);
			
			// The minimum size is the content's preferred size plus 80 pixels each way, for
			// example a 400x300 panel gives a 480x380 minimum.
			Dimension prefSize = copyMainPanel.getPreferredSize();
	    	int prefHeight = (int) prefSize.getHeight() + 80;
	    	int prefWidth = (int) prefSize.getWidth() + 80;
 		
	        /* keep the dialog from being resized smaller than its content */
	        _actionDialog.setMinimumSize(prefWidth, prefHeight);
	        IdeUtil.centerWindow(Ide.getMainWindow(), _actionDialog);
			WizardLauncher.runDialog(_actionDialog);
		}
	}
	
	private JPanel getConnectionPanel() {
		JPanel connectionPanel = new JPanel();
		
    	connectionPanel.setLayout(new GridBagLayout());
    	
    	// The visible text has its mnemonic marker stripped, the mnemonic key comes from the same
    	// string, and setLabelFor makes that key focus the combo.
    	JLabel connLabel = new JLabel(StringUtils.stripMnemonic(DbCartAddinArb.getString("D_CON_LABEL")));
    	connLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(DbCartAddinArb.getString("D_CON_LABEL")));
    	connLabel.setLabelFor(m_destConnSelector.getJComboBox());
    	
    	connectionPanel.add(connLabel, new GridBagConstraints(
    			0, 0, 1, 1, 0.0, 0.0,
    			GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL,
    			new Insets(0, 0, 0, 0), 0, 0));
    	
    	// weightx of 1.0 lets the combo take all extra width beside the label.
    	connectionPanel.add(m_destConnSelector.getJComboBox(), new GridBagConstraints(
    			1, 0, 1, 1, 1.0, 0.0,
    			GridBagConstraints.LINE_END, GridBagConstraints.HORIZONTAL,
    			new Insets(0, 8, 0, 0), 0, 0));
    	
    	addConnectionListener();
    	
    	return connectionPanel;
	}
	
	private void addConnectionListener() {
		// Each selection change tries to open the chosen connection; on any failure the selection
		// is cleared and the error is reported.
		m_destConnSelector.getJComboBox().addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				try {
					Connections.getInstance().getConnection(m_destConnSelector.getCurrentConnectionName());
				} catch (Exception e) {
					Exception ex = e;
					m_destConnSelector.getJComboBox().setSelectedIndex(-1);
				
					// Unwraps nested DBExceptions so the root problem is shown, e.g. DBException
					// wrapping DBException wrapping SQLException reports the SQLException; it
					// stops at a DBException whose cause is not an Exception.
					while (ex instanceof DBException) {
						Throwable cause = ex.getCause();
						if (cause instanceof Exception) {
							ex = (Exception)cause;
						} else {
							break;
						}
					}
					ExceptionHandler.handleException(ex);
					
					return;
				}
			}
		});
		// Starts the combo with no selection, so the user must choose a destination.
		m_destConnSelector.getJComboBox().setSelectedIndex(-1);
	}
	
	public void setTargetConnection(String connName) {
		// Guarded so a null selector leaves the selection unchanged, and getTargetConnection then
		// returns null.
		if (m_destConnSelector != null) {
			m_destConnSelector.setCurrentConnection(connName);
		}
	}
	
	public String getTargetConnection() {
		String connName = null;
		if (m_destConnSelector != null) {
			connName = m_destConnSelector.getCurrentConnectionName();
		}
		return connName;
	}
	
	private JPanel getDdlPanel() {
		JPanel ddlPanel = new JPanel(new GridBagLayout());
		
	    // Wizard usage gets the COPY_DDL_OPTION text; every other m_usage value gets the
	    // preference text.
	    String checkboxLabel = (m_usage == WIZARD) ? 
		    		getStringDDLOption() : getStringDDLOptionPref();
		ResourceUtils.resButton(m_chkbxCopyDDL, checkboxLabel);
		ResourceUtils.resButton(m_jRdoNotReplaceDest, getStringDoNotReplace());
		ResourceUtils.resButton(m_jRdoReplaceDest, getStringDoReplace());

	    // Header is either the checkbox, with its mnemonic marker stripped, or a plain label with
	    // the same text.
	    if (m_showDDLCheckBox) {
	    	m_chkbxCopyDDL.setText(StringUtils.stripMnemonic((m_usage == WIZARD)? 
		    		getStringDDLOption() 
		    		: getStringDDLOptionPref()));
	    } else {
    		m_labelDDL = new JLabel(StringUtils.stripMnemonic(
    				(m_usage == WIZARD)? 
    		    		getStringDDLOption() 
    		    		: getStringDDLOptionPref()));
	    }

		// Syncs the DDL checkbox and the radio buttons' enabled state with whether the cart has
		// DDL rows; it runs again at the end so state set here also holds after the pane is built.
		setDDLComponents();
		
		setDoNotReplace(m_jRdoNotReplaceDest);
		// Default choice is to not replace existing destination objects.
		m_jRdoNotReplaceDest.setSelected(true);

		setDoReplace(m_jRdoReplaceDest);

	    // The group makes the two radio buttons mutually exclusive, which is why
	    // getDoNotReplaceDest and getDoReplaceDest read complementary values.
	    ButtonGroup ddlBtnGrp = new ButtonGroup();
		ddlBtnGrp.add(m_jRdoNotReplaceDest);
		ddlBtnGrp.add(m_jRdoReplaceDest);
		
		//Add components in the DDL Panel
		JPanel ddlComponentPanel = new JPanel();
		ddlComponentPanel.setLayout(new GridBagLayout());
		ddlComponentPanel.add(m_jRdoNotReplaceDest, new GridBagConstraints(
				0, 0, 1, 1, 0.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 8, 0, 0), 0, 0));
		ddlComponentPanel.add(m_jRdoReplaceDest, new GridBagConstraints(
				0, 2, 1, 1, 0.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 8, 0, 0), 0, 0));

		JPanel filler = new JPanel();
		// Filler in the last row with weights of 1.0 absorbs extra space so the radio buttons stay
		// at the top left.
		ddlComponentPanel.add(filler, new GridBagConstraints(
				0, 3, 1, 1, 1.0, 1.0, 
				GridBagConstraints.PAGE_END, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		filler.setBorder(BorderFactory.createEmptyBorder());
		
		JPanel ddlContainerPanel = new JPanel(new BorderLayout());
		ddlContainerPanel.add(ddlComponentPanel, BorderLayout.CENTER);

		TitledPane ddlTitlePane = 
		  new TitledPane(m_showDDLCheckBox? m_chkbxCopyDDL : m_labelDDL, 
				  	ddlContainerPanel);
		
		ddlPanel.setLayout(new BorderLayout());
		ddlPanel.add(ddlTitlePane, BorderLayout.CENTER);
	    
	    setDDLComponents();
	    
	    return ddlPanel;
	}


	private JPanel getDataPanel() {
		JPanel dataPanel = new JPanel(new GridBagLayout());
		
	    ResourceUtils.resButton(m_chkbxCopyData, 
	    		StringUtils.stripMnemonic(
	    				DbCartAddinArb.getString("COPY_DATA_OPTION")));

	    ResourceUtils.resButton(m_chkbxTruncData, 
	    		DbCartAddinArb.getString("TRUNCATE_DATA_COPY"));
	    
	    // Truncation starts off; openConfigOptions may set it from DATA_TRUNCATE.
	    m_chkbxTruncData.setSelected(false);
		
		//Add components in the Data Panel
		JPanel dataComponentPanel = new JPanel();
		dataComponentPanel.setLayout(new GridBagLayout());
		dataComponentPanel.add(m_chkbxTruncData, new GridBagConstraints(
				0, 0, 1, 1, 0.0, 0.0, 
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(3, 8, 0, 0), 0, 0));

		JPanel filler = new JPanel();
		dataComponentPanel.add(filler, new GridBagConstraints(
				0, 4, 1, 1, 1.0, 1.0, 
				GridBagConstraints.PAGE_END, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		filler.setBorder(BorderFactory.createEmptyBorder());
		
		JPanel dataContainerPanel = new JPanel(new BorderLayout());
		dataContainerPanel.add(dataComponentPanel, BorderLayout.CENTER);

		// The copy-data checkbox serves as this section's header, mirroring the DDL section.
		TitledPane titlePane = new TitledPane(m_chkbxCopyData, dataContainerPanel);
		
		dataPanel.setLayout(new BorderLayout());
		dataPanel.add(titlePane, BorderLayout.CENTER);
	    
	    // Sets the data controls from whether the cart has data rows.
	    setDataComponents();
	    
	    return dataPanel;
	}
	
	/**
	 * These getters read the live Swing state; the apply listener copies them into DbCartCopy.
	 */
	public boolean getChkbxCopyDDL() {
		return m_chkbxCopyDDL.isSelected();
	}

	public void setChkbxCopyDDL(boolean copyDDL) {
		m_chkbxCopyDDL.setSelected(copyDDL);		
	}

	public boolean getChkbxCopyData() {
		return m_chkbxCopyData.isSelected();
	}

	public void setChkbxCopyData(boolean copyData) {
		m_chkbxCopyData.setSelected(copyData);		
	}

	public boolean getDoNotReplaceDest() {
		return m_jRdoNotReplaceDest.isSelected();
	}
	
	public boolean getDoReplaceDest() {
		return m_jRdoReplaceDest.isSelected();
	}
	
	public void setDoNotReplaceDest(boolean doNotReplace) {
		m_jRdoNotReplaceDest.setSelected(doNotReplace);
	}

	public void setDoReplaceDest(boolean doReplace) {
		m_jRdoReplaceDest.setSelected(doReplace);		
	}
	
	//Wizard usage, ddl panel title
	private String getStringDDLOption() {
		return DbCartAddinArb.getString("COPY_DDL_OPTION");
	}
	
	//Preference usage, ddl panel title
	private String getStringDDLOptionPref() {
		return DbCartAddinArb.getString("COPY_DDL_OPTION_PREF");
	}
	
	private String getStringDoNotReplace() {
		return DbCartAddinArb.getString("DO_NOT_REPLACE_DEST");
	}
	
	private String getStringDoReplace() {
		return DbCartAddinArb.getString("DO_REPLACE_DEST");
	}
	
	private void setDoNotReplace(JRadioButton jButton) {
		ResourceUtils.resButton(jButton, DbCartAddinArb.getString("DO_NOT_REPLACE_DEST"));
		
    	jButton.setText(StringUtils.stripMnemonic(
    			DbCartAddinArb.getString("DO_NOT_REPLACE_DEST")));
    	jButton.setMnemonic(StringUtils.getMnemonicKeyCode(
    			DbCartAddinArb.getString("DO_NOT_REPLACE_DEST")));
	}
	
	private void setDoReplace(JRadioButton jButton) {
		ResourceUtils.resButton(jButton, DbCartAddinArb.getString("DO_REPLACE_DEST"));
		
    	jButton.setText(StringUtils.stripMnemonic(
    			DbCartAddinArb.getString("DO_REPLACE_DEST")));
    	jButton.setMnemonic(StringUtils.getMnemonicKeyCode(
    			DbCartAddinArb.getString("DO_REPLACE_DEST")));		
	}
	
	public boolean getChkbxTruncData() {
		return m_chkbxTruncData.isSelected();
	}

	public void setChkbxTruncData(boolean truncData) {
		m_chkbxTruncData.setSelected(truncData);		
	}
	
	public boolean getChkbxStopOnError() {
		return m_chkStopOnError.isSelected();
	}

	private int validateUserInput() {
		// CONTINUE only when the destination connection opens; otherwise CANCEL_WITH_MSG, because
		// checkForDestConnection has already shown the error.
		return (checkForDestConnection()) ? CONTINUE : CANCEL_WITH_MSG;
	}
	
	private boolean checkForDestConnection() {
		String conNameStr = getTargetConnection();
		Connection conn = null;
		boolean writeEnabled = false; 
		
		// A null name skips the lookup, so conn stays null and the error below is shown.
		if (conNameStr != null) {
            try {
        		conn = Connections.getInstance().getConnection(conNameStr);
        		writeEnabled = true;
            } catch (DBException e) {
    			Logger logger = Logger.getLogger(this.getClass().getName());
    			  // Logs the first stack frame as the message, with the full exception attached.
    			  logger.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            }
		}

		// Also catches a lookup that returns null without throwing, resetting writeEnabled that
		// was set to true above.
		if (conn == null) {
	   		MessageDialog.error(SwingUtils.getMainWindow(), DbCartAddinArb.getString("NO_DEST_CONNECTION"),
	   				DbCartAddinArb.getString("DBCART_COPY_ERROR_TITLE"), null);
	   		writeEnabled = false;
		} 
		return writeEnabled;
	}
	
	private void setDDLComponents() {
		// Uses the table model's isAnyDDLRows result to decide both whether the DDL options are
		// enabled and whether the header checkbox is ticked.
		boolean enabled = DbCartUtil.getTableModel().isAnyDDLRows();

		enableDdlOptions(enabled);
		m_chkbxCopyDDL.setSelected(enabled);
	}
	
	private void enableDdlOptions(boolean enabled) {
		m_chkbxCopyDDL.setSelected(enabled);
		
		//The title checkbox only reflects the cart contents and is never user-editable
		m_chkbxCopyDDL.setEnabled(false);
		
		// The replace choices can only be changed when the cart holds DDL rows.
		m_jRdoNotReplaceDest.setEnabled(enabled);
		m_jRdoReplaceDest.setEnabled(enabled);
		if (m_labelDDL != null) {
			m_labelDDL.setEnabled(enabled);
		}
	}
	
	private void setDataComponents() {
		// Same pattern as setDDLComponents, driven by the table model's isAnyDataRows.
		boolean enabled = DbCartUtil.getTableModel().isAnyDataRows();

		enableDataOptions(enabled);
		m_chkbxCopyData.setSelected(enabled);
	}
	
	private void enableDataOptions(boolean enabled) {
		//The title checkbox only reflects the cart contents and is never user-editable
		m_chkbxCopyData.setEnabled(false);
		
		m_chkbxTruncData.setEnabled(enabled);
	}

	public void openConfigOptions() { 
		// The file comes from the URL currently selected in _chooser.
		URL configURL = _chooser.getSelectedURL();
		
		try {
			_config = new DbCartUserCopyConfig(DbCartUserCopyConfig.importFrom(configURL));
			String dbcfString = _config.getString("DbCartConfig");
			// A missing tag is replaced by message text, so the equality check below fails and
			// that text appears in the error.
			if(dbcfString==null) {
				dbcfString = DbCartAddinArb.getString("XML_FILE_NO_KEY");
			}
			
			// Only files tagged "copy_tool", as saveConfigOptions writes, are applied; any other
			// tag shows an error and changes nothing.
			if (!dbcfString.equals("copy_tool")) {
				MessageDialog.error(
						Ide.getMainWindow(), 
						DbCartAddinArb.format("XML_FILE_ERROR_MESSAGE", configURL.getFile(),"\""+"copy_tool"+"\"", dbcfString), 
						DbCartAddinArb.getString("XML_FILE_ERROR_TITLE"),
						"XML_FILE_ERROR_TITLE");
				return;
			}
			
			String excCon = _config.getString("CONN_NAME");

			// If setCombo reports failure, an empty or missing name shows message 4 and any other
			// name shows message 3; loading carries on either way.
			if (! setCombo(excCon, m_destConnSelector.getJComboBox()))
			{
				String msg = null;
				if ((excCon == null) || (excCon.length() == 0)) {
					msg = DbCartAddinArb.getString("XML_CONN_ERROR_MESSAGE4");
				} else {
					msg = DbCartAddinArb.format("XML_CONN_ERROR_MESSAGE3", excCon);
				}
                            
                MessageDialog.error( 
                        Ide.getMainWindow(),
                        msg,
                        DbCartAddinArb.getString("XML_CONN_ERROR_TITLE"),
                        "XML_CONN_ERROR_TITLE");
        	}
			
			// Resets the DDL enablement before the stored DDL_DROP value is applied to the radio
			// buttons.
			setDDLComponents();		
			m_jRdoReplaceDest.setSelected(_config.getBoolean("DDL_DROP"));
			// Both buttons are set, so exactly one matches the stored value.
			m_jRdoNotReplaceDest.setSelected(!_config.getBoolean("DDL_DROP"));
			
			setDataComponents();
			m_chkbxTruncData.setSelected(_config.getBoolean("DATA_TRUNCATE"));

			// Repaints so the dialog shows the loaded values.
			_actionDialog.repaint();
		} catch (Exception e) {
			Logger logger = Logger.getLogger(this.getClass().getName());
			  logger.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			ExceptionHandler.handleException(e);
		}
	}



	/**
	 * Writes the tag that openConfigOptions checks, plus the target connection and the replace and
	 * truncate choices; failures are logged and shown.
	 */
	public void saveConfigOptions() {
		URL config_url = getConfigURL();
		
				
		try {
			_config.putString("DbCartConfig","copy_tool");
			// Stores the combo's selected item as the connection name; openConfigOptions feeds it
			// back through setCombo.
			_config.putString("CONN_NAME",(String) m_destConnSelector.getJComboBox().getSelectedItem());
			// Only the replace choice is saved; on load the do-not-replace button is set to its
			// negation.
			_config.putBoolean("DDL_DROP",m_jRdoReplaceDest.isSelected());
			_config.putBoolean("DATA_TRUNCATE",m_chkbxTruncData.isSelected());
			_config.exportTo(config_url);
		} catch (Exception e) {
			Logger logger = Logger.getLogger(this.getClass().getName());
			  logger.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			ExceptionHandler.handleException(e);
		}
		
	}
	
    private void getFilteredDestConnectionNames() {
    	ArrayList<ExtractObject> extractObjectList = getClonedExtractObjects();
    	
    	// A fresh combo, which becomes m_destConnSelector once filtered.
    	OracleConnectionComboBox conn = new OracleConnectionComboBox();
    	String[] connectionNames = conn.getConnNames();
    	
    	ArrayList<String> fullConnList = new ArrayList<String>(Arrays.asList(connectionNames));
    	
    	//Source connections cannot be copy destinations
    	for (ExtractObject obj : extractObjectList) {
    		String sourceConnName = obj.getSourceConnName();
    		// Checks against the unfiltered name list, so names [A, B, C] with cart objects from A
    		// give a combo offering B and C.
    		if (fullConnList.contains(sourceConnName)) {
    			conn.removeConnection(sourceConnName);
    		}
    	}
    	// Replaces the field, so panels built after this call use the filtered combo.
    	m_destConnSelector = conn;
    }
}
