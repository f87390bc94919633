package oracle.dbtools.raptor.timesten.dialogs.table;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.timesten.Messages;
import oracle.dbtools.raptor.timesten.dialogs.DialogBase;
import oracle.dbtools.raptor.utils.DBObject;

/**
 * Update the table's statistics panel.
 */
public class UpdateTableStatisticsPanel extends DialogBase {
	private int theRow = 0;

	private JCheckBox theInvCmdCheckBox;
	private boolean theInvCmdFlag;

	private boolean forALLTables = false;

	// Interval Type(enumeration).

	private JComboBox theIntvlTypeComboBox;

	/**
	 * The declaration order matters: getSql sends ordinal(), so COMPLETE_INTERVAL is sent as 0 and
	 * SINGLE_INTERVAL as 1.
	 */
	private enum IntervalType {
		COMPLETE_INTERVAL("Complete interval"),
		SINGLE_INTERVAL("Single interval");

		private IntervalType(String theTag) {
			this.theTag = theTag;
		}

		private String getTheTag() {
			return this.theTag;
		}

		/**
		 * Fetches the tags.
		 * 
		 * @return {@code String[]}.
		 */
		private static String[] getTheTags() {
			/** Tags. */
			String[] tags;
			/** Interval type values */
			IntervalType[] iTypes;
			/** Constants index iterator. */
			int tieIdx = 0;

			iTypes = IntervalType.values();
			tags = new String[iTypes.length];

			for (IntervalType constant : iTypes) {
				tags[tieIdx] = constant.getTheTag();
				tieIdx++;
			}

			return tags;
		}

		private final String theTag;
	};

	private IntervalType theIntervalType = IntervalType.COMPLETE_INTERVAL;

	/**
	 * Constructor.
	 * 
	 * @param dbObject
	 *            The {@code DBObject}.
	 */
	public UpdateTableStatisticsPanel(DBObject dbObject,
			boolean forALLTables_) {
		super(dbObject, null, "UpdateTableStatisticsPanel");
		forALLTables = forALLTables_;
	}

	@Override
	protected void initGUI() {
		setLayout(gridbag);

		addOwnerAndName(_dict);

		// Invalidate Command Reference checkbox...

		// Setup Invalidate Ref. Command JCheckBox.

		theInvCmdCheckBox = new JCheckBox();
		theInvCmdCheckBox.setMnemonic(StringUtils
				.getMnemonicKeyCode(Messages.getString("UpdateTableStatisticsPanel.invalidateRefCommands")));
		// Only SELECTED and DESELECTED update theInvCmdFlag; any other state change is ignored.
		// The flag starts false, matching the unticked box.
		theInvCmdCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ie) {
				// Test for the "right" event source...
				if (ie.getSource() != theInvCmdCheckBox) {
					return;
				}

				int state = ie.getStateChange();

				// Test for a logical state change...
				if ((state != ItemEvent.DESELECTED)
						&& (state != ItemEvent.SELECTED)) {
					return;
				}

				// Act on the change in state...
				theInvCmdFlag = (state == ItemEvent.SELECTED);
			}
		});

		// Invalidate Command check box, laid out with its label in a row panel.
		JPanel panel1 = new JPanel();
		BoxLayout layout = new BoxLayout(panel1, BoxLayout.LINE_AXIS);
		panel1.setLayout(layout);
		panel1.add(new JLabel(StringUtils
				.stripMnemonic(Messages.getString("UpdateTableStatisticsPanel.invalidateRefCommands")) + ' '));
		panel1.add(theInvCmdCheckBox);
		addRow(panel1);

		// Setup Interval type JComboBox...

		theIntvlTypeComboBox = new JComboBox<String>(
				IntervalType.getTheTags());

		// Index 0 is COMPLETE_INTERVAL, which keeps the combo box in step with theIntervalType's
		// initial value.
		theIntvlTypeComboBox.setSelectedIndex(0);

		// Interval Type JCombobox action handler.
		// If the Single Interval item is selected the type is set to
		// Single Interval, else the type will be Complete Interval
		theIntvlTypeComboBox.addActionListener(new ActionListener() {
			/**
			 * {@inheritDoc}
			 */
			public void actionPerformed(ActionEvent ae) {
				String selValue;

				if (ae.getSource() == theIntvlTypeComboBox) {
					selValue = (String) theIntvlTypeComboBox.getSelectedItem();

					// The match is on the tag text, so the tags must stay unique; any other text
					// falls back to COMPLETE_INTERVAL.
					if (selValue.equals(IntervalType.SINGLE_INTERVAL
							.getTheTag())) {
						theIntervalType = IntervalType.SINGLE_INTERVAL;
					} else {
						theIntervalType = IntervalType.COMPLETE_INTERVAL;
					}
				}
			}
		});

		// Interval Type Label...

		String precisionLabel = Messages.getString("UpdateTableStatisticsPanel.intervalTypeForTableStat");
		addRow(precisionLabel);
		addRow((Component) null, theIntvlTypeComboBox);

		// A single placeholder text field, paired with the single blank value that getValues
		// returns.
		_textValues.add(new JTextField());
		setSize(getPreferredSize());
		setBackground(UIManager.getColor("EWTDialog.background"));
	}

	@Override
	public List<String> getValues() {
		List<String> qList = new ArrayList<String>();
		qList.add(new String(" "));
		return qList;
	}

	@Override
	public String getSql() {
		StringBuffer sb = new StringBuffer(256);
		String spaces = "                      ";

		// An empty table name asks for statistics on all tables; otherwise #OBJECT_OWNER# and
		// #OBJECT_NAME# are placeholders for the selected object.
		if (forALLTables)
			sb.append("CALL TTOPTUPDATESTATS('', \n");
		else
			sb.append("CALL TTOPTUPDATESTATS('#OBJECT_OWNER#.#OBJECT_NAME#', \n");
		sb.append(spaces);
		sb.append(theInvCmdFlag ? "1" : "0");
		sb.append(",\n");
		sb.append(spaces);
		// For example, a ticked box with Single interval gives the arguments 1 and 1.
		sb.append(theIntervalType.ordinal());
		// The statement ends in the marker #0#.
		sb.append(")#0#");

		return sb.toString();
	}
}
