package oracle.dbtools.scheduler.panels.common.repeatinterval.component;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.Time;

/**
 * A time picker: spinners for the hour (when singleModel_), minute and second, the buttons Add, Del
 * and Clear (their action commands, handled by the subclass), and the hours, minutes and seconds
 * chosen, each part kept on its own.
 */
public class TimePanel extends PropertyBasedPanel implements ActionListener {
    protected final boolean singleModel;
    protected final boolean singleMode;
    protected final JSpinner hourSpinner =
        new JSpinner(new SpinnerNumberModel(0, 0, RepeatIntervalModel.MAX_HOUR_VALUE, 1));
    protected final JSpinner minuteSpinner =
        new JSpinner(new SpinnerNumberModel(0, 0, RepeatIntervalModel.MAX_MINUTE_VALUE, 1));
    protected final JSpinner secondSpinner =
        new JSpinner(new SpinnerNumberModel(0, 0, RepeatIntervalModel.MAX_SECOND_VALUE, 1));
    protected final Map<Time.ComponentType, TreeSet<Integer>> selections =
        new EnumMap<>(Time.ComponentType.class);
    protected final Map<Time.ComponentType, JLabel> selectionLabels =
        new EnumMap<>(Time.ComponentType.class);

    public TimePanel(Properties pageProperties_, boolean singleModel_, boolean singleMode_,
            boolean editable_, Time[] selectedTimes_) {
        super(pageProperties_);
        singleModel = singleModel_;
        singleMode = singleMode_;
        setLayout(new GridLayout(0, 1));
        JPanel pick = new JPanel(new FlowLayout(FlowLayout.LEFT));
        if (singleModel_) {
            pick.add(hourSpinner);
        }
        pick.add(minuteSpinner);
        pick.add(secondSpinner);
        add(pick);
        if (editable_) {
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
            for (String cmd : new String[] { "Add", "Del", "Clear" }) {
                JButton b = new JButton(cmd);
                b.setActionCommand(cmd);
                b.addActionListener(this);
                buttons.add(b);
            }
            add(buttons);
        }
        for (Time.ComponentType type : Time.ComponentType.values()) {
            selections.put(type, new TreeSet<>());
            JLabel label = new JLabel();
            selectionLabels.put(type, label);
            if (singleModel_ || type != Time.ComponentType.HOUR) {
                add(label);
            }
        }
        if (selectedTimes_ != null) {
            for (Time t : selectedTimes_) {
                changeSelection(t, true);
            }
        }
        showSelections();
    }

    /** The time set in the spinners (the hour null where it is not picked). */
    public Time getClauseElement() {
        for (JSpinner spinner : new JSpinner[] { hourSpinner, minuteSpinner, secondSpinner }) {
            try {
                spinner.commitEdit(); // a number typed and not yet left counts, as it shows
            } catch (java.text.ParseException e) {
                // not a number: the spinner keeps its value
            }
        }
        return new Time((Integer) secondSpinner.getValue(), (Integer) minuteSpinner.getValue(),
            singleModel ? (Integer) hourSpinner.getValue() : null);
    }

    /** Marks each part the time has as chosen or not. */
    public void changeSelection(Time time, boolean selected) {
        for (Time.ComponentType type : Time.ComponentType.values()) {
            Integer v = time.get(type);
            if (v != null) {
                if (selected) {
                    selections.get(type).add(v);
                } else {
                    selections.get(type).remove(v);
                }
            }
        }
        showSelections();
    }

    /** The chosen values of one part become those the times have. */
    public void resetSelections(Time[] times, Time.ComponentType type) {
        selections.get(type).clear();
        for (Time t : times) {
            if (t.get(type) != null) {
                selections.get(type).add(t.get(type));
            }
        }
        showSelections();
    }

    protected void showSelections() {
        for (Time.ComponentType type : Time.ComponentType.values()) {
            selectionLabels.get(type).setText(type + ": " + selections.get(type));
        }
    }

    // The subclass does what the command says with the picked time.
    public void actionPerformed(ActionEvent e) {
    }
}
