/*
 * Checks BaseViewFormat's formatting through its setters: decimal digits, a scale factor whose
 * suffix comes from a resource bundle, number types, Oracle-style and Java date patterns, parsing
 * dates back, reporting through an ErrorHandler, locale separators, a number converter, and merge
 * and clone. The helper gives every format UTC, so the fixed instant prints the same wall-clock
 * text whatever the JVM's zone. Each test builds its own formats, so no settings leak between
 * them.
 */
package area.dss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

import oracle.dss.util.ErrorHandler;
import oracle.dss.util.format.BaseViewFormat;
import oracle.dss.util.format.DvtNumberConverter;

import org.junit.jupiter.api.Test;

/** BaseViewFormat formats numbers and dates as the views that hold it ask. */
class BaseViewFormatTest
{
    private static final Date NOV_14_2023 = new Date(1700000000000L); // 2023-11-14 22:13:20 UTC

    /**
     * UTC is set here so that dates print the same in any test environment.
     */
    private static BaseViewFormat format(Locale locale)
    {
        BaseViewFormat f = new BaseViewFormat();
        f.setLocale(locale);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    @Test
    void formatsNumbersAndDatesAsAsked()
    {
        BaseViewFormat f = format(Locale.US);
        // With no decimal digits set, 1234567.891 is rounded to a whole number, 1,234,568.
        assertEquals("1,234,568", f.DoubleToString(1234567.891));
        f.setDecimalDigit(2);
        assertEquals("1,234,567.89", f.DoubleToString(1234567.891));
        f.setScaleFactor(2);
        // the suffix comes from the bundle of the format's locale (with the JVM's default locale before
        // the English base bundle when no bundle of that locale exists)
        String millions = ResourceBundle.getBundle("oracle.dss.util.resource.UtilBundle", Locale.US).getString("M");
        // Scaling divides the value down to 1.23 with two digits and appends the bundle's text for
        // the key M, read here instead of written out.
        assertEquals("1.23" + millions, f.DoubleToString(1234567.891));

        BaseViewFormat currency = format(Locale.US);
        currency.setNumberType(1);
        currency.setDecimalDigit(2);
        // Number type 1 gives currency: -1234.5 with two digits prints as -$1,234.50.
        assertEquals("-$1,234.50", currency.DoubleToString(-1234.5));

        BaseViewFormat date = format(Locale.US);
        date.setOracleDateFormat("DD-MON-YYYY HH24:MI:SS");
        assertEquals("14-NOV-2023 22:13:20", date.DateToString(NOV_14_2023));
        // The Oracle pattern is cleared first; the test expects the Java pattern to take effect
        // once it is empty.
        date.setOracleDateFormat("");
        date.setJavaDateFormat("yyyy/MM/dd");
        assertEquals("2023/11/14", date.DateToString(NOV_14_2023));
    }

    @Test
    void oracleDateFormatReadsBackWhatItWrote()
    {
        BaseViewFormat f = format(Locale.US);
        f.setOracleDateFormat("Dy, DD Month YYYY \"at\" HH12:MI AM");
        String text = f.DateToString(NOV_14_2023);
        // HH12 with AM turns 22:13 into 10:13 PM, Dy gives the short day name and the quoted "at"
        // is copied literally.
        assertEquals("Tue, 14 November 2023 at 10:13 PM", text);
        f.setOracleDateFormat("dd-mon-rr hh24:mi:ss");
        // Lowercase mon and rr give a lowercase month and a two-digit year, 23.
        assertEquals("14-nov-23 22:13:20", f.DateToString(NOV_14_2023));
        // Parsing accepts the uppercase NOV though the pattern is lowercase, and gives back the
        // exact instant because no field was lost.
        assertEquals(NOV_14_2023.getTime(), f.StringToDate("14-NOV-23 22:13:20", false).getTime());
        f.setOracleDateFormat("YYYY-MM-DD HH24:MI:SS.FF");
        Date withMillis = new Date(NOV_14_2023.getTime() + 123);
        // FF prints six fraction digits, so 123 ms becomes .123000, and parsing that restores the
        // 123 ms.
        assertEquals("2023-11-14 22:13:20.123000", f.DateToString(withMillis));
        assertEquals(withMillis.getTime(), f.StringToDate("2023-11-14 22:13:20.123000", false).getTime());
    }

    @Test
    void textAndPercentKeepTheirValues()
    {
        BaseViewFormat f = format(Locale.US);
        // A String handed to ObjectToString comes back unchanged.
        assertEquals("no date", f.ObjectToString("no date"));
        f.setNumberType(2);
        String half = f.DoubleToString(0.5);
        // Asking for a pattern string must not change the format, so the percent text printed
        // afterwards is the same.
        f.getNumberFormatString(1);
        assertEquals(half, f.DoubleToString(0.5));
    }

    @Test
    void refusedOracleDateFormatKeepsThePreviousOneAndIsReported()
    {
        List<String> logged = new ArrayList<>();
        BaseViewFormat f = format(Locale.US);
        // The handler records whatever is reported, so the test can check that the refused pattern
        // was reported.
        f.setErrorHandler(new ErrorHandler()
        {
            public void log(String message, String className, String methodName)
            {
                logged.add(message);
            }

            public void error(Throwable throwable, String className, String methodName)
            {
                logged.add(throwable.toString());
            }
        });
        f.setOracleDateFormat("YYYY-MM-DD");
        // XX is not a pattern element, so the setter keeps YYYY-MM-DD and reports through the
        // handler.
        f.setOracleDateFormat("YYYY-XX-DD");
        assertEquals("YYYY-MM-DD", f.getOracleDateFormat());
        assertEquals("2023-11-14", f.DateToString(NOV_14_2023));
        assertFalse(logged.isEmpty());
    }

    @Test
    void unparsableDateGivesNullThroughTheErrorHandler()
    {
        List<String> logged = new ArrayList<>();
        BaseViewFormat f = format(Locale.US);
        f.setErrorHandler(new ErrorHandler()
        {
            public void log(String message, String className, String methodName)
            {
                logged.add(methodName);
            }

            public void error(Throwable throwable, String className, String methodName)
            {
            }
        });
        f.setOracleDateFormat("DD-MON-YYYY");
        // FOO is not a month, so parsing gives null and logs once, with StringToDate as the method
        // name.
        assertNull(f.StringToDate("31-FOO-2023", false));
        assertEquals(List.of("StringToDate"), logged);
    }

    @Test
    void numberFormatStringSetsDigitsAndGrouping()
    {
        // Two 9s after the point give two decimal digits and the comma gives grouping: 12345.678
        // becomes 12,345.68.
        BaseViewFormat f = new BaseViewFormat("999,999.99", 1);
        f.setLocale(Locale.US);
        assertEquals("12,345.68", f.DoubleToString(12345.678));
        assertEquals(2, f.getDecimalDigit());
    }

    @Test
    void localeDecidesTheSeparators()
    {
        BaseViewFormat f = format(Locale.GERMANY);
        f.setDecimalDigit(2);
        // The German locale swaps the marks: a dot groups thousands and a comma marks the
        // decimals.
        assertEquals("1.234.567,89", f.DoubleToString(1234567.891));
    }

    @Test
    void languageWithoutCountryTakesItsOwnCountry()
    {
        // A locale with a language but no country must still pick a country, since currency
        // formatting needs one.
        BaseViewFormat currency = format(new Locale("tr"));
        currency.setNumberType(1);
        currency.setDecimalDigit(2);
        // The expected text has the minus, the country's currency sign given as a Unicode escape,
        // and the language's separators.
        assertEquals("-\u20ba1.234,50", currency.DoubleToString(-1234.5));
    }

    @Test
    void numberConverterTakesOverDigitsAndScaling()
    {
        BaseViewFormat f = format(Locale.US);
        DvtNumberConverter converter = new DvtNumberConverter(Locale.US);
        f.setNumberConverter(converter);
        // Once a converter is set, the format reports that its own scale factor is not in use.
        assertFalse(f.isScaleFactorUsed());
        f.setScaleFactor(1);
        f.setDecimalDigit(1);
        // Scale factor 1 reaches the converter as its thousand scaling and reads back as 1, so
        // 12345 with one digit prints as 12.3 plus the thousands suffix.
        assertEquals("thousand", converter.getScaling());
        assertEquals(1, f.getScaleFactor());
        assertTrue(f.isDecimalDigitUsed());
        assertEquals("12.3" + BaseViewFormat.DEFAULT_SCALE_DOWN_THOUSANDS_STRING, f.DoubleToString(12345));
    }

    @Test
    void mergeTakesOnlyWhatTheSourceOverrides()
    {
        BaseViewFormat base = format(Locale.US);
        base.setDecimalDigit(3);
        base.setNumberType(1);
        BaseViewFormat over = format(Locale.US);
        // A fresh format overrides nothing, so merging it alone would change nothing.
        assertFalse(over.isAnythingOverridden());
        over.setDecimalDigit(1);
        // Merge takes only the decimal digits that over set; the number type stays 1 because over
        // never set one.
        base.merge(over);
        assertEquals(1, base.getDecimalDigit());
        assertEquals(1, base.getNumberType());

        BaseViewFormat copy = (BaseViewFormat)base.clone();
        assertNotNull(copy);
        copy.setDecimalDigit(4);
        // The clone is independent: changing its digits leaves base at 1, and a clone equals its
        // source.
        assertEquals(1, base.getDecimalDigit());
        assertEquals(copy, copy.clone());
    }
}
