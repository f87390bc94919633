/*
 * Stand-in for the maker's globalization library type OraSimpleDateFormat (not served by any
 * registry): a java.text.DateFormat that formats and parses with a database datetime format model
 * (YYYY RRRR YY RR MM MON MONTH DD DDD D DY DAY HH HH12 HH24 MI SS SSSSS FF[1-9] AM PM A.M. P.M.
 * TZH TZM TZR TZD Q WW CC AD BC, FM, X, "text" and punctuation), names in the locale's language.
 */
package oracle.i18n.text;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import oracle.i18n.util.OraLocaleInfo;

public class OraSimpleDateFormat extends DateFormat {

    private static final long serialVersionUID = 1L;

    /** The elements, longest first so that the longest one matches. */
    private static final String[] ELEMENTS = { "SSSSS", "SYYYY", "MONTH", "HH24", "HH12", "YYYY", "RRRR", "A.M.", "P.M.",
            "A.D.", "B.C.", "YYY", "MON", "DAY", "DDD", "TZH", "TZM", "TZR", "TZD", "FF1", "FF2", "FF3", "FF4", "FF5",
            "FF6", "FF7", "FF8", "FF9", "YY", "RR", "MM", "DD", "DY", "HH", "MI", "SS", "FF", "AM", "PM", "AD", "BC",
            "WW", "CC", "FM", "Y", "D", "Q", "W", "X" };

    private final Locale locale;
    private String pattern;
    private transient List<String[]> tokens;   // {element or literal, case style ('U','C','L') or null for literal}

    public OraSimpleDateFormat(String pattern, Locale locale) throws ParseException {
        this.locale = locale == null ? Locale.getDefault() : locale;
        this.calendar = new GregorianCalendar(this.locale);
        this.numberFormat = java.text.NumberFormat.getIntegerInstance(this.locale);
        applyPattern(pattern);
    }

    public OraSimpleDateFormat(String pattern, OraLocaleInfo localeInfo) throws ParseException {
        this(pattern, localeInfo == null ? null : localeInfo.getLocale());
    }

    public void applyPattern(String pattern) throws ParseException {
        this.tokens = tokenize(pattern);
        this.pattern = pattern;
    }

    public String toPattern() {
        if (pattern == null) {
            throw new NullPointerException("no pattern applied");
        }
        return pattern;
    }

    private static List<String[]> tokenize(String p) throws ParseException {
        List<String[]> out = new ArrayList<>();
        int i = 0;
        while (i < p.length()) {
            char c = p.charAt(i);
            if (c == '"') {
                int end = p.indexOf('"', i + 1);
                if (end < 0) {
                    throw new ParseException("Unterminated text in date format: " + p, i);
                }
                out.add(new String[] { p.substring(i + 1, end), null });
                i = end + 1;
                continue;
            }
            if (!Character.isLetter(c)) {
                out.add(new String[] { String.valueOf(c), null });
                i++;
                continue;
            }
            String found = null;
            for (String e : ELEMENTS) {
                if (p.regionMatches(true, i, e, 0, e.length())) {
                    found = e;
                    break;
                }
            }
            if (found == null) {
                throw new ParseException("Date format not recognized: " + p, i);
            }
            String orig = p.substring(i, i + found.length());
            char style = Character.isLowerCase(orig.charAt(0)) ? 'L'
                    : orig.length() > 1 && Character.isLowerCase(orig.charAt(1)) ? 'C' : 'U';
            out.add(new String[] { found, String.valueOf(style) });
            i += found.length();
        }
        return out;
    }

    private static String cased(String s, String style) {
        switch (style.charAt(0)) {
        case 'L':
            return s.toLowerCase();
        case 'C':
            return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1).toLowerCase();
        default:
            return s.toUpperCase();
        }
    }

    private static String num(long v, int width, boolean fm) {
        String s = Long.toString(Math.abs(v));
        if (!fm && s.length() < width) {
            s = "0".repeat(width - s.length()) + s;
        }
        return v < 0 ? "-" + s : s;
    }

    @Override
    public StringBuffer format(Date date, StringBuffer out, FieldPosition pos) {
        Calendar cal = calendar;
        cal.setTime(date);
        DateFormatSymbols sym = DateFormatSymbols.getInstance(locale);
        boolean fm = false;
        int year = cal.get(Calendar.YEAR);
        if (cal.get(Calendar.ERA) == GregorianCalendar.BC) {
            year = -year + 1;
        }
        for (String[] t : tokens) {
            if (t[1] == null) {
                out.append(t[0]);
                continue;
            }
            String e = t[0];
            String s = t[1];
            switch (e) {
            case "FM":
                fm = !fm;
                break;
            case "SYYYY":
                out.append(year < 0 ? "-" : fm ? "" : " ").append(num(Math.abs(year), 4, fm));
                break;
            case "YYYY":
            case "RRRR":
                out.append(num(Math.abs(year), 4, fm));
                break;
            case "YYY":
                out.append(num(Math.abs(year) % 1000, 3, fm));
                break;
            case "YY":
            case "RR":
                out.append(num(Math.abs(year) % 100, 2, fm));
                break;
            case "Y":
                out.append(Math.abs(year) % 10);
                break;
            case "CC":
                out.append(num((Math.abs(year) + 99) / 100, 2, fm));
                break;
            case "Q":
                out.append(cal.get(Calendar.MONTH) / 3 + 1);
                break;
            case "MM":
                out.append(num(cal.get(Calendar.MONTH) + 1, 2, fm));
                break;
            case "MON":
                out.append(cased(sym.getShortMonths()[cal.get(Calendar.MONTH)], s));
                break;
            case "MONTH": {
                String m = cased(sym.getMonths()[cal.get(Calendar.MONTH)], s);
                out.append(fm ? m : pad(m, longest(sym.getMonths())));
                break;
            }
            case "WW":
                out.append(num((cal.get(Calendar.DAY_OF_YEAR) - 1) / 7 + 1, 2, fm));
                break;
            case "W":
                out.append((cal.get(Calendar.DAY_OF_MONTH) - 1) / 7 + 1);
                break;
            case "DDD":
                out.append(num(cal.get(Calendar.DAY_OF_YEAR), 3, fm));
                break;
            case "DD":
                out.append(num(cal.get(Calendar.DAY_OF_MONTH), 2, fm));
                break;
            case "D":
                // D is Calendar.DAY_OF_WEEK, which is 1 for Sunday in every locale. In the
                // database format model the number depends on the territory's first day of the
                // week.
                out.append(cal.get(Calendar.DAY_OF_WEEK));
                break;
            case "DY":
                out.append(cased(sym.getShortWeekdays()[cal.get(Calendar.DAY_OF_WEEK)], s));
                break;
            case "DAY": {
                String d = cased(sym.getWeekdays()[cal.get(Calendar.DAY_OF_WEEK)], s);
                out.append(fm ? d : pad(d, longest(sym.getWeekdays())));
                break;
            }
            case "HH":
            case "HH12": {
                int h = cal.get(Calendar.HOUR);
                out.append(num(h == 0 ? 12 : h, 2, fm));
                break;
            }
            case "HH24":
                out.append(num(cal.get(Calendar.HOUR_OF_DAY), 2, fm));
                break;
            case "MI":
                out.append(num(cal.get(Calendar.MINUTE), 2, fm));
                break;
            case "SS":
                out.append(num(cal.get(Calendar.SECOND), 2, fm));
                break;
            case "SSSSS":
                out.append(num(cal.get(Calendar.HOUR_OF_DAY) * 3600L + cal.get(Calendar.MINUTE) * 60L
                        + cal.get(Calendar.SECOND), 5, fm));
                break;
            case "FF":
            case "FF1":
            case "FF2":
            case "FF3":
            case "FF4":
            case "FF5":
            case "FF6":
            case "FF7":
            case "FF8":
            case "FF9": {
                int digits = e.length() == 2 ? 9 : e.charAt(2) - '0';
                int nanos = date instanceof java.sql.Timestamp ? ((java.sql.Timestamp) date).getNanos()
                        : cal.get(Calendar.MILLISECOND) * 1000000;
                out.append(num(nanos, 9, false), 0, digits);
                break;
            }
            case "AM":
            case "PM":
                out.append(cased(sym.getAmPmStrings()[cal.get(Calendar.AM_PM)], s));
                break;
            case "A.M.":
            case "P.M.":
                out.append(cased(cal.get(Calendar.AM_PM) == Calendar.AM ? "a.m." : "p.m.", s));
                break;
            case "AD":
            case "BC":
                out.append(cased(year > 0 ? "AD" : "BC", s));
                break;
            case "A.D.":
            case "B.C.":
                out.append(cased(year > 0 ? "A.D." : "B.C.", s));
                break;
            case "X":
                // X always writes a period here. In the database format model X is the local radix
                // character, so a locale whose decimal separator is a comma gets a comma there.
                out.append('.');
                break;
            case "TZH":
            case "TZM": {
                int off = (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 60000;
                out.append(e.equals("TZH") ? (off < 0 ? "-" : "+") + num(Math.abs(off) / 60, 2, false)
                        : num(Math.abs(off) % 60, 2, false));
                break;
            }
            case "TZR":
                out.append(cal.getTimeZone().getID());
                break;
            case "TZD":
                out.append(cal.getTimeZone().getDisplayName(cal.get(Calendar.DST_OFFSET) != 0, TimeZone.SHORT, locale));
                break;
            default:
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    private static int longest(String[] names) {
        int n = 0;
        for (String s : names) {
            n = Math.max(n, s.length());
        }
        return n;
    }

    private static String pad(String s, int n) {
        return s.length() >= n ? s : s + " ".repeat(n - s.length());
    }

    @Override
    public Date parse(String text, ParsePosition pos) {
        Calendar cal = calendar;
        Calendar now = Calendar.getInstance(cal.getTimeZone());
        cal.clear();
        cal.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1, 0, 0, 0);
        DateFormatSymbols sym = DateFormatSymbols.getInstance(locale);
        int i = pos.getIndex();
        int hour = -1;
        int ampm = -1;
        int nanos = -1;
        int tzh = Integer.MIN_VALUE;
        int tzm = 0;
        for (String[] t : tokens) {
            String e = t[0];
            if (t[1] == null) {
                if (text.startsWith(e, i)) {
                    i += e.length();
                } else if (!e.isBlank() && Character.isLetterOrDigit(e.charAt(0))) {
                    pos.setErrorIndex(i);
                    return null;
                } else if (i < text.length() && !Character.isLetterOrDigit(text.charAt(i))) {
                    i++;
                }
                continue;
            }
            if (e.equals("FM")) {
                continue;
            }
            int[] r;
            switch (e) {
            case "MON":
            case "MONTH":
                r = name(text, i, e.equals("MON") ? sym.getShortMonths() : sym.getMonths());
                if (r == null) {
                    r = name(text, i, e.equals("MON") ? sym.getMonths() : sym.getShortMonths());
                }
                if (r != null) {
                    cal.set(Calendar.MONTH, r[0]);
                }
                break;
            case "DY":
            case "DAY":
                r = name(text, i, e.equals("DY") ? sym.getShortWeekdays() : sym.getWeekdays());
                break;
            case "AM":
            case "PM":
                r = name(text, i, sym.getAmPmStrings());
                if (r != null) {
                    ampm = r[0];
                }
                break;
            case "A.M.":
            case "P.M.":
                r = name(text, i, new String[] { "a.m.", "p.m." });
                if (r != null) {
                    ampm = r[0];
                }
                break;
            case "AD":
            case "BC":
            case "A.D.":
            case "B.C.":
                r = name(text, i, e.length() == 2 ? new String[] { "BC", "AD" } : new String[] { "B.C.", "A.D." });
                if (r != null) {
                    cal.set(Calendar.ERA, r[0] == 0 ? GregorianCalendar.BC : GregorianCalendar.AD);
                }
                break;
            case "TZR": {
                int end = i;
                while (end < text.length() && !Character.isWhitespace(text.charAt(end))) {
                    end++;
                }
                String id = text.substring(i, end);
                TimeZone tz = TimeZone.getTimeZone(id);
                if (end == i || (!tz.getID().equals(id) && !id.startsWith("GMT"))) {
                    r = null;
                } else {
                    cal.setTimeZone(tz);
                    r = new int[] { 0, end - i };
                }
                break;
            }
            case "TZD":
                // TZD never parses in this stub, so a pattern holding TZD fails with the error
                // index at that element. The database format model reads daylight abbreviations
                // such as PDT in that place.
                r = null;
                break;
            case "X":
                // Only a period is accepted for X, whatever the locale's radix character is.
                r = text.startsWith(".", i) ? new int[] { 0, 1 } : null;
                break;
            default:
                r = number(text, i, e);
                if (r != null) {
                    int v = r[0];
                    switch (e) {
                    case "YYYY":
                    case "RRRR":
                    case "SYYYY":
                        cal.set(Calendar.YEAR, e.equals("RRRR") && r[1] <= 2 ? rr(v, now) : v);
                        break;
                    case "YYY":
                    case "YY":
                    case "Y": {
                        int m = e.equals("YYY") ? 1000 : e.equals("YY") ? 100 : 10;
                        cal.set(Calendar.YEAR, now.get(Calendar.YEAR) / m * m + v);
                        break;
                    }
                    case "RR":
                        cal.set(Calendar.YEAR, r[1] <= 2 ? rr(v, now) : v);
                        break;
                    case "MM":
                        // The calendar is left lenient, as DateFormat's calendar is by default. An
                        // out-of-range month or day, such as 13 or 32, therefore rolls into the
                        // next year or month. The database format model rejects such values
                        // instead.
                        cal.set(Calendar.MONTH, v - 1);
                        break;
                    case "DD":
                        cal.set(Calendar.DAY_OF_MONTH, v);
                        break;
                    case "DDD":
                        cal.set(Calendar.DAY_OF_YEAR, v);
                        break;
                    case "HH":
                    case "HH12":
                        // Any hour is taken modulo 12 with no range check, so 0 reads as hour 0
                        // and 24 reads as 0 too. The database format model rejects 12-hour values
                        // outside 1 to 12.
                        hour = v % 12;
                        break;
                    case "HH24":
                        cal.set(Calendar.HOUR_OF_DAY, v);
                        break;
                    case "MI":
                        cal.set(Calendar.MINUTE, v);
                        break;
                    case "SS":
                        cal.set(Calendar.SECOND, v);
                        break;
                    case "SSSSS":
                        cal.set(Calendar.HOUR_OF_DAY, v / 3600);
                        cal.set(Calendar.MINUTE, v / 60 % 60);
                        cal.set(Calendar.SECOND, v % 60);
                        break;
                    case "TZH":
                        tzh = v;
                        break;
                    case "TZM":
                        tzm = v;
                        break;
                    default:
                        if (e.startsWith("FF")) {
                            String digits = text.substring(i, i + r[1]).replace("-", "");
                            nanos = Integer.parseInt((digits + "000000000").substring(0, 9));
                        }
                    }
                }
            }
            if (r == null) {
                pos.setErrorIndex(i);
                return null;
            }
            i += r[1];
        }
        if (hour >= 0) {
            cal.set(Calendar.HOUR_OF_DAY, hour + (ampm == Calendar.PM ? 12 : 0));
        }
        if (tzh != Integer.MIN_VALUE) {
            int off = tzh * 60 + (tzh < 0 ? -tzm : tzm);
            cal.setTimeZone(new java.util.SimpleTimeZone(off * 60000, "GMT" + (off < 0 ? "-" : "+")
                    + num(Math.abs(off) / 60, 2, false) + ":" + num(Math.abs(off) % 60, 2, false)));
        }
        cal.set(Calendar.MILLISECOND, Math.max(nanos, 0) / 1000000);
        pos.setIndex(i);
        if (nanos < 0) {
            return cal.getTime();
        }
        // with FF read, a java.sql.Timestamp keeps the fraction past milliseconds (callers take its nanos)
        java.sql.Timestamp stamp = new java.sql.Timestamp(cal.getTimeInMillis());
        stamp.setNanos(nanos);
        return stamp;
    }

    /** Years 0-49 and 50-99 go to the century that keeps them nearest the current year. */
    private static int rr(int yy, Calendar now) {
        int year = now.get(Calendar.YEAR);
        int century = year / 100 * 100;
        int cur = year % 100;
        if (cur < 50) {
            return yy < 50 ? century + yy : century - 100 + yy;
        }
        return yy < 50 ? century + 100 + yy : century + yy;
    }

    private static int[] number(String text, int i, String e) {
        int max = e.equals("SSSSS") ? 5 : e.equals("SYYYY") || e.equals("YYYY") || e.equals("RRRR") ? 4
                : e.equals("YYY") || e.equals("DDD") ? 3 : e.startsWith("FF") ? 9 : e.equals("Y") || e.equals("D") || e.equals("Q") || e.equals("W") ? 1 : 2;
        int j = i;
        boolean neg = false;
        if (j < text.length() && (text.charAt(j) == '-' || text.charAt(j) == '+') && (e.equals("SYYYY") || e.equals("TZH"))) {
            neg = text.charAt(j) == '-';
            j++;
        }
        int start = j;
        while (j < text.length() && j - start < max && Character.isDigit(text.charAt(j))) {
            j++;
        }
        if (j == start) {
            return null;
        }
        int v = Integer.parseInt(text.substring(start, j));
        return new int[] { neg ? -v : v, j - i };
    }

    private static int[] name(String text, int i, String[] names) {
        int best = -1;
        int len = 0;
        for (int k = 0; k < names.length; k++) {
            String n = names[k];
            if (!n.isEmpty() && n.length() > len && text.regionMatches(true, i, n, 0, n.length())) {
                best = k;
                len = n.length();
            }
        }
        return best < 0 ? null : new int[] { best, len };
    }

    @Override
    public Object clone() {
        OraSimpleDateFormat c = (OraSimpleDateFormat) super.clone();
        c.tokens = new ArrayList<>(tokens);
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OraSimpleDateFormat && java.util.Objects.equals(pattern, ((OraSimpleDateFormat) o).pattern)
                && locale.equals(((OraSimpleDateFormat) o).locale);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(pattern, locale);
    }
}
