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

    private Dimension size; // the size set: WizardDialog's getPreferredSize reads only its wizard's

    @Override
    public void setPreferredSize(Dimension d) {
        size = d;
        super.setPreferredSize(d);
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        return size == null ? d : new Dimension(Math.max(d.width, size.width), Math.max(d.height, size.height));
    }
}
