package oracle.dbtools.scheduler.wizards.job;

import java.awt.BorderLayout;

import oracle.dbtools.rdfgraph.wizards.AbstractWizardPanel;

/**
 * The job wizard's first page: the job's name, what it runs and when (the create-job dialog's details tab).
 */
public class JobDetailsWizardPanel extends AbstractWizardPanel<JobWizardModel> {

    @Override
    protected void initializeUI(JobWizardModel model) {
        setLayout(new BorderLayout());
        add(model.getDetailsTab().getComponent(), BorderLayout.CENTER);
    }
}
