package oracle.dbtools.raptor.ui.controls;

import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.dbtools.raptor.datatypes.objects.OraTemporalDatum;
import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * A date and time: a text field showing it in the control's format, where it is typed in the same
 * format. With no date it shows the subclass's default one. Its entry is the date in the values'
 * format (a DateFormat formats its time; another format the datum), none when the field is empty.
 */
public abstract class TemporalActionControl extends ActionControl {
  private final JTextField _field = new JTextField();
  private final OraTemporalDatum _initial;
  private final Format _valuesFormat;
  private final DateFormat _controlFormat;
  private OraTemporalDatum _datum;
  private boolean _setting;

  public TemporalActionControl(String name, String label, OraTemporalDatum value, Format valuesFormat,
      DateFormat controlFormat) {
    super(name, label);
    _initial = value;
    _valuesFormat = valuesFormat;
    _controlFormat = controlFormat;
    _field.setName(name);
    set(value);
    _field.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        changed();
      }

      public void removeUpdate(DocumentEvent e) {
        changed();
      }

      public void changedUpdate(DocumentEvent e) {
        changed();
      }
    });
  }

  /** The date shown when the control has none. */
  public abstract OraTemporalDatum getNonNullDefaultValue();

  /** A date typed is told; one set by the program is not (it would come back to whoever set it). */
  private void changed() {
    if (!_setting) {
      fireValueChanged(null, getValue());
    }
  }

  /** The date typed, or null when the field is empty; text that does not parse keeps the last date. */
  public OraTemporalDatum getTemporalDatum() {
    String text = _field.getText().trim();
    if (text.length() == 0) {
      return null;
    }
    OraTemporalDatum datum = (OraTemporalDatum) _datum.clone();
    try {
      datum.setTime(fieldFormat().parse(text));
    } catch (ParseException e) {
      return _datum;
    }
    return datum;
  }

  /** The field's format, in the date's own time zone: the one its statement writes. */
  private DateFormat fieldFormat() {
    DateFormat format = _controlFormat != null ? _controlFormat : DateFormat.getDateTimeInstance();
    if (_datum.getTimeZone() != null) {
      format.setTimeZone(_datum.getTimeZone());
    }
    return format;
  }

  public void set(OraTemporalDatum datum) {
    _datum = datum != null ? datum : getNonNullDefaultValue();
    _setting = true;
    try {
      _field.setText(fieldFormat().format(_datum.getTime()));
    } finally {
      _setting = false;
    }
  }

  @Override
  public Value getValue() {
    OraTemporalDatum datum = getTemporalDatum();
    if (datum == null) {
      return new Value(null);
    }
    if (_valuesFormat instanceof DateFormat) {
      return new Value(_valuesFormat.format(datum.getTime()));
    }
    return new Value(_valuesFormat != null ? _valuesFormat.format(datum) : datum.toString());
  }

  @Override
  public JTextField getUI() {
    return _field;
  }

  @Override
  public void setEditable(boolean editable) {
    super.setEditable(editable);
    _field.setEditable(editable);
  }

  @Override
  public void enableUI(boolean enable) {
    _field.setEditable(enable);
  }

  @Override
  public boolean isUIEnabled() {
    return _field.isEditable();
  }

  @Override
  public void reset() {
    set(_initial);
  }
}
