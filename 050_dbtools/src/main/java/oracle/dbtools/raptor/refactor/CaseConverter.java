package oracle.dbtools.raptor.refactor;

import javax.swing.text.BadLocationException;

import oracle.javatools.editor.BasicEditorPane;

/**
 * The letter case of SQL text: Toggle Case turns the selection (or the word at the caret) to upper
 * case, then lower case, then initial capitals, and the state it reached is the case suggestions
 * take.
 */
public final class CaseConverter {
    /** A letter case. */
    public enum State {
        UPPER, LOWER, INITCAP;

        /** The text in this case; a quoted identifier keeps its case. */
        public String convert(String text) {
            if (text == null || text.startsWith("\"")) { //$NON-NLS-1$
                return text;
            }
            switch (this) {
            case UPPER:
                return text.toUpperCase();
            case LOWER:
                return text.toLowerCase();
            default:
                StringBuilder b = new StringBuilder(text.length());
                boolean start = true;
                for (char c : text.toCharArray()) {
                    b.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
                    start = !Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#';
                }
                return b.toString();
            }
        }

        State next() {
            return values()[(ordinal() + 1) % values().length];
        }
    }

    private static State s_state = State.UPPER;

    private CaseConverter() {
    }

    /** The case the last toggle reached. */
    public static State getState() {
        return s_state;
    }

    /** Turns the selection (or the word at the caret) of the editor into the next case. */
    public static void convert(BasicEditorPane editor) {
        int start = editor.getSelectionStart();
        int end = editor.getSelectionEnd();
        try {
            String all = editor.getDocument().getText(0, editor.getDocument().getLength());
            if (start == end) {
                while (start > 0 && Character.isJavaIdentifierPart(all.charAt(start - 1))) {
                    start--;
                }
                while (end < all.length() && Character.isJavaIdentifierPart(all.charAt(end))) {
                    end++;
                }
            }
            if (start == end) {
                return;
            }
            String text = all.substring(start, end);
            State next = text.equals(text.toUpperCase()) && !text.equals(text.toLowerCase()) ? State.LOWER
                    : text.equals(text.toLowerCase()) ? State.INITCAP : State.UPPER;
            s_state = next;
            editor.getDocument().remove(start, end - start);
            editor.getDocument().insertString(start, next.convert(text), null);
            editor.select(start, end);
        } catch (BadLocationException e) {
            // the text changed meanwhile
        }
    }
}
