package oracle.dbtools.raptor.hadoop.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Fill;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Inset;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Spring;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.javatools.icons.OracleIcons;

/**
 * An informative dialog that displays a message and can show/hide more
 * details about it with a "Details" button.
 */

public class HadoopMessageDetailsDialog {

  /**
   * These fields are replaced on every showDialog call, so one instance should show one dialog at
   * a time; the button listener reads the fields, not the values of its own call.
   */
  private JTextArea      _detailsCmp;

  private JScrollPane    _detailsScroll;

  /**
   * Reset by showDialog, so each dialog from the same instance starts with details hidden.
   */
  private boolean _detailsVisible = false;

  /**
   * Placeholder that occupies the details cell while details are hidden, so the grid keeps its
   * shape and spare space is not handed to the other rows.
   */
  JPanel _dummyPanel = new JPanel();


  public HadoopMessageDetailsDialog() { }

  /**
   * Shows an information dialog.
   *
   * @param message the message to display
   * @param details detailed contents when the "Details" button is clicked
   */
  public void showInfoDialog(String message, String details) {
  	showDialog(message, details, HadoopWizArb.getString("INFO"), OracleIcons.getIcon("info.png"), "f1_HadoopInfo_html");
  }

  /**
   * Shows a warning dialog.
   *
   * @param message the message to display
   * @param details detailed contents when the "Details" button is clicked
   */
  public void showWarningDialog(String message, String details) {
  	showDialog(message, details, HadoopWizArb.getString("WARNING"), OracleIcons.getIcon("warning.png"), "f1_HadoopWarning_html");
  }

  /**
   * Shows an error dialog.
   *
   * @param message the message to display
   * @param details detailed contents when the "Details" button is clicked
   */
  public void showErrorDialog(String message, String details) {
  	showDialog(message, details, HadoopWizArb.getString("ERROR"), OracleIcons.getIcon("error.png"), "f1_HadoopError_html");
  }

  private void showDialog(String message, String details, String title, javax.swing.Icon icon, String helpChapter) {

    JPanel _ui = new JPanel();
    _ui.setLayout(new GridBagLayout());
    _ui.setBorder(BorderFactory.createEmptyBorder(6, 6, 6 ,6));

    HelpSystem.getHelpSystem().registerTopic(_ui, helpChapter);

    int index = 0;

    JLabel iconLabel = new JLabel();
    iconLabel.setIcon(icon);
    JTextPane msgTextPane = new JTextPane();
    msgTextPane.setEditable(false);
    msgTextPane.setOpaque(false);
    msgTextPane.setRequestFocusEnabled(false);
    msgTextPane.setFocusable(false);
    // The message text and the localized hint about the Details button are joined with no
    // separator.
    msgTextPane.setText(message + HadoopWizArb.getString("DETAILS_MSG"));

    _ui.add(iconLabel, GBC.gbc(0,index,1,1, Inset.LINE_START_COMP));
    _ui.add(msgTextPane, GBC.gbc(1,index++,1,1, Inset.LINE_LABEL2CONTROL_COMP, Fill.X, Spring.X));

    JButton detailsBtn = new JButton();
    detailsBtn.setText(StringUtils.stripMnemonic(HadoopWizArb.getString("DETAILS_BTN")));
    detailsBtn.setMnemonic(StringUtils.getMnemonicKeyCode(HadoopWizArb.getString("DETAILS_BTN")));
    detailsBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Each click swaps which component holds the details cell: the dummy panel while hidden,
        // the scroll pane while shown. Exactly one of them is in the panel at a time.
        _detailsVisible = !_detailsVisible;
        if (!_detailsVisible) {
          // hide the detail contents
          _ui.remove(_detailsScroll);
          _ui.add(_dummyPanel, GBC.gbc(1,2,2,10, Inset.SECTION_LINE_START_COMP, Fill.XY, Spring.XY));                
        } else {
          // show the detail contents
          _ui.remove(_dummyPanel);
          // Row 2 is hard-coded here and must match the row the dummy panel took at build time
          // (index 2 after the message and button rows); changing the build order without updating
          // this breaks the swap.
          _ui.add(_detailsScroll, GBC.gbc(1,2,2,10, Inset.SECTION_LINE_START_COMP, Fill.XY, Spring.XY));                
        }
        // Adding or removing children does not relayout a visible container; validate lays out the
        // new child and repaint clears the old one.
        _ui.validate();
        _ui.repaint();
      }
    });
    _detailsVisible = false;
    _detailsCmp = new JTextArea();
    _detailsCmp.setText(details);
    _detailsScroll = new JScrollPane();
    _detailsScroll.setViewportView(_detailsCmp);

    _ui.add(detailsBtn, GBC.gbc(1,index++,1,1, Inset.SECTION_LINE_START_COMP, Fill.NONE));
    _ui.add(_dummyPanel, GBC.gbc(1,index++,2,10, Inset.SECTION_LINE_START_COMP, Fill.XY, Spring.XY));

    WizardLauncher.runDialog(getDialog(_ui, title));

  }


  /**
   * Builds a standard dialog for this message.
   *
   * @param content the dialog content
   * @param title the dialog title
   *
   * @return the JEWT dialog built
   */
  private JEWTDialog getDialog(Component content, String title) {
    JEWTDialog d = OnePageWizardDialogFactory.createJEWTDialog(content, null, title, 5);
    Dimension dim = d.getPreferredSize();
    // Extra 50 x 150 pixels over the packed size leaves room for the details area when it is
    // shown, since the hidden state packs only the dummy panel.
    d.setPreferredSize(new Dimension((int)dim.getWidth() + 50, (int)dim.getHeight() + 150));
    d.setResizable(true);
    d.setOKButtonEnabled(true);
    return d;
  }


}
