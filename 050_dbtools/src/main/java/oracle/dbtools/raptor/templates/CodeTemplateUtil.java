package oracle.dbtools.raptor.templates;

import java.util.Map;
import java.util.TreeMap;

import javax.swing.text.BadLocationException;

import oracle.ide.Context;
import oracle.ide.config.Preferences;
import oracle.javatools.data.HashStructure;
import oracle.javatools.editor.BasicEditorPane;

/**
 * The code templates: short ids that stand for longer text ("ssf" for "SELECT * FROM"), kept in
 * the IDE's preferences. A template is put into the editor in place of its id typed at the caret.
 */
public final class CodeTemplateUtil {
    private static final String KEY = "oracle.dbtools.raptor.templates.CodeTemplates"; //$NON-NLS-1$

    private CodeTemplateUtil() {
    }

    /** The templates by id. */
    public static Map<String, String> getModel() {
        HashStructure h = Preferences.getPreferences().getProperties().getOrCreateHashStructure(KEY);
        if (h.keySet().isEmpty()) {
            h.putString("ssf", "SELECT * FROM "); //$NON-NLS-1$ //$NON-NLS-2$
        }
        Map<String, String> m = new TreeMap<String, String>();
        for (String id : h.keySet()) {
            m.put(id, h.getString(id));
        }
        return m;
    }

    /** Replaces the template id before the caret with its template; false when no template has that id. */
    public static boolean insertTemplate(BasicEditorPane editor) {
        int caret = editor.getCaretPosition();
        try {
            String before = editor.getDocument().getText(0, caret);
            int start = caret;
            while (start > 0 && Character.isJavaIdentifierPart(before.charAt(start - 1))) {
                start--;
            }
            String text = getModel().get(before.substring(start));
            if (text == null) {
                return false;
            }
            // Variables such as #user# take their handler's value in the active view.
            for (Map.Entry<String, Class<? extends TemplateVariableHandler>> v : TemplateVariableHandler.getVariablesMap().entrySet()) {
                if (text.contains(v.getKey())) {
                    String value = null;
                    try {
                        value = v.getValue().getDeclaredConstructor().newInstance().getValue(Context.newIdeContext());
                    } catch (ReflectiveOperationException e) {
                        value = null;
                    }
                    if (value != null) {
                        text = text.replace(v.getKey(), value);
                    }
                }
            }
            editor.getDocument().remove(start, caret - start);
            editor.getDocument().insertString(start, text, null);
            return true;
        } catch (BadLocationException e) {
            return false;
        }
    }
}
