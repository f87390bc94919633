package oracle.dbtools.migration.workbench.mysql3;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.migration.workbench.plugin.mysql.MySQLConstraintDetails;

/**
 * The foreign keys of a MySQL CREATE TABLE statement (CONSTRAINT `n` FOREIGN KEY (...) REFERENCES `t` (...)), with the rule
 * of an ON DELETE CASCADE or SET NULL that follows (RESTRICT and NO ACTION are the default).
 */
public class MySQLConstraintExtractor {
    private static final Pattern FK = Pattern.compile(
            "CONSTRAINT\\s+`([^`]+)`\\s+FOREIGN KEY\\s*\\(([^)]*)\\)\\s*REFERENCES\\s+(?:`[^`]+`\\.)?`([^`]+)`\\s*\\(([^)]*)\\)(?:\\s+ON DELETE\\s+(CASCADE|SET NULL))?");
    private final ArrayList<MySQLConstraintDetails> m_constraints = new ArrayList<MySQLConstraintDetails>();

    public MySQLConstraintExtractor(String createStatement) {
        Matcher m = FK.matcher(createStatement);
        while (m.find()) {
            MySQLConstraintDetails d = new MySQLConstraintDetails();
            d.setName(m.group(1));
            for (String c : m.group(2).split(",")) {
                d.addColumn(c.trim().replace("`", ""));
            }
            d.setReferencedTableName(m.group(3));
            for (String c : m.group(4).split(",")) {
                d.addReferencedColumn(c.trim().replace("`", ""));
            }
            d.setDeleteRule(m.group(5));
            m_constraints.add(d);
        }
    }

    public MySQLConstraintDetails[] getConstraintDetails() {
        return m_constraints.toArray(new MySQLConstraintDetails[m_constraints.size()]);
    }
}
