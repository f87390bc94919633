package oracle.dbtools.raptor.migration.applications.rules.parser;

import java.util.ArrayList;

/**
 * A set of scan rules for the files of one source type (its {@code source}, e.g. {@code c},
 * {@code java}, or {@code any} for every file) migrating from one database type (its
 * {@code type}): the expression a file's text must match before the set applies (a set without
 * one applies to every text) and the rules' expressions, each with its replacement or
 * recommendation.
 */
public class RuleSet {
    private final String m_name;
    private final String m_type;
    private final String m_source;
    private final boolean m_enabled;
    private final Regex m_requiredExpression;
    private final ArrayList<Regex> m_expressions;

    public RuleSet(String name, String type, String source, boolean enabled, Regex requiredExpression,
            ArrayList<Regex> expressions) {
        m_name = name;
        m_type = type;
        m_source = source;
        m_enabled = enabled;
        m_requiredExpression = requiredExpression;
        m_expressions = expressions;
    }

    public String getName() {
        return m_name;
    }

    /** The database type the rules migrate from. */
    public String getType() {
        return m_type;
    }

    /** The source file type the rules apply to. */
    public String getSource() {
        return m_source;
    }

    public boolean isEnabled() {
        return m_enabled;
    }

    public Regex getRequiredExpression() {
        return m_requiredExpression;
    }

    public ArrayList<Regex> getExpressions() {
        return m_expressions;
    }
}
