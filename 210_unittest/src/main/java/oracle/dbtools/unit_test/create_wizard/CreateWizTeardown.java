/*
 * Adds the chosen teardown, if any, to the test, with subtypes and instances from the teardown
 * registry.
 */
package oracle.dbtools.unit_test.create_wizard;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.unit_test.codehook.ICodeHook;
import oracle.dbtools.unit_test.teardown.ITeardown;
import oracle.dbtools.unit_test.teardown.TearDownRegistry;

/** Step: the teardown of the test, if any. */
public class CreateWizTeardown extends CreateWizHooks {
    private static final long serialVersionUID = 1L;

    public CreateWizTeardown() {
        super(CreateWizArb.getString(CreateWizArb.TEARDOWN_LABEL), TearDownRegistry.getLovValues());
    }

    @Override
    protected ICodeHook newHook(String subtype) {
        return TearDownRegistry.getInstanceFor(subtype);
    }

    @Override
    protected void apply(List<ICodeHook> hooks) {
        List<ITeardown> list = new ArrayList<ITeardown>();
        for (ICodeHook h : hooks) {
            // The cast holds because every hook here comes from newHook; with no teardown chosen
            // the empty list clears the test's teardowns.
            list.add((ITeardown) h);
        }
        getCreateWizContext().getTest().setTeardownCodeHooks(list);
    }

    @Override
    public Object getExitTransition() {
        // Leads to the summary, the wizard's last step.
        return "SUMMARY_TRANS"; //$NON-NLS-1$
    }
}
