package oracle.arbori.util;

/**
 * Line and character offsets of a text. A line map holds the offset at which each line starts
 * (lines counted from zero) and, last, the text's length.
 */
public class CharOffsets {
    private CharOffsets() {
    }

    public static int[] lineMap(String text) {
        int lines = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                lines++;
            }
        }
        int[] ret = new int[lines + 1];
        int line = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                ret[line++] = i + 1;
            }
        }
        ret[lines] = text.length();
        return ret;
    }

    /** The offset at which the line starts; past the last line, the text's length. */
    public static int lineNo2CharPos0(int[] lineMap, int lineNo) {
        if (lineNo < 0) {
            return 0;
        }
        return lineMap[Math.min(lineNo, lineMap.length - 1)];
    }

    /** The line (from zero) holding the offset. */
    public static int lineNo(int[] lineMap, int pos) {
        int line = 0;
        while (line + 1 < lineMap.length - 1 && lineMap[line + 1] <= pos) {
            line++;
        }
        return line;
    }

    /** The first line (from zero) in which the texts differ, or -1 when their lines are equal. */
    public static int lineDiff(String text1, String text2) {
        String[] l1 = text1.split("\r?\n", -1);
        String[] l2 = text2.split("\r?\n", -1);
        int n = Math.min(l1.length, l2.length);
        for (int i = 0; i < n; i++) {
            if (!l1[i].equals(l2[i])) {
                return i;
            }
        }
        return l1.length == l2.length ? -1 : n;
    }
}
