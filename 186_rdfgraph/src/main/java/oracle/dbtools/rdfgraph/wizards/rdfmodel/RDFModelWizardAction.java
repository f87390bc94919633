/*
 * Defines the RDF model creation wizard as a linear four-step state machine: source, prepare load,
 * bulk load into model, summary. All steps share one RDFModelWizardModel, created with the current
 * connection and the network owner and name parsed from the selected node's URL. On commit,
 * queueActionTask runs the model's processScript in a cancellable background task. Its listener
 * sends cancel, failure and finish events back to the Swing thread. The class also fixes the
 * dialog at 900x600 and supplies a list task that returns a fixed "NAME" entry.
 */
package oracle.dbtools.rdfgraph.wizards.rdfmodel;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.rdfgraph.RdfgraphArb;
import oracle.dbtools.rdfgraph.utils.RDFStringUtils;
import oracle.dbtools.rdfgraph.wizards.AbstractWizardAction;
import oracle.dbtools.rdfgraph.wizards.TaskResult;
import oracle.ide.panels.TraversalException;
import oracle.ide.wizard.FSMBuilder;
import oracle.ide.wizard.Step;

/**
 * Wizard action that creates an RDF model
 */

public class RDFModelWizardAction extends
		AbstractWizardAction<RDFModelWizardModel> {
	
    /**
     * Returning true makes the base wizard use getBigSize's 900x600 size.
     */
    @Override
	public boolean useBigSize()
	  {
	    return true;
	  }
	  
	  private Dimension _bigSize = new Dimension(900, 600);
	  
	  @Override
	  protected Dimension getBigSize()
	  {
	    return _bigSize;
	  }

	@Override
	protected boolean runDialog(JDialog dialog) {
		// The dialog is stored in the model before the base class runs it, so model code can reach
		// it while the wizard is open.
		getModel().setDialog(dialog);
		return super.runDialog(dialog);
	}

	@Override
	public String getTitle() {
		return RdfgraphArb.getString("RDFModelWizardAction.CREATE_RDFMODEL");
	}

	@Override
	protected FSMBuilder createFSMBuilder() {
		//FSMBuilder for RDF Model automation
		FSMBuilder fsmBuilder = new FSMBuilder();
		//Insert steps
		List<Step> steps = new ArrayList<>();
		// fromState is reused for each step's state name; the states and steps lists stay
		// index-aligned, one entry per panel.
		String fromState;
		List<String> states = new ArrayList<String>();
		int i = 0;
		// panel 1: Source data
		fromState = "SOURCE_FILE";
		states.add(fromState);
		steps.add(new Step(RdfgraphArb.getString("RDFModelWizardAction.SOURCE"),
				RDFModelDataSourceWizardPanel.class, "f1_job_details_html"));
		//panel 2: Prepare load
		fromState = "PREPARE_LOAD";
		states.add(fromState);
		steps.add(new Step(RdfgraphArb.getString("RDFModelWizardAction.PREPARE_LOAD"), RDFModelPrepareLoadWizardPanel.class,
				"f1_job_properties_html"));
		//panel 3: Bulk load into model
		fromState = "LOAD_INTO_MODEL";
		states.add(fromState);
		steps.add(new Step(RdfgraphArb.getString("RDFModelWizardAction.LOAD_RDF_MODEL"), RDFModelBulkLoadWizardPanel.class,
				"f1_job_properties_html"));

		// final panel states
		fromState = "SUMMARY";
		states.add(fromState);
		steps.add(new Step(RdfgraphArb.getString("RDFModelSummaryWizardPanel.SUMMARY"), RDFModelSummaryWizardPanel.class,
				"f1_job_summary_html"));

		// create the state machine
		fsmBuilder.newStartState(steps.get(i), states.get(i + 1));
		// With four steps, the start state shows step 0 and goes to "PREPARE_LOAD". The loop (i =
		// 0..2) adds SOURCE_FILE→PREPARE_LOAD, PREPARE_LOAD→LOAD_INTO_MODEL and
		// LOAD_INTO_MODEL→SUMMARY.
		for (; i < steps.size() - 1; i++) {
			fsmBuilder.newState(states.get(i), steps.get(i), states.get(i + 1));
		}
		// After the loop i is 3, so SUMMARY with the summary panel becomes the final state.
		fsmBuilder.newFinalState(states.get(i), steps.get(i));
		return fsmBuilder;
	}

	@Override
	protected RDFModelWizardModel createModel() {
		
		RDFModelWizardModel model = new RDFModelWizardModel();
		model.setConnection(getConnection());
		// If the URL yields no map, the network owner and name are never set on the model.
		HashMap<String, String> map = RDFStringUtils.extracNetworkInfoFromNodeURL(getDBObject().getURL().toString());
		if (map != null) {
			model.setNetworkOwner(map.get("NETWORK_OWNER"));
			model.setNetworkName(map.get("NETWORK_NAME"));
		}
		return model;
	}
	
	@Override
	protected void queueActionTask() throws TraversalException {
	    // MODAL_OPTIONAL run mode, named from the bulk-loading title string.
	    RaptorTask<TaskResult> actionTask = new RaptorTask<TaskResult>(RdfgraphArb.getString("RDFModelWizardAction.BULK_LOADING_INTO_MODEL"), true, IRaptorTaskRunMode.MODAL_OPTIONAL) {
	      @Override
	      protected TaskResult doWork() throws TaskException {
	    	//perform bulk load into model 
	        setMessage(RdfgraphArb.getString("RDFModelWizardAction.BULK_LOADING_FROM_STAGING_TABLE___"));
	        // actual work
	        TaskResult result = new TaskResult();
	        // commitActionTask fills the result through the model's processScript, and the task
	        // then shows its message.
	        RDFModelWizardAction.this.commitActionTask(RDFModelWizardAction.this.getModel(), result);
	        setMessage(result.getMessage());
	        // A failed status is rethrown as TaskException, so the failure path, and taskFailed
	        // below, handles it instead of taskFinished.
	        if (result.getStatus() == false) {
	          throw new TaskException(result.getException());
	        }
	        return result;
	      }
	    };
	    // Cancellability follows isActionTaskCancellable, which returns true here.
	    actionTask.setCancellable(isActionTaskCancellable());
	    // Each callback hands its work to invokeLater, because the wizard's cancel, failure and
	    // completion handling touches Swing state.
	    actionTask.getDescriptor().addListener(new RaptorTaskAdapter() {
	      // Scheduling needs no action.
	      public void taskScheduled(RaptorTaskEvent event) {}
	      
	      public void taskCancelled(RaptorTaskEvent event) {
	        SwingUtilities.invokeLater(new Runnable() {
	          public void run() {
	            RDFModelWizardAction.this.cancelActionTask(RDFModelWizardAction.this.getModel());
	          }
	        });
	      }
	      
	      public void taskFailed(final RaptorTaskEvent event) {
	        SwingUtilities.invokeLater(new Runnable() {
	          public void run() {
	            RDFModelWizardAction.this.onActionTaskFailed(event);
	          }
	        });
	      }
	      
	      public void taskFinished(final RaptorTaskEvent event) {
	        SwingUtilities.invokeLater(new Runnable() {
	          public void run() {
	            RDFModelWizardAction.this.onActionTaskCompleted(event);
	          }
	        });
	      }
	    });
	    RaptorTaskManager.getInstance().addTask(actionTask);
	  }
	
	 /**
	  * Passes the wizard title with the result so processScript can fill in status, message and
	  * any exception.
	  */
	 @Override
	  protected void commitActionTask(RDFModelWizardModel model, TaskResult result) {
	    // call the model and pass the result
	    model.processScript(getTitle(), result);
	  }
	
	@Override
	  protected void cancelActionTask(RDFModelWizardModel model) {
	    // Cancelling goes to the model's cancelProcessScript, on the Swing thread via the listener
	    // above.
	    model.cancelProcessScript();
	  }
	
	 @Override
	  protected boolean isActionTaskBackgroundable() {
	    return true;
	  }
	  
	  @Override
	  protected boolean isActionTaskCancellable() {
	    return true;
	  }

	@Override
	protected String getObjectType() {
		// Object type string handed to the base wizard.
		return "RDFMODEL";
	}

	@Override
	protected DatabaseQueryTask<List<String>> getListTask() {
		return new ListTask();
	}

	public class ListTask extends DatabaseQueryTask<List<String>> {

		public ListTask() {
			// NO_GUI run mode: this task reports nothing in the IDE.
			super("ListTask", IRaptorTaskRunMode.NO_GUI, false, false);
		}

		public String getConnectionName() {
			return getDBObject().getConnectionName();
		}

		public String getQuery() {
			// Empty query; doWork builds its list directly without querying.
			return "";
		}

		@Override
		protected List<String> doWork() throws TaskException {
			// The list always holds the single entry "NAME".
			List<String> list = new Vector<String>();
			list.add("NAME");
			return list;
		}
	}

}
