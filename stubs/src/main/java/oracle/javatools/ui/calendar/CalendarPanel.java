/* Stand-in for the IDE platform's calendar panel: the chosen date (and time) in a date spinner. */
package oracle.javatools.ui.calendar;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Keeps one date in a spinner, formatted with time when shown; getSelectedDates returns only it.
 */
public class CalendarPanel extends JPanel {
  private final JSpinner spinner = new JSpinner(new SpinnerDateModel());
  private boolean showTime;

  public CalendarPanel() {
    super(new BorderLayout());
    add(spinner, BorderLayout.CENTER);
    setShowTime(false);
  }

  public void setSelectedDate(Date date) {
    spinner.setValue(date);
  }

  public Date[] getSelectedDates() {
    return new Date[] { (Date) spinner.getValue() };
  }

  public void setShowTime(boolean show) {
    showTime = show;
    spinner.setEditor(new JSpinner.DateEditor(spinner, show ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd"));
  }

  public void setEditTime(boolean edit) {
    spinner.setEnabled(edit || !showTime);
  }
}
