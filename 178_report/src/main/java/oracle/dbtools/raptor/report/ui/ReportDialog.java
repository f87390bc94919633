/*
 * Runs the create or edit dialog for user-defined reports. A null child node means a new report
 * under the parent node; otherwise the child's existing report is edited. In both cases a
 * ReportTreePanel is wrapped in a one-page wizard dialog that resizes itself to the IDE window the
 * first time it shows. On the dialog's action, actionPerformed commits any pending table edit,
 * validates the names and drill-down entries, and either saves the model into the cache and the
 * navigator tree or shows the collected errors. cleanUp releases all references, so one instance
 * serves a single run of the dialog.
 */
package oracle.dbtools.raptor.report.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.DisplayModelCache;
import oracle.dbtools.raptor.controls.display.DisplayRegistry;
import oracle.dbtools.raptor.controls.display.IDisplayDetail;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.report.addin.ReportEditor;
import oracle.dbtools.raptor.report.navigatorV2.ReportEditorNode;
import oracle.dbtools.raptor.report.navigatorV2.ReportNode;
import oracle.ide.Ide;
import oracle.ide.IdeMainWindow;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.help.HelpSystem;
import oracle.ide.model.DefaultContainer;
import oracle.ide.model.UpdateMessage;
import oracle.ide.util.GuidGen;
import oracle.javatools.dialogs.MessageDialog;

public class ReportDialog implements ActionListener{
	private DefaultContainer _parentNode;
	private DefaultContainer _childNode;
	/**
	 * A sibling whose label equals this name is skipped by the duplicate-name check.
	 */
	private String _existRptName;
	private JEWTDialog _rptDialog;
	private ReportTreePanel _panel = null;
	/**
	 * Collects validation messages. It is rebuilt on each validation and read by showError.
	 */
	private StringBuffer _errMsg = new StringBuffer();
	
	public ReportDialog(final DefaultContainer parentNode, final DefaultContainer childNode, final String rptName, final String existRptName) {
		this._parentNode = parentNode;
		this._childNode = childNode;
		this._existRptName = existRptName;
		init(rptName, null);
	}
	
	/**
	 * Same as the other constructor, but also presets the panel's connection name.
	 */
	public ReportDialog(final DefaultContainer parentNode, final DefaultContainer childNode, final String connName, final String rptName, final String existRptName) {
		this._parentNode = parentNode;
		this._childNode = childNode;
		this._existRptName = existRptName;
		init(rptName, connName);
	}
	
	private void init(final String rptName, final String connName){
		// create a dialog for the requested operation i.e. EDIT or CREATE 
		// based on whether the childNode is null or a valid entry
		String title = null;
		ReportTreePanel panel = null;
		if (this._childNode == null){
			panel = getNewReportPanel(rptName);
			title = ReportArb.getString("CREATE_REPORT_TITLE"); //$NON-NLS-1$
		} else {
			panel = getEditReportPanel();
			title = ReportArb.getString("EDIT_REPORT_TITLE"); //$NON-NLS-1$
		}
		// The connection is applied only when one is given.
		if (connName != null){
			panel.setConnectionName(connName);
		}
		HelpSystem.getHelpSystem().registerTopic(panel, "f1_userdefinedreport_html"); //$NON-NLS-1$
		this._panel = panel;
		
		// create the dialog
		_rptDialog = OnePageWizardDialogFactory.createJEWTDialog(panel, null, title, 14);
		_rptDialog.addActionListener(this);
		
		// lets wait for the hierarchyChanged event when it is "showing" i.e. real size
		_rptDialog.addHierarchyListener(new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent event) {
				if ((event.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0l) {
					final Component comp = event.getComponent();
					if (comp.isShowing()) {
						resizeDialog();
						// Removing the listener limits resizing to the first time the dialog
						// shows, so later show and hide changes keep the user's size.
						comp.removeHierarchyListener(this);
					}
				}
			}
		});
	}
	
	/**
	 * Takes 80% of the main window, then caps the aspect ratio. For a 1000x1000 window, both start
	 * at 800; height 800 exceeds 0.625*800=500, so the result is 800x500.
	 */
	private void resizeDialog()
	{
		final IdeMainWindow mainWindow = Ide.getMainWindow();
		final Dimension mainSize = mainWindow.getSize();
		double height = .8 * mainSize.getHeight();
		double width = .8 * mainSize.getWidth();
		if (height > (.625 * width)) { 	// Max height of 62.5% width
			height = .625 * width;
		}
		else if (width > (1.600 * height)) { 	// Max width of 160% height
			width = 1.600 * height;
		}
		// Make sure it is still possible to see all the contents, despite the bestFit settings
		final Dimension contentSize = _panel.getPreferredSize();
		// If either dimension is below the panel's preferred size, both are replaced by it, so the
		// dialog may exceed 80% of the window.
		if (height < contentSize.getHeight() || width < contentSize.getWidth()) {
			height = contentSize.getHeight();
			width = contentSize.getWidth();
		}
		_rptDialog.setSize(new Dimension((int) width, (int) height));
		// Determine and set the new location (center the dialog)
		final Point loc = mainWindow.getLocationOnScreen();
		// Centres on the main window. With a 1000-wide window and an 800-wide dialog, x is the
		// window's x plus 100. Negative results are clamped to 0.
		int xLoc = loc.x + (mainSize.width - (int) width) / 2;
		int yLoc = loc.y + (mainSize.height - (int) height) / 2;
		if (xLoc < 0) {
			xLoc = 0;
		}
		if (yLoc < 0) {
			yLoc = 0;
		}
		_rptDialog.setLocation(xLoc, yLoc);
		return;
	}

	private ReportTreePanel getNewReportPanel(final String rptName){
		ReportTreePanel rtPanel = new ReportTreePanel(rptName);
		// The new report's path comes from the parent node's URL path only when a parent exists.
		if (this._parentNode != null){
			rtPanel.setPath(this._parentNode.getURL().getPath());
		}
		return rtPanel;
	}
	
	private ReportTreePanel getEditReportPanel(){
		// In edit mode the child node must be a ReportNode, because its report seeds the panel.
		ReportTreePanel rtPanel = new ReportTreePanel(((ReportNode)this._childNode).getReport());
		rtPanel.setPath(this._childNode.getURL().getPath());
		return rtPanel;
	}
	
	// all the validations of the data entered into the dialog are done here
	private boolean validateReportInfo(final String masterReportName, final AdvancedPanel advPanel){
		_errMsg = new StringBuffer();
		// Without a parent node the check stops at this one message, so drill-down entries are not
		// checked.
		if (this._parentNode == null){
			_errMsg.append(ReportArb.getString("MASTER_RPT_NAME_MISSING")).append("\n\n"); //$NON-NLS-1$
		} else {
			// master report name should neither be null nor empty
			if ((masterReportName == null) || (masterReportName.isEmpty())){
				_errMsg.append(ReportArb.getString("MASTER_RPT_NAME_MISSING")).append("\n\n"); //$NON-NLS-1$
			} else {
				// master report name should not be found as a peer entry in the navigator
				Iterator<DefaultContainer> iter = this._parentNode.getChildren();
				while (iter.hasNext()){
					DefaultContainer tmpNode = iter.next();
					// Skips the entry being edited, so renaming "A" to "A" is accepted while
					// renaming it to an existing sibling "B" is rejected.
					if (this._existRptName.equals(tmpNode.getShortLabel())){
						continue;
					}
					if (tmpNode.getShortLabel().equals(masterReportName)){
						_errMsg.append(ReportArb.getString("MASTER_RPT_NAME_EXISTS")).append("\n\n"); //$NON-NLS-1$
						break;
					}
				}
			}
			// if any drill-down details have been fed through
			// first two properties needs to be filled in for each drill-down
			if ((advPanel != null) && (advPanel.getActions() != null)){
				List<ObjectAction> actions = advPanel.getActions();
				boolean error = false;
				Iterator<ObjectAction> iter = actions.iterator();
				// Stops after the first action with a problem, but both fields of that action are
				// checked, so at most two drill-down messages are added.
				while (iter.hasNext() && !error)
				{
					ObjectAction currAction = iter.next();
					if ((currAction.getTitle() == null) || (currAction.getTitle().isEmpty())){
						_errMsg.append(ReportArb.getString("DRILL_DOWN_NAME_MISSING")).append("\n\n"); //$NON-NLS-1$
						error = true;
					}
					if ((currAction.getClassArgs() == null) || (currAction.getClassArgs().isEmpty())){
						_errMsg.append(ReportArb.getString("DRILL_DOWN_REPORT_MISSING")).append("\n\n"); //$NON-NLS-1$
						error = true;
					}		
				} // end-while
			} // end-drill-down-validations
		} // end-else-parentnode-not-null
		// if there are any messages in _errMsg it is an error
		return (_errMsg.length() > 0)? false : true;
	}
	
	private void saveReportInformation(final DisplayModel model){
		// A report saved without an ID gets a new GUID string.
		if (model.getID() == null){
			model.setID(GuidGen.toString(GuidGen.uuidCreate()));
		}
		// Missing extension values are filled with the values of the detail panel registered for
		// the model's style.
		if(model.getExtValues() == null)
		{
			IDisplayDetail iDetail = null;
			try {
				iDetail = DisplayRegistry.getDetailPanel(model.getStyle());
			} catch (Exception e) {
			}
			model.setExtValues(iDetail.getValues());
		}
		// The model is cached before the tree is updated.
		DisplayModelCache.putDisplayModel(model);
				
		try {			
			if (this._childNode == null){
				// The node URL is the parent URL plus "/" plus the report name; for example,
				// parent ".../reports" and name "Sales" give ".../reports/Sales".
				ReportNode rptNode = new ReportNode(new URL(this._parentNode.getURL() + "/" + model.getName()), model); //$NON-NLS-1$
				rptNode.setEditable(true);
				this._parentNode.add(rptNode);
				UpdateMessage.fireChildAdded(this._parentNode, rptNode);
			} else {
				// The edit path rebuilds the URL from the possibly changed name, then fires
				// structure-changed and renamed events. It refreshes open editors by this new URL.
				_childNode.setURL(new URL(_parentNode.getURL() + "/" + model.getName()));
				((ReportNode)this._childNode).setReport(model);
				UpdateMessage.fireStructureChanged(this._childNode);
				UpdateMessage.fireObjectRenamed(_childNode);
				refreshOpenReport(_childNode.getURL());
			}
		} catch (MalformedURLException e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);			
		}
		// Saving ends the dialog, and cleanUp then releases the panel, nodes and dialog.
		this._rptDialog.dispose();
		cleanUp();
	}

	/**
	 * Any open report editor whose report node has this URL reloads its content and tells its
	 * node's observers that the object was renamed.
	 */
	private void refreshOpenReport(URL url) {
		List<Editor> editors = EditorManager.getEditorManager().getAllEditors();
		for (Editor editor : editors) {
			if (editor instanceof ReportEditor) {
				ReportEditor reportEditor = (ReportEditor) editor;
				ReportEditorNode node = (ReportEditorNode) reportEditor
						.getContext().getNode();

				if (node != null) {
					ReportNode reportNode = node.getReportNode();

					if (reportNode != null && url.equals(reportNode.getURL())) {
						reportEditor.updateContent();
						UpdateMessage msg = new UpdateMessage(
								UpdateMessage.OBJECT_RENAMED, this);
						node.notifyObservers(this, msg);
					}
				}
			}
		}
	}
	
	private void showError() {
		MessageDialog.error(_rptDialog,
				_errMsg.toString(),
				ReportArb.getString("REPORT_ERROR_TITLE"),
				null );		
	}
	
	/**
	 * Once this runs, the fields holding the panel, nodes and dialog are null, so the instance
	 * must not be used for another dialog.
	 */
	private void cleanUp(){
		if (_panel != null){
			_panel.cleanUp();
		}
		_panel = null;
		_parentNode = null;
		_childNode = null;
		_existRptName = null;
		_rptDialog = null;
		
	}
	// Called from OK-Button
	// Two areas of validation are done - report info and drill-down details
	public void actionPerformed(ActionEvent e) {
		// The validation and save run later on the event thread, as a separate runnable.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				// Stopping the drill-down table's active cell editor commits an edit still in
				// progress, so prepareForSave and validation see it.
				if ((_panel.getAdvPanel() != null)&&
						(_panel.getAdvPanel().getTable().getCellEditor() != null)){
					_panel.getAdvPanel().getTable().getCellEditor().stopCellEditing();
				}
				_panel.prepareForSave();
				if (validateReportInfo(_panel.getMasterReportName(), _panel.getAdvPanel())){
					saveReportInformation(_panel.getModel());
					if (_rptDialog != null){
						_rptDialog.dispose();
						_rptDialog.removeActionListener(ReportDialog.this);
					}
				} else {
					//ui thread
					showError(); 
				}
			}
		});
	}

	/** 
	 * Runs the Report Dialog 
	 */
	public boolean runDialog() {
		// Returns the launcher's result and releases references whatever the outcome.
		boolean res = WizardLauncher.runDialog(_rptDialog);
		cleanUp();
		return res;
	}
	
	/**
	 * @return the display model that was entered/modified in the dialog
	 */
	public DisplayModel getModel()
	{
		return _panel.getModel();
	}
}
