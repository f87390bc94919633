package oracle.dbtools.migration.parser.internalapi;

import java.util.HashMap;

/**
 * What translating a text gives: the translated text, the syntax trees the translator kept (by
 * name, e.g. {@code SOURCE_AST}; none when it kept none) and its counts of the statements it read
 * (by the {@code props} keys).
 */
public class TranslateResultWithASTs {
    /** The counts a translator may report. */
    public enum props {
        NUMSQL, NUMSQLFAILED, NUMSQLPASSED, NUMSPECIALCOMMENTS
    }

    private final String m_targetString;
    private final HashMap<String, Object> m_asts;
    private final HashMap<props, Object> m_properties = new HashMap<props, Object>();

    public TranslateResultWithASTs(String targetString, HashMap<String, Object> asts) {
        m_targetString = targetString;
        m_asts = asts;
    }

    public String getTargetString() {
        return m_targetString;
    }

    /** The syntax tree kept under the name, or null. */
    public Object getAst(String name) {
        return m_asts == null ? null : m_asts.get(name);
    }

    /** The helper the translation ran with (its code blocks): no translator hands it on, so null. */
    public oracle.dbtools.migration.parser.helper.TranslationHelper getHelper() {
        return null;
    }

    /** The counts the translator reported (it fills them in). */
    public HashMap<props, Object> getProperties() {
        return m_properties;
    }
}
