package oracle.dbtools.raptor.ui.controls;

import java.util.Calendar;
import java.util.Date;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * A date and time, edited in a spinner (year to second).
 */
public class DateTimeEditor extends JSpinner {
  public DateTimeEditor() {
    super(new SpinnerDateModel(new Date(), null, null, Calendar.SECOND));
    setEditor(new JSpinner.DateEditor(this, "yyyy-MM-dd HH:mm:ss"));
  }
}
