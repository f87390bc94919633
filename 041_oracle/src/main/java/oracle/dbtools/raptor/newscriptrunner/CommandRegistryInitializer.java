package oracle.dbtools.raptor.newscriptrunner;

/**
 * Registers a program's commands with the {@link CommandRegistry}; found through
 * {@link java.util.ServiceLoader} when the registry is first used.
 */
public interface CommandRegistryInitializer {
    void initialize();
}
