/*
 * Shows on entry a read-only text of what Finish will create, rebuilt from the wizard's context
 * each time so it reflects changes made in earlier steps.
 */
package oracle.dbtools.unit_test.create_wizard;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.dbtools.unit_test.codehook.ICodeHook;
import oracle.dbtools.unit_test.testObjects.UtTest;
import oracle.dbtools.unit_test.testObjects.UtTestImpl;
import oracle.ide.panels.TraversableContext;

/** Step: what Finish creates (the test, its call, startups, validations and teardowns). */
public class CreateWizSummary extends CreateWizPanel {
    private static final long serialVersionUID = 1L;

    private final JTextArea _text = new JTextArea();

    public CreateWizSummary() {
        setLayout(new BorderLayout());
        _text.setEditable(false);
        add(new JScrollPane(_text), BorderLayout.CENTER);
    }

    @Override
    public void onEntry(TraversableContext tc) {
        super.onEntry(tc);
        UtTest test = getCreateWizContext().getTest();
        UtTestImpl impl = getCreateWizContext().getTestImpl();
        // The notice, a blank line, the test's name and call, then one line per hook: startups and
        // teardowns of the test and validations of its first implementation, each as its label, a
        // space and the hook's display name.
        StringBuilder sb = new StringBuilder(CreateWizArb.getString(CreateWizArb.CREATE_TEST_SUMMARY_NOTICE)).append("\n\n"); //$NON-NLS-1$
        sb.append(test.getTestName()).append('\n').append(test.getTestCall()).append('\n');
        for (ICodeHook h : test.getStartupCodeHooks()) {
            sb.append(CreateWizArb.getString(CreateWizArb.STARTUP_LABEL)).append(" ").append(h.getDisplayName()).append('\n'); //$NON-NLS-1$
        }
        for (ICodeHook h : impl.getValidationCodeHooks()) {
            sb.append(CreateWizArb.getString(CreateWizArb.VALIDATIONS_LABEL)).append(" ").append(h.getDisplayName()).append('\n'); //$NON-NLS-1$
        }
        for (ICodeHook h : test.getTeardownCodeHooks()) {
            sb.append(CreateWizArb.getString(CreateWizArb.TEARDOWN_LABEL)).append(" ").append(h.getDisplayName()).append('\n'); //$NON-NLS-1$
        }
        _text.setText(sb.toString());
        // Enables Back and Finish; as the final state this step has no further step.
        enableButtons(true, true);
    }
}
