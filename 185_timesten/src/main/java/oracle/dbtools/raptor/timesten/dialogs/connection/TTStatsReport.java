/*
 * Opens a one-tab dialog that hosts a TTStatsReportPanel for creating a statistics report. A
 * custom Save button is built first, disabled, and handed to the panel; clicking it calls the
 * panel's doSave. The dialog's own action listener does nothing, so all work goes through the
 * panel and the Save button.
 */
package oracle.dbtools.raptor.timesten.dialogs.connection;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.help.HelpSystem;

public class TTStatsReport extends AbstractMenuAction
{
  private JEWTDialog _dialog;
  /**
   * This is a one-element array so that the Save listener, created before the panel exists, can
   * still reach the panel later through _panels[0].
   */
  final JPanel[] _panels = new JPanel[1];
  private JButton _save;

  /**
   * Launch report creation dialog.
   */
  public void launch()
  {
    DBObject dbObject = getDBObject();
    ObjectActionController.getPostProcessCallback(getObjectAction(), dbObject);

    setBlockOACRefresh(true);

    _save = new JButton(StringUtils.stripMnemonic(Messages.getString("TimesTenStatistics.save")));
    _save.setMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("TimesTenStatistics.save")));
    _save.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        ((TTStatsReportPanel)_panels[0]).doSave();
      }
    });
    // Save starts disabled; the panel receives the button reference.
    _save.setEnabled(false);
    
    _panels[0] = new TTStatsReportPanel(dbObject, _save);

    final String[] titles = {Messages.getString("TimesTenStatistics.createReportPaneTab")};

    // Dialog action listener; does nothing
    ActionListener listener = new MyActionListener();

    _dialog = UIUtils.createTabbedPanelDialog2(_panels, titles, Messages.getString("TimesTenStatistics.createReportPaneTitle"), listener, null, null);
    _dialog.setButtonMask(20);
    _dialog.addCustomButton(_save);
    _dialog.setSize(new Dimension(800, 650));
    // F1 on the panel opens the performance-metrics report help topic.
    HelpSystem.getHelpSystem().registerTopic(_panels[0], "f1_ott_performance_metrics_report_html");
    _dialog.setVisible(true);
  }

  private class MyActionListener implements ActionListener
  {
    /**
     * Intentionally empty: dialog button events are not acted on here.
     */
    public void actionPerformed(ActionEvent e)
    {
    }
  }
}
