package oracle.dbtools.raptor.controls.sqldialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.text.JTextComponent;

/**
 * The SQL of an action on a database object: #n# stands for the value of the n-th prompt and
 * #KEY# for the object's dictionary entry KEY (e.g. #OBJECT_OWNER#, #OBJECT_NAME#).
 */
public class ActionSql {
    private static final Pattern PROMPT = Pattern.compile("#(\\d+)#");
    private static final Pattern KEY = Pattern.compile("#([A-Za-z_][A-Za-z0-9_]*)#");

    private String m_sql;
    private final Map<String, Object> m_dictionary;
    private final Map<String, Object> m_binds = new HashMap<String, Object>();

    public ActionSql() {
        this(null, null);
    }

    public ActionSql(String sql, Map<String, Object> dictionary) {
        m_sql = sql;
        m_dictionary = dictionary;
    }

    /** Puts the prompts' values into the SQL; each value put in is kept as a bind under its number. */
    public void processSql(List<JComponent> prompts, List<String> values) {
        m_binds.clear();
        m_sql = substitutePrompts(m_sql, prompts, values, m_binds);
    }

    public String getSql() {
        return m_sql;
    }

    public Map<String, Object> getBinds() {
        return m_binds;
    }

    /** The text with each #n# replaced by the n-th prompt's value (or the n-th of the values when there is no such prompt). */
    public String processPrompts(String text, List<JComponent> prompts, List<String> values) {
        return substitutePrompts(text, prompts, values, new HashMap<String, Object>());
    }

    /** The text with each #KEY# that the dictionary holds replaced by its entry; other text stays. */
    public static String manualSubstitute(String text, Map<String, ?> dictionary) {
        if (text == null || dictionary == null) {
            return text;
        }
        Matcher m = KEY.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Object v = dictionary.get(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? m.group() : String.valueOf(v)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String substitutePrompts(String text, List<JComponent> prompts, List<String> values,
                                            Map<String, Object> used) {
        if (text == null) {
            return null;
        }
        Matcher m = PROMPT.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int i = Integer.parseInt(m.group(1));
            String v = null;
            if (prompts != null && i < prompts.size()) {
                v = valueOf(prompts.get(i));
            } else if (values != null && i < values.size()) {
                v = values.get(i);
            }
            if (v == null) {
                m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
            } else {
                used.put(m.group(1), v);
                m.appendReplacement(sb, Matcher.quoteReplacement(v));
            }
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String valueOf(JComponent prompt) {
        if (prompt instanceof JTextComponent) {
            return ((JTextComponent) prompt).getText();
        }
        if (prompt instanceof JComboBox) {
            Object o = ((JComboBox<?>) prompt).getSelectedItem();
            return o == null ? "" : o.toString();
        }
        if (prompt instanceof AbstractButton) {
            return String.valueOf(((AbstractButton) prompt).isSelected());
        }
        if (prompt instanceof JSpinner) {
            return String.valueOf(((JSpinner) prompt).getValue());
        }
        return null;
    }
}
