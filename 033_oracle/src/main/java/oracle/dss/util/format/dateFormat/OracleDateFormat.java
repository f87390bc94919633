package oracle.dss.util.format.dateFormat;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import oracle.dss.util.ErrorHandler;

/**
 * Formats and parses dates with an Oracle date format model such as "DD-MON-YYYY HH24:MI:SS".
 * The elements are YYYY, SYYYY, RRRR, YYY, YY, RR, Y, MONTH, MON, MM, DDD, DD, DAY, DY, D, HH24,
 * HH12, HH, MI, SS, FF1-FF9, FF, AM, PM, A.M., P.M., AD, BC, A.D., B.C., Q, WW, W, TZR and FM;
 * text in double quotes and the punctuation - / , . ; : and space are copied. The case of a word
 * element (MON, Mon, mon) gives the case of the text. An empty model is allowed and means no
 * format. A model with anything else is refused: setFormatString keeps the model it had.
 */
public class OracleDateFormat implements Cloneable
{
    private static final String[] ELEMENTS = {
        "SYYYY", "YYYY", "RRRR", "YYY", "YY", "RR", "Y", "MONTH", "MON", "MM", "DDD", "DD", "DAY", "DY",
        "D", "HH24", "HH12", "HH", "MI", "SS", "FF1", "FF2", "FF3", "FF4", "FF5", "FF6", "FF7", "FF8",
        "FF9", "FF", "A.M.", "P.M.", "AM", "PM", "A.D.", "B.C.", "AD", "BC", "Q", "WW", "W", "TZR", "FM" };
    private static final String PUNCTUATION = "-/,.;: ";

    private Locale m_locale;
    private TimeZone m_timeZone;
    private String m_format = "";
    private List<String> m_elements = new ArrayList<>();
    private ErrorHandler m_eh;

    public OracleDateFormat(Locale locale, TimeZone timeZone)
    {
        m_locale = locale;
        m_timeZone = timeZone;
    }

    public void setErrorHandler(ErrorHandler eh)
    {
        m_eh = eh;
    }

    public ErrorHandler getErrorHandler()
    {
        return m_eh;
    }

    /**
     * @return the model in use, the same String object that was set, or "" when none is
     */
    public String getFormatString()
    {
        return m_format;
    }

    /**
     * Uses the model from now on; a model that does not parse is reported to the error handler and
     * the previous one stays.
     */
    public void setFormatString(String format)
    {
        List<String> elements = split(format);
        if (elements == null)
        {
            if (m_eh != null)
                m_eh.log("invalid Oracle date format: " + format, getClass().getName(), "setFormatString");
            return;
        }
        m_format = format;
        m_elements = elements;
    }

    /**
     * Splits a model into its elements and literals (a literal starts with a quote), or returns
     * null when it holds something that is neither.
     */
    private static List<String> split(String format)
    {
        if (format == null)
            return null;
        List<String> out = new ArrayList<>();
        int i = 0;
        next:
        while (i < format.length())
        {
            char c = format.charAt(i);
            if (c == '"')
            {
                int end = format.indexOf('"', i + 1);
                if (end < 0)
                    return null;
                out.add("'" + format.substring(i + 1, end));
                i = end + 1;
                continue;
            }
            for (String e : ELEMENTS)
            {
                if (format.regionMatches(true, i, e, 0, e.length()))
                {
                    out.add(format.substring(i, i + e.length()));
                    i += e.length();
                    continue next;
                }
            }
            if (PUNCTUATION.indexOf(c) < 0)
                return null;
            out.add("'" + c);
            i++;
        }
        return out;
    }

    /**
     * @return the SimpleDateFormat pattern for one element, or null for those computed here
     */
    private static String pattern(String e)
    {
        switch (e.toUpperCase(Locale.ROOT))
        {
            case "SYYYY": case "YYYY": case "RRRR": return "yyyy";
            case "YY": case "RR": return "yy";
            case "MONTH": return "MMMM";
            case "MON": return "MMM";
            case "MM": return "MM";
            case "DDD": return "DDD";
            case "DD": return "dd";
            case "DAY": return "EEEE";
            case "DY": return "EEE";
            case "HH24": return "HH";
            case "HH12": case "HH": return "hh";
            case "MI": return "mm";
            case "SS": return "ss";
            case "AM": case "PM": case "A.M.": case "P.M.": return "a";
            case "AD": case "BC": case "A.D.": case "B.C.": return "G";
            case "WW": return "ww";
            case "W": return "W";
            case "TZR": return "z";
            default: return null;
        }
    }

    private SimpleDateFormat sdf(String pattern)
    {
        SimpleDateFormat f = new SimpleDateFormat(pattern, m_locale);
        f.setTimeZone(m_timeZone);
        return f;
    }

    /**
     * @return the date as text in the model in use
     */
    public String format(Date date)
    {
        Calendar cal = Calendar.getInstance(m_timeZone, m_locale);
        cal.setTime(date);
        StringBuilder sb = new StringBuilder();
        for (String e : m_elements)
        {
            if (e.startsWith("'"))
            {
                sb.append(e, 1, e.length());
                continue;
            }
            String up = e.toUpperCase(Locale.ROOT);
            String p = pattern(e);
            String text;
            if (p != null)
            {
                text = sdf(p).format(date);
                if (up.startsWith("A.") || up.startsWith("P.") || up.startsWith("B.") )
                    text = text.charAt(0) + "." + text.substring(1) + ".";
                if (Character.isLetter(e.charAt(0)) && !Character.isDigit(text.isEmpty() ? '0' : text.charAt(0)))
                    text = caseOf(e, text);
            }
            else if (up.equals("YYY"))
                text = String.format("%03d", cal.get(Calendar.YEAR) % 1000);
            else if (up.equals("Y"))
                text = String.valueOf(cal.get(Calendar.YEAR) % 10);
            else if (up.equals("D"))
                text = String.valueOf((cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7 + 1);
            else if (up.equals("Q"))
                text = String.valueOf(cal.get(Calendar.MONTH) / 3 + 1);
            else if (up.startsWith("FF"))
            {
                int digits = up.length() == 2 ? 6 : up.charAt(2) - '0';
                String millis = String.format("%03d000000", cal.get(Calendar.MILLISECOND));
                text = millis.substring(0, digits);
            }
            else // FM
                text = "";
            sb.append(text);
        }
        return sb.toString();
    }

    /** All upper case for "MON", capitalized for "Mon", all lower case for "mon". */
    private String caseOf(String element, String text)
    {
        if (Character.isLowerCase(element.charAt(0)))
            return text.toLowerCase(m_locale);
        if (element.length() > 1 && Character.isLowerCase(element.charAt(1)))
            return text.substring(0, 1).toUpperCase(m_locale) + text.substring(1).toLowerCase(m_locale);
        return text.toUpperCase(m_locale);
    }

    /**
     * Reads a date written in the model in use, refusing fields out of range.
     */
    public Date parse(String text) throws ParseException
    {
        return parse(text, false);
    }

    /**
     * Reads a date written in the model in use. Case does not matter in names.
     * @param dynamic whether out-of-range fields roll over (lenient) rather than being refused
     */
    public Date parse(String text, boolean dynamic) throws ParseException
    {
        StringBuilder p = new StringBuilder();
        String fraction = null;
        int digits = 0;
        for (String e : m_elements)
        {
            if (e.startsWith("'"))
            {
                p.append('\'').append(e.substring(1).replace("'", "''")).append('\'');
                continue;
            }
            String up = e.toUpperCase(Locale.ROOT);
            String sp = pattern(e);
            if (sp == null)
            {
                if (up.startsWith("FF"))
                {
                    digits = up.length() == 2 ? 6 : up.charAt(2) - '0';
                    fraction = p.toString() + "SSSSSSSSS".substring(0, digits);
                    sp = "SSS";
                }
                else if (up.equals("FM"))
                    sp = "";
                else
                    throw new ParseException("element " + e + " cannot be read", 0);
            }
            if (sp.equals("a") && up.contains("."))
                throw new ParseException("element " + e + " cannot be read", 0);
            p.append(sp);
        }
        String read = text;
        if (fraction != null)
        {
            // the fraction digits are read as milliseconds: keep their first three, padded with zeros
            SimpleDateFormat ff = sdf(fraction);
            ff.setLenient(true);
            ParsePosition fp = new ParsePosition(0);
            if (ff.parse(text, fp) != null && fp.getIndex() >= digits)
            {
                int end = fp.getIndex();
                read = text.substring(0, end - digits) + (text.substring(end - digits, end) + "00").substring(0, 3)
                        + text.substring(end);
            }
        }
        SimpleDateFormat f = sdf(p.toString());
        f.setLenient(dynamic);
        ParsePosition pos = new ParsePosition(0);
        Date d = f.parse(read, pos);
        if (d == null || pos.getIndex() != read.length())
            throw new ParseException("\"" + text + "\" does not match " + m_format,
                    pos.getErrorIndex() >= 0 ? pos.getErrorIndex() : pos.getIndex());
        return d;
    }

    @Override
    public Object clone()
    {
        try
        {
            OracleDateFormat c = (OracleDateFormat)super.clone();
            c.m_elements = new ArrayList<>(m_elements);
            return c;
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
