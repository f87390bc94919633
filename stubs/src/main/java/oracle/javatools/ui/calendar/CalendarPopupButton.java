/* Stand-in for the IDE platform's calendar button: a button that pops up a date chooser (a date
   spinner here) and, when a date is chosen, tells its item listeners that it is selected. */
package oracle.javatools.ui.calendar;

import java.awt.event.ItemEvent;
import java.util.Date;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

public class CalendarPopupButton extends JButton {
  private static final long serialVersionUID = 1L;
  private Date[] selected;

  public CalendarPopupButton(Locale locale) {
    super("...");
    setLocale(locale);
    addActionListener(e -> {
      JSpinner spinner = new JSpinner(new SpinnerDateModel());
      spinner.setEditor(new JSpinner.DateEditor(spinner, "yyyy-MM-dd"));
      if (JOptionPane.showConfirmDialog(this, spinner, getToolTipText(), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
        selected = new Date[] { (Date) spinner.getValue() };
        fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, selected[0], ItemEvent.SELECTED));
      }
    });
  }

  /** The dates chosen last, or null when none was. */
  public Date[] getSelectedDates() {
    return selected;
  }
}
