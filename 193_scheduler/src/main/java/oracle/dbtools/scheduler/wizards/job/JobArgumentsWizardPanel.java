package oracle.dbtools.scheduler.wizards.job;

import java.awt.BorderLayout;

import oracle.dbtools.rdfgraph.wizards.AbstractWizardPanel;

/**
 * The job wizard's page of the job's arguments: those of the procedure, program or executable chosen on the details page.
 */
public class JobArgumentsWizardPanel extends AbstractWizardPanel<JobWizardModel> {

    @Override
    protected void initializeUI(JobWizardModel model) {
        setLayout(new BorderLayout());
        add(model.getArgumentsTab().getComponent(), BorderLayout.CENTER);
    }
}
