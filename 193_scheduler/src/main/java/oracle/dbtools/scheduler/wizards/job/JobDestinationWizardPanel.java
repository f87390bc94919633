package oracle.dbtools.scheduler.wizards.job;

import java.awt.BorderLayout;

import oracle.dbtools.rdfgraph.wizards.AbstractWizardPanel;

/**
 * The job wizard's page of where the job runs: here, on a remote database or on a group of destinations.
 */
public class JobDestinationWizardPanel extends AbstractWizardPanel<JobWizardModel> {

    @Override
    protected void initializeUI(JobWizardModel model) {
        setLayout(new BorderLayout());
        add(model.getDestinationTab().getComponent(), BorderLayout.CENTER);
    }
}
