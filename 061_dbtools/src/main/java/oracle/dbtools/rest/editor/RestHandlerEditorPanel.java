/*
 * Swing panel that edits one REST resource handler across three tabs: a SQL worksheet, a
 * parameters panel and a details panel. initPanel builds these tabs from a navigator node, and the
 * other methods read and write the fields it sets, so it has to run first. getResourceHandler
 * collects the edits from all tabs back into one handler. isHandlerChanged compares that result
 * with a baseline copy, which is taken in the constructor and replaced by setPersistedObject.
 * refresh reloads every tab from a node, while refreshURI updates only the URI-dependent parts.
 */
package oracle.dbtools.rest.editor;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import oracle.dbtools.raptor.controls.CustomTabbedPane;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.rest.RestArb;
import oracle.dbtools.rest.model.RestHandlerParameter;
import oracle.dbtools.rest.model.RestResourceHandler;
import oracle.dbtools.rest.navigator.RestHandlerNode;
import oracle.dbtools.rest.utils.RestTemplatePattern;
import oracle.dbtools.worksheet.ActionProvider;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.ToggleToolButton;
import oracle.ide.controls.Toolbar;

public class RestHandlerEditorPanel extends JPanel implements IRestHandler {

	private CustomTabbedPane _tabbed;
	private RestWorkSheet _worksheet;
	private RestParametersPanel _parameters;
	private RestDetailsPanel _details;
	private RestResourceHandler _handler;
	/**
	 * Baseline that isHandlerChanged compares against; it is a separate object built from a
	 * handler, not the live one edited through the tabs.
	 */
	private RestResourceHandler _persistedHandler;
	private URL _parentURL;
	private String _moduleName;
	private String _uriTemplate;

	public RestHandlerEditorPanel(RestResourceHandler handler) {
		_handler= handler;
		_persistedHandler= new RestResourceHandler(handler);
	}
	
	public void initPanel(RestHandlerNode node, ArrayList<ActionProvider> extensionList, ArrayList<IdeAction> moduleActions) {
		_moduleName= node.getModuleName();
		_uriTemplate= node.getTemplateURI();
		_parentURL= node.getParentURL();
		// Schema stays null when the node has no parent URL, and null is passed on to the details
		// panel.
		String schema= null;
		if (_parentURL != null) {
			schema= DBURLFormatHelper.getSchema(_parentURL);
		}
		List parameters= RestTemplatePattern.getParameters(node.getTemplateURI());
		_worksheet= new RestWorkSheet(extensionList,  _handler.getSQL(), parameters, _handler.getConnectionName());
		_parameters= new RestParametersPanel(_handler, node.isUsingRestApi());
		_details= new RestDetailsPanel(_handler);
		
		// createToolbar is called once per panel, so each panel gets its own Toolbar; a Swing
		// component can sit in only one container at a time.
		_parameters.initialize(createToolbar(moduleActions));
		_details.initialize(createToolbar(moduleActions), node.getModuleURI(), node.getTemplateURI(), schema, node.isUsingRestApi());
		
		if (_details.getResourceHandlerSourceTypeCB() != null) {
			_details.getResourceHandlerSourceTypeCB().addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e) {
					// Only GET handlers reshape their parameter section when the source type
					// changes; other methods ignore the combo event.
					if (_handler.getMethodType() == RestResourceHandler.HTTP_METHOD_TYPE.GET) {
						// update parameters section based on source type
						int i=_details.getResourceHandlerSourceTypeCB().getSelectedIndex();
						// Assumes the combo items are in the same order as the SOURCE_TYPE
						// constants, so the selected index 0 maps to the first declared constant.
						RestResourceHandler.SOURCE_TYPE sourceType= RestResourceHandler.SOURCE_TYPE.values()[i];
						_parameters.refreshHandlerSourceType(sourceType);
					}
				}
			});
		}
		_tabbed= new CustomTabbedPane();
		_tabbed.addTab(null, RestArb.getString("WORKSHEET"),_worksheet.getGUI());
		_tabbed.addTab(null, RestArb.getString("PARAMETERS"),_parameters);
		_tabbed.addTab(null, RestArb.getString("DETAILS"),_details);
		
		setLayout(new BorderLayout());
		add(_tabbed, BorderLayout.CENTER);
	}
	
	/**
	 * Returns null when moduleActions is null; the panels then receive no toolbar. The pin command
	 * gets a toggle button so it can show its pinned state, while every other action becomes a
	 * plain button.
	 */
	private Toolbar createToolbar(ArrayList<IdeAction> moduleActions) {
		Toolbar toolBar= null;
		if (moduleActions != null) {
			toolBar = new Toolbar();
			for (IdeAction action: moduleActions) {
				if (action.getCommandId() == RestEditor.PIN_EDITOR_CMD_ID) {
					toolBar.add(new ToggleToolButton(action));
				} else {
					toolBar.add(action);
				}
			}
		}
		return toolBar;
	}
	
	@Override
	public RestResourceHandler getResourceHandler() {
		// Starts from the handler held by the details panel, replacing _handler, and then overlays
		// the worksheet SQL, the connection and the parameter list.
		_handler= _details.getResourceHandler();
		String sqlQuery= _worksheet.getText();
		if (sqlQuery != null) {
			sqlQuery= sqlQuery.trim();
			// is the text ending with ';'
			if (_handler.getSourceType()  != null && 
					_handler.getSourceType() != RestResourceHandler.SOURCE_TYPE.PLSQL) {
				// For non-PL/SQL sources, one trailing semicolon is removed, so "select * from
				// emp;" becomes "select * from emp", but "x;;" only becomes "x;". PL/SQL text
				// keeps it because a block ends with END;, and a null source type also keeps it.
				if (sqlQuery.endsWith(";")) {
					if (_handler.getSourceType() != RestResourceHandler.SOURCE_TYPE.PLSQL) {
						sqlQuery= sqlQuery.substring(0, sqlQuery.length() -1);
					}
				}
			}
		}
		// A null worksheet text is stored as null SQL.
		_handler.setSQL(sqlQuery);
		// The handler's existing connection is kept when the worksheet reports none.
		if (_worksheet.getConnectionName() != null) {
			_handler.setConnectionName(_worksheet.getConnectionName());
		}
		_handler.setParameters(_parameters.getParameters());
		return _handler;
	}

	/**
	 * Returns false and changes nothing for a null node; otherwise all three tabs are reloaded
	 * from the node's handler, which replaces _handler.
	 */
	public boolean refresh(RestHandlerNode node) {
		if (node == null) {
			return false;
		}
		_handler= node.getHandler();
		_worksheet.setSQL(_handler.getSQL());
		_worksheet.updateBindVariables(RestTemplatePattern.getParameters(node.getTemplateURI()));
		_parameters.refresh(_handler);
		URL parentURL= node.getParentURL();
		String schema= null;
		if (parentURL != null) {
			schema= DBURLFormatHelper.getSchema(parentURL);
		}
		_details.refresh(_handler, node.getModuleURI(), node.getTemplateURI(), schema, node.isUsingRestApi());
		return true;
	}
	
	/**
	 * Updates only the bind variables and URI examples and leaves the SQL and parameters alone;
	 * the REST API flag is passed as true whatever the node reports.
	 */
	public void refreshURI(RestHandlerNode node) {
		if (node == null) {
			return;
		}
		_worksheet.updateBindVariables(RestTemplatePattern.getParameters(node.getTemplateURI()));
		URL parentURL= node.getParentURL();
		String schema= null;
		if (parentURL != null) {
			schema= DBURLFormatHelper.getSchema(parentURL);
		}
		_details.refreshURIExamples(node.getModuleURI(), node.getTemplateURI(), schema, true);
	}
	
	public boolean isRESTWorksheetTab() {
		// Index 0 is the worksheet because initPanel adds it as the first tab.
		return(_tabbed.getSelectedIndex() == 0);
	}
	
	public RestWorkSheet getRESTWorksheet() {
		return _worksheet;
	}

	@Override
	public String getModuleName() {
		return _moduleName;
	}
	
	@Override
	public String getURITemplate() {
		return _uriTemplate;
	}
	
	@Override
	public URL getParentURL() {
		return _parentURL;
	}

	@Override
	public void setPersistedObject(RestResourceHandler handler) {
		// Called after a save so that later change checks compare against the newly persisted
		// state.
		_persistedHandler= new RestResourceHandler(handler);
	}
	
	/**
	 * Calls getResourceHandler, which rebuilds _handler from the tabs, then returns true at the
	 * first difference found. Format type is checked only for GET, and MIME types only for other
	 * methods. Pagination size and parameters are checked for all methods.
	 */
	public boolean isHandlerChanged() {
		RestResourceHandler handler= getResourceHandler();
		if (handler.getMethodType() != _persistedHandler.getMethodType()) {
			return true;
		}
		if (handler.getSourceType() != _persistedHandler.getSourceType()) {
			return true;
		}
		if (isSqlChanged(handler)) {
			return true;
		}
		if (handler.getMethodType() == RestResourceHandler.HTTP_METHOD_TYPE.GET) {
			if (handler.getFormatType() != _persistedHandler.getFormatType()) {
				return true;
			}
		} else {
			if (isMimeTypesChanged(handler)) {
				return true;
			}
		}
		if (handler.getPaginationSize() != _persistedHandler.getPaginationSize()) {
			return true;
		}
		if (isParametersChanged(handler)) {
			return true;
		}
		return false;
	}
	
	/**
	 * A null or empty SQL on either side counts as changed, even when both sides are empty.
	 */
	private boolean isSqlChanged(RestResourceHandler handler) {
		String persistedSql= _persistedHandler.getSQL();
		String sql= handler.getSQL();
		if (persistedSql == null || persistedSql.isEmpty()) {
			return true;
		}
		if (sql == null || sql.isEmpty()) {
			return true;
		}
		// compare with normalized line endings
		if (sql.replaceAll("\\r\\n|\\r", "\n").equals(persistedSql.replaceAll("\\r\\n|\\r", "\n"))) {
			return false;
		}
		return true;
	}
	
	/**
	 * Null and empty lists are treated alike. Otherwise the lists are compared position by
	 * position with case-sensitive equals, so ["a","b"] against ["b","a"] counts as changed.
	 */
	private boolean isMimeTypesChanged(RestResourceHandler handler) {
		List mimeTypes= handler.getMimeTypes();
		List persistedMimeTypes= _persistedHandler.getMimeTypes();
		boolean emptyMimeTypes= (mimeTypes == null || mimeTypes.isEmpty());
		boolean emptyPersistedMimeTypes= (persistedMimeTypes == null || persistedMimeTypes.isEmpty());
		if (emptyMimeTypes && emptyPersistedMimeTypes) {
			return false;
		}
		if ((emptyMimeTypes && persistedMimeTypes.size() > 0)
		|| (emptyPersistedMimeTypes && mimeTypes.size() > 0)) {
			return true;
		}
		if (mimeTypes.size() != persistedMimeTypes.size()) {
			return true;
		}
		if (emptyMimeTypes || emptyPersistedMimeTypes) {
			return true;
		}
		for (int i= 0; i < mimeTypes.size(); i++) {
			String mimeType= (String) mimeTypes.get(i);
			String persistedMimeType= (String) persistedMimeTypes.get(i);
			if (!mimeType.equals(persistedMimeType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Parameters are compared in list order on name, bind variable, access method, data type and
	 * source type only; any other parameter field is ignored.
	 */
	private boolean isParametersChanged(RestResourceHandler handler) {
		List parameters= handler.getParameters();
		List persistedParameters= _persistedHandler.getParameters();
		boolean emptyParameters= (parameters == null || parameters.isEmpty());
		boolean emptyPersistedParameters= (persistedParameters == null || persistedParameters.isEmpty());
		if (emptyParameters && emptyPersistedParameters) {
			return false;
		}
		if ((emptyParameters && persistedParameters.size() > 0)
		|| (emptyPersistedParameters && parameters.size() > 0)) {
			return true;
		}
		if (parameters.size() != persistedParameters.size()) {
			return true;
		}
		if (emptyParameters || emptyPersistedParameters) {
			return true;
		}
		for (int i= 0; i < parameters.size(); i++) {
			RestHandlerParameter parameter= (RestHandlerParameter) parameters.get(i);
			RestHandlerParameter persistedParameter= (RestHandlerParameter) persistedParameters.get(i);
			
			if (!parameter.getName().equals(persistedParameter.getName())) {
				return true;
			}
			if (!parameter.getBindVariable().equals(persistedParameter.getBindVariable())) {
				return true;
			}
			if (parameter.getAccessMethod() != persistedParameter.getAccessMethod()) {
				return true;
			}
			if (parameter.getDataType() != persistedParameter.getDataType()) {
				return true;
			}
			if (parameter.getSourceType() != persistedParameter.getSourceType()) {
				return true;
			}
		}
		return false;
	}
}
