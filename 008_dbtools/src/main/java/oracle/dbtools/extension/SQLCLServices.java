package oracle.dbtools.extension;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.CommandRegistry;

/**
 * The command line's extensions: the {@link SQLCLService}s and {@link MultiCommandSQLCLService}s
 * that {@link ServiceLoader} finds. {@link #registerServices()} adds the commands of the enabled
 * ones to the {@link CommandRegistry}, once, as listeners offered every statement.
 */
public class SQLCLServices {
    private static final Logger LOGGER = Logger.getLogger(SQLCLServices.class.getName());
    private static final SQLCLServices INSTANCE = new SQLCLServices();

    private List<SQLCLService> m_services;
    private List<MultiCommandSQLCLService> m_multiServices;
    private boolean m_registered = false;

    private SQLCLServices() {
    }

    public static SQLCLServices getInstance() {
        return INSTANCE;
    }

    /** Registers the commands of the enabled extensions; later calls do nothing. */
    public synchronized void registerServices() {
        if (m_registered) {
            return;
        }
        m_registered = true;
        for (SQLCLService service : services()) {
            if (service.isEnabled()) {
                register(service.getCommandListener());
            }
        }
        for (MultiCommandSQLCLService service : multiServices()) {
            if (service.isEnabled()) {
                register(service.getCommandListener());
                List<Class<? extends CommandListener>> listeners = service.getCommandListeners();
                if (listeners != null) {
                    for (Class<? extends CommandListener> listener : listeners) {
                        register(listener);
                    }
                }
            }
        }
    }

    private static void register(Class<? extends CommandListener> listener) {
        if (listener != null) {
            CommandRegistry.addForAllStmtsListener(listener);
        }
    }

    /** The single-command extensions. */
    public synchronized Iterator<SQLCLService> getIterator() {
        return new ArrayList<SQLCLService>(services()).iterator();
    }

    /** The extensions that bring several commands. */
    public synchronized Iterator<MultiCommandSQLCLService> getMultiIterator() {
        return new ArrayList<MultiCommandSQLCLService>(multiServices()).iterator();
    }

    private List<SQLCLService> services() {
        if (m_services == null) {
            m_services = load(SQLCLService.class);
        }
        return m_services;
    }

    private List<MultiCommandSQLCLService> multiServices() {
        if (m_multiServices == null) {
            m_multiServices = load(MultiCommandSQLCLService.class);
        }
        return m_multiServices;
    }

    /** The providers of the type; one that cannot be loaded is skipped. */
    private static <T> List<T> load(Class<T> type) {
        List<T> found = new ArrayList<T>();
        Iterator<T> it = ServiceLoader.load(type).iterator();
        while (true) {
            try {
                if (!it.hasNext()) {
                    break;
                }
                found.add(it.next());
            } catch (ServiceConfigurationError | LinkageError e) {
                LOGGER.log(Level.WARNING, e.getMessage());
            }
        }
        return found;
    }
}
