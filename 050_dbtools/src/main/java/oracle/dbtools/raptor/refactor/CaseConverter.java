package oracle.dbtools.raptor.refactor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;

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
                for (LexerToken t : LexerToken.parse(all, true)) { // a word in a literal or quoted name keeps its case, as selected
                    if ((t.type == Token.QUOTED_STRING || t.type == Token.DQUOTED_STRING) && t.begin < start && start < t.end) {
                        return;
                    }
                }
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
            // a literal or a quoted name keeps its case: the parts between them (even places) are turned
            List<String> parts = new ArrayList<String>();
            StringBuilder plain = new StringBuilder();
            int from = 0;
            for (LexerToken t : LexerToken.parse(text, true)) {
                if (t.type == Token.QUOTED_STRING || t.type == Token.DQUOTED_STRING) {
                    parts.add(text.substring(from, t.begin));
                    parts.add(t.content);
                    plain.append(text, from, t.begin);
                    from = t.end;
                }
            }
            parts.add(text.substring(from));
            String words = plain.append(text.substring(from)).toString();
            State next = words.equals(words.toUpperCase()) && !words.equals(words.toLowerCase()) ? State.LOWER
                    : words.equals(words.toLowerCase()) ? State.INITCAP : State.UPPER;
            s_state = next;
            StringBuilder converted = new StringBuilder();
            for (int i = 0; i < parts.size(); i++) {
                converted.append(i % 2 == 0 ? next.convert(parts.get(i)) : parts.get(i));
            }
            editor.getDocument().remove(start, end - start);
            editor.getDocument().insertString(start, converted.toString(), null);
            editor.select(start, end);
        } catch (BadLocationException e) {
            // the text changed meanwhile
        }
    }
}
