package oracle.dbtools.raptor.format;

import java.util.Iterator;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Adds the result formatters that extensions provide ({@link IResultFormatter} services found by
 * {@link ServiceLoader}) to the {@link FormatRegistry}, after its built-in formats.
 */
public class FormatterServices {
    private static final FormatterServices INSTANCE = new FormatterServices();

    private boolean m_registered = false;

    private FormatterServices() {
    }

    public static FormatterServices getInstance() {
        return INSTANCE;
    }

    /** Registers each provided formatter once; a provider that cannot be loaded is skipped. */
    public synchronized void registerFormatterServices() {
        if (m_registered) {
            return;
        }
        m_registered = true;
        FormatRegistry.registerBasics();
        Iterator<IResultFormatter> formatters = ServiceLoader.load(IResultFormatter.class).iterator();
        while (true) {
            try {
                if (!formatters.hasNext()) {
                    break;
                }
                FormatRegistry.registerFormater(formatters.next());
            } catch (ServiceConfigurationError e) {
                Logger.getLogger(FormatterServices.class.getName()).log(Level.WARNING, e.getMessage());
            }
        }
    }
}
