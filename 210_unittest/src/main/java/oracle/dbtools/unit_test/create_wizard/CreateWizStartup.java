/*
 * Adds the chosen startup, if any, to the test itself, taking its subtypes and new instances from
 * the startup registry.
 */
package oracle.dbtools.unit_test.create_wizard;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.unit_test.codehook.ICodeHook;
import oracle.dbtools.unit_test.startup.IStartup;
import oracle.dbtools.unit_test.startup.StartupRegistry;

/** Step: the startup of the test, if any. */
public class CreateWizStartup extends CreateWizHooks {
    private static final long serialVersionUID = 1L;

    public CreateWizStartup() {
        super(CreateWizArb.getString(CreateWizArb.STARTUP_LABEL), StartupRegistry.getLovValues());
    }

    @Override
    protected ICodeHook newHook(String subtype) {
        return StartupRegistry.getInstanceFor(subtype);
    }

    @Override
    protected void apply(List<ICodeHook> hooks) {
        List<IStartup> list = new ArrayList<IStartup>();
        for (ICodeHook h : hooks) {
            // Each hook comes from newHook, so the cast holds; with no startup chosen the empty
            // list leaves the test without startups.
            list.add((IStartup) h);
        }
        getCreateWizContext().getTest().setStartupCodeHooks(list);
    }

    @Override
    public Object getExitTransition() {
        return "PARAMETERS_TRANS"; //$NON-NLS-1$
    }
}
