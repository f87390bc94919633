package oracle.dbtools.raptor.utils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One entry of a tnsnames file: its net service name and its connect descriptor, e.g.
 * {@code (DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=h)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=s)))}.
 */
public class TCPTNSEntry {
    private final String m_name;
    private final String m_descriptor;

    public TCPTNSEntry(String name, String descriptor) {
        m_name = name;
        m_descriptor = descriptor;
    }

    public String getName() {
        return m_name;
    }

    public String getDescriptor() {
        return m_descriptor;
    }

    /** The value of the first (KEY=value) of the descriptor, any case, or null. */
    private String value(String key) {
        Matcher m = Pattern.compile("\\(\\s*" + key + "\\s*=\\s*([^)\\s]+)\\s*\\)", Pattern.CASE_INSENSITIVE).matcher(m_descriptor); //$NON-NLS-1$ //$NON-NLS-2$
        return m.find() ? m.group(1) : null;
    }

    public String getHostname() {
        return value("HOST"); //$NON-NLS-1$
    }

    public String getPortno() {
        return value("PORT"); //$NON-NLS-1$
    }

    public String getServicename() {
        return value("SERVICE_NAME"); //$NON-NLS-1$
    }

    public String getSid() {
        return value("SID"); //$NON-NLS-1$
    }

    /** The thin driver's URL for the descriptor. */
    public String getJDBCUrl() {
        return "jdbc:oracle:thin:@" + m_descriptor.replaceAll("\\s+", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public String toString() {
        return m_name.toUpperCase(Locale.ROOT);
    }
}
