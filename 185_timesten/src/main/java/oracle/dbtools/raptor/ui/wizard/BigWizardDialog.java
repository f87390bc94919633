package oracle.dbtools.raptor.ui.wizard;

import java.awt.Dimension;
import java.awt.Frame;

import oracle.bali.ewt.wizard.BaseWizard;
import oracle.bali.ewt.wizard.WizardDialog;

/** The dialog of a wizard with large pages: modal, resizable, and 800 by 600 unless its caller sizes it. */
public class BigWizardDialog extends WizardDialog {
    public BigWizardDialog(BaseWizard wizard, Frame frame) {
        super(wizard, frame, true);
        setResizable(true);
        setPreferredSize(new Dimension(800, 600));
    }
}
