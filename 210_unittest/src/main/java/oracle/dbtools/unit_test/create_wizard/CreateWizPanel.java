package oracle.dbtools.unit_test.create_wizard;

import oracle.dbtools.unit_test.testObjects.UtTest;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;

/**
 * A step of the create wizard: it works on the wizard's context, and is told on entry when the
 * test or the seeding choice changed since it was last shown.
 */
public abstract class CreateWizPanel extends DefaultTraversablePanel {
    private static final long serialVersionUID = 1L;

    /** The key of the wizard's context in the traversable context. */
    static final String CONTEXT = "UT_CREATE_WIZ_CONTEXT"; //$NON-NLS-1$

    private TraversableContext _tc;
    private UtTest _shownTest;
    private Boolean _shownSeeding;

    @Override
    public void onEntry(TraversableContext tc) {
        _tc = tc;
        super.onEntry(tc);
        CreateWizContext ctx = getCreateWizContext();
        if (ctx.getTest() != _shownTest) {
            _shownTest = ctx.getTest();
            _shownSeeding = ctx.getUseSeeding();
            onEntryTestChanged();
        } else if (_shownSeeding == null || _shownSeeding != ctx.getUseSeeding()) {
            _shownSeeding = ctx.getUseSeeding();
            onEntrySeedingChanged();
        }
    }

    public CreateWizContext getCreateWizContext() {
        return (CreateWizContext) _tc.get(CONTEXT);
    }

    /** Enables Back, and Next and Finish together. */
    protected void enableButtons(boolean back, boolean next) {
        if (_tc != null && _tc.getWizardCallbacks() != null) {
            _tc.getWizardCallbacks().wizardEnableButtons(back, next, next);
        }
    }

    /** The test is another one than when the step was last shown (or it is shown the first time). */
    protected void onEntryTestChanged() {
    }

    /** The seeding choice changed since the step was last shown. */
    protected void onEntrySeedingChanged() {
    }
}
