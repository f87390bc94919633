package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The validators known by their simple class name ("StringValidator", ...): those that a
 * {@code META-INF/services/...validators.AbstractValidatorService} file names (the framework's own
 * and an extension's). Command models that name a validator by text are read through it.
 */
public final class ValidatorServiceLoader {
    private static final ValidatorServiceLoader INSTANCE = new ValidatorServiceLoader();

    private final Map<String, Class<? extends AbstractValidatorService<?>>> validators = new ConcurrentHashMap<>();

    private ValidatorServiceLoader() {
    }

    public static ValidatorServiceLoader getInstance() {
        return INSTANCE;
    }

    /** Reads the services files again and registers each validator named there. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public synchronized void registerServices() {
        ServiceLoader<AbstractValidatorService> loader = ServiceLoader.load(AbstractValidatorService.class,
                ValidatorServiceLoader.class.getClassLoader());
        loader.stream().forEach(p -> validators.put(p.type().getSimpleName(), (Class) p.type()));
    }

    /** The validator of that simple name, or null. */
    public synchronized Class<? extends AbstractValidatorService<?>> getValidator(String name) {
        if (validators.isEmpty()) {
            registerServices();
        }
        return name == null ? null : validators.get(name);
    }
}
