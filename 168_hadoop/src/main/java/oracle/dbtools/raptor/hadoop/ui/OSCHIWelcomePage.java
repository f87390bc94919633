/*
 * Shows the OSCH wizard introduction with a "skip next time" checkbox whose value is kept in
 * DBConfig under OSCHI_SKIP_WELCOME. On the first entry of a page instance, a stored true value
 * makes the wizard skip this step; every exit saves the checkbox state.
 */
package oracle.dbtools.raptor.hadoop.ui;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.util.ResourceUtils;

public class OSCHIWelcomePage extends DefaultTraversablePanel {

  private static final long serialVersionUID = 1L;

  /**
   * The field initializers for _intro and _chkSkip run before this constructor body, so both
   * components already exist even though they are declared further down.
   */
  OSCHIWelcomePage() {
    setLayout(new BorderLayout());
    add(_intro, BorderLayout.NORTH);
    ResourceUtils.resButton(_chkSkip, HadoopWizArb.getString("SKIP_ON_NEXT"));
    add(_chkSkip, BorderLayout.SOUTH);
  }

  @Override
  public void onEntry(TraversableContext context) {
    boolean skip = DBConfig.getInstance().getBoolean("OSCHI_SKIP_WELCOME");
    _chkSkip.setSelected(skip);
    // Only the first call per page instance can skip, because skipIfNeeded clears _skip; coming
    // back with Back shows the page.
    skipIfNeeded(context);
    context.getWizardCallbacks().wizardEnableButtons(false, true, false);
  }

  @Override
  public void onExit(TraversableContext context) {
    boolean skip = _chkSkip.isSelected();
    // Saves the checkbox state on both forward and backward exits.
    DBConfig.getInstance().putBoolean("OSCHI_SKIP_WELCOME", skip);
  }

  void skipIfNeeded(TraversableContext context) {
    if (_skip) {
      _skip=false;
      boolean skip = DBConfig.getInstance().getBoolean("OSCHI_SKIP_WELCOME");
      if (skip) {
       context.getWizardCallbacks().wizardSkipCurrentStep();
      }
    }
  }

  private final MultiLineLabel _intro = new MultiLineLabel(HadoopWizArb.getString("OSCHI_INTRODUCTION"));
  private final JCheckBox      _chkSkip = new JCheckBox();
  /**
   * Starts true and is cleared the first time skipIfNeeded runs.
   */
  private boolean _skip = true;

  @Override
  public Object getExitTransition() {
    return getTransition();
  }

  private Object getTransition() {
    return "A";
  }

}
