package oracle.dbtools.scheduler.panels.common.repeatinterval.clause;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JPanel;

import oracle.dbtools.scheduler.panels.common.repeatinterval.RepeatIntervalParseException;
import oracle.dbtools.scheduler.panels.common.repeatinterval.component.ClausePanel;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ClauseType;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.EmbeddedSchedule;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.NamedSchedule;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.RepeatIntervalModel;
import oracle.dbtools.scheduler.panels.common.repeatinterval.model.ScheduleType;

/**
 * The schedules embedded in a repeat interval: {@code INCLUDE=}, {@code EXCLUDE=} and
 * {@code INTERSECT=} clauses, each a list of schedule names. A clause's text comes with its tag.
 */
public class EmbeddedScheduleClause extends ListClause<NamedSchedule> {

    public EmbeddedScheduleClause(RepeatIntervalModel rim) {
        super(NamedSchedule.class, ClauseType.EMBEDDEDSCHED, rim);
    }

    /** Adds the schedules of one INCLUDE, EXCLUDE or INTERSECT clause to those already read. */
    @Override
    public void initialise(String clause) throws RepeatIntervalParseException {
        for (EmbeddedSchedule s : parse(clause)) {
            getSortedClauseModel().add(s);
        }
    }

    /**
     * Its panel shows the clauses as they are written ({@code INCLUDE=A;EXCLUDE=B}: the names alone did not tell
     * an included schedule from an excluded one, and were refused when typed back) and reads them so, all or none.
     */
    @Override
    public JPanel getPanel(Properties pageProperties) {
        return new ClausePanel(pageProperties, this, null) {
            @Override
            protected void readText() {
                List<EmbeddedSchedule> all = new ArrayList<>();
                try {
                    for (String clause : textField.getText().split(";")) {
                        if (clause.trim().length() > 0) {
                            all.addAll(parse(clause));
                        }
                    }
                } catch (RepeatIntervalParseException e) {
                    refresh();
                    return;
                }
                getSortedClauseModel().clear();
                all.forEach(getSortedClauseModel()::add);
            }

            @Override
            protected void refresh() {
                textField.setText(buildClause(new StringBuilder(), "").toString());
            }
        };
    }

    private List<EmbeddedSchedule> parse(String clause) throws RepeatIntervalParseException {
        List<EmbeddedSchedule> out = new ArrayList<>();
        int eq = clause.indexOf('=');
        ScheduleType type;
        try {
            type = ScheduleType.valueOf(clause.substring(0, Math.max(eq, 0)).trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw syntaxError(clause);
        }
        String body = clause.substring(eq + 1).trim();
        if (body.length() == 0) {
            throw syntaxError(clause);
        }
        for (String item : body.split(",")) {
            NamedSchedule s = NamedSchedule.parse(item);
            out.add(new EmbeddedSchedule(type, s.getOwner(), s.getName()));
        }
        return out;
    }

    @Override
    protected NamedSchedule parseElement(String text) throws RepeatIntervalParseException {
        throw syntaxError(text);
    }

    /** One clause a schedule type, after the prefix (the separator before it). */
    @Override
    public StringBuilder buildClause(StringBuilder sb, String prefix) {
        ScheduleType current = null;
        for (NamedSchedule s : getSortedClauseModel().getAll()) {
            ScheduleType type = ((EmbeddedSchedule) s).getScheduleType();
            if (type != current) {
                sb.append(current == null ? prefix : ";").append(type.getClauseHeader());
                current = type;
            } else {
                sb.append(',');
            }
            s.buildClause(sb);
        }
        return sb;
    }
}
