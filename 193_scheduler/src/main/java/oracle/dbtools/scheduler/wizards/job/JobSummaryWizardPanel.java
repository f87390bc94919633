package oracle.dbtools.scheduler.wizards.job;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.dbtools.rdfgraph.wizards.AbstractWizardPanel;
import oracle.dbtools.scheduler.SchedulerArb;

/**
 * The job wizard's last page: the statement that creates the job from the choices of the pages
 * before, as Finish runs it; where the choices give none, why.
 */
public class JobSummaryWizardPanel extends AbstractWizardPanel<JobWizardModel> {

    private JTextArea scriptArea;

    @Override
    protected void initializeUI(JobWizardModel model) {
        setLayout(new BorderLayout());
        add(new JLabel(SchedulerArb.getString("JOB_WIZ_SCRIPT_LABEL")), BorderLayout.NORTH);
        scriptArea = new JTextArea();
        scriptArea.setEditable(false);
        add(new JScrollPane(scriptArea), BorderLayout.CENTER);
    }

    @Override
    protected void onEntry(JobWizardModel model) {
        String script;
        try {
            script = model.getScript();
        } catch (RuntimeException e) {
            script = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
        }
        scriptArea.setText(script);
        scriptArea.setCaretPosition(0);
    }
}
