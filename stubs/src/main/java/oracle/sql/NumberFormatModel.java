/*
 * Part of the stand-in for the maker's SQL value type NUMBER (not served by any registry): reads a
 * number format model (as TO_CHAR takes it) and formats a decimal with it, for
 * NUMBER.toFormattedText.
 */
package oracle.sql;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.Locale;

final class NumberFormatModel {

    private boolean fillMode;
    private boolean blankZero;
    private String currency = "";
    private char sign = ' ';          // ' ' default, 'L' leading S, 'T' trailing S, 'M' MI, 'P' PR
    private boolean scientific;
    private boolean hex;
    private int shift;                // count of digits after V
    private final StringBuilder intPart = new StringBuilder();   // 9 0 , characters
    private final StringBuilder fracPart = new StringBuilder();  // 9 0 characters
    private boolean point;
    private int width;

    private NumberFormatModel() {
    }

    static NumberFormatModel parse(String format) throws SQLException {
        NumberFormatModel m = new NumberFormatModel();
        String f = format.trim().toUpperCase(Locale.ROOT);
        int i = 0;
        boolean afterV = false;
        while (i < f.length()) {
            char c = f.charAt(i);
            if (f.startsWith("FM", i)) {
                m.fillMode = true;
                i += 2;
                continue;
            } else if (f.startsWith("MI", i) && i + 2 == f.length()) {
                m.sign = 'M';
                i += 2;
                continue;
            } else if (f.startsWith("PR", i) && i + 2 == f.length()) {
                m.sign = 'P';
                i += 2;
                continue;
            } else if (f.startsWith("EEEE", i)) {
                m.scientific = true;
                i += 4;
                continue;
            }
            switch (c) {
            case '9':
            case '0':
                if (afterV) {
                    m.shift++;
                } else if (m.point) {
                    m.fracPart.append(c);
                } else {
                    m.intPart.append(c);
                }
                break;
            // G is always written as a comma in this stub, whereas the database's TO_CHAR takes
            // G's character from the session's NLS_NUMERIC_CHARACTERS setting.
            case ',':
            case 'G':
                if (m.point) {
                    throw invalid(format);
                }
                m.intPart.append(',');
                break;
            // D always gives a period in this stub, where TO_CHAR uses the session's decimal
            // character from NLS_NUMERIC_CHARACTERS.
            case '.':
            case 'D':
                if (m.point) {
                    throw invalid(format);
                }
                m.point = true;
                break;
            case '$':
                m.currency = "$";
                break;
            // L takes the JVM default locale's currency symbol in this stub, where TO_CHAR uses
            // the session's NLS_CURRENCY setting.
            case 'L':
                m.currency = java.util.Currency.getInstance(Locale.getDefault()).getSymbol();
                break;
            case 'B':
                m.blankZero = true;
                break;
            case 'V':
                afterV = true;
                break;
            case 'X':
                m.hex = true;
                m.intPart.append('9');
                break;
            case 'S':
                m.sign = i == 0 || (i == 2 && m.fillMode) ? 'L' : 'T';
                break;
            default:
                throw invalid(format);
            }
            i++;
        }
        m.width = m.intPart.length() + (m.point ? 1 + m.fracPart.length() : 0) + m.shift + m.currency.length()
                + (m.scientific ? 4 : 0) + (m.sign == 'P' ? 2 : 1);
        return m;
    }

    private static SQLException invalid(String format) {
        return new SQLException("invalid number format model: " + format);
    }

    String format(BigDecimal value) {
        String body;
        boolean negative = value.signum() < 0;
        BigDecimal abs = value.abs().movePointRight(shift);
        if (hex) {
            BigInteger n = abs.setScale(0, RoundingMode.HALF_UP).toBigInteger();
            String h = n.toString(16).toUpperCase(Locale.ROOT);
            if (negative || h.length() > intPart.length()) {
                return overflow();
            }
            body = pad(h, intPart.length());
            return fillMode ? body.trim() : " " + body;
        } else if (scientific) {
            int frac = fracPart.length();
            String s = String.format(Locale.ROOT, "%." + frac + "E", abs);
            int e = s.indexOf('E');
            int exp = Integer.parseInt(s.substring(e + 1));
            body = s.substring(0, e) + "E" + (exp < 0 ? "-" : "+") + (Math.abs(exp) < 10 ? "0" : "") + Math.abs(exp);
        } else {
            BigDecimal rounded = abs.setScale(fracPart.length(), RoundingMode.HALF_UP);
            String digits = rounded.toPlainString();
            int dot = digits.indexOf('.');
            String whole = dot < 0 ? digits : digits.substring(0, dot);
            String fraction = dot < 0 ? "" : digits.substring(dot + 1);
            if (blankZero && rounded.signum() == 0) {
                return fillMode ? "" : " ".repeat(width);
            }
            String ints = formatInt(whole, !fracPart.isEmpty() || point);
            if (ints == null) {
                return overflow();
            }
            body = ints + (point ? "." + formatFraction(fraction) : "");
        }
        int lead = 0;
        while (lead < body.length() && body.charAt(lead) == ' ') {
            lead++;
        }
        String pad = body.substring(0, lead);
        String num = currency + body.substring(lead);
        String out;
        switch (sign) {
        case 'L':
            out = pad + (negative ? "-" : "+") + num;
            break;
        case 'T':
            out = pad + num + (negative ? "-" : "+");
            break;
        case 'M':
            out = pad + num + (negative ? "-" : " ");
            break;
        case 'P':
            out = negative ? pad + "<" + num + ">" : pad + " " + num + " ";
            break;
        default:
            out = pad + (negative ? "-" : " ") + num;
        }
        return fillMode ? out.trim() : out;
    }

    /** The integer digits laid into the model, or null when they do not fit. */
    private String formatInt(String whole, boolean hasFraction) {
        String model = intPart.toString();
        int slots = model.replace(",", "").length();
        if ("0".equals(whole)) {
            whole = hasFraction || slots == 0 ? "" : "0";
        }
        if (whole.length() > slots) {
            return null;
        }
        int firstZero = model.indexOf('0');
        char[] out = new char[model.length()];
        int d = whole.length() - 1;
        boolean shown = false;
        for (int i = model.length() - 1; i >= 0; i--) {
            char m = model.charAt(i);
            if (m == ',') {
                boolean more = d >= 0 || (firstZero >= 0 && firstZero < i);
                out[i] = more ? ',' : ' ';
            } else if (d >= 0) {
                out[i] = whole.charAt(d--);
                shown = true;
            } else {
                out[i] = firstZero >= 0 && i >= firstZero ? '0' : ' ';
            }
        }
        if (!shown && whole.isEmpty() && firstZero < 0 && !hasFraction && out.length > 0) {
            out[out.length - 1] = '0';
        }
        return new String(out);
    }

    private String formatFraction(String fraction) {
        if (!fillMode) {
            return fraction;
        }
        int keep = fraction.length();
        String model = fracPart.toString();
        while (keep > 0 && fraction.charAt(keep - 1) == '0' && model.charAt(keep - 1) == '9'
                && model.lastIndexOf('0') < keep - 1) {
            keep--;
        }
        return fraction.substring(0, keep);
    }

    private static String pad(String s, int n) {
        return " ".repeat(Math.max(0, n - s.length())) + s;
    }

    private String overflow() {
        return "#".repeat(width);
    }
}
