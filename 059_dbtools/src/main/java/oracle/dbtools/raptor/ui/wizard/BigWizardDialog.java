package oracle.dbtools.raptor.ui.wizard;

import java.awt.Dimension;
import java.awt.Frame;

import oracle.bali.ewt.wizard.BaseWizard;
import oracle.bali.ewt.wizard.WizardDialog;

/** The dialog of a wizard whose pages need more room than the default: it opens larger. */
public class BigWizardDialog extends WizardDialog {
    public BigWizardDialog(BaseWizard wizard, Frame frame) {
        super(wizard, frame);
        setPreferredSize(new Dimension(900, 650));
    }
}
