package oracle.dbtools.scheduler.wizards.job;

import java.awt.BorderLayout;

import oracle.dbtools.rdfgraph.wizards.AbstractWizardPanel;

/**
 * The job wizard's page of the job's e-mail notifications.
 */
public class JobNotificationWizardPanel extends AbstractWizardPanel<JobWizardModel> {

    @Override
    protected void initializeUI(JobWizardModel model) {
        setLayout(new BorderLayout());
        add(model.getNotificationTab().getComponent(), BorderLayout.CENTER);
    }
}
