package oracle.dbtools.migration.workbench.core.ui.quickmigrate;

import java.awt.BorderLayout;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;

/**
 * First page of the migration wizard: what the wizard does. It has nothing to check or commit.
 */
public class WelcomePageMigration extends DefaultTraversablePanel {
    private final MultiLineLabel _lblIntroduction = new MultiLineLabel(QMWizardArb.getString(QMWizardArb.Introduction));

    public WelcomePageMigration() {
        setLayout(new BorderLayout());
        add(_lblIntroduction, BorderLayout.NORTH);
    }

    public void onEntry(TraversableContext context) {
        context.getWizardCallbacks().wizardEnableButtons(false, true, false);
    }
}
