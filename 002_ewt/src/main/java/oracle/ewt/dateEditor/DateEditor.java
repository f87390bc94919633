/*
 * Provides a lightweight date editor that shows one date through a SimpleDateFormat and lets the
 * user select each formatted field and change it by typing digits, pressing the arrow keys, or
 * using an embedded spin button. The date pattern is scanned once per format into two parallel
 * arrays: one holds the Calendar field each segment edits, and the other holds the FieldPosition
 * id used to find that segment's text and pixel bounds. Every edit goes through the shared
 * Calendar. The result is then clamped to the optional minimum and maximum range, which also turns
 * the spin arrows on or off, and property-change and accessibility events are fired. An inner
 * accessibility context exposes one child per parsed field and keeps those children in step with
 * the selection, focus and values.
 */
package oracle.ewt.dateEditor;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleAction;
import javax.accessibility.AccessibleComponent;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleSelection;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;
import javax.accessibility.AccessibleValue;

import oracle.bali.share.util.IntegerUtils;
import oracle.ewt.access.AccessibleLWComponent;
import oracle.ewt.access.OracleAccessibleRole;
import oracle.ewt.button.SpinAccelerator;
import oracle.ewt.button.SpinButton;
import oracle.ewt.button.SpinButtonEvent;
import oracle.ewt.button.SpinButtonListener;
import oracle.ewt.event.ListenerManager;
import oracle.ewt.lwAWT.LWContainer;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.DateEditorUI;
import oracle.ewt.util.ImmInsets;
import oracle.ewt.util.InputEventUtils;
import oracle.ewt.util.LocaleUtils;
import oracle.ewt.util.StringUtils;

/**
 * Edits a date in place, displaying it with a SimpleDateFormat.
 * Each field of the formatted date can be selected and changed
 * with the keyboard or the spin button.
 * <p/>
 * DateEditor displays a single date.
 */
public class DateEditor extends LWContainer {
    /**
     * Property for date changes. Object value is java.util.Date.
     */
    public static final String PROPERTY_DATE = "date";


    /**
     * Creates a DateEditor with the current date/time and default
     * Locale.getDefault().
     */
    public DateEditor() {
        // Delegates with the current time, so a new editor never starts out with a null date.
        this(new Date());
    }

    /**
     * Creates a DateEditor with a date, SimpleDateFormat using the
     * default format and the default Locale.
     *
     * @param d the Date object to set the initial date, may be null
     * @see java.text.SimpleDateFormat
     * @see java.util.Locale
     */
    public DateEditor(Date d) {
        // Both flags are set after delegating, so a later locale change can replace the calendar
        // and format with ones for the new locale.
        this(d, Calendar.getInstance(), DateFormat.getInstance());
        _defaultDateFormat = true;
        _defaultCalendar = true;

    }

    /**
     * Creates a DateEditor with a date, SimpleDateFormat using the
     * passed in format and the default Locale.
     * <p/>
     * The DateFormat passed in must be a SimpleDateFormat.
     *
     * @param d    the Date object to set the initial date, may be null
     * @param cal  Calendar for these dates
     * @param form DateFormat, which must be a SimpleDateFormat
     * @throws IllegalArgumentException if the DateFormat is not a SimpleDateFormat
     */
    public DateEditor(Date d, Calendar cal, DateFormat form)
    {
        // The format must be a SimpleDateFormat because _parseDateFormat reads its pattern through
        // toPattern.
        if (!(form instanceof SimpleDateFormat)) {
            throw new IllegalArgumentException("DateFormat must be a SimpleDateFormat");
        }
        // A null date keeps the calendar at its own current time. Painting and field bounds then
        // check _nullDate rather than the calendar.
        _nullDate = d == null;
        _calendar = cal;
        _dateFormat = form;
        _date = d;
        if (!_nullDate) {
            _calendar.setTime(d);
        }
        // The format must share the editor's calendar so that formatting shows the values that
        // rolls and typing write into it.
        _dateFormat.setCalendar(cal);
        _spinButton = new SpinButton(true, false);
        _spinButton.addSpinButtonListener(new SpinListener());
        setLayout(null);
        add(_spinButton);

        // No field is selected until focus or a click picks one. _parseDateFormat runs last
        // because it needs the format already set.
        _currentField = -1;
        _parseDateFormat();
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK);
    }

    /**
     * Get class id used to look the peer class up in the UIFactory.
     *
     * @return the UIFactory key used to find this component's peer class
     * @see oracle.ewt.plaf.DateEditorUI
     */
    public Object getUIClassID() {
        return "DateEditorUI";
    }

    /**
     * Sets the Calendar. If cal is null, uses
     * Calendar.getInstance() for the component's Locale.
     *
     * @param cal the calendar for these dates, may be null
     */
    public void setCalendar(Calendar cal) {
        // Captures the old time only for the accessibility event. _setCalendar itself compares
        // calendars with equals and does nothing when they are equal.
        Date oldDate = _calendar == null ? null : _calendar.getTime();
        if (cal == null) {
            // A calendar created here holds the current time, so _setCalendar replaces the edited
            // date with now.
            cal = Calendar.getInstance(_getLocale());
            _defaultCalendar = true;
        } else {
            _defaultCalendar = false;
        }
        _setCalendar(cal);

        // Update accessibility.
        AccessibleContext ac = accessAccessibleContext();
        if (ac != null) {
            ac.firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,
                                  oldDate, _date);
        }
    }

    /**
     * Returns the Calendar.
     *
     * @return the Calendar
     */
    public Calendar getCalendar() {
        return _calendar;
    }

    /**
     * Sets the DateFormat. If format == null, sets the default
     * DateFormat using java.text.DateFormat.getDateTimeInstance(int,
     * int, Locale) with DateFormat.SHORT for date and time and the
     * component's Locale.
     *
     * @param format the format used to edit these dates, must be a SimpleDateFormat, may be null
     * @throws IllegalArgumentException if the DateFormat is not a SimpleDateFormat
     */
    public void setDateFormat(DateFormat format) {
        if (format == null) {
            // The SHORT date-and-time default is always a SimpleDateFormat for the platform's
            // standard locales, which lets it pass the check in _setDateFormat.
            format = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                                                    DateFormat.SHORT,
                                                    _getLocale());
            _defaultDateFormat = true;
        } else {
            _defaultDateFormat = false;
        }
        _setDateFormat(format);
    }

    /**
     * Returns the DateFormat used to format the date.
     *
     * @return the DateFormat this DateEditor uses
     */
    public DateFormat getDateFormat() {
        return _dateFormat;
    }

    /**
     * Sets the date to edit. If the minimum or maximum date is set
     * by the user, the date is set to be within the minimum/maximum
     * range. If the minimum and maximum are the same, the date is set
     * equal to the minimum.
     *
     * @param d the Date object to set the initial date, may be null
     */
    public void setDate(Date d) {
        // A null date skips range clamping, leaves the calendar unchanged and leaves the spin
        // arrows enabled or disabled as they were.
        _nullDate = (d == null);

        Date oldDate = _date;
        _date = d;
        if (!_nullDate) {
            // Passing true makes _checkMinMax write the date (clamped or not) into the calendar,
            // so rolls and typing start from the new value.
            _date = _checkMinMax(_date, true);
        }

        // Update accessibility.
        AccessibleContext ac = accessAccessibleContext();
        if (ac != null) {
            ac.firePropertyChange(AccessibleContext.ACCESSIBLE_VISIBLE_DATA_PROPERTY,
                                  oldDate, _date);
        }

        _firePropertyChanged(PROPERTY_DATE, oldDate, _date);
        repaint();
    }

    /**
     * Gets the date being edited.
     *
     * @return the Date object being edited, may be null
     */
    public Date getDate() {
        return _date;
    }

    /**
     * Set minimun date allowed.
     *
     * @param d minimum date, may be null
     */
    public void setMinimumDate(Date d) {
        // When the new minimum lies after the current maximum, the minimum is pulled down to equal
        // the maximum, which keeps the range non-empty.
        Date oldDate = _minimum;
        _minimum = d;
        if ((_minimum != null) && (_maximum != null)) {
            if (_minimum.after(_maximum)) {
                _minimum = _maximum;
            }
        }
        _firePropertyChanged("minimumDate", oldDate, _minimum);
        setDate(_date); // re-applies the range and updates the spin button
    }

    /**
     * Returns minimum date allowed, may be null.
     */
    public Date getMinimumDate() {
        return _minimum;
    }

    /**
     * Set maximum date allowed.
     *
     * @param d maximum date, may be null
     */
    public void setMaximumDate(Date d) {
        // This mirrors setMinimumDate: a maximum below the current minimum is raised to equal it.
        Date oldDate = _maximum;
        _maximum = d;
        if ((_maximum != null) && (_minimum != null)) {
            if (_maximum.before(_minimum)) {
                _maximum = _minimum;
            }
        }
        _firePropertyChanged("maximumDate", oldDate, _maximum);
        setDate(_date); // re-applies the range and updates the spin button
    }

    /**
     * Returns maximum date allowed, may be null.
     */
    public Date getMaximumDate() {
        return _maximum;
    }

    public String getDateString() {
        // A null date yields a null string rather than a formatted value.
        return _nullDate ? null : getDateFormat().format(getDate());
    }

    public void setDateString(String newDate) throws ParseException
    {
        // A ParseException from the format leaves the date unchanged. A parsed date is clamped and
        // announced like any other setDate call.
        setDate(getDateFormat().parse(newDate));
    }

    public Dimension getPreferredSize() {
        // Width is the text's preferred width plus 10 pixels, plus the spin button with its
        // insets, the border and the one-pixel gap. Height is the larger of the text height and
        // the inset spin button height, each with the border added.
        DateEditorUI ui = (DateEditorUI)getUI();
        Painter painter = ui.getTextPainter(this);
        PaintContext context = getPaintContext();
        Dimension textPrefSize = painter.getPreferredSize(context);
        Dimension spinPrefSize = _spinButton.getPreferredSize();
        // The preferred size should have room for text and 10 extra pixels.
        //
        textPrefSize.width += 10;
        // Add Border around...
        ImmInsets b = getBorderInsets();
        ImmInsets sp = ui.getSpinButtonInsets(this);

        int bh = b.top + b.bottom;
        int bw = b.left + b.right;
        int sph = sp.top + sp.bottom;
        int spw = sp.left + sp.right;
        return new Dimension(textPrefSize.width + spinPrefSize.width +
                             spw +
                             bw + _GAP,
                             Math.max(textPrefSize.height + bh, sph + spinPrefSize.height + bh));
    }

    public Dimension getMinimumSize() {
        // Minimum width is the text plus the spin button, and minimum height is the taller of the
        // two. Border and insets are not added here.
        DateEditorUI ui = (DateEditorUI)getUI();
        Painter painter = ui.getTextPainter(this);

        // Minimum size is: text size + button size.
        //
        PaintContext context = getPaintContext();
        Dimension textMinimumSize = painter.getMinimumSize(context);
        Dimension spinMinimumSize = _spinButton.getMinimumSize();
        if (textMinimumSize.height < spinMinimumSize.height) {
            textMinimumSize.height = spinMinimumSize.height;
        }
        textMinimumSize.width += spinMinimumSize.width;

        return textMinimumSize;
    }

    public Dimension getMaximumSize() {
        // Maximum is enough to hold two times the preferred.
        //
        Dimension maxSize = getPreferredSize();
        // Only the width is doubled. The height stays at the preferred height.
        maxSize.width *= 2;
        return maxSize;
    }

    /**
     * DateEditor can always take the focus.
     *
     * @return true
     * */
    public boolean isFocusTraversable() {
        return true;
    }

    /**
     * Enables or disables this component and its spin button.
     *
     * @param enabled If true, enables the component for processing events
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The spin button is switched along with the editor so that its arrows cannot roll a
        // disabled editor.
        _spinButton.setEnabled(enabled);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        // The support object is created lazily, so _firePropertyChanged does nothing until the
        // first listener is added.
        if (_propertySupport == null) {
            _propertySupport = new PropertyChangeSupport(this);
        }
        _propertySupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        if (_propertySupport != null) {
            _propertySupport.removePropertyChangeListener(l);
        }
    }

    /**
     * Subclasses can return an alternative initial date. The default
     * is the current date and time.
     */
    protected Date getDefaultDate() {
        // Focus handling uses this value to fill in a null date, through _resetDate.
        return new Date();
    }

    /**
     * Returns the flags of the changes that repaint this DateEditor.
     */
    public int getRepaintFlags() {
        // Combines the superclass repaint flags with the extra change bits this editor repaints
        // for.
        return super.getRepaintFlags() |
               1 |
               4 |
               0x20 |
               0x80 |
               0x100 |
               0x200 |
               0x4000 |
               0x400;
    }

    /**
     * Returns the flags of the changes that invalidate this DateEditor.
     */
    public int getInvalidateFlags() {
        return super.getRepaintFlags() |
               0x4000 |
               0x80;
    }

    public void paintInterior(Graphics g) {
        // The whole text is painted first. The selected field is then painted again over it with
        // the selection painter, clipped to that field's bounds.
        DateEditorUI ui = (DateEditorUI)getUI();
        _paintText(g, ui.getTextPainter(this));
        // When the current component is disabled, /never/
        // paint the selection field.
        //
        if (_currentField != -1 && isEnabled()) {
            _paintCurrentField(g);
        }
    }

    public void doLayout() {
        // Lays out the spin button inside the border and its insets, and records in _textXOffset
        // where the text starts so it does not overlap the button.
        DateEditorUI ui = (DateEditorUI)getUI();
        Dimension size = getInnerSize(); // Get Inner Dimensions between border.
        Dimension spinButtonSize = _spinButton.getPreferredSize();

        // Set up constants used for x,y,w,h for sub components.
        //
        // Border Inset
        ImmInsets border = getBorderInsets();

        // Spin bar insets give the insets around the spin bar.
        //
        ImmInsets spinInsets = ui.getSpinButtonInsets(this);

        // Vertical and horizontal spin insets are summed so they can be taken out of the button's
        // height and width.
        int itr = spinInsets.top + spinInsets.bottom;
        int itl = spinInsets.left + spinInsets.right;

        // The button fills the inner height minus its vertical insets. Its width is its preferred
        // width minus its horizontal insets.
        int hplusinsets = size.height - itr;
        int wplusinsets = _spinButton.getPreferredSize().width - itl;

        // Layout spin bar...
        if (getActualReadingDirection() == 1) {
            // Reading direction 1 puts the button against the right edge, so the text needs only
            // the small left margin.
            _spinButton.setBounds(size.width - spinButtonSize.width + border.left + spinInsets.left,
                                  spinInsets.top + border.top,
                                  wplusinsets, hplusinsets);
            _textXOffset = _LEFT_MARGIN;
        } else {
            // Any other direction puts the button at the left edge, so the text starts after the
            // inset, the button width and the margin.
            _spinButton.setBounds(border.left + spinInsets.left,
                                  spinInsets.top + border.top,
                                  wplusinsets, hplusinsets);
            _textXOffset = spinInsets.left + wplusinsets + _LEFT_MARGIN;
        }
    }

    protected AccessibleContext createAccessibleContext() {
        return new Access();
    }

    protected void updateLocale(Locale newLocale, Locale oldLocale) {
        // Only a calendar or format that was defaulted is replaced. One supplied by the caller is
        // kept across locale changes.
        super.updateLocale(newLocale, oldLocale);
        // Update the calendar with the new locale, but only if this was
        // the *old* Locale's default
        //
        if (_defaultCalendar) {
            // The edited date is copied into the new calendar. _nullDate is saved and restored
            // because _setCalendar recomputes it from the calendar's time and would clear it.
            Calendar cal = Calendar.getInstance(newLocale);
            boolean nullDate = _nullDate;
            if (!nullDate) {
                cal.setTime(getDate());
            }
            _setCalendar(cal);
            _nullDate = nullDate;
        }

        // If the dateFormat wasn't set, reset it
        //
        if (_defaultDateFormat) {
            // Replacing the format resets the field selection and rebuilds the accessible children
            // through _setDateFormat.
            _setDateFormat(DateFormat.getDateTimeInstance(DateFormat.SHORT,
                                                          DateFormat.SHORT,
                                                          newLocale));
        }
    }

    protected void processMouseEvent(MouseEvent ev) {
        super.processMouseEvent(ev);
        // Events that are already consumed, or that reach a disabled editor, are left alone.
        if (ev.isConsumed() || !isEnabled()) {
            return;
        }
        switch (ev.getID()) {
        case MouseEvent.MOUSE_PRESSED:
        {
            if (InputEventUtils.isLeftMouseButton(ev)) {
                // Take the focus on a mouse press.
                //
                requestFocus();
                // The field is found from the x coordinate alone. A press outside every field, or
                // on a null date, leaves the selection unchanged.
                int index = _getFieldAt(ev.getX());
                if (index != -1) {
                    _setCurrentField(index);
                    // Repaint right away only if we have the focus.
                    //
                    if (hasFocus()) {
                        // Repaint only when focused, because the selection highlight is painted
                        // only then. A press that still lacks focus waits for the repaint from the
                        // focus event.
                        repaint();
                    }
                }
            }
        }
        }
    }

    protected void processKeyEvent(KeyEvent ev) {
        super.processKeyEvent(ev);
        int id = ev.getID();
        int keyCode = ev.getKeyCode();

        // Any key press other than up/down releases the armed spin arrows.
        //
        if (id == KeyEvent.KEY_PRESSED) {
            // Any key other than up or down disarms both spin arrows, even when the event is
            // consumed later. An arrow cannot stay pressed after another key interrupts it.
            if ((keyCode != KeyEvent.VK_UP) && (keyCode != KeyEvent.VK_DOWN)) {
                _spinButton.setIncrementArmed(false);
                _spinButton.setDecrementArmed(false);
            }
        }

        if (ev.isConsumed() || !isEnabled()) {
            return;
        }
        // Key combinations using Alt are ignored, which leaves them for menu mnemonics and other
        // global handling.
        if (ev.isAltDown()) {
            return;
        }
        if (id == KeyEvent.KEY_PRESSED) {
            _processKeyPressed(ev);
        } else if (id == KeyEvent.KEY_TYPED) {
            _processKeyTyped(ev);
        } else if (id == KeyEvent.KEY_RELEASED) {
            _processKeyReleased(ev);
        }
    }

    protected void processFocusEvent(FocusEvent e) {
        super.processFocusEvent(e);
        // Losing focus releases any arrow that is still armed from a held up or down key.
        if (e.getID() == FocusEvent.FOCUS_LOST) {
            _spinButton.setIncrementArmed(false);
            _spinButton.setDecrementArmed(false);
        }
        AccessibleContext ac = accessAccessibleContext();
        if (ac != null) {
            // Old and new values are chosen so that gaining focus reports FOCUSED as removed and
            // losing focus reports it as added, both for the editor and for the selected field.
            ac.firePropertyChange(AccessibleContext.ACCESSIBLE_STATE_PROPERTY,
                                  (hasFocus() ? AccessibleState.FOCUSED : null),
                                  (hasFocus() ? null : AccessibleState.FOCUSED));
            if (_currentField != -1) {
                AccessibleContext cc = ac.getAccessibleChild(_currentField).getAccessibleContext();
                cc.firePropertyChange(AccessibleContext.ACCESSIBLE_STATE_PROPERTY,
                                      (hasFocus() ? AccessibleState.FOCUSED : null),
                                      (hasFocus() ? null : AccessibleState.FOCUSED));
            }
        }
        // Any focus event on a null date fills in the default date, so the editor always has a
        // value to edit once it has been focused.
        if (_nullDate) {
            _resetDate();
        }
        // A field is always selected after a focus event, so the arrow keys and digit keys have a
        // target.
        if (_currentField == -1) {
            _setCurrentField(0);
        }
    }

    /**
     * Returns paint data.
     *
     * @param key paint key
     */
    protected Object getPaintData(Object key) {
        // "GapX" is the x position of the one-pixel gap beside the spin button. With reading
        // direction 1 it lies just left of the button, and otherwise just right of it.
        if ("GapX".equals(key)) {
            // Handle the special cases, regarding the gap and location thereof.
            Rectangle r = _spinButton.getBounds();
            if (getActualReadingDirection() == 1) {
                return IntegerUtils.getInteger((r.x - _GAP));
            }
            return IntegerUtils.getInteger((r.x + r.width));
        } else
        if (PaintContext.LABEL_KEY == key) {
            // The label painter draws whatever getDateString returns, which is null for a null
            // date.
            return getDateString();
        }
        return super.getPaintData(key);
    }

    /**
     * Steps the selected field up (direction true) or down by one, then clamps the result, fires
     * events and repaints. Both the spin button and the arrow keys route here.
     */
    void rollCurrentField(boolean direction) {
        if (_nullDate) {
            return;
        }

        // Rolling with nothing selected acts on the first field and selects it.
        if (_currentField == -1) {
            _setCurrentField(0);
        }
        int field = _fields[_currentField];
        Calendar cal = getCalendar();

        // The old value and the integer-or-text check are captured before the roll, because the
        // accessibility event needs the value and name from before the change.
        Integer oldValue = IntegerUtils.getInteger(cal.get(field));
        boolean updateChild = _isIntegerField(_currentField);
        AccessibleContext ac = accessAccessibleContext();
        AccessibleContext cc = ((ac == null) ?
                                null :
                                ac.getAccessibleChild(_currentField).getAccessibleContext());
        String name = cc == null ? null : cc.getAccessibleName();

        int ap;
        int hour;
        int min;
        switch (field) {
        case Calendar.AM_PM:
            // roll 0 or 1 (AM or PM)
            hour = cal.get(Calendar.HOUR_OF_DAY);
            min = cal.get(Calendar.MINUTE);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            ap = cal.get(Calendar.AM_PM);
            if (ap == Calendar.AM) {
                hour += 12;
            } else {
                hour -= 12;
            }
            // This set call leaves seconds and milliseconds untouched, so only the hour and the
            // AM/PM half change.
            cal.set(year, month, day, hour, min);
            break;
        case Calendar.ZONE_OFFSET:
            // Roll through the complete set of available time zone IDs.
            String tz[] = TimeZone.getAvailableIDs();
            String tid = cal.getTimeZone().getID();
            int ii = 0, max = tz.length;
            for (; ii < max && !tid.equals(tz[ii]); ii++) {
                ;
            }
            // If the current ID is not in the list, i equals max: rolling down then wraps to index
            // 0, and rolling up lands on max - 1.
            int i = ii;

            if ((0 == i) && direction) { // wrap around edge of list
                i = max - 1;
            } else if (((max - 1) <= i) && !direction) {
                i = 0;
            } else if (direction) {
                i--;
            } else {
                i++;
            }
            cal.setTimeZone(TimeZone.getTimeZone(tz[i]));
            break;
        default:
            // Calendar.roll changes only this field and wraps within its range. For example,
            // rolling MINUTE up from 59 gives 0 without changing the hour.
            cal.roll(field, direction);
        }
        Date oldDate = _date;
        _date = cal.getTime();
        _nullDate = (_date == null);
        // Passing false means the calendar is already up to date, and it is rewritten only when
        // the date was clamped to the minimum or maximum.
        _date = _checkMinMax(_date, false); // update value if not changed
        _firePropertyChanged(PROPERTY_DATE, oldDate, _date);
        // Numeric fields report a value change. Text fields, such as a month shown as a name,
        // report a change of the child's accessible name instead.
        if (updateChild) {
            _fireAccessibleValue(oldValue, IntegerUtils.getInteger(cal.get(field)));
        } else if (cc != null) {
            cc.firePropertyChange(AccessibleContext.ACCESSIBLE_NAME_PROPERTY, name, cc.getAccessibleName());
        }
        repaint();
    }

    static String
    getDescription(int field,
                   Locale locale) {
        // Maps a Calendar field to its translated accessible description. Fields without a case
        // here, such as Calendar.HOUR, give null.
        locale = LocaleUtils.getTranslationLocale(locale);
        ResourceBundle res =
            ResourceBundle.getBundle(_RESOURCE_BUNDLE, locale);
        String retVal = null;
        switch (field) {
        case Calendar.AM_PM:
            retVal = res.getString(_AM_PM_KEY);
            break;
        case Calendar.YEAR:
            retVal = res.getString(_YEAR_KEY);
            break;
        case Calendar.MONTH:
            retVal = res.getString(_MONTH_KEY);
            break;
        case Calendar.DAY_OF_MONTH:
            retVal = res.getString(_DAY_OF_MONTH_KEY);
            break;
        case Calendar.HOUR_OF_DAY:
            retVal = res.getString(_HOUR_OF_DAY_KEY);
            break;
        case Calendar.MINUTE:
            retVal = res.getString(_MINUTE_KEY);
            break;
        case Calendar.DAY_OF_WEEK:
            retVal = res.getString(_DAY_OF_WEEK_KEY);
            break;
        case Calendar.SECOND:
            retVal = res.getString(_SECOND_KEY);
            break;
        case Calendar.MILLISECOND:
            retVal = res.getString(_MILLISECOND_KEY);
            break;
        case Calendar.ZONE_OFFSET:
            retVal = res.getString(_ZONE_OFFSET_KEY);
            break;
        }
        return retVal;
    }

    private void _resetDate() {
        setDate(getDefaultDate());
    }

    private Locale _getLocale() {
        // Use the component's Locale, except check for a default component Locale first
        return LocaleUtils.getDefaultableLocale(this);
    }

    /**
     * Does nothing when the new calendar equals the current one. Otherwise the edited date is
     * taken from the new calendar's time, so the caller must set that time first if the old date
     * is to survive.
     */
    private void _setCalendar(Calendar cal) {
        Calendar oldCal = _calendar;
        if (!oldCal.equals(cal)) {
            _calendar = cal;
            _date = _calendar.getTime();
            _nullDate = (_date == null);
            // The format is pointed at the new calendar so that formatting and editing keep
            // sharing one calendar.
            getDateFormat().setCalendar(cal);

            _firePropertyChanged("calendar", oldCal, cal);
            if (!_nullDate) {
                // Clamping goes through setDate, which also fires the date change and updates the
                // spin arrows. The minimum is checked before the maximum.
                if ((_minimum != null) && _date.before(_minimum)) {
                    setDate(_minimum);
                }

                if ((_maximum != null) && (_date.after(_maximum))) {
                    setDate(_maximum);
                }
            }
            repaint();
        }
    }

    private void _setDateFormat(DateFormat format)
    {
        DateFormat oldFormat = _dateFormat;
        // An equal format is ignored. The type check runs only for a different format, before any
        // state changes.
        if (!oldFormat.equals(format)) {
            if (!(format instanceof SimpleDateFormat)) {
                throw new IllegalArgumentException("DateFormat must be a SimpleDateFormat");
            }
            format.setCalendar(getCalendar());
            _dateFormat = format;
            // The new pattern can have different fields in a different order, so the field tables
            // are rebuilt and the selection index is cleared because it would point into the old
            // layout.
            _parseDateFormat();
            _firePropertyChanged("dateFormat", oldFormat, format);
            _currentField = -1;
            repaint();
        }
    }


    /**
     * Keys into the accessibility resource bundle for action descriptions and field descriptions.
     */
    static final String _INCREMENT_KEY = "INCREMENT";
    static final String _DECREMENT_KEY = "DECREMENT";
    static final String _LEFT_KEY = "NAVIGATE_LEFT";
    static final String _RIGHT_KEY = "NAVIGATE_RIGHT";
    static final String _AM_PM_KEY = "AM_PM";
    static final String _ZONE_OFFSET_KEY = "ZONE_OFFSET";
    static final String _YEAR_KEY = "YEAR";
    static final String _MONTH_KEY = "MONTH";
    static final String _DAY_OF_MONTH_KEY = "DAY_OF_MONTH";
    static final String _HOUR_OF_DAY_KEY = "HOUR_OF_DAY";
    static final String _MINUTE_KEY = "MINUTE";
    static final String _SECOND_KEY = "SECOND";
    static final String _MILLISECOND_KEY = "MILLISECOND";
    static final String _DAY_OF_WEEK_KEY = "DAY_OF_WEEK";
    static final String _RESOURCE_BUNDLE =
        "oracle.ewt.access.resource.AccessibilityBundle";

    /**
     * Indices into _DATE_FORMAT_ARRAY and _CALENDAR_ARRAY, which getConstant uses. The
     * _HOUR_OF_DAY0, _HOUR1, _HOUR_OF_DAY1 and _HOUR0 entries stand for the H, h, k and K pattern
     * letters.
     */
    private static final int _AM_PM = 0;
    private static final int _ZONE = 1;
    private static final int _YEAR = 2;
    private static final int _MONTH = 3;
    private static final int _DAY = 4;
    private static final int _HOUR_OF_DAY0 = 5;
    private static final int _HOUR1 = 6;
    private static final int _MINUTE = 7;
    private static final int _SECOND = 8;
    private static final int _MILLISECOND = 9;
    private static final int _HOUR_OF_DAY1 = 10;
    private static final int _HOUR0 = 11;
    private static final int _DAY_OF_WEEK = 12;

    /**
     * Table chosen once by getConstant and shared by all instances.
     */
    private static int[] _constantArray;

    private class SpinListener implements SpinButtonListener {
        public void spinButtonSpinning(SpinButtonEvent e) {
            // The flag is read before requestFocus, because focus handling fills in a null date
            // and that new date must not be spun by this same event.
            boolean nullDate = _nullDate;
            if (!hasFocus()) {
                requestFocus();
            }

            // We can't spin null dates.
            //
            if (nullDate) {
                return;
            }

            boolean direction;
            switch (e.getType()) {
            // Event type 1 rolls up and type 2 rolls down. Any other type is ignored.
            case 1:
                direction = true;
                break;
            case 2:
                direction = false;
                break;
            default:
                return;
            }
            rollCurrentField(direction);
        }
    }

    // ---- ACCESSIBILITY IMPLEMENTATION ----------------------------------------------------------

    private class Access extends AccessibleLWComponent implements AccessibleSelection, AccessibleAction {
        /**
         * One accessible child per parsed field, in pattern order, rebuilt by __createChildren
         * each time the format is parsed again.
         */
        private Accessible[] _children;

        public Access() {
            super(DateEditor.this);
            __createChildren();
        }

        public AccessibleRole getAccessibleRole() {
            return OracleAccessibleRole.DATE_EDITOR;
        }

        public AccessibleStateSet getAccessibleStateSet() {
            AccessibleStateSet set = super.getAccessibleStateSet();
            if (DateEditor.this.hasFocus()) {
                set.add(AccessibleState.FOCUSED);
            }
            // The editor counts as editable exactly when it is enabled.
            if (set.contains(AccessibleState.ENABLED)) {
                set.add(AccessibleState.EDITABLE);
            }
            set.add(AccessibleState.SINGLE_LINE);
            return set;
        }

        public int getAccessibleChildrenCount() {
            // The child count follows the current pattern's field count rather than the array
            // length, so both stay in step only while __createChildren runs after every parse.
            return _fieldCount;
        }

        public Accessible getAccessibleChild(int i) {
            if ((i < 0) || (i >= getAccessibleChildrenCount())) {
                return null;
            }
            return _children[i];
        }

        public int getAccessibleSelectionCount() {
            // At most one field is ever selected, so the selection count is 0 or 1.
            return _currentField == -1 ? 0 : 1;
        }

        public AccessibleSelection getAccessibleSelection() {
            return this;
        }

        public Accessible getAccessibleSelection(int i) {
            if ((i < 0) || (i >= getAccessibleSelectionCount())) {
                return null;
            }
            // Index 0 is the only valid selection index, and it maps to the currently selected
            // field.
            return (Accessible)_children[_currentField];
        }

        public boolean isAccessibleChildSelected(int i) {
            return (_currentField == i);
        }

        public void addAccessibleSelection(int i) {
            // Adding a selection replaces the current one, because only a single field can be
            // selected.
            _setCurrentField(i);
        }

        public void removeAccessibleSelection(int i) {
            if (_currentField == i) {
                _setCurrentField(-1);
            }
        }

        public void clearAccessibleSelection() {
            _setCurrentField(-1);
        }

        /**
         * Selecting all is not supported, since only one field can be selected at a time.
         */
        public void selectAllAccessibleSelection() {
            return;
        }

        public AccessibleAction getAccessibleAction() {
            return this;
        }

        public int getAccessibleActionCount() {
            // Actions 0 to 3 are increment, decrement, move to the previous field and move to the
            // next field, in the order of the switch statements below.
            return 4;
        }

        public String getAccessibleActionDescription(int i) {
            Locale locale = LocaleUtils.getTranslationLocale(LocaleUtils.getDefaultableLocale(DateEditor.this));
            ResourceBundle res =
                ResourceBundle.getBundle(_RESOURCE_BUNDLE, locale);
            switch (i) {
            case 0:
                return res.getString(_INCREMENT_KEY);
            case 1:
                return res.getString(_DECREMENT_KEY);
            case 2:
                return res.getString(_LEFT_KEY);
            case 3:
                return res.getString(_RIGHT_KEY);
            default:
                return null;
            }
        }

        public boolean doAccessibleAction(int i) {
            switch (i) {
            case 0:
                // A roll is refused when the spin arrow in that direction is disabled, which
                // happens once the date sits at the minimum or maximum.
                if (!_spinButton.isIncrementEnabled()) {
                    return false;
                }
                rollCurrentField(true);
                break;
            case 1:
                if (!_spinButton.isDecrementEnabled()) {
                    return false;
                }
                rollCurrentField(false);
                break;
            case 2:
                // Moving left or right stops at the first or last field instead of wrapping, and
                // from no selection it goes to field 0.
                _setCurrentField(getPreviousField(_currentField));
                break;
            case 3:
                _setCurrentField(getNextField(_currentField));
                break;
            default:
                return false;
            }
            return true;
        }

        void __createChildren() {
            // get rid of the old children first
            //
            Accessible[] oldC = _children;
            // Each old child is announced as removed before the array is replaced, so listeners
            // can drop stale references.
            if ((oldC != null) && (oldC.length != 0)) {
                for (int i = 0; i < oldC.length; i++) {
                    firePropertyChange(AccessibleContext.ACCESSIBLE_CHILD_PROPERTY,
                                       (Object)_children[i], null);
                }
            }
            // CREATE THE SUB-COMPS
            //
            int max = DateEditor.this._fieldCount;
            // Each new child records its Calendar field and its position, and is announced as
            // added.
            _children = new Accessible[max];
            for (int i = 0; i < max; i++) {
                _children[i] = new AccessibleDateField(DateEditor.this._fields[i], i);
                firePropertyChange(AccessibleContext.ACCESSIBLE_CHILD_PROPERTY,
                                   null, (Object)_children[i]);
            }
        }
    }


    private class AccessibleDateField extends AccessibleContext implements Accessible, AccessibleAction, AccessibleValue, AccessibleComponent {
        /**
         * Exposes one date field as an accessible label. _field is the Calendar field it edits,
         * and _index is its position in the pattern and in the parent's child array.
         */
        public AccessibleDateField(int field, int index) {
            _field = field;
            _index = index;
        }

        public Accessible getAccessibleParent() {
            return DateEditor.this;
        }

        public AccessibleContext getAccessibleContext() {
            return this;
        }

        public String getAccessibleName() {
            // A name set explicitly wins. Otherwise the name is the field's own text cut from the
            // formatted date, for example "05" for the minutes of "3:05 PM".
            String name = super.getAccessibleName();
            if (name != null) {
                return name;
            }
            StringBuffer sb = new StringBuffer();
            FieldPosition pos = _getFieldPosition(sb, _index);
            String value = sb.toString();
            if ((value == null) || (pos.getBeginIndex() == -1) ||
                (pos.getEndIndex() == -1)) {
                return null;
            }
            return value.substring(pos.getBeginIndex(), pos.getEndIndex());
        }

        public String getAccessibleDescription() {
            String description = super.getAccessibleDescription();
            if (description != null) {
                return description;
            }
            // Falls back to the translated description of the Calendar field, looked up in the
            // editor's locale.
            return DateEditor.getDescription(_field,
                                             LocaleUtils.getDefaultableLocale(DateEditor.this));
        }

        public AccessibleRole getAccessibleRole() {
            // Fields are exposed as labels.
            return AccessibleRole.LABEL;
        }

        public AccessibleStateSet getAccessibleStateSet() {
            Accessible parent = getAccessibleParent();
            AccessibleContext pc = parent.getAccessibleContext();
            // Starts from the parent's state set and adds selection and focus only for the
            // selected field. Focus is removed from the other fields even though the editor itself
            // has it.
            AccessibleStateSet set = pc.getAccessibleStateSet();
            set.add(AccessibleState.SELECTABLE);
            if (_index == DateEditor.this._currentField) {
                set.add(AccessibleState.SELECTED);
                if (DateEditor.this.hasFocus()) {
                    set.add(AccessibleState.FOCUSED);
                }
            } else if (set.contains(AccessibleState.FOCUSED)) {
                set.remove(AccessibleState.FOCUSED);
            }

            if (set.contains(AccessibleState.ENABLED)) {
                set.add(AccessibleState.EDITABLE);
            }
            set.add(AccessibleState.SINGLE_LINE);
            return set;
        }

        public int getAccessibleIndexInParent() {
            return _index;
        }

        public int getAccessibleChildrenCount() {
            return 0;
        }

        public Accessible getAccessibleChild(int i) {
            return null;
        }

        public Locale getLocale() throws IllegalComponentStateException {
            return DateEditor.this.getLocale();
        }

        public AccessibleAction getAccessibleAction() {
            return this;
        }

        public int getAccessibleActionCount() {
            // Each field offers only increment and decrement. Moving between fields is an action
            // of the parent.
            return 2;
        }

        public String getAccessibleActionDescription(int i) {
            Locale locale =
                LocaleUtils.getTranslationLocale(LocaleUtils.getDefaultableLocale(DateEditor.this));
            ResourceBundle res =
                ResourceBundle.getBundle(_RESOURCE_BUNDLE, locale);
            switch (i) {
            case 0:
                return res.getString(_INCREMENT_KEY);
            case 1:
                return res.getString(_DECREMENT_KEY);
            default:
                return null;
            }
        }

        public boolean doAccessibleAction(int i) {
            switch (i) {
            case 0:
                if (!DateEditor.this._spinButton.isIncrementEnabled()) {
                    return false;
                }
                // The field is selected before rolling, because rollCurrentField always acts on
                // the selected field.
                DateEditor.this._setCurrentField(this._index);
                DateEditor.this.rollCurrentField(true);
                break;
            case 1:
                if (!DateEditor.this._spinButton.isDecrementEnabled()) {
                    return false;
                }
                DateEditor.this._setCurrentField(this._index);
                DateEditor.this.rollCurrentField(false);
                break;
            default:
                return false;
            }
            return true;
        }

        public AccessibleComponent getAccessibleComponent() {
            return this;
        }

        public AccessibleValue getAccessibleValue() {
            // Only fields whose formatted text parses as an integer expose a value. A month shown
            // as text, for example, returns null.
            if (!DateEditor.this._isIntegerField(this._index)) {
                return null;
            }

            return this;
        }

        public Number getCurrentAccessibleValue() {
            return IntegerUtils.getInteger(DateEditor.this.getCalendar().get(_field));
        }

        /**
         * Writes into the calendar and then sets the resulting date, so _date, range checking
         * and property events are updated.
         */
        public boolean setCurrentAccessibleValue(Number n) {
            Calendar cal = DateEditor.this.getCalendar();
            // Calendar.set does not check the number, so an out-of-range value is left to the
            // calendar's lenient handling before setDate clamps the date.
            cal.set(_field, n.intValue());
            DateEditor.this.setDate(cal.getTime());
            return true;
        }

        public Number getMinimumAccessibleValue() {
            // The bounds are the calendar's overall limits for the field, such as 0 to 59 for
            // MINUTE, not limits based on the min and max dates.
            return IntegerUtils.getInteger(DateEditor.this.getCalendar().getMinimum(_field));
        }

        public Number getMaximumAccessibleValue() {
            return IntegerUtils.getInteger(DateEditor.this.getCalendar().getMaximum(_field));
        }

        public Color getBackground() {
            return DateEditor.this.getBackground();
        }

        public void setBackground(Color c) {
            DateEditor.this.setBackground(c);
        }

        public Color getForeground() {
            return DateEditor.this.getForeground();
        }

        public void setForeground(Color c) {
            DateEditor.this.setForeground(c);
        }

        public Cursor getCursor() {
            Cursor cursor = DateEditor.this.getCursor();
            if (cursor == null) {
                cursor = Cursor.getDefaultCursor();
            }
            return cursor;
        }

        public void setCursor(Cursor cursor) {
            DateEditor.this.setCursor(cursor);
        }

        public Font getFont() {
            return DateEditor.this.getFont();
        }

        public void setFont(Font f) {
            DateEditor.this.setFont(f);
        }

        public FontMetrics getFontMetrics(Font f) {
            return DateEditor.this.getFontMetrics(f);
        }

        public boolean isEnabled() {
            return DateEditor.this.isEnabled();
        }

        public void setEnabled(boolean flag) {
            DateEditor.this.setEnabled(flag);
        }

        public boolean isVisible() {
            return DateEditor.this.isVisible();
        }

        public void setVisible(boolean flag) {
            DateEditor.this.setVisible(flag);
        }

        public boolean isShowing() {
            return DateEditor.this.isShowing();
        }

        /**
         * The hit test uses the field's bounds, which are measured relative to the editor.
         */
        public boolean contains(Point p) {
            return getBounds().contains(p);
        }

        public Point getLocationOnScreen() {
            Point p = DateEditor.this.getLocationOnScreen();
            // A null screen location for the editor is passed on as null.
            if (p == null) {
                return null;
            }
            // Offset by the location of the field.
            Point loc = this.getLocation();
            // The field's offset within the editor is added to the editor's screen position.
            p.x += loc.x;
            p.y += loc.y;
            return p;
        }

        public Point getLocation() {
            return this.getFieldBounds().getLocation();
        }

        public void setLocation(Point p) {
            // Fields are drawn inside a lightweight component, so moving or resizing a field
            // through accessibility is ignored.
            ; // cannot be done for LW comp
        }

        public Rectangle getBounds() {
            return this.getFieldBounds();
        }

        public void setBounds(Rectangle r) {
            ; // cannot be done for LW comp
        }

        public Dimension getSize() {
            return this.getFieldBounds().getSize();
        }

        public void setSize(Dimension d) {
            ; // cannot be done for LW comp
        }

        public Accessible getAccessibleAt(Point p) {
            // A field doesn't have children
            return null;
        }

        public boolean isFocusTraversable() {
            return DateEditor.this.isFocusTraversable();
        }

        public void requestFocus() {
            // Focusing a field selects it. Keyboard focus itself stays with the editor.
            DateEditor.this._setCurrentField(_index);
        }

        public void addFocusListener(FocusListener l) {
            // Listeners are kept in a lazily created manager. Nothing in this class dispatches
            // focus events to them.
            if (_focusListeners == null) {
                _focusListeners = new ListenerManager();
            }
            _focusListeners.addListener(l);
        }

        public void removeFocusListener(FocusListener l) {
            if (_focusListeners != null) {
                _focusListeners.removeListener(l);
            }
        }

        private ListenerManager _focusListeners;

        private Rectangle getFieldBounds() {
            // The editor's field bounds are widened by the horizontal border insets and made
            // taller by the vertical ones.
            ImmInsets border = DateEditor.this.getBorderInsets();
            Rectangle fieldBounds = DateEditor.this._getFieldBounds(this._index);

            // Account for the border size.
            fieldBounds.width += border.left + border.right;
            fieldBounds.height += border.top + border.bottom;
            return fieldBounds;
        }

        private int _field;
        private int _index;

    } // End AccessibleDateField


    // ---- PRIVATE ----------------------------------------------------------------

    // Put some margin  between spin bar and text.
    private static final int _LEFT_MARGIN = 2;

    // 1 pixel infront of the spin bar.
    private static final int _GAP = 1;

    private void _paintText(Graphics g, Painter painter) {
        Dimension size = getInnerSize();
        DateEditorUI ui = (DateEditorUI)getUI();
        // paint context
        //
        PaintContext pc = getPaintContext();
        // The spin button's width is taken from the text area. With reading direction 1 the text
        // starts at 0, and otherwise it starts at _textXOffset, past the button.
        int sbw = _spinButton.getSize().width;
        size.width -= sbw; // account for the spin bar
        // The preferred size is computed before painting, presumably so the painter can set up its
        // layout.
        painter.getPreferredSize(pc);
        painter.paint(pc, g,
                      (getActualReadingDirection() == 1) ?
                      0 : _textXOffset,
                      0, size.width, size.height);
    }

    /**
     * Returns the index of the first field whose bounds contain x at the vertical middle, or -1
     * when none does. For a null date every bounds rectangle is empty, so the result is -1.
     */
    private int _getFieldAt(int x) {
        Dimension size = getSize();
        int i, mid;
        mid = size.height / 2;
        for (i = 0; i < _fieldCount; i++) {
            Rectangle r = _getFieldBounds(i);
            if (r.contains(x, mid + 1)) {
                break;
            }
        }
        return (i >= _fieldCount) ? -1 : i;
    }

    /**
     * Formats the date into sb and records where field index begins and ends. For a null date
     * nothing is formatted, so sb stays empty and the position stays at its initial values.
     */
    private FieldPosition _getFieldPosition(StringBuffer sb, int index) {
        DateFormat df = getDateFormat();
        Date date = getDate();
        // _formatFields holds the id that getConstant chose, either a DateFormat or a Calendar
        // field id, to match how FieldPosition reads it.
        FieldPosition pos = new FieldPosition(_formatFields[index]);
        if (!_nullDate) {
            df.format(date, sb, pos);
        }
        return pos;
    }

    private Rectangle _getFieldBounds(int i) {
        // With a null date no text is drawn, so every field is given an empty rectangle at the
        // origin.
        if (_nullDate) {
            // field bounds of a null date are not known
            return new Rectangle(0, 0, 0, 0);
        }

        StringBuffer sb = new StringBuffer();
        FieldPosition pos = _getFieldPosition(sb, i);

        DateEditorUI ui = (DateEditorUI)getUI();
        PaintContext pc = getPaintContext();
        String string = sb.toString();
        if (string != null) {
            // The text is prepared for display in the same way as the painted label, so measured
            // widths match what is drawn.
            string = StringUtils.getDisplayString(string, getLocale(), 1);
        }
        FontMetrics fm = pc.getFontMetrics(pc.getPaintFont());
        int off, len;
        off = pos.getBeginIndex();
        // The x offset is the pixel width of the text before the field, and len is the pixel width
        // of the field itself. For example, in "3:05 PM" the minute field starts after the width
        // of "3:".
        if (off != 0) {
            off = fm.stringWidth(string.substring(0, off));
        }
        len = fm.stringWidth(string.substring(pos.getBeginIndex(), pos.getEndIndex()));
        Painter painter = ui.getTextPainter(this);
        Dimension d = getInnerSize();
        painter.getPreferredSize(pc);
        if (getActualReadingDirection() == 2) {
            // Reading direction 2 mirrors the field across the inner width: x becomes the width
            // minus the field's right edge.
            off = d.width - (off + len);
        } else {
            // Add text inset if needed to offset for no-directionality.
            if (off != 0) {
                // Offset the begin index.
                off += _textXOffset;
            } else {
                // Accomodate for the initial offset.
                //
                len += _textXOffset;
            }
        }
        // Every field spans the full inner height, so hit tests only need the x coordinate.
        return new Rectangle(off, 0, len, d.height);
    }

    private void _paintCurrentField(Graphics g) {
        DateEditorUI ui = (DateEditorUI)getUI();
        Rectangle rect = this._getFieldBounds(_currentField);
        // The clip limits the second, selection-styled paint of the whole text to the selected
        // field.
        g.setClip(rect.x, rect.y, rect.width, rect.height);
        _paintText(g, ui.getSelectionTextPainter(this));

    }

    private void _processKeyPressed(KeyEvent ev) {
        int ocf = _currentField;
        int ncf = ocf;
        int keyCode = ev.getKeyCode();

        // Key flip flop if it's right to left
        //
        if (getActualReadingDirection() == 2) {
            // In reading direction 2 left and right are swapped, so the left arrow still moves to
            // the field shown on the left.
            if (keyCode == KeyEvent.VK_LEFT) {
                keyCode = KeyEvent.VK_RIGHT;
            } else if (keyCode == KeyEvent.VK_RIGHT) {
                keyCode = KeyEvent.VK_LEFT;
            }
        }
        switch (keyCode) {
        case KeyEvent.VK_UP:
        {
            // The arrow is armed so the spin button shows as pressed. Key release and focus loss
            // disarm it.
            if (_spinButton.isIncrementEnabled()) {
                _spinButton.setIncrementArmed(true);
                rollCurrentField(true);
            }
        }
        break;
        case KeyEvent.VK_DOWN:
        {
            if (_spinButton.isDecrementEnabled()) {
                _spinButton.setDecrementArmed(true);
                rollCurrentField(false);
            }
        }
        break;
        case KeyEvent.VK_LEFT:
            // With no selection, left or right selects field 0. At either end the selection stays
            // where it is, without wrapping.
            if (ocf == -1) {
                ncf = 0;
            } else if (ocf != 0) {
                ncf = ocf - 1;
            }
            break;
        case KeyEvent.VK_RIGHT:
            if (ocf == -1) {
                ncf = 0;
            } else if (ocf != _fieldCount - 1) {
                ncf = ocf + 1;
            }
        }
        // The selection events and the repaint happen only when the selected field actually
        // changes.
        if (ncf != ocf) {
            _setCurrentField(ncf);
            repaint();
        }
    }

    private void _processKeyTyped(KeyEvent ev) {
        char ch = ev.getKeyChar();

        // Only digits are handled. They are ignored for fields shown as text, such as a month name
        // or an AM/PM marker.
        if ((ch >= '0') && (ch <= '9')) {
            if (_currentField == -1) {
                _setCurrentField(0);
            }
            if (!_isIntegerField(_currentField)) {
                return;
            }
            int field = _fields[_currentField];
            Calendar cal = getCalendar();
            int value = cal.get(field);
            int min = cal.getMinimum(field);
            int max = cal.getMaximum(field);
            Integer oldValue = IntegerUtils.getInteger(value);
            FieldPosition pos = _getFieldPosition(new StringBuffer(), _currentField);
            // len is the width of the field's current text, raised to at least 2 so that a
            // single-digit field such as "d" can take two typed digits.
            int len = pos.getEndIndex() - pos.getBeginIndex();
            if (len == 1) {
                len++;
            }
            if (field == Calendar.MONTH) {
                // When the calendar numbers months from 0, the range and the current value are
                // shifted up by one to match the 1-based numbers shown on screen. For a Gregorian
                // calendar, 0..11 becomes 1..12.
                if (min == 0) {
                    min++;
                    max++;
                    value++;
                }
            } else if (field == Calendar.HOUR_OF_DAY) {
                // In the PM half a 24-hour value of 13 to 23 is reduced by 12 before new digits
                // are appended. With an AM/PM field, max is raised by one so that 24 passes
                // _checkString and can be handled as midnight below.
                if (_fieldUsed(Calendar.AM_PM) && (cal.get(Calendar.AM_PM) == Calendar.PM)) {
                    if (value >= 12) {
                        value -= 12;
                    }
                }
                if (_fieldUsed(Calendar.AM_PM)) {
                    max++;
                }
            } else if ((field == Calendar.YEAR) &&
                       (len == 2)) {
                // A two-digit year accepts 00 to 99, and the century is worked out below.
                min = 0;
            }

            String newValue = String.valueOf(ch);
            // The current value is padded with zeros to len digits, the typed digit is appended,
            // and the last len digits are tried. For example, minute 5 with '7' typed gives "05" +
            // "7" = "057", which is tried as "57".
            String oldText = IntegerUtils.getString(value);
            int olen = oldText.length();
            if (olen < len) {
                String zeros = "";
                for (int i = 0, dif = (len - olen); i < dif; i++) {
                    zeros += "0";
                }
                oldText = zeros.concat(oldText);
            }
            String vastText = oldText.concat(newValue);
            value = _checkString(vastText.substring(vastText.length() - len), min, max);

            // if the previous lines failed to yeild a value, just use the new character
            // ignoring what is already there
            if (value == -1) {
                // If the shifted text is out of range, the typed digit alone is tried. For
                // example, minute 57 with '8' typed gives "78", which is over 59, so the value
                // becomes 8. If the digit alone also fails, the key is ignored.
                value = _checkString(newValue, min, max);
                if (value == -1) {
                    return;
                }
            }
            // Current values of the fields that can be set.
            //
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int min2 = cal.get(Calendar.MINUTE);
            int sec = cal.get(Calendar.SECOND);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);

            switch (field) {
            case Calendar.HOUR_OF_DAY:
            {
                // Converts the typed 12-hour value back to HOUR_OF_DAY. In PM, 24 or 0 becomes
                // midnight and switches to AM, and 1-11 gets 12 added. In AM, 12 becomes 0.
                if (_fieldUsed(Calendar.AM_PM)) {
                    if (cal.get(Calendar.AM_PM) == Calendar.PM) {
                        // If there is a 12 hour format in effect,
                        // 12 o'clock is the same as midnight.
                        if (value == 24) {
                            // In PM, typing 12 gives 12 + 12 = 24, hours 1 to 11 become 13 to 23,
                            // and 24 or 0 becomes 0 and switches to AM. In AM, 12 becomes 0. For
                            // example, PM with "3" typed gives HOUR_OF_DAY 15.
                            value = 0;
                        }
                        if (value == 0) {
                            cal.set(Calendar.AM_PM, Calendar.AM);
                        } else if (value < 12) {
                            value += 12;
                        }
                    } else {
                        if (value == 12) {
                            value = 0;
                        }
                    }
                }
                hour = value;
                break;
            }
            case Calendar.MINUTE:
                min2 = value;
                break;
            case Calendar.SECOND:
                sec = value;
                break;
            case Calendar.YEAR:
            {
                if (len == 2) {
                    // Guess the century of a two digit year.
                    int y = getDate().getYear();
                    // base century of the current date
                    int y2 = 1900 + (y / 100) * 100;
                    if ((y % 100) < 50) {
                        y2 -= 100;
                    }
                    // For example, if the date is in 2024, y2 is 1900: typing 75 gives 1975, and
                    // typing 30 gives 2030.
                    if (value >= 50) {
                        value = y2 + value;
                    } else {
                        // below 50 belongs to the following century
                        value = y2 + 100 + value;
                    }
                }
                year = value;
                break;
            }
            case Calendar.MONTH:
            {
                // The typed month is 1-based, so it is shifted back by one. A 0 can only pass the
                // range check when the calendar's minimum was not 0, and it is then kept
                // unchanged.
                if (value != 0) {
                    month = value - 1;
                } else {
                    month = value;
                }
                break;
            }
            case Calendar.DAY_OF_MONTH:
                day = value;
                break;
            }

            Date oldDate = _date;
            // This set call keeps milliseconds and the time zone as they were. Day-of-week and
            // millisecond fields fall through without a case, so typing into them leaves the date
            // unchanged.
            cal.set(year, month, day, hour, min2, sec);
            _date = cal.getTime();
            _nullDate = (_date == null);
            // Passing false rewrites the calendar only if the date was clamped to the minimum or
            // maximum.
            _date = _checkMinMax(_date, false); // update value if not changed
            _firePropertyChanged(PROPERTY_DATE, oldDate, _date);
            _fireAccessibleValue(oldValue, IntegerUtils.getInteger(cal.get(field)));
            repaint();
        }
    }

    private void _processKeyReleased(KeyEvent ev) {
        // Release what we have pressed.
        //
        switch (ev.getKeyCode()) {
        case KeyEvent.VK_UP:
            _spinButton.setIncrementArmed(false);
            break;
        case KeyEvent.VK_DOWN:
            _spinButton.setDecrementArmed(false);
        }
    }

    /**
     * Clamps the date into the min/max range and sets the spin arrows to match. A date equal to a
     * bound already counts as at the limit, so that arrow is disabled. When changed ends up true
     * the calendar is reset to the returned date.
     */
    private Date _checkMinMax(Date date, boolean changed) {
        if ((_minimum != null) && (date.before(_minimum) || date.equals(_minimum))) {
            date = _minimum;
            changed = true;
            _spinButton.setDecrementEnabled(false); // can't go any lower
        } else if (!_spinButton.isDecrementEnabled()) {
            _spinButton.setDecrementEnabled(true);
        }
        if ((_maximum != null) && (date.after(_maximum) || date.equals(_maximum))) {
            date = _maximum;
            changed = true;
            _spinButton.setIncrementEnabled(false); // can't go any higher
        } else if (!_spinButton.isIncrementEnabled()) {
            _spinButton.setIncrementEnabled(true);
        }

        if ((_minimum != null) && (_maximum != null)) {
            // With equal bounds only one date is allowed, so both arrows are disabled and the date
            // is forced to that value.
            if (_minimum.equals(_maximum)) {
                date = _minimum;
                changed = true;
                _spinButton.setDecrementEnabled(false);
                _spinButton.setIncrementEnabled(false);
            }
        }
        if (changed) {
            _calendar.setTime(date);
        }
        return date;
    }

    /**
     * Returns the parsed value only if it lies in [min, max], and -1 for text that does not parse
     * or is out of range. For example, "78" with a range of 0 to 59 gives -1.
     */
    private int _checkString(String str, int min, int max) {
        int value = -1;
        try {
            value = Integer.parseInt(str);
        } catch (NumberFormatException nfe) {
            return -1;
        }
        if ((value < min) || (value > max)) {
            return -1;
        }

        return value;
    }

    /**
     * A field counts as an integer field when its formatted text parses as an integer, so "MM"
     * does while "MMM" does not.
     */
    private boolean _isIntegerField(int i) {
        DateFormat df = getDateFormat();
        Date date = getDate();
        FieldPosition pos = new FieldPosition(_formatFields[i]);
        String value = df.format(date, new StringBuffer(), pos).toString();
        value = value.substring(pos.getBeginIndex(), pos.getEndIndex());
        try {
            Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    private void _parseDateFormat() {
        // Fills the field tables in the order the letters appear in the pattern. For example,
        // "h:mm a" gives hour, minute and AM/PM at indices 0 to 2.
        String pattern =
            ((SimpleDateFormat)getDateFormat()).toPattern();
        StringCharacterIterator sci = new StringCharacterIterator(pattern);
        char ch;
        int i;
        int count = 0;
        for (i = 0; i < _fields.length; i++) {
            // Unused slots are cleared to -1. Thirteen pattern letters are handled and each can
            // add at most one entry, so count never goes past the array size of 13.
            _fields[i] = -1;
            _formatFields[i] = -1;
        }

        boolean yearPresent, monthPresent, dayOfWeekPresent, dayOfMonthPresent;
        boolean amPmPresent, hour24odPresent, minutePresent, secondPresent;
        boolean hour12edPresent, millisecondPresent, hour24edPresent, zonePresent;
        boolean hour12odPresent;

        yearPresent = monthPresent = dayOfWeekPresent = dayOfMonthPresent = false;
        amPmPresent = hour24odPresent = minutePresent = secondPresent = false;
        hour12edPresent = millisecondPresent = hour24edPresent = zonePresent = false;
        hour12odPresent = false;

        for (ch = sci.first(); ch != '\uffff'; ch = sci.next()) {
            switch (ch) {
            // Text between single quotes is literal and is skipped, so letters inside it do not
            // create fields.
            case '\'':
                while ((ch = sci.next()) != '\'') {
                    ;
                }
                break;
            case 'y':
            {
                // Only the first run of each letter adds a field. A repeated letter, as in "yyyy",
                // or a second occurrence elsewhere in the pattern adds nothing.
                if (!yearPresent) {
                    _fields[count] = Calendar.YEAR;
                    _formatFields[count++] = getConstant(_YEAR);
                    yearPresent = true;
                }
                break;
            }
            case 'M':
                if (!monthPresent) {
                    _fields[count] = Calendar.MONTH;
                    _formatFields[count++] = getConstant(_MONTH);
                    monthPresent = true;
                }
                break;
            case 'E':
                if (!dayOfWeekPresent) {
                    _fields[count] = Calendar.DAY_OF_WEEK;
                    _formatFields[count++] = getConstant(_DAY_OF_WEEK);
                    dayOfWeekPresent = true;
                }
                break;
            case 'd':
                if (!dayOfMonthPresent) {
                    _fields[count] = Calendar.DAY_OF_MONTH;
                    _formatFields[count++] = getConstant(_DAY);
                    dayOfMonthPresent = true;
                }
                break;
            case 'a':
                if (!amPmPresent) {
                    _fields[count] = Calendar.AM_PM;
                    _formatFields[count++] = getConstant(_AM_PM);
                    amPmPresent = true;
                }
                break;
            case 'H':
                if (!hour24odPresent) {
                    _fields[count] = Calendar.HOUR_OF_DAY;
                    _formatFields[count++] = getConstant(_HOUR_OF_DAY0);
                    hour24odPresent = true;
                }
                break;
            case 'm':
                if (!minutePresent) {
                    _fields[count] = Calendar.MINUTE;
                    _formatFields[count++] = getConstant(_MINUTE);
                    minutePresent = true;
                }
                break;
            case 's':
                if (!secondPresent) {
                    _fields[count] = Calendar.SECOND;
                    _formatFields[count++] = getConstant(_SECOND);
                    secondPresent = true;
                }
                break;
            case 'S':
                if (!millisecondPresent) {
                    _fields[count] = Calendar.MILLISECOND;
                    _formatFields[count++] = getConstant(_MILLISECOND);
                    millisecondPresent = true;
                }
                break;
            case 'z':
                if (!zonePresent) {
                    _fields[count] = Calendar.ZONE_OFFSET;
                    _formatFields[count++] = getConstant(_ZONE);
                    zonePresent = true;
                }
                break;
            case 'K':
                if (!hour12edPresent) {
                    // The letters K, k and h, like H, all edit HOUR_OF_DAY and differ only in
                    // their FieldPosition id. Typed hours are converted back through the AM/PM
                    // logic in _processKeyTyped.
                    _fields[count] = Calendar.HOUR_OF_DAY;
                    _formatFields[count++] = getConstant(_HOUR0);
                    hour12edPresent = true;
                }
                break;
            case 'k':
                if (!hour24edPresent) {
                    _fields[count] = Calendar.HOUR_OF_DAY;
                    _formatFields[count++] = getConstant(_HOUR_OF_DAY1);
                    hour24edPresent = true;
                }
                break;
            case 'h':
                if (!hour12odPresent) {
                    _fields[count] = Calendar.HOUR_OF_DAY;
                    _formatFields[count++] = getConstant(_HOUR1);
                    hour12odPresent = true;
                }
                break;
            default:
                break;
            }
        }
        _fieldCount = count;
        // The accessible children are rebuilt because the number and order of fields may have
        // changed.
        _createAccessibleChildren();
    }

    private boolean _fieldUsed(int field) {
        // Linear search of the parsed fields. Because every hour letter maps to HOUR_OF_DAY, only
        // the AM_PM and HOUR_OF_DAY checks can tell different hour styles apart.
        int i;
        for (i = 0; i < _fieldCount; i++) {
            if (_fields[i] == field) {
                break;
            }
        }
        return i != _fieldCount;
    }

    private void _firePropertyChanged(String propertyName, Object oldValue, Object newValue) {
        if (_propertySupport != null) {
            _propertySupport.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    int getPreviousField(int field) {
        // Returns the previous index, stopping at 0. From no selection (-1) it returns 0.
        int retVal = field;
        if (field == -1) {
            retVal = 0;
        } else if (field != 0) {
            retVal = field - 1;
        }
        return retVal;
    }

    int getNextField(int field) {
        // Returns the next index, stopping at the last field. From no selection (-1) it returns 0.
        int retVal = field;
        if (field == -1) {
            retVal = 0;
        } else if (field != _fieldCount - 1) {
            retVal = field + 1;
        }
        return retVal;
    }

    /**
     * The only place the selection changes. The index is not range-checked, so callers pass -1 or
     * a valid field index.
     */
    void _setCurrentField(int newField) {
        Calendar cal = getCalendar();
        int oldField = _currentField;
        // The old value is read before the index changes.
        Integer oldValue =
            _currentField == -1 ? null : IntegerUtils.getInteger(cal.get(_fields[_currentField]));

        _currentField = newField;
        // We must reset the accelerator to make sure it doesn't go
        // any faster.
        //
        SpinAccelerator accel = null;
        int field = -1;
        if (_currentField != -1) {
            field = _fields[_currentField];
            int min = cal.getMinimum(field);
            // The accelerator is rebuilt for the new field's full range, for example 60 steps for
            // MINUTE, so a held spin speeds up again from its starting rate.
            accel = SpinAccelerator.createDefaultAccelerator(cal.getMaximum(field) - min + 1);
            _spinButton.setAccelerator(accel);
            Integer newValue = IntegerUtils.getInteger(cal.get(field));
        }
        // Selection, active-descendant and focus events all fire on every call, including when the
        // index does not change.
        _fireAccessibleSelection(oldField, _currentField);
        _fireAccessibleActive(oldField, _currentField);
        _fireAccessibleFocus(oldField, _currentField);
    }

    private void _fireAccessibleSelection(int oldField, int newField) {
        AccessibleContext ac = accessAccessibleContext();
        if (ac != null) {
            // The selection event reports only whether a field is selected before and after, not
            // which one.
            ac.firePropertyChange(AccessibleContext.ACCESSIBLE_SELECTION_PROPERTY,
                                  (oldField == -1) ? Boolean.FALSE : Boolean.TRUE,
                                  (newField == -1) ? Boolean.FALSE : Boolean.TRUE);
        }
    }

    private void _fireAccessibleActive(int oldField, int newField) {
        // Report the change of the active child.
        //
        AccessibleContext ac = accessAccessibleContext();
        if (ac != null) {
            ac.firePropertyChange(AccessibleContext.ACCESSIBLE_ACTIVE_DESCENDANT_PROPERTY,
                                  (oldField == -1) ? null : ac.getAccessibleChild(oldField),
                                  (newField == -1) ? null : ac.getAccessibleChild(newField));
        }
    }

    private void _fireAccessibleFocus(int oldField, int newField) {
        // Reset the focus state of the respective children.
        //
        AccessibleContext ac = accessAccessibleContext();
        if (ac != null) {
            if (oldField != -1) {
                // The previously selected field loses FOCUSED and the new one gains it, which
                // matches how AccessibleDateField reports its state.
                AccessibleContext cc = ac.getAccessibleChild(oldField).getAccessibleContext();
                cc.firePropertyChange(AccessibleContext.ACCESSIBLE_STATE_PROPERTY,
                                      AccessibleState.FOCUSED,
                                      null);
            }
            if (newField != -1) {
                AccessibleContext cc = ac.getAccessibleChild(newField).getAccessibleContext();
                cc.firePropertyChange(AccessibleContext.ACCESSIBLE_STATE_PROPERTY,
                                      null,
                                      AccessibleState.FOCUSED);
            }
        }
    }


    private void _fireAccessibleValue(Number oldValue, Number newValue) {
        // The value change is reported on the selected child, so callers must fire it while the
        // edited field is still selected.
        if (_currentField != -1) {
            AccessibleContext ac = accessAccessibleContext();
            if (ac != null) {
                AccessibleContext cc = ac.getAccessibleChild(this._currentField).getAccessibleContext();
                cc.firePropertyChange(AccessibleContext.ACCESSIBLE_VALUE_PROPERTY,
                                      oldValue, newValue);
            }
        }
    }

    private void _createAccessibleChildren() {
        AccessibleContext ac = accessAccessibleContext();
        // Children are rebuilt only when an accessible context exists. A context created later
        // builds its own children in its constructor.
        if ((ac != null) && (ac instanceof Access)) {
            ((Access)ac).__createChildren();
        }
    }


    // Field ids handed to FieldPosition for the _AM_PM .. _DAY_OF_WEEK
    // indices. getConstant() picks the table that matches how FieldPosition
    // interprets its field id.
    //
    // DateFormat field ids.
    private static final int[] _DATE_FORMAT_ARRAY =
        {
        DateFormat.AM_PM_FIELD,
        DateFormat.TIMEZONE_FIELD,
        DateFormat.YEAR_FIELD,
        DateFormat.MONTH_FIELD,
        DateFormat.DATE_FIELD,
        DateFormat.HOUR_OF_DAY0_FIELD,
        DateFormat.HOUR1_FIELD,
        DateFormat.MINUTE_FIELD,
        DateFormat.SECOND_FIELD,
        DateFormat.MILLISECOND_FIELD,
        DateFormat.HOUR_OF_DAY1_FIELD,
        DateFormat.HOUR0_FIELD,
        DateFormat.DAY_OF_WEEK_FIELD
        };

    // Calendar field ids.
    private static final int[] _CALENDAR_ARRAY =
        {
        Calendar.AM_PM,
        Calendar.ZONE_OFFSET,
        Calendar.YEAR,
        Calendar.MONTH,
        Calendar.DAY_OF_MONTH,
        Calendar.HOUR_OF_DAY,
        Calendar.HOUR,
        Calendar.MINUTE,
        Calendar.SECOND,
        Calendar.MILLISECOND,
        Calendar.HOUR_OF_DAY,
        Calendar.HOUR,
        Calendar.DAY_OF_WEEK
        };

    /**
     * Chooses the id table once, based on how FieldPosition treats DateFormat.AM_PM_FIELD. In
     * "h:mm a" the AM/PM text never starts at index 0, so a begin index of 0 means that id was not
     * matched and the Calendar field ids are used instead.
     */
    private static int getConstant(int i) {
        if (_constantArray == null) {
            SimpleDateFormat format = new SimpleDateFormat("h:mm a");
            Calendar calendar = Calendar.getInstance();
            FieldPosition pos = new FieldPosition(DateFormat.AM_PM_FIELD);
            StringBuffer sb = new StringBuffer();
            format.format(calendar.getTime(), sb, pos);
            if (pos.getBeginIndex() == 0) {
                _constantArray = _CALENDAR_ARRAY;
            } else {
                _constantArray = _DATE_FORMAT_ARRAY;
            }
        }
        return _constantArray[i];

    }

    /**
     * Created only when the first property-change listener is added.
     */
    private PropertyChangeSupport _propertySupport;
    /**
     * Shared with the format and written by every edit. _date and the calendar's time are kept
     * equal except while the date is null.
     */
    private Calendar _calendar;
    private DateFormat _dateFormat;
    private Date _date;
    // valid range for the date
    private Date _maximum;
    /**
     * Optional inclusive bounds. The setters keep the minimum at or below the maximum.
     */
    private Date _minimum;
    private SpinButton _spinButton;
    /**
     * Index of the selected field, into _fields and _formatFields, or -1 when no field is
     * selected.
     */
    private int _currentField;
    /**
     * Number of valid entries at the front of _fields and _formatFields.
     */
    private int _fieldCount;
    // Calendar fields for the given id string
    private int[] _fields = new int[13];
    // Calendar field for the SimpleDateFormat FieldPosition
    private int[] _formatFields = new int[13];

    // Text x origin.
    private int _textXOffset;

    /**
     * True when the format or calendar was defaulted rather than passed in. updateLocale replaces
     * only the defaulted ones.
     */
    private boolean _defaultDateFormat;
    private boolean _defaultCalendar;
    /**
     * True when no date is set. Painting, field bounds, rolls and spins then do nothing or use
     * empty values until focus fills in a default date.
     */
    private boolean _nullDate;

}
