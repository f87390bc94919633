/*
 * The wizard's opening page shows introductory text and a checkbox backed by the OLHI_SKIP_WELCOME
 * preference in DBConfig. On entry the checkbox is loaded from the saved preference, and on the
 * first entry only the page asks the wizard to skip itself if the preference is set. On exit the
 * checkbox state is saved back, and the page always leaves with transition A.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.util.ResourceUtils;

public class OLHIWelcomePage extends DefaultTraversablePanel {
	private final MultiLineLabel       _intro       = new MultiLineLabel(HadoopWizArb.getString("OLHI_INTRODUCTION"));		
	private final JCheckBox            _chkSkip     = new JCheckBox();

	private static final long serialVersionUID = 1L;

	/**
	 * Create the panel.
	 */
	OLHIWelcomePage() {
		this.setLayout( new BorderLayout() );
		this.add( _intro, BorderLayout.NORTH );
		
	    ResourceUtils.resButton(_chkSkip, HadoopWizArb.getString("SKIP_ON_NEXT"));
		this.add( _chkSkip, BorderLayout.SOUTH );
	}

  /**
   * True only until the first skipIfNeeded call, so the page skips itself at most once per
   * instance; returning with Back later still shows it.
   */
  private boolean _skip = true;

  @Override
  public void onEntry(TraversableContext tc) {
    _chkSkip.setSelected( DBConfig.getInstance().getBoolean( "OLHI_SKIP_WELCOME" ) );
    skipIfNeeded( tc );
    tc.getWizardCallbacks().wizardEnableButtons(false, true, false);
  }

  public void onExit( TraversableContext tc ) {
    final boolean selected = _chkSkip.isSelected();
    // The preference is saved on every exit, whichever direction the wizard moves.
    DBConfig.getInstance().putBoolean( "OLHI_SKIP_WELCOME", selected );
  }

  void skipIfNeeded( TraversableContext context ) {
    if (_skip) {
      _skip = false;
      if( DBConfig.getInstance().getBoolean( "OLHI_SKIP_WELCOME" )) {
        context.getWizardCallbacks().wizardSkipCurrentStep();
      }
    }
  }

  /* (non-Javadoc)
   * @see oracle.ide.panels.DefaultTraversablePanel#getExitTransition()
   */
  public Object getExitTransition() {
    return getTransition();
  }

  private Object getTransition() {
      return OLHIWizMain.TRANSITION_A;
  }
}
