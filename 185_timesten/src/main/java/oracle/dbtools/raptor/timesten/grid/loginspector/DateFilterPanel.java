/*
 * A filter row that lets the user pick a begin and an end date-time, each through its own modal
 * calendar dialog opened by a button that then shows the chosen value. A bound counts as set only
 * after its dialog is confirmed with OK, which sets the matching flag. addFilterToLatest adds the
 * range to the inherited filter only when both bounds are set and begin is strictly before end,
 * and returns false otherwise.
 */
package oracle.dbtools.raptor.timesten.grid.loginspector;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.ide.Ide;
import oracle.ide.util.IdeUtil;
import oracle.javatools.ui.calendar.CalendarPanel;

public class DateFilterPanel extends TTLogEntryFilterPanel {
    private JLabel beginDateLbl;
    private JLabel endDateLbl;
    private CalendarPanel beginDate;
    private CalendarPanel endDate;
    private JButton beginDateBtn;
    private JButton endDateBtn;
    private JEWTDialog dateHourPicker1Dialog;
    private JEWTDialog dateHourPicker2Dialog;

    /**
     * Set to true only when the matching dialog is confirmed with OK, and never cleared here, so
     * the calendar's initial "now" value does not count as a chosen bound.
     */
    private boolean beginDateSet;
    private boolean endDateSet;

    /**
     * Text shown on a button after a confirmed pick: two-digit day, month and year, then hours,
     * minutes, seconds and milliseconds.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yy HH:mm:ss.SSS");

    public DateFilterPanel() {
        super();
        setLayout(new GridBagLayout());
        beginDateBtn = new JButton(Messages.getString("TimesTenGrid.selectInstancesMenuItem"));
        endDateBtn = new JButton(Messages.getString("TimesTenGrid.selectInstancesMenuItem"));

        beginDate = new CalendarPanel();
        endDate = new CalendarPanel();

        // The minimum size is pinned to the preferred size so the grid layout cannot squeeze a
        // calendar below its natural size.
        beginDate.setMinimumSize(beginDate.getPreferredSize());
        endDate.setMinimumSize(endDate.getPreferredSize());

        // Both calendars start at the construction time, with time editing on so a time of day can
        // be picked as well as a day.
        beginDate.setSelectedDate(new Date());
        beginDate.setShowTime(true);
        beginDate.setEditTime(true);
        endDate.setSelectedDate(new Date());
        endDate.setShowTime(true);
        endDate.setEditTime(true);
        beginDateLbl = new JLabel(Messages.getString("TimesTenGrid.LogBeginDate"));
        endDateLbl = new JLabel(Messages.getString("TimesTenGrid.LogEndDate"));
		// Each calendar lives in its own dialog; because closing only hides it, the same dialog
		// and calendar are reused on every button press.
		dateHourPicker1Dialog = UIUtils.createPanelDialog(beginDate, "Begin date", null);
		dateHourPicker2Dialog = UIUtils.createPanelDialog(endDate, "End date", null);
		dateHourPicker1Dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		dateHourPicker1Dialog.setButtonMask(3);
		dateHourPicker1Dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		dateHourPicker2Dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		dateHourPicker2Dialog.setButtonMask(3);
		dateHourPicker2Dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        // setVisible on an application-modal dialog blocks until it closes, so isOked is read only
        // after the user is done; the date is saved first so a cancel can restore it.
        beginDateBtn.addActionListener(event -> {
        	IdeUtil.centerWindow(Ide.getMainWindow(), dateHourPicker1Dialog);
			Date previousBegin = beginDate.getSelectedDates()[0];
			dateHourPicker1Dialog.setVisible(true);
			// On cancel the button text and flag stay as they were, and the calendar is put back
			// to the date it held before the dialog opened.
			if(dateHourPicker1Dialog.isOked()) {
				beginDateSet=true;
				beginDateBtn.setText(DATE_FORMAT.format(beginDate.getSelectedDates()[0]));			
			} else {
				beginDate.setSelectedDate(previousBegin);
			}
		});
        endDateBtn.addActionListener(event -> {
			IdeUtil.centerWindow(Ide.getMainWindow(), dateHourPicker2Dialog);
			Date previousEnd = endDate.getSelectedDates()[0];
			dateHourPicker2Dialog.setVisible(true);
			if(dateHourPicker2Dialog.isOked()) {
				endDateSet=true;
				endDateBtn.setText(DATE_FORMAT.format(endDate.getSelectedDates()[0]));			
			} else {
				endDate.setSelectedDate(previousEnd);
			}
		});
        // One row of five cells: the labels keep their natural width, and the two date buttons
        // share the extra width through weight 1.0 and horizontal fill.
        add(beginDateLbl, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        add(beginDateBtn, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        add(endDateLbl, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        add(endDateBtn, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        // removeThisFilter is inherited from the superclass and sits at the right end of the row.
        add(removeThisFilter, new GridBagConstraints(4, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_END,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        setNames();
    }

    /**
     * Rejects the range when either bound is unconfirmed or when the dates are equal, since
     * before() is strict; for example a begin and end of the same millisecond returns false.
     */
    @Override
    protected boolean addFilterToLatest() {
    	if (beginDateSet && endDateSet) {
			if (beginDate.getSelectedDates()[0].before(endDate.getSelectedDates()[0])) {
				filter.addDateRange(beginDate.getSelectedDates()[0], endDate.getSelectedDates()[0]);
			} else
				return false;
		} else
			return false;
		return true;
    }

    /**
     * Gives each component a name; the labels reuse their localized text as the name.
     */
    private void setNames() {
        beginDateLbl.setName(Messages.getString("TimesTenGrid.LogBeginDate"));
        endDateLbl.setName(Messages.getString("TimesTenGrid.LogEndDate"));
        beginDate.setName("beginDate");
        endDate.setName("endDate");
        beginDateBtn.setName(Messages.getString("TimesTenGrid.selectInstancesMenuItem"));
        endDateBtn.setName("endDateBtn");
    }
}
