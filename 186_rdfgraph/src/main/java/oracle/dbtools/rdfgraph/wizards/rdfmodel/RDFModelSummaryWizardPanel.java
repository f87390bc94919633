/*
 * Final wizard step that shows two tabs: the model's summary lines in a one-column table, and its
 * generated PL/SQL script in a read-only editor. onEntry rebuilds both tabs from the wizard model
 * on every visit, so changes made on earlier steps show up, and it enables all three navigation
 * flags. A load button is wired to queue BulkLoadTask, which runs the model's
 * BulkInsertFromStaging in the background.
 */
package oracle.dbtools.rdfgraph.wizards.rdfmodel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.controls.CustomTabbedPane;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.actions.SQLScriptProcessor;
import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.wizards.AbstractWizardPanel;
import oracle.javatools.editor.BasicEditorPane;

/**
 * Final panel used during Model creation wizard call (traditional load)
 */
public class RDFModelSummaryWizardPanel extends
		AbstractWizardPanel<RDFModelWizardModel> implements ActionListener, LayoutControl {
	CustomTabbedPane tabbedPane;
	JPanel summaryPanel;
	JButton loadBtn;
	SQLScriptProcessor scriptProcessor;
	BasicEditorPane sqlEditor;
	String[] columnNames = {RdfgraphArb.getString("RDFModelSummaryWizardPanel.TASK_S_")};
	JTable summaryTable;
	/**
	 * One table model, created with the panel, is shared by initializeUI and onEntry, so a refresh
	 * replaces the rows shown in the same JTable.
	 */
	DefaultTableModel lmodel = new DefaultTableModel();;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void initializeUI(RDFModelWizardModel model) {
	    setLayout(new BorderLayout());
	    //Add summary and Script tab
	    tabbedPane = new CustomTabbedPane();
	    //Data and Table Summary tab
	    summaryPanel = LayoutControl.GBC.createPanel();
	    summaryPanel.setLayout(new BorderLayout());
	    // table listing the summary lines
	    summaryTable = new JTable();
	    summaryTable.setModel(lmodel);
	    lmodel.setColumnIdentifiers(columnNames);
	    // First fill of the table; onEntry repeats it after clearing.
	    List<String> summaryLines = model.getSummaryLines();
	    for (String s: summaryLines){
	    	lmodel.addRow(new Object[]{s});
	    }
	    summaryPanel.add(new JScrollPane(summaryTable));	    
	    tabbedPane.addTab(null, RdfgraphArb.getString("RDFModelSummaryWizardPanel.SUMMARY"), summaryPanel);
	    //Script tab
	    scriptProcessor = new SQLScriptProcessor();
	    sqlEditor = scriptProcessor.getEditorPane();
	    // set the script PL/SQL. Should be output from the wizard model
	    sqlEditor.setText(model.getSummaryScript());
	    sqlEditor.setEditable(false);	    	    
	    tabbedPane.addTab(null, RdfgraphArb.getString("PL_SQL"),
	    		new JScrollPane(sqlEditor));
	    
	    add(tabbedPane);
	    
	    //Bulk load button
	    loadBtn = new JButton(RdfgraphArb.getString("RDFModelSummaryWizardPanel.LOAD_RDF_MODEL"));
	    loadBtn.addActionListener(this);
	   
	}

	@Override
	protected void onEntry(RDFModelWizardModel model) {
		// update PL/SQL area with script
		sqlEditor.setEditable(true);
		// Editability is switched on around setText and off again, so the pane stays read-only for
		// the user.
		sqlEditor.setText(model.getSummaryScript());
	    sqlEditor.setEditable(false);
	    sqlEditor.updateUI();
	    // update summary
	    lmodel.getDataVector().removeAllElements();
	    List<String> summaryLines = model.getSummaryLines();
	    for (String s: summaryLines){
	    	lmodel.addRow(new Object[]{s});
	    }
	    lmodel.fireTableDataChanged();
	    enableButtons(true, true, true);

	}

	@Override
	public void actionPerformed(ActionEvent event) {
		//trigger the task of bulk load into final step
		RaptorTask<?> task = new BulkLoadTask(getModel());
		// The message is set after queuing, on the task object the manager now holds.
		RaptorTaskManager.getInstance().addTask(task);
		task.setMessage(RdfgraphArb.getString("RDFModelSummaryWizardPanel.BULK_LOADING_FROM_STAGING_TABLE___"));
	}
	
	/**
	 * Keeps its own reference to the wizard model handed in when the button fires.
	 */
	public class BulkLoadTask extends DatabaseQueryTask<List<String>>{
		
		private RDFModelWizardModel model;

		public BulkLoadTask(RDFModelWizardModel model) {
			super("ListTask", IRaptorTaskRunMode.IDE_STATUSBAR, false, true, true);
			this.model = model;
		}

		public String getConnectionName() {
			// Returns an empty connection name; the work in doWork goes through the model, not
			// through this task's connection.
			return "";
		}

		public String getQuery() {
			// doWork never calls getQuery, so this text is not run as SQL by this class.
			return RdfgraphArb.getString("RDFModelSummaryWizardPanel.BULK_LOAD_FROM_STAGING_TABLE");
		}

		@Override
		protected List<String> doWork() {
			setMessage(RdfgraphArb.getString("RDFModelSummaryWizardPanel.BULK_LOADING_FROM_STAGING_TABLE_INTO_MODEL___"));
			model.BulkInsertFromStaging();
			// Returns an empty list; the effect of the load lives in the database and the model,
			// not in the task result.
			return Collections.emptyList();
		}
		
	}
	
	

}
