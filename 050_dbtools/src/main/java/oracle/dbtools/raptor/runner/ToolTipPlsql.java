package oracle.dbtools.raptor.runner;

import oracle.ide.runner.ToolTipExpressionProvider;

/**
 * The debugger's tooltip expression for PL/SQL: the name (qualified by dots, as rec.field or
 * pkg.var) at the place under the mouse, or null off a name.
 */
public class ToolTipPlsql implements ToolTipExpressionProvider {
    public String getExpression(String text, int offset) {
        if (text == null || offset < 0 || offset >= text.length() || !isNamePart(text.charAt(offset))) {
            return null;
        }
        int begin = offset;
        while (begin > 0 && (isNamePart(text.charAt(begin - 1)) || text.charAt(begin - 1) == '.')) {
            begin--;
        }
        int end = offset;
        while (end < text.length() && isNamePart(text.charAt(end))) {
            end++;
        }
        String name = text.substring(begin, end);
        return name.startsWith(".") || !Character.isLetter(name.charAt(0)) && name.charAt(0) != '"' ? null : name; //$NON-NLS-1$
    }

    private static boolean isNamePart(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' || c == '"';
    }
}
