package oracle.dbtools.raptor.migration.applications.ui;

import java.awt.BorderLayout;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.dbtools.raptor.migration.applications.AppScanArb;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;

/**
 * First page of the application scan wizard: what the wizard does. It has nothing to check.
 */
public class AppWelcomePanel extends DefaultTraversablePanel {
    private static final long serialVersionUID = 1L;

    public AppWelcomePanel() {
        setLayout(new BorderLayout());
        add(new MultiLineLabel(AppScanArb.getString(AppScanArb.APPSCAN_WELCOME)), BorderLayout.NORTH);
    }

    public void onEntry(TraversableContext context) {
        context.getWizardCallbacks().wizardEnableButtons(false, true, false);
    }
}
