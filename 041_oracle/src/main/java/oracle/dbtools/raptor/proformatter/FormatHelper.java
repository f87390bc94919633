package oracle.dbtools.raptor.proformatter;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Properties;

/**
 * Reads the formatter's rules file: a properties file in XML form (java.util.Properties), one entry
 * an option of {@link ICodingStyleSQLOptions} named as its setter without "set" (e.g.
 * {@code <entry key="LineWidth">80</entry>}); boolean, int and text options. Unknown keys are left.
 */
public class FormatHelper {

    private FormatHelper() {
    }

    /** Sets the options the file names; a file that can't be read or parsed throws UncheckedIOException. */
    public static void loadFromXML(ICodingStyleSQLOptions options, URL url) {
        Properties rules = new Properties();
        try (InputStream in = url.openStream()) {
            rules.loadFromXML(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String key : rules.stringPropertyNames()) {
            String value = rules.getProperty(key).trim();
            for (Method m : ICodingStyleSQLOptions.class.getMethods()) {
                if (!m.getName().equalsIgnoreCase("set" + key) || m.getParameterCount() != 1) { //$NON-NLS-1$
                    continue;
                }
                Class<?> type = m.getParameterTypes()[0];
                try {
                    m.invoke(options, type == boolean.class ? Boolean.valueOf(value)
                            : type == int.class ? Integer.valueOf(value) : value);
                } catch (ReflectiveOperationException | IllegalArgumentException e) {
                    throw new UncheckedIOException(new IOException(key + "=" + value, e)); //$NON-NLS-1$
                }
            }
        }
    }
}
