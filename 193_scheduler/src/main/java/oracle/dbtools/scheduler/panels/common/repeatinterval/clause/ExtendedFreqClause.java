/*
 * Reads the FREQ value in its wider form. Text naming a predefined frequency, in any letter case,
 * becomes that constant. Any other non-blank text is read as a schedule name and becomes a
 * user-defined frequency with that schedule's owner and name.
 */
package oracle.dbtools.scheduler.panels.common.repeatinterval.clause;

import oracle.dbtools.scheduler.panels.common.repeatinterval.component.ClausePanel;
import javax.swing.JPanel;
import java.util.Locale;
import java.util.Properties;
import oracle.dbtools.scheduler.panels.common.repeatinterval.RepeatIntervalParseException;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.Frequency;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.NamedSchedule;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.PreDefinedFrequency;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.UserDefinedFrequency;

/** FREQ of the later releases: a predefined frequency, or a named schedule used as one. */
public class ExtendedFreqClause extends FreqClause {

    public ExtendedFreqClause(RepeatIntervalModel rim) {
        super(rim);
    }

    /** A named schedule used as the frequency, typed. */
    public JPanel getUserDefinedPanel(Properties pageProperties) {
        // With no choices, ClausePanel shows a text field, and the text typed there goes to the
        // clause's syntax handler.
        return new ClausePanel(pageProperties, this, null);
    }

    @Override
    protected Frequency parseFrequency(String text) throws RepeatIntervalParseException {
        try {
            return PreDefinedFrequency.valueOf(text.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            // Only text that is empty after trimming is refused here; any other text that is no
            // frequency name is taken as a schedule name.
            if (text.length() == 0) {
                throw syntaxError(text);
            }
            NamedSchedule s = NamedSchedule.parse(text);
            return new UserDefinedFrequency(s.getOwner(), s.getName());
        }
    }
}
