/*
 * Swing panel that edits the connection part of a ListenerModel: a combo box picks one of the
 * CONNECTION_TYPES, and the row below it shows a titled sub-panel with the fields for that type.
 * The combo's selected index is used directly as an index into _ctList and compared with
 * getConnectionType().ordinal(), so the combo items must follow the enum's declaration order. The
 * text fields and radio buttons are created once in init and reused by every rebuilt sub-panel, so
 * typed values survive switching types. assignSettings(model, parentModel) must run first: it
 * binds the models, fills the fields and only then attaches the listeners. getSettings writes back
 * the chosen type's fields and blanks the others.
 */
package oracle.dbtools.listener.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import oracle.dbtools.listener.ListenerArb;
import oracle.dbtools.listener.model.ListenerConnectionSettings;
import oracle.dbtools.listener.model.ListenerConnectionSettings.CONNECTION_TYPES;
import oracle.dbtools.listener.model.ListenerModel;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.ide.util.ResourceUtils;

public class ListenerConnectionPanel extends ListenerSettings implements  ItemListener {
	/**
	 * Enum values in declaration order; combo index i selects _ctList[i] here and in getSettings.
	 */
	private CONNECTION_TYPES[] _ctList = CONNECTION_TYPES.values();
	/**
	 * The sub-panel currently shown in row 1 of this panel; changeConnTypePanel swaps it for a new
	 * one.
	 */
	private JPanel _connTypePanel;
	private JComboBox<String> _connType;
	/**
	 * Kept as fields rather than locals so the same widgets, and their text, move into each
	 * rebuilt sub-panel.
	 */
	private JTextField _hostname, _port, _sid, _servicename;
	private JRadioButton _sidBtn, _servicenameBtn;
	private JTextField _tnsAliasName, _tnsDirectory;
	private JTextArea _customJDBC_URL;
	
	public ListenerConnectionPanel(){
		init();
	}
	
    /**
     * Lays out three rows: the type chooser at gridy 0, the type-specific sub-panel at gridy 1,
     * and glue at gridy 2 with weight 1 that takes the spare space so the rows stay at the top.
     */
    private void init(){
    	this.setLayout(new GridBagLayout());
		Dimension preferredSize = new Dimension(200,275);
		this.setPreferredSize(preferredSize);
        
        // The order of these items must match CONNECTION_TYPES, because selections are mapped by
        // index.
        _connType = new JComboBox<String>(ListenerUIUtils.getConnectionTypes());
        _hostname = new JTextField();
        _port = new JTextField();
        _sid = new JTextField();
        _servicename = new JTextField();
        _sidBtn = new JRadioButton();
        _servicenameBtn = new JRadioButton();
        _tnsAliasName = new JTextField();
        _tnsDirectory = new JTextField();
        _customJDBC_URL = new JTextArea();
        
        JLabel connTypeLabel = new JLabel();
        ResourceUtils.resLabel(connTypeLabel, _connType, ListenerArb.getString("CONN_TYPE"));
        
		int row = 0;
		JPanel typePanel = new JPanel(new GridBagLayout());
		row++;
		typePanel.add(connTypeLabel, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(8, 0, 3, 6), 0, 0));
		typePanel.add(_connType, new GridBagConstraints(1, row, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(8,0,3,8), 0, 0));
		LayoutControl.GBC.addHSpring(typePanel, 2);
		
		// The combo selects its first item on construction, so the first sub-panel is built for
		// _ctList[0].
		_connTypePanel = getConnTypePanel();
		
		int gridY = 0;
		add(typePanel, new GridBagConstraints(0, gridY, 2, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0,8,0,8), 0, 0));
		gridY++;
		add(_connTypePanel, new GridBagConstraints(0, gridY, 2, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(3,8,0,8), 0, 0));
		gridY++;
		
		Component gluePanel = Box.createGlue();
		add(gluePanel, new GridBagConstraints(0, gridY, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
		
		// Passes 2, the row index of the glue.
		setLastRow(gridY);
	}
    
    /**
     * Removes the current sub-panel and adds a newly built one at gridy 1, the row init used.
     * These constraints use weights 0.5 and fill BOTH instead of init's 0 and HORIZONTAL, so after
     * a switch the sub-panel shares spare height with the glue: with rows weighted 0.5 and 1, 90
     * extra pixels split about 30 to the sub-panel and 60 to the glue.
     */
    private void changeConnTypePanel(){
    	remove(_connTypePanel);
    	
    	_connTypePanel = getConnTypePanel();
		
		add(_connTypePanel, new GridBagConstraints(0, 1, 2, 1, 0.5, 0.5, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(3,8,0,8), 0, 0));
		
		_connTypePanel.revalidate();
		_connTypePanel.repaint();
    }
    
    /**
     * Builds a fresh panel for the selected type each time; adding the shared widgets to it takes
     * them out of the panel they were in before. Any constant without its own case falls back to
     * the basic layout.
     */
    private JPanel getConnTypePanel(){
    	JPanel panel = new JPanel(new GridBagLayout());
    	
    	CONNECTION_TYPES type = _ctList[_connType.getSelectedIndex()];
    	
		switch(type){
	        case BASIC:
	        	panel = getBasicConnectionPanel();
	        	break;
	        case TNS:
	        	panel = getTNSConnectionPanel();
	        	break;
	        case ADVANCED:
	        	panel = getCustomJDBCURLPanel();
	        	break;
	        default:
	        	panel = getBasicConnectionPanel();
	        	break;
		}
    	
    	return panel;
    }
    
	/**
	 * Four rows: host, port, then the SID and service name rows, each led by a radio button
	 * instead of a label. The field column has weightx 0.5, so it takes the extra width.
	 */
	private JPanel getBasicConnectionPanel(){
		JPanel tab = new JPanel(new GridBagLayout());
		
		int row = 0;
		
		JLabel hostNameLabel = new JLabel();
		JLabel portLabel = new JLabel();
		
		ResourceUtils.resLabel(hostNameLabel, _hostname, ListenerArb.getString("HOSTNAME"));
	    ResourceUtils.resLabel(portLabel, _port, ListenerArb.getString("PORT"));
	    ResourceUtils.resButton(_sidBtn, ListenerArb.getString("SID"));
	    ResourceUtils.resButton(_servicenameBtn, ListenerArb.getString("SERVICE_NAME"));
		
	    // Makes the two radio buttons mutually exclusive, which getSettings and assignSettings
	    // rely on when they treat one as the choice.
	    ButtonGroup group = new ButtonGroup();
	    group.add(_sidBtn);
	    group.add(_servicenameBtn);
	    
		tab.add(hostNameLabel, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(6,8,0,6), 0, 0));
		tab.add(_hostname, new GridBagConstraints(1, row, 1, 1, 0.5, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(6,0,0,8), 0, 0));
		
		row++;
		tab.add(portLabel, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(8,8,0,6), 0, 0));
		tab.add(_port, new GridBagConstraints(1, row, 1, 1, 0.5, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8,0,0,8), 0, 0));
		
		row++;
		tab.add(_sidBtn, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(8,8,0,6), 0, 0));
		tab.add(_sid, new GridBagConstraints(1, row, 1, 1, 0.5, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8,0,0,8), 0, 0));
		
		row++;
		// The bottom inset of 6 on this last row gives space above the titled border.
		tab.add(_servicenameBtn, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(8,8,6,6), 0, 0));
		tab.add(_servicename, new GridBagConstraints(1, row, 1, 1, 0.5, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8,0,6,8), 0, 0));

		UIUtils.makeTitledBorder(tab, ListenerArb.getString("CONN_TYPE_BASIC"));
		
		return tab;
	}
	
	/**
	 * Two rows, alias name and directory; the fields have weightx 1, so they take all the extra
	 * width.
	 */
	private JPanel getTNSConnectionPanel(){
		JPanel tab = new JPanel(new GridBagLayout());
		
		int row = 0;
		JLabel tnsAliasLabel = new JLabel();
		JLabel tnsDirectoryLabel = new JLabel();
		
		ResourceUtils.resLabel(tnsAliasLabel, _tnsAliasName, ListenerArb.getString("TNS_ALIAS_NAME"));
	    ResourceUtils.resLabel(tnsDirectoryLabel, _tnsDirectory, ListenerArb.getString("TNS_DIRECTORY"));
	    
	    tab.add(tnsAliasLabel, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(8,8,0,6), 0, 0));
	    tab.add(_tnsAliasName, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8,0,0,8), 0, 0));	
	    
	    row++;
	    tab.add(tnsDirectoryLabel, new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(8,8,8,6), 0, 0));
	    tab.add(_tnsDirectory, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8,0,8,8), 0, 0));			

		UIUtils.makeTitledBorder(tab, ListenerArb.getString("CONN_TYPE_TNS"));
		return tab;
	}
	
	/**
	 * Label in row 0 and the scrolling text area in row 1, which has weights 1 and fill BOTH so it
	 * takes all the panel's spare space.
	 */
	private JPanel getCustomJDBCURLPanel(){
		JPanel tab = new JPanel(new GridBagLayout());
		
		JLabel customJDBCLabel = new JLabel();
		ResourceUtils.resLabel(customJDBCLabel, _customJDBC_URL, ListenerArb.getString("CUSTOM_JDBC_URL"));
		
		// The fixed 100x100 preferred size of the scroll pane keeps it from growing with the text;
		// long URLs scroll vertically, since wrapping is on and the horizontal bar is disabled.
		_customJDBC_URL.setRows(5);
		_customJDBC_URL.setLineWrap(true);
		_customJDBC_URL.setWrapStyleWord(true);
		
		Dimension d = new Dimension(100, 100);
		_customJDBC_URL.setSize(d);
		
		// The vertical bar is always shown, even for a short URL.
		JScrollPane jScrollCustomJDBC = new JScrollPane(_customJDBC_URL, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		jScrollCustomJDBC.setPreferredSize(d);
		jScrollCustomJDBC.setMinimumSize(d);
		
		tab.add(customJDBCLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(8,8,3,8), 0, 0));
		tab.add(jScrollCustomJDBC, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(0,8,8,8), 0, 0));

		UIUtils.makeTitledBorder(tab, ListenerArb.getString("CONN_TYPE_ADVANCED"));
		return tab;
	}
	
	/**
	 * Listens to both radio buttons and enables only the field whose button is selected. It
	 * ignores the event, so it can be called with null to sync the fields to the current
	 * selection.
	 */
	public void itemStateChanged(ItemEvent e) {
		_sid.setEnabled(_sidBtn.isSelected());
	    _servicename.setEnabled(_servicenameBtn.isSelected());
	}

	@Override
	public void assignSettings(ListenerModel model, ListenerModel parentModel) {
		// Binds the models under the CONNECTIONS key and fills the widgets before any listener
		// exists, so the setSelectedIndex inside the fill does not fire the rebuild listener; the
		// fill rebuilds through its own flag instead.
		initSettings(model, parentModel, ListenerConstants.CONNECTIONS);
		assignSettings(_model);
		
		// Rebuilds the sub-panel on every item event, and one selection change fires both a
		// deselect and a select event. Exceptions from the rebuild are swallowed.
		_connType.addItemListener(new ItemListener(){

			@Override
			public void itemStateChanged(ItemEvent event) {
				try{
					changeConnTypePanel();
				}catch(Exception e){
					
				}
			}
			
		});
		
		_sidBtn.addItemListener(this);
		_servicenameBtn.addItemListener(this);
		// The radio buttons were set during the fill, before this listener was attached, so this
		// call applies the field enablement once.
		itemStateChanged(null);
	}

	@Override
	public void assignSettings(ListenerModel model) {
		if (model != null && model.getConnectionSettings() != null){
			ListenerConnectionSettings connectionSettings = model.getConnectionSettings();
			
			boolean updatePanel = false;
			
			// Must be checked before setSelectedIndex below; afterwards the index and the ordinal
			// would always be equal. Example: the combo at 0 and a stored ordinal of 1 sets the
			// flag, and the sub-panel is rebuilt after every field is filled.
			if (_connType.getSelectedIndex() != connectionSettings.getConnectionType().ordinal()){
				updatePanel = true;
			}
			
			_connType.setSelectedIndex(connectionSettings.getConnectionType().ordinal());
			_hostname.setText(connectionSettings.getHost());
			_port.setText(connectionSettings.getPort());
			_sid.setText(connectionSettings.getSid());
			_servicename.setText(connectionSettings.getServiceName());
			
			// Picks SID when a SID is stored, otherwise service name when one is stored, and SID
			// when both are null or empty. For example, an empty SID and a non-empty service name
			// select the service name button.
			if (connectionSettings.getSid() != null && !connectionSettings.getSid().isEmpty()){
				_sidBtn.setSelected(true);
			}
			else if (connectionSettings.getServiceName() != null && !connectionSettings.getServiceName().isEmpty()){
				_servicenameBtn.setSelected(true);
			}
			else{
				_sidBtn.setSelected(true);
			}
			
			_tnsAliasName.setText(connectionSettings.getTNSAliasName());
			_tnsDirectory.setText(connectionSettings.getTNSDirectory());
			_customJDBC_URL.setText(connectionSettings.getCustomJDBCURL());
			
			if (_parentModel != null){
				highlightGlobalValues(_parentModel);
			}
			
			if (updatePanel){
				changeConnTypePanel();
			}
		}
		else{
			_connType.setSelectedIndex(0);
			_sidBtn.setSelected(true);
		}
	}

	@Override
	public ListenerModel getSettings() {
		if (_model != null && _model.getConnectionSettings() != null){
			ListenerConnectionSettings connectionSettings = _model.getConnectionSettings();
			CONNECTION_TYPES type = _ctList[_connType.getSelectedIndex()];
			connectionSettings.setConnectionType(type);
			
			switch(type){
		        case BASIC:
		        	connectionSettings.setHost(_hostname.getText().trim());
		        	connectionSettings.setPort(_port.getText().trim());
		        	
		        	if (_sidBtn.isSelected()){
		        		connectionSettings.setSid(_sid.getText().trim());
		        		connectionSettings.setServiceName("");
		        	}
		        	else{
		        		connectionSettings.setServiceName(_servicename.getText().trim());
		        		connectionSettings.setSid("");
		        	}
		        	
		        	connectionSettings.setTNSAliasName("");
		        	connectionSettings.setTNSDirectory("");
		        	connectionSettings.setCustomJDBCURL("");
		        	
		        	break;
		        case TNS:
		        	connectionSettings.setTNSAliasName(_tnsAliasName.getText().trim());
		        	connectionSettings.setTNSDirectory(_tnsDirectory.getText().trim());
		        	
		        	connectionSettings.setHost("");
		        	connectionSettings.setPort("");
		        	connectionSettings.setServiceName("");
		        	connectionSettings.setSid("");
		        	connectionSettings.setCustomJDBCURL("");
		        	
		        	break;
		        case ADVANCED:
		        	connectionSettings.setCustomJDBCURL(_customJDBC_URL.getText().trim());
		        	
		        	connectionSettings.setHost("");
		        	connectionSettings.setPort("");
		        	connectionSettings.setServiceName("");
		        	connectionSettings.setSid("");
		        	connectionSettings.setTNSAliasName("");
		        	connectionSettings.setTNSDirectory("");
			}
			
		}
		return _model;
	}

	@Override
	public void highlightGlobalValues(ListenerModel parentModel) {
		
		updateTextHandler(_hostname, parentModel.getConnectionSettings().getHost());
		updateTextHandler(_port, parentModel.getConnectionSettings().getPort());
		updateTextHandler(_sid, parentModel.getConnectionSettings().getSid());
		updateTextHandler(_servicename, parentModel.getConnectionSettings().getServiceName());
		updateTextHandler(_tnsAliasName, parentModel.getConnectionSettings().getTNSAliasName());
		updateTextHandler(_tnsDirectory, parentModel.getConnectionSettings().getTNSDirectory());
		updateTextHandler(_customJDBC_URL, parentModel.getConnectionSettings().getCustomJDBCURL());
		
		updateComboBoxHandler(_connType, parentModel.getConnectionSettings().getConnectionType().ordinal());	
		
	}
	
	@Override
	public boolean isGlobalSettingsChange() {
		boolean isGlobalSettingChange = false;
		
		if (_parentModel == null){
			
			ListenerConnectionSettings connSettings = _model.getConnectionSettings();
			
			if (differentValue(_hostname.getText(), connSettings.getHost()) ||
				differentValue(_port.getText(), connSettings.getPort()) ||
				differentValue(_sid.getText(), connSettings.getSid()) ||
				differentValue(_servicename.getText(), connSettings.getServiceName()) ||
				differentValue(_tnsAliasName.getText(), connSettings.getTNSAliasName()) ||
				differentValue(_tnsDirectory.getText(), connSettings.getTNSDirectory()) ||
				differentValue(_customJDBC_URL.getText(), connSettings.getCustomJDBCURL()) ||
				_connType.getSelectedIndex() != connSettings.getConnectionType().ordinal()
			){
				return true;
			}
		}
		
		return isGlobalSettingChange;
	}
	
	/**
	 * Treats null as "" on both sides: null against "" returns false, and "a" against "a " returns
	 * true.
	 */
	private boolean differentValue(String value1, String value2){
		if (((value1 != null) ? value1 : "").equals((value2 != null) ? value2 : "")){
			return false;
		}
		return true;
	}

}
