package oracle.dbtools.scheduler.wizards.job;

import java.awt.BorderLayout;

import oracle.dbtools.rdfgraph.wizards.AbstractWizardPanel;

/**
 * The job wizard's page of the job's further properties (its priority, logging level, runs, ...).
 */
public class JobPropertiesWizardPanel extends AbstractWizardPanel<JobWizardModel> {

    @Override
    protected void initializeUI(JobWizardModel model) {
        setLayout(new BorderLayout());
        add(model.getPropertiesTab().getComponent(), BorderLayout.CENTER);
    }
}
