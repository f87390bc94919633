/*
 * Wizard step that loads the chosen source file's raw triples into a staging table, optionally
 * creating that table first. The button handler works through the shared wizard model: it creates
 * the table if the checkbox is ticked, then queues InsertTriplesIntoStagingTask. That task runs
 * the load off the Swing thread and records the staging table name in the model only on success.
 * It then builds one log string from any error, the model's inserted-triple count and the elapsed
 * time, and hands it back to the event thread with the new button state.
 */
package oracle.dbtools.rdfgraph.wizards.rdfmodel;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.wizards.AbstractWizardPanel;

/**
 * A wizard panel for preparing the raw triples for insertion
 */
public class RDFModelPrepareLoadWizardPanel extends
		AbstractWizardPanel<RDFModelWizardModel> implements ActionListener,
		LayoutControl {

	private JLabel sourceLbl;
	private JTextField sourceTxt;
	private JLabel stagingTblLbl;
	private JTextField stagingTbl;
	private JCheckBox newStagingChk;
	private JButton loadDataBtn;
	JPanel logPanel;
	JTextArea txtLogArea;
	/**
	 * Builds a two-column grid: labels in column 0, controls in column 1, and the log panel
	 * spanning both columns in row 4 and taking all spare space.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void initializeUI(RDFModelWizardModel model) {
		this.setLayout(new GridBagLayout());
		
		// source file
		sourceLbl = new JLabel(
				RdfgraphArb.getString("RDFModelPrepareLoadWizardPanel.SOURCE_FILE_"));
		add(sourceLbl, GBC.gbc(0, 0, 1, 1, GBC.Inset.FIRST_LINE_START_COMP));
		// Needs the model to already hold a source file, since toString() on a null would throw
		// here.
		sourceTxt = new JTextField(model.getSourceFile().toString());
		sourceTxt.setEditable(false);
		add(sourceTxt,
				GBC.gbc(1, 0, 1, 1, GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP, GBC.Fill.X));
		// create a new staging table chk
		newStagingChk = new JCheckBox(RdfgraphArb.getString("RDFModelPrepareLoadWizardPanel.CREATE_STAGING_TABLE"));
		// Ticked by default, so a click first tries to create the staging table unless the user
		// unticks it.
		newStagingChk.setSelected(true);
		add(newStagingChk, GBC.gbc(1, 1, 1, 1, GBC.Inset.LINE_START_COMP));	
		// staging table name
		stagingTblLbl = new JLabel(RdfgraphArb.getString("RDFModelPrepareLoadWizardPanel.STAGING_TABLE_NAME_"));
		add(stagingTblLbl, GBC.gbc(0, 2, 1, 1,  GBC.Inset.LINE_START_COMP));
		// Default table name is the source file name with its extension stripped plus "_stab"; if
		// stripExtension gives "books", the field shows "books_stab".
		stagingTbl = new JTextField(model.stripExtension(model.getSourceFile()) + "_stab");
		add(stagingTbl, 
				GBC.gbc(1, 2, 1, 1,  GBC.Inset.LINE_LABEL2CONTROL_COMP, GBC.Fill.X));
		// Button for triggering bulk load into staging
		loadDataBtn = new JButton(RdfgraphArb.getString("RDFModelPrepareLoadWizardPanel.LOAD_DATA_INTO_STAGING_TABLE"));
		loadDataBtn.addActionListener(this);
		add(loadDataBtn, GBC.gbc(1, 3, 1, 1,  GBC.Inset.LINE_START_COMP));	
		//Create a Log area
		txtLogArea = new JTextArea();
		logPanel = GBC.createTitledSubPanel(RdfgraphArb.getString("LOG"), txtLogArea);
		this.add(logPanel, GBC.gbc(0, 4, 2, 1, GBC.Inset.SECTION_LINE_START_COMP, 
				GBC.Fill.XY, GBC.Spring.XY));
		// The second flag is true only when the model already counts inserted triples, so an
		// earlier load keeps forward navigation open; the third flag starts false.
		enableButtons(true, getModel().getInsertedTriples() > 0.0, false);
	}
	
	@Override
	protected void onEntry(RDFModelWizardModel model) {
		// Refreshes the source path on every visit because the file may have changed on an earlier
		// step.
		sourceTxt.setText(model.getSourceFile().toString());
		enableButtons(true, getModel().getInsertedTriples() > 0.0, false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == loadDataBtn){
			String stagingTblName = stagingTbl.getText();
			// Without the checkbox the table is assumed to exist, and the name goes straight to
			// the load task.
			if (newStagingChk.isSelected())
				if (getModel().createStagingTable(stagingTblName) == false){
					// go back and fix table name issue
					getModel().setCreateStagingTbl(true);
					// A failed creation stops here, so no load task is queued for a table that may
					// not exist.
					return;
				}
			// trigger the background task
			RaptorTask<?> task = new InsertTriplesIntoStagingTask(stagingTblName);
			txtLogArea.append(RdfgraphArb.getString("RDFModelPrepareLoadWizardPanel.ADDING_TASK_TO_THE_QUEUE"));
			RaptorTaskManager.getInstance().addTask(task);
			task.setMessage(RdfgraphArb.getString("RDFModelPrepareLoadWizardPanel.INSERTING_RAW_TRIPLES_INTO_STAGING_TABLE"));
		}
	}
	
	
	/**
	 * Inner class so the task can reach the panel's model, log area and enableButtons.
	 */
	public class InsertTriplesIntoStagingTask extends RaptorTask<String> {
		
		private String stagingTblName;
		
		public InsertTriplesIntoStagingTask(String stagingTblName) {
			super("ListTask", true, 
					IRaptorTaskRunMode.IDE_STATUSBAR);
			this.stagingTblName = stagingTblName;
		}

		@Override
		protected String doWork() {
			//Call the model service to insert raw triple data
			String res = "";
			boolean insertSucceeded = false;
			try {
				// A false return without an exception leaves the model's staging table name
				// unchanged, yet the log below still reports the count.
				insertSucceeded = getModel().loadFileIntoStaging(stagingTblName);
				if (insertSucceeded)
					getModel().setStagingTblName(stagingTblName);
				
			} catch (SQLException e) {
				// Only SQLException is turned into log text; any other exception leaves doWork
				// before the log is built.
				res += RdfgraphArb.getString("RDFModelPrepareLoadWizardPanel.ERROR_") + e.getMessage();
			}
			// Read after the load call, so the figure covers the time spent loading.
			long timeelapsed =  getDescriptor().getElapsedTime(); 
			res += RdfgraphArb.getString("RDFModelPrepareLoadWizardPanel.GETTING_TASK_RESULT");
			// The count and table name come from the model whether or not this load succeeded.
			final String numInsertedTriples = NumberFormat.getInstance().format(getModel().getInsertedTriples());
			res += RdfgraphArb.format("RDFModelPrepareLoadWizardPanel.INSERTED_TRIPLES_INTO", numInsertedTriples, 
					getModel().getStagingTblName());
			//Convert time into minutes and seconds
			String tmTaken =  String.format(RdfgraphArb.getString("RDFModelPrepareLoadWizardPanel._D_MIN__D_SEC"), 
					TimeUnit.MILLISECONDS.toMinutes(timeelapsed),
				    TimeUnit.MILLISECONDS.toSeconds(timeelapsed) - 
				    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeelapsed))
					); 			
			// Minutes and remaining seconds: 125,000 ms gives 2 minutes and 125 − 120 = 5 seconds;
			// leftover milliseconds are dropped.
			res += RdfgraphArb.getString("RDFModelPrepareLoadWizardPanel.TOTAL_TIME_") + tmTaken;
			// Final copies let the Runnable capture the values, and the UI work runs on the event
			// thread through invokeLater.
			final String logTxt = res;
			final boolean loaded = insertSucceeded;
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					txtLogArea.append(logTxt);				
					// Next and Finish are enabled here only when the load into staging succeeded.
					enableButtons(true, loaded, loaded);
				}
			});
			// The outcome reaches the user through the log and button state, not through the task
			// result.
			return null;
		}
		
	}// inner class
	
	
	
	
	

}
