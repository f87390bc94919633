/*
 * Builds a Swing form for editing one REST resource handler: its HTTP method, its source type and
 * the options that depend on the method. A constructor records the method and flags, then
 * createPanel calls initComponents to make the shared widgets and lays out a method section, an
 * options panel from getHandlerOptionsPanel and, when shown, an APEX secure-access section. When
 * the method comes from a combo, its listener sets _methodType and changeHandlerOptionsPanel swaps
 * in a freshly built options panel; for GET, the source-type combo listener runs updateComponents
 * to show or hide the format and pagination widgets. getValues writes the widget state back into
 * the held handler, creating one if needed, and updateValues loads another handler into a panel
 * that is already built.
 */
package oracle.dbtools.rest.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.bali.ewt.spinBox.NumericSpinBox;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.common.ddl.DDLResources;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestResourceHandler;
import oracle.dbtools.rest.model.RestResourceHandler.FORMAT_TYPE;
import oracle.dbtools.rest.model.RestResourceHandler.HTTP_METHOD_TYPE;
import oracle.dbtools.rest.model.RestResourceHandler.SOURCE_TYPE;
import oracle.dbtools.rest.utils.RestUtils;
import oracle.ide.util.ResourceUtils;

/**
 * _comments, _dataFormatLabel and _secureAccess are created once and added to each rebuilt panel;
 * Swing moves a component to its new parent on add, so text typed in _comments survives a method
 * switch.
 */
@SuppressWarnings("serial")

public class RestResourceHandlerPanel extends JPanel {

	/**
	 * Bounds for the pagination spinner: 0 to 10000 items per page.
	 */
	private static final int MIN_SIZE = 0;
	private static final int MAX_SIZE = 10000;
	private JPanel _optionsPanel;
	private JPanel _pagePanel;
	
	private JLabel _methodLabel;
	private JLabel _sourceLabel;
	private JLabel _resultFormatLabel;
	private JComboBox<String> _methodHandlers;
	
	private JComboBox<String> _sourceType;

	private JCheckBox _secureAccess;
	private JTextField _comments;
	
	private JLabel _dataFormatLabel;
	private JComboBox<String> _dataFormat;
	private NumericSpinBox _pagination;
	private RestTablePanel _mimeTypes;
	/**
	 * Method whose options are shown; the method combo listener and updateValues change it, and
	 * getValues reads it to pick which widgets to copy.
	 */
	private HTTP_METHOD_TYPE _methodType;
	/**
	 * Handler being edited; it stays null until getValues creates one when no handler was given.
	 */
	private RestResourceHandler _handler;
	private String _errMsg;
	/**
	 * True only when the handler-based constructor found no method type; then _methodHandlers is
	 * created and _methodLabel is not, otherwise the reverse.
	 */
	private boolean _isSelectMethodHandlers;
	private String[] _handlerList;
	private String[] _sourceTypeList;
	private String[] _dataFormatList;
	/**
	 * Spinner value for a new handler; an existing handler's own page size takes precedence.
	 */
	private long _defaultModulePageSize;
	private boolean _isORDSApi;
	/**
	 * Copied from the ORDS API flag; decides whether each options panel gets a comments row.
	 */
	private boolean _showComments;
	/**
	 * Kept so addListeners can remove it before adding a new one; initGetOptions, and so
	 * addListeners, runs in initComponents, again in getHandlerOptionsPanel and again each time
	 * GET is picked, and without the removal the same combo would gather one listener per run.
	 */
	private ItemListener _methodListener;
	
	/**
	 * Builds for a fixed method with no handler; _isSelectMethodHandlers stays false, so the
	 * method is shown as a label, and the GET spinner starts at defaultPageSize.
	 */
	public RestResourceHandlerPanel(HTTP_METHOD_TYPE type, final long defaultPageSize, boolean isORDSApi) {		
		_defaultModulePageSize = defaultPageSize;
		_methodType = type;
		_isORDSApi = isORDSApi;
		_showComments = isORDSApi;
		createPanel();
	}
	
	public RestResourceHandlerPanel(RestResourceHandler handler) {
		this(handler, false);
	}
	
	/**
	 * A null handler, or one with no method type, gives a method combo starting from GET;
	 * otherwise the method is fixed to the handler's. The flags must be set before createPanel
	 * because initComponents reads them.
	 */
	public RestResourceHandlerPanel(RestResourceHandler handler,  boolean isORDSApi) {
		_isORDSApi = isORDSApi;
		_showComments = isORDSApi;
		if (handler != null) {
			_methodType = handler.getMethodType();
		}
		if (_methodType == null) {
			// set default to 'GET'
			_isSelectMethodHandlers = true;
			_methodType = HTTP_METHOD_TYPE.GET;
		}
		_handler = handler;
		createPanel();
	}
	
	/**
	 * initComponents already runs the method's init*Options, and getHandlerOptionsPanel runs it
	 * again, so the option widgets placed in the layout are the second set made.
	 */
	private void createPanel() {
		initComponents();
		setLayout(new GridBagLayout());
		
		{
			JLabel methodLabel = new JLabel();
			// The label's mnemonic targets the method combo when the method is selectable,
			// otherwise the fixed method label.
			if (_isSelectMethodHandlers) {
			        ResourceUtils.resLabel(methodLabel, _methodHandlers,  RestArb.getString("METHOD"));
			} else {
			        ResourceUtils.resLabel(methodLabel, _methodLabel,RestArb.getString("METHOD"));
			}
			
			int row = 0;
			JPanel methodPanel = new JPanel(new GridBagLayout());
			methodPanel.add(methodLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(8, 8, 8, 6), 0, 0));
			if (_isSelectMethodHandlers) {
				methodPanel.add(_methodHandlers, new GridBagConstraints(1, row, 1, 1, 0.0, 0.1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 8, 8), 0, 0));
			} else {
				methodPanel.add(_methodLabel, new GridBagConstraints(1, row, 1, 1, 0.0, 0.1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 8, 8), 0, 0));
			}
			// Glue in column 2 takes the spare width (weightx 1.0), so the method control keeps
			// its preferred width at the left.
			methodPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(2, row, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			UIUtils.makeTitledBorder(methodPanel, RestArb.getString("HANDLER"));
			
			JPanel secureAccessPanel = null;
			// Visibility was decided in initComponents; the APEX section is built and placed only
			// when the checkbox is visible at this point.
			if (_secureAccess.isVisible()) {
				ResourceUtils.resButton(_secureAccess,RestArb.getString("SECURE_ACCESS"));
				secureAccessPanel = new JPanel(new GridBagLayout());
				secureAccessPanel.add(_secureAccess, new GridBagConstraints(0, row, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8, 8, 8, 8), 0, 0));
				UIUtils.makeTitledBorder(secureAccessPanel, RestArb.getString("APEX"));
			}
			_optionsPanel = getHandlerOptionsPanel();
			
			// Outer rows: 0 method, 1 options, 2 secure access when present, then glue.
			// changeHandlerOptionsPanel repeats the row 1 constraints, so both must stay in step.
			row = 0;
			add(methodPanel, new GridBagConstraints(0, row, 1, 1, 1.0, 0.1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
			add(_optionsPanel, new GridBagConstraints(0, ++row, 1, 1, 1.0, 0.5, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(0, 8, 0, 0), 0, 0));
			if (_secureAccess.isVisible()) {
				add(secureAccessPanel, new GridBagConstraints(0, ++row, 1, 1, 1.0, 0.1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(10, 8, 0, 0), 0, 0));
			}
			
			// Vertical glue soaks up extra height so the sections stay at the top.
			Component vGlue = Box.createGlue();
			add(vGlue, new GridBagConstraints(0, ++row, 1, 1, 0.2, 0.2, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 10, 0), 0, 0));
		}
	}
	
	public void initComponents() {		
		_optionsPanel = new JPanel(new GridBagLayout());
		
		// Each array is filled in enum declaration order, so position i holds the label of
		// values()[i]; the method listener, updateComponents and getValues turn a selected index
		// back into a constant this way, e.g. index 2 of _handlerList means
		// HTTP_METHOD_TYPE.values()[2].
		_handlerList = new String[HTTP_METHOD_TYPE.values().length];
		int i = 0;
		for (HTTP_METHOD_TYPE method : HTTP_METHOD_TYPE.values()) {
			_handlerList[i++] = method.getNLS();
		}
		
		_sourceTypeList = new String[SOURCE_TYPE.values().length];
		i = 0;
		for (SOURCE_TYPE type : SOURCE_TYPE.values()) {
			_sourceTypeList[i++] = type.getNLS();
		}
			
		_dataFormatList = new String[FORMAT_TYPE.values().length];
		i = 0;
		for (FORMAT_TYPE type : FORMAT_TYPE.values()) {
			_dataFormatList[i++] = type.getNLS();
		}	
				
		_dataFormatLabel = new JLabel();
		_comments = new JTextField();
		
		if (_handler != null) {
			_comments.setText(_handler.getComments());
		}
						
		// The combo starts at index 0 whatever _methodType holds.
		if (_isSelectMethodHandlers) {
			_methodHandlers = new JComboBox<String>(_handlerList);
			_methodHandlers.setSelectedIndex(0);
		} else  {
			_methodLabel = new JLabel();
			_methodLabel.setText(_methodType.toString());
		}
		
		_secureAccess = new JCheckBox();
 		// Hidden for the ORDS API, shown when APEX RESTful services are in use, hidden otherwise;
 		// with no handler the box starts checked.
 		if (_isORDSApi) {
		       _secureAccess.setVisible(false);
		} else if (RestUtils.isAPEXRestfulServices()) {
		       _secureAccess.setVisible(true);
		       _secureAccess.setSelected( (_handler ==null) ? true : _handler.isSecuredAccess()); 
		} else {
		       _secureAccess.setVisible(false);
		}
		
		if (_methodType != null) {
			switch (_methodType) {
			case GET:
				initGetOptions();
				break;
			case DELETE:
				initDeleteOptions();
				break;
			case POST:
				initPostOptions();
				break;
			case PUT:
				initPutOptions();
				break;
			}
		}
		
	}
	
	/**
	 * Creates the GET widgets and selects the handler's values, or index 0 and the module page
	 * size when there is no handler. Selections are made before addListeners attaches the
	 * source-type listener, so that listener, which touches _pagePanel and _resultFormatLabel,
	 * gets no event before getGETOptionsPanel creates them.
	 */
	private void initGetOptions() {
		assignSourceType();
			
		int i;		
		if (_handler != null && _handler.getSourceType() != null) {
			// A constant's ordinal equals its combo index, as the lists are built in declaration
			// order.
			i = _handler.getSourceType().ordinal();
			_sourceType.setSelectedIndex(i);
		} else {
			_sourceType.setSelectedIndex(0);
		}

		_dataFormat = new JComboBox<String>(_dataFormatList);
		if (_handler != null && _handler.getFormatType() != null) {
			i = _handler.getFormatType().ordinal();
			_dataFormat.setSelectedIndex(i);
		} else {
			_dataFormat.setSelectedIndex(0);
		}
		
		_pagination = new NumericSpinBox(MIN_SIZE, MAX_SIZE);
		long defaultSize;
		if (_handler == null) {
			defaultSize = _defaultModulePageSize;
		} else {
			defaultSize = _handler.getPaginationSize();
		}
		_pagination.setValue(defaultSize);
		addListeners();
	}
	
	private void initDeleteOptions() {
		assignSourceType();
	}
	
	private void initPutOptions() {
		assignSourceType();
		_mimeTypes
		= new RestTablePanel(RestArb.getString("MIME_TYPES"), null, ((_handler!=null) ? _handler.getMimeTypes() : null));
	}
	
	private void initPostOptions() {
		assignSourceType();
		_mimeTypes
		= new RestTablePanel(RestArb.getString("MIME_TYPES"), null, ((_handler!=null) ? _handler.getMimeTypes() : null));	
	}
	
	
	/**
	 * GET gets a combo of every source type; other methods get a label fixed to PL/SQL, which
	 * matches getValues storing PLSQL for them.
	 */
	public void assignSourceType() {
		if (_methodType == null) {
			return;
		}
		
		if (_methodType.equals(HTTP_METHOD_TYPE.GET)) {
			_sourceType = new JComboBox<String>();
			_sourceType = new JComboBox<String>(_sourceTypeList);
		} else {
			_sourceLabel = new JLabel();
			_sourceLabel.setText(RestResourceHandler.SOURCE_TYPE.PLSQL.getNLS());
		}
	}
	
	/**
	 * Lays out source, results and page sections; needs the widgets from initGetOptions, so
	 * getHandlerOptionsPanel always calls that first.
	 */
	public JPanel getGETOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		
	        // Create labels
	        JLabel sourceTypeLabel = new JLabel();
		JLabel paginationLabel = new JLabel();	
		_resultFormatLabel = new JLabel(RestArb.getString("FORMAT_BINARY"));
		
		ResourceUtils.resLabel(sourceTypeLabel, _sourceType, RestArb.getString("SOURCE_TYPE"));		
		ResourceUtils.resLabel(_dataFormatLabel, _dataFormat, RestArb.getString("DATA_FORMAT"));
		ResourceUtils.resLabel(paginationLabel,_pagination,RestArb.getString("PAGINATION_SIZE"));

		// Create Source panel
                int row = 0;
                JPanel sourcePanel = new JPanel(new GridBagLayout());
                sourcePanel.add(sourceTypeLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(8, 0, 0, 6), 0, 0));
                sourcePanel.add(_sourceType, new GridBagConstraints(1, row, 2, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(8, 0, 0, 8), 0, 0));
                sourcePanel.add(Box.createHorizontalGlue(), new GridBagConstraints(2, row, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(8, 0, 0, 0), 0, 0));

	        // Create 'Result' panel
	        row = 0;
                JPanel resultPanel = new JPanel(new GridBagLayout());
		resultPanel.add(_dataFormatLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(8, 8, 8, 6), 0, 0));
		resultPanel.add(_dataFormat, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8, 0, 8, 8), 0, 0));
		// _resultFormatLabel shares cell (1,0) with _dataFormat; updateComponents keeps only one
		// of them visible.
		resultPanel.add(_resultFormatLabel, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8, 0, 8, 8), 0, 0));
		resultPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(2, row, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		UIUtils.makeTitledBorder(resultPanel, RestArb.getString("RESULTS_BORDER"));

		// Create 'Page' panel
    	        {
        	    row = 0;
        	    _pagePanel = new JPanel(new GridBagLayout());
		    _pagePanel.add(paginationLabel, new GridBagConstraints(0, ++row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(8, 0, 0, 6), 0, 0));
		    _pagePanel.add(_pagination, new GridBagConstraints(1, row, 1, 1, 1.0, 0.5, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(8, 0, 0, 8), 0, 0));

		    // updateComponents below sets the final visibility from the combo selection, which
		    // initGetOptions already took from the handler.
		    if (_handler!=null && _handler.getSourceType() != null) {
	    		SOURCE_TYPE type = _handler.getSourceType();
	    		if (type == SOURCE_TYPE.QUERY_ONE_ROW) {
	    			_pagePanel.setVisible(false);
	    		} else {
	    			_pagePanel.setVisible(true);
	    		}
		    }
		
		    updateComponents();
	        }
		
	        // Pack it all together
                row = 0;
                panel.add(sourcePanel, new GridBagConstraints(0, row, 1, 1, 1.0, 0.1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
		panel.add(resultPanel, new GridBagConstraints(0, ++row, 1, 1, 1.0, 0.1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
		panel.add(_pagePanel, new GridBagConstraints(0, ++row, 1, 1, 1.0, 0.1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
	
		// The shared _comments field is moved into this new row each time a panel is built.
		if (_showComments) {
            JLabel commentsLabel = new JLabel();
            ResourceUtils.resLabel(commentsLabel, _comments, DDLResources.getString("GEN_COMMENTS"));
    		JPanel commentPanel = new JPanel();
    		commentPanel.setLayout(new GridBagLayout());
    		 commentPanel.add(commentsLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(8, 0, 8, 6), 0, 0));
    		 commentPanel.add(_comments, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.5, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8, 0, 8, 8), 0, 0));
                 panel.add(commentPanel, new GridBagConstraints(0, ++row, 1, 1, 1.0, 0.1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
		}
		
		Component vGlue = Box.createGlue();
		panel.add(vGlue, new GridBagConstraints(0, ++row, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		return panel;
	}
	
	public JPanel getDELETEOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		
	        // Create label
	        JLabel sourceTypeLabel = new JLabel();

		// The source type is fixed for DELETE, so the label points at _sourceLabel rather than an
		// input.
		ResourceUtils.resLabel(sourceTypeLabel,_sourceLabel, StringUtils.stripMnemonic(RestArb.getString("SOURCE_TYPE")));

		// Create Source panel
		int row = 0;
		JPanel sourcePanel = new JPanel(new GridBagLayout());
		sourcePanel.add(sourceTypeLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(8, 0, 0, 6), 0, 0));
		sourcePanel.add(_sourceLabel, new GridBagConstraints(1, row, 1, 1, 0.5, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(8, 0, 0, 8), 0, 0));
			
		// Pack it all together
		row = 0;
		panel.add(sourcePanel, new GridBagConstraints(0, row, 1, 1, 1.0, 0.1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		if (_showComments) {
            JLabel commentsLabel = new JLabel();
            ResourceUtils.resLabel(commentsLabel, _comments, DDLResources.getString("GEN_COMMENTS"));
    		JPanel commentPanel = new JPanel();
    		commentPanel.setLayout(new GridBagLayout());
    		 commentPanel.add(commentsLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(8, 0, 8, 6), 0, 0));
    		 commentPanel.add(_comments, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.5, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8, 0, 8, 8), 0, 0));
                 panel.add(commentPanel, new GridBagConstraints(0, ++row, 1, 1, 1.0, 0.1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		}	
		
		Component verticalGlue = Box.createGlue();
		panel.add(verticalGlue, new GridBagConstraints(0, ++row, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
		return panel;
	}

	/**
	 * PUT and POST share one layout.
	 */
	public JPanel getPUTOptionsPanel() {
		return getSourceAndMimeTypePanel();
	}
	
	public JPanel getPOSTOptionsPanel() {
		return getSourceAndMimeTypePanel();
	}
	
	/**
	 * Needs _sourceLabel and _mimeTypes from initPostOptions or initPutOptions. The MIME table
	 * takes all spare space (weights 1.0, fill BOTH), so no glue row is added.
	 */
	public JPanel getSourceAndMimeTypePanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		
	        // Create label
	        JLabel sourceTypeLabel = new JLabel();

		ResourceUtils.resLabel(sourceTypeLabel,_sourceLabel, StringUtils.stripMnemonic(RestArb.getString("SOURCE_TYPE")));

		// Create Source panel
		int row = 0;
		JPanel sourcePanel = new JPanel(new GridBagLayout());
		sourcePanel.add(sourceTypeLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(8, 0, 0, 6), 0, 0));
		sourcePanel.add(_sourceLabel, new GridBagConstraints(1, row, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(8, 0, 0, 8), 0, 0));

		// Create MIME panel
		row = 0;
		JPanel mimePanel = new JPanel(new GridBagLayout());
		mimePanel.add(_mimeTypes, new GridBagConstraints(0, row, 1, 5, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(8, 0, 0, 8), 0, 0));
				
		// Pack it all together
		row = 0;
		panel.add(sourcePanel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 8, 0), 0, 0));
		if (_showComments) {
            JLabel commentsLabel = new JLabel();
            ResourceUtils.resLabel(commentsLabel, _comments, DDLResources.getString("GEN_COMMENTS"));
    		JPanel commentPanel = new JPanel();
    		commentPanel.setLayout(new GridBagLayout());
    		 commentPanel.add(commentsLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(8, 0, 8, 6), 0, 0));
    		 commentPanel.add(_comments, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.5, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(8, 0, 8, 8), 0, 0));
                 panel.add(commentPanel, new GridBagConstraints(0, ++row, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 8, 0), 0, 0));
		}
		panel.add(mimePanel, new GridBagConstraints(0, ++row, 1, 5, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
		return panel;
	}	
	
	/**
	 * Acts only once the GET spinner exists; before that the new default is not stored either, so
	 * a later switch to GET uses the older value. When it acts it overwrites the spinner even for
	 * an existing handler.
	 */
	public void setDefaultModulePagination(long moduleDefaultPageSize) {
		if (_pagination!= null) {
			_defaultModulePageSize = moduleDefaultPageSize;
			_pagination.setValue(_defaultModulePageSize);
		}
	}

	public void addListeners() {
		if (_isSelectMethodHandlers && _methodHandlers != null) {
			_methodHandlers.removeItemListener(_methodListener);
			// evt.getStateChange() is not checked, so every item event, deselect or select,
			// rebuilds the panel from the index selected at that moment, e.g. picking index 1 sets
			// HTTP_METHOD_TYPE.values()[1].
			_methodHandlers.addItemListener(_methodListener = new ItemListener(){
	        	public void itemStateChanged(ItemEvent evt){
	           	 int index = _methodHandlers.getSelectedIndex();
	           	 _methodType = HTTP_METHOD_TYPE.values()[index];
	           	 changeHandlerOptionsPanel();
	           }
	        });
		} 		
		
		// Added without removal, which is enough because assignSourceType makes a new _sourceType
		// before each call. The revalidate and repaint calls make the visibility changes lay out
		// at once.
		_sourceType.addItemListener(new ItemListener(){
        	public void itemStateChanged(ItemEvent evt){
        		updateComponents();
        		_dataFormat.revalidate();
        		_dataFormat.repaint();
        		_resultFormatLabel.revalidate();
        		_resultFormatLabel.repaint();
        		_pagePanel.revalidate();
        		_pagePanel.repaint();
        	}
        });	
	}
	
	/**
	 * Maps the selected source type to visibility: QUERY shows the format combo and page panel and
	 * hides the result label; MEDIA_RESOURCE hides the combo and shows the label as binary;
	 * QUERY_ONE_ROW hides the page panel and shows the label as JSON.
	 */
	private void updateComponents() {
		int index = _sourceType.getSelectedIndex();		
		SOURCE_TYPE type = SOURCE_TYPE.values()[index];
		
		// Update Pagination
		if (type == SOURCE_TYPE.QUERY_ONE_ROW) {
			_pagePanel.setVisible(false);
		} else {
			_pagePanel.setVisible(true);
		}
		
		// Update Format Type
		if (type == SOURCE_TYPE.QUERY) {
			_dataFormat.setVisible(true);
		} else {
			_dataFormat.setVisible(false);
		}
		
		// Update Result Format Type
		if (type == SOURCE_TYPE.QUERY) {
			_resultFormatLabel.setVisible(false);
		} else {
			_resultFormatLabel.setVisible(true);
			
			if (type == SOURCE_TYPE.MEDIA_RESOURCE) {
				_resultFormatLabel.setText(RestArb.getString("FORMAT_BINARY"));
			} else {
				_resultFormatLabel.setText(RestArb.getString("FORMAT_JSON"));
			}
		}
	}
	
	/**
	 * Removes every item listener registered on both combos, not only those from addListeners.
	 * _sourceType must already exist, which holds once GET options have been built.
	 */
	public void removeListeners() {
		if (_isSelectMethodHandlers && _methodHandlers != null) {
			ItemListener[] listeners = _methodHandlers.getItemListeners();
			for (ItemListener listener : listeners) {
				_methodHandlers.removeItemListener(listener);
			} 
		}
		
		ItemListener[] listeners = _sourceType.getItemListeners();
		for (ItemListener listener : listeners) {
			_sourceType.removeItemListener(listener);
		} 
	}
	
	/**
	 * Each call makes new option widgets through init*Options and then the panel that uses them,
	 * so the fields always point at the widgets on screen. A constant with no case gives null.
	 */
	private JPanel getHandlerOptionsPanel() {
		switch(_methodType) {
		
		case GET:
			initGetOptions();
			return getGETOptionsPanel();
		case DELETE:
			initDeleteOptions();
			return getDELETEOptionsPanel();
		case POST:
			initPostOptions();
			return getPOSTOptionsPanel();
		case PUT:
			initPutOptions();
			return getPUTOptionsPanel();
		}
		return null;
	}

	/**
	 * Uses the same row 1 constraints as createPanel so the new panel takes the old one's place
	 * between the method and secure-access sections.
	 */
	private void changeHandlerOptionsPanel() {
		remove(_optionsPanel);	
		_optionsPanel = getHandlerOptionsPanel();
		add(_optionsPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.5, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(0, 8, 0, 0), 0, 0));
		_optionsPanel.revalidate();
		_optionsPanel.repaint();
	}

	/**
	 * Expects a non-null handler and a panel built for a fixed method, since _methodLabel exists
	 * only when the method combo was not used; for POST and PUT the options panel is rebuilt
	 * with a new MIME table.
	 */
	public boolean updateValues(RestResourceHandler handler, boolean isORDSApi) {
		_handler = handler;
		_methodType = handler.getMethodType();
		_methodLabel.setText(handler.getMethodType().getNLS());
		_comments.setText(handler.getComments());
		
    	// When neither the ORDS API nor APEX applies, the checkbox is left as it was.
    	if (isORDSApi) {
	       _secureAccess.setVisible(false);
		} else if (RestUtils.isAPEXRestfulServices()) {
	       if (!_secureAccess.isVisible()) {
	    	   _secureAccess.setVisible(true);
	       }
	       _secureAccess.setSelected(_handler.isSecuredAccess()); 
		}
		
		// Setting the GET combos fires the source-type listener, which refreshes format and
		// pagination visibility.
		if (_methodType.equals(HTTP_METHOD_TYPE.GET)) {					
			int index = _handler.getSourceType() == null ? 0 :_handler.getSourceType().ordinal();
			_sourceType.setSelectedIndex(index);

			index =  _handler.getFormatType() == null ? 0 : _handler.getFormatType().ordinal();
			_dataFormat.setSelectedIndex(index);

			_pagination.setValue(_handler.getPaginationSize());
		} else {
			_sourceLabel.setText(RestResourceHandler.SOURCE_TYPE.PLSQL.getNLS());
			// POST and PUT rebuild the options panel so the MIME table is reloaded from the new
			// handler; DELETE keeps its panel.
			if (_methodType.equals(HTTP_METHOD_TYPE.POST) || _methodType.equals(HTTP_METHOD_TYPE.PUT))
			{
				changeHandlerOptionsPanel();
			} 
		}
		return true;
	}

	/**
	 * Performs no checks; always reports valid.
	 */
	public boolean validInfo(){
		return true;
	}
	
	public boolean isDuplicateRequiredField(){
		return false;
	}
	
	/**
	 * Mutates and returns the held handler instead of making a copy, so callers holding it see the
	 * changes.
	 */
	public RestResourceHandler getValues() {
		if (_handler == null) {
			_handler = new RestResourceHandler();
		} 
		_handler.setMethodType(_methodType);
		_handler.setComments(_comments.getText());				
		// When the checkbox is hidden, the handler keeps its earlier secured-access value.
		if (_secureAccess.isVisible()) {
			_handler.setSecuredAccess(_secureAccess.isSelected());
		}
				
		switch(_methodType) {
		case GET:
			int index = _sourceType.getSelectedIndex();
			_handler.setSourceType(RestResourceHandler.SOURCE_TYPE.values()[index]);
			
			index = _dataFormat.getSelectedIndex();
			_handler.setFormatType(FORMAT_TYPE.values()[index]);
			
			// A single-row query stores page size 0 whatever the spinner shows, e.g. a spinner at
			// 25 is saved as 0.
			if (_handler.getSourceType() ==  SOURCE_TYPE.QUERY_ONE_ROW) {
				_handler.setPaginationSize(0);
			} else {
				_handler.setPaginationSize(_pagination.getIntValue());
			}

			// GET clears MIME types; DELETE below leaves them unchanged.
			_handler.setMimeTypes(null);
			break;
		case DELETE:
			_handler.setSourceType(SOURCE_TYPE.PLSQL);
			_handler.setFormatType(null);
			break;
		case POST:
		case PUT:
			_handler.setSourceType(SOURCE_TYPE.PLSQL);
			_handler.setFormatType(null);
			// Only POST and PUT read the MIME table, which exists only for those methods.
			_handler.setMimeTypes(_mimeTypes.getValues());
			break;
		}
			
		return _handler;
	}
	
	public RestResourceHandler getResourceHandler() {
		return _handler;
	}
	
	public HTTP_METHOD_TYPE getMethodType() {
		return _methodType;
	}
	
	public String getErrorMessage() {
		return _errMsg;
	}

	private void setErrorMessage(String message) {
		_errMsg = message;
	}
	
	public JCheckBox getSecureAccessCheckBox() {
		return _secureAccess;
	}
	
	public JComboBox<String> getSourceTypeComboBox() {
		return _sourceType;
	}	
}
