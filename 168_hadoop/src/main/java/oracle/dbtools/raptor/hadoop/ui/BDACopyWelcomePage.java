/*
 * Wizard's first step: an introduction text plus a checkbox whose state is saved to DBConfig under
 * COPYHADOOP_SKIP_WELCOME on exit. On the first entry to a page instance, a saved true value skips
 * the step. The page always exits with transition B, which leads to the general page.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.util.ResourceUtils;

public class BDACopyWelcomePage extends DefaultTraversablePanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Field initialisers run before this body, so _intro and _chkSkip already exist even though
	 * they are declared further down.
	 */
	BDACopyWelcomePage() {           		
		this.setLayout(new BorderLayout());
		this.add(_intro,BorderLayout.NORTH);
		ResourceUtils.resButton(_chkSkip, HadoopWizArb.getString("SKIP_ON_NEXT"));
		this.add(_chkSkip,BorderLayout.SOUTH);
	}

	@Override
	public void onEntry(TraversableContext paramTraversableContext) {
		_chkSkip.setSelected(DBConfig.getInstance().
				getBoolean("COPYHADOOP_SKIP_WELCOME"));

		skipIfNeeded(paramTraversableContext);

		paramTraversableContext.getWizardCallbacks().
		wizardEnableButtons(false, true, false);
	}

	@Override
	public void onExit(TraversableContext paramTraversableContext) {
		// The preference is saved on every exit, in any direction.
		boolean bln = _chkSkip.isSelected();
		DBConfig.getInstance().
		putBoolean("COPYHADOOP_SKIP_WELCOME", bln);
	} 

	void skipIfNeeded(TraversableContext paramTraversableContext)
	{
		// _skip is one-shot: only the first entry on this instance can skip the step, and later
		// entries always show the page.
		if (!_skip) {
			return;
		}
		_skip = false;
		if (DBConfig.getInstance().
				getBoolean("COPYHADOOP_SKIP_WELCOME"))
		{
			paramTraversableContext.getWizardCallbacks().wizardSkipCurrentStep();
			return;
		}
	}

	@Override
	public Object getExitTransition() {
		Object ret = getTransition();
		return ret;
	}

	private Object getTransition() {
		return BDACopySingleWizMain.TRANSITION_B;
	}

	private final MultiLineLabel _intro = new MultiLineLabel(HadoopWizArb.getString("BDA_INTRODUCTION"));
	private final JCheckBox _chkSkip = new JCheckBox();
	private boolean _skip = true;

}
