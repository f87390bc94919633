package oracle.dbtools.raptor.migration.applications.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import oracle.dbtools.raptor.migration.applications.rules.parser.RuleSet;

/**
 * The scan rules that are loaded: for each database type (in lower case), the rule sets of each
 * source file type (in lower case).
 */
public final class Rules {
    private static final Rules INSTANCE = new Rules();

    private final HashMap<String, HashMap<String, ArrayList<RuleSet>>> m_rules =
        new HashMap<String, HashMap<String, ArrayList<RuleSet>>>();

    private Rules() {
    }

    public static Rules getInstance() {
        return INSTANCE;
    }

    /** Adds rule sets; a set without a database type or a source type is left out. */
    public synchronized void addRuleSets(List<RuleSet> ruleSets) {
        for (RuleSet rs : ruleSets) {
            if (rs.getType() == null || rs.getSource() == null) {
                continue;
            }
            HashMap<String, ArrayList<RuleSet>> bySource = m_rules.get(rs.getType().toLowerCase());
            if (bySource == null) {
                bySource = new HashMap<String, ArrayList<RuleSet>>();
                m_rules.put(rs.getType().toLowerCase(), bySource);
            }
            ArrayList<RuleSet> list = bySource.get(rs.getSource().toLowerCase());
            if (list == null) {
                list = new ArrayList<RuleSet>();
                bySource.put(rs.getSource().toLowerCase(), list);
            }
            list.add(rs);
        }
    }

    /** The database types that have rules, in order. */
    public synchronized String[] getDBTypes() {
        return new TreeSet<String>(m_rules.keySet()).toArray(new String[0]);
    }

    /** The rule sets of the database type by source file type; null for a type without rules. */
    public synchronized HashMap<String, ArrayList<RuleSet>> getRules4Type(String dbType) {
        return dbType == null ? null : m_rules.get(dbType.toLowerCase());
    }
}
