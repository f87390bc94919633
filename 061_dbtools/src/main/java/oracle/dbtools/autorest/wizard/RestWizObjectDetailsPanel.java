/*
 * Wizard page for editing the REST settings of one database object, backed by the RestObjectData
 * that the traversal context holds under "KEY_REST_OBJECT_DATA". The first entry builds the nested
 * details panel and subscribes a listener that re-enables or disables wizard buttons whenever the
 * model's "invalidObject" property changes. Later entries re-attach the inner panel's listeners
 * and refresh it from the model. A forward exit, or validateData, checks the form, writes the
 * panel's values back into the context and detaches the listeners. getScriptForProcessing renders
 * the enable script from the current model.
 */
package oracle.dbtools.autorest.wizard;

import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import oracle.dbtools.autorest.generator.AutoRestCodeGenerator;
import oracle.dbtools.autorest.model.RestObjectData;
import oracle.dbtools.autorest.ui.RestObjectDetailsPanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.wizard.WizardCallbacks;

public class RestWizObjectDetailsPanel extends
		AbstractScriptRunnerTraversablePanel {
	private RestObjectDetailsPanel objectDetailsPanel;
	private transient RestObjectData objectDataModel;
	/**
	 * Created with the panel so that the single instance registered in jbInit is the one that
	 * receives every model change.
	 */
	private transient ObjectDataModelListener objectDataModelListener = new ObjectDataModelListener();

	private GridBagLayout gridBagLayout = new GridBagLayout();
	transient WizardCallbacks wizardCallbacks = null;

	/**
	 * Runs only on the first entry. The context must hold a RestObjectData: another type fails the
	 * cast, and a null value fails at addPropertyChangeListener.
	 */
	private void jbInit(TraversableContext context) {
		this.setName("RestWizObjectDetailsPanel");//$NON-NLS-1$
		wizardCallbacks = context.getWizardCallbacks();
		objectDataModel = (RestObjectData) context
				.get("KEY_REST_OBJECT_DATA");
		objectDataModel.addPropertyChangeListener(objectDataModelListener);
		objectDetailsPanel = new RestObjectDetailsPanel(objectDataModel);
		// The callbacks come from the context and may be absent, so button state is set only when
		// they exist.
		if (wizardCallbacks != null) {
			wizardCallbacks.wizardEnableButtons(false,
					objectDataModel.isInvalidObject() == false,
					objectDataModel.isInvalidObject() == false);
		}

		this.setLayout(gridBagLayout);
		this.add(objectDetailsPanel, new GridBagConstraints(0, 0, 1, 1, 1.0,
				1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
				new Insets(0, 0, 10, 0), 0, 0));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see oracle.ide.panels.Traversable#onEntry(oracle.ide.panels.
	 * TraversableContext)
	 */
	public void onEntry(TraversableContext context) {
		// A null inner panel marks the first visit. Later visits restore the listeners that onExit
		// removed and reload the fields from the model.
		if (objectDetailsPanel == null) {
			jbInit(context);
		} else {
			objectDetailsPanel.addListeners();
			objectDetailsPanel.updatePanel();
		}
		// Button flags follow the model's validity. For example, isInvalidObject() true gives
		// (false, false, false), and false gives (false, true, true).
		if (objectDataModel != null) {
			context.getWizardCallbacks().wizardEnableButtons(false,
					objectDataModel.isInvalidObject() == false,
					objectDataModel.isInvalidObject() == false);
		} else {
			context.getWizardCallbacks().wizardEnableButtons(false, false,
					false);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see oracle.ide.panels.Traversable#onExit(oracle.ide.panels.
	 * TraversableContext)
	 */
	public void onExit(TraversableContext context) throws TraversalException {
		// 1 is the forward traversal direction
		if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
			// An invalid form throws with the inner panel's message, which keeps the wizard on
			// this page. Otherwise the edited values replace the model in the context so the
			// following pages read them.
			if (objectDetailsPanel != null) {
				if (objectDetailsPanel.validInfo() == false) {
					throw new TraversalException(
							objectDetailsPanel.getErrorMessage());
				}
				objectDataModel = objectDetailsPanel.getValues();
				context.put("KEY_REST_OBJECT_DATA",
						objectDataModel);
				objectDetailsPanel.removeListeners();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see oracle.ide.panels.Traversable#getExitTransition()
	 */
	public Object getExitTransition() {
		// Key of the wizard step that follows this page.
		return "Transition.Members";
	}

	private class ObjectDataModelListener implements PropertyChangeListener{
	    /**
	     * Reacts only to "invalidObject". A null or non-Boolean value counts as false, so the
	     * buttons are enabled. Boolean.TRUE yields wizardEnableButtons(false, false, false).
	     */
	    public void propertyChangeImpl(PropertyChangeEvent evt){
            if (evt.getPropertyName().equals("invalidObject")) {
                boolean value = false;
                if (evt.getNewValue() != null && evt.getNewValue() instanceof Boolean) {
                    value = (Boolean) evt.getNewValue();
                }
                if (wizardCallbacks != null) {
                    wizardCallbacks.wizardEnableButtons(false, !value, !value);
                }
            }
	    }

		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
            if (EventQueue.isDispatchThread()){
                propertyChangeImpl(evt);
            }else{
                EventQueue.invokeLater(new Runnable() {
                    
                    @Override
                    public void run() {
                        propertyChangeImpl(evt);
                    }
                });
            }
		        
		}
	    
	}
	
	@Override
	protected String getTitle() {
	    return "DetailTitle";
	}

	@Override
	protected String getScriptForProcessing() {
	    Object conn = null;
	    return AutoRestCodeGenerator.getInstance().generate(objectDataModel.getVersion(), "AUTO_REST_ENABLE_OBJECT", 
                "restObjectData", objectDataModel);
	}

	@Override
	protected void validateData(TraversableContext context) throws TraversalException {
            if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL) {
                if (objectDetailsPanel != null) {
                    if (objectDetailsPanel.validInfo() == false) {
                        throw new TraversalException(
                                objectDetailsPanel.getErrorMessage());
                    }
                    objectDataModel = objectDetailsPanel.getValues();
                    context.put("KEY_REST_OBJECT_DATA",
                            objectDataModel);
                    objectDetailsPanel.removeListeners();
                }
            }
	
	}
}
