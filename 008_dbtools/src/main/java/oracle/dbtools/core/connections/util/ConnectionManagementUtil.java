package oracle.dbtools.core.connections.util;

import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import oracle.dbtools.core.connections.api.Connections;

/**
 * A class supporting the management of connections.
 * 
 */
public class ConnectionManagementUtil {

    /**
     * Holder idiom: INSTANCE is created on first use of instance(), and class initialization makes
     * this thread-safe.
     */
    private static class Holder {
        private static final ConnectionManagementUtil INSTANCE = new ConnectionManagementUtil();
    }

    /**
     * A predicate testing whether a connection name complies with naming patterns.
     *
     */
    public interface NameValidator extends Predicate<CharSequence> {};


    /**
     * Return the default instance.
     * @return the default instance
     */
    public static ConnectionManagementUtil instance() {
        return Holder.INSTANCE;
    }

    /**
     * A default implementation that validates whether a String complies with naming patterns: <ul>
     *      <li>Anything except space chars</li>
     *      <li>any case non-whitespace (except quotes/backquotes) one or more times</li>
     *      <li>Length is less than max (256)</li>
     * </ul>
     */
    private static class NameValidatorImpl implements NameValidator {
        /**
         * Partial patterns
         */
        private static final String ALLOWED =
            "[[^\\p{Cc}\\p{Cn}\\p{Cs}]"
            // exclude whitespace separators and punctuation
            + "&&[^\\p{Zl}\\p{Zp}\\t\\u00A0\\u1680\\u2000-\\u200A\\u202F\\u205F\\u3000`\"'\\\\]"
            // 1 or more
            + "]+";
            
        private static final int MAX_LENGTH = 256;

        /**
         * Complete patterns
         */
        private final Pattern allowed = Pattern.compile(ALLOWED);

        NameValidatorImpl() {
        }

        /**
         * Return whether the sequence supplied meets naming criteria.
         * @param text the connection name to validate
         * @return whether the supplied text meets naming criteria
         */
        @Override
        public boolean test(CharSequence text) {
            // The pattern is tested on the trimmed text but the length on the original, so names
            // must be at most 255 characters including surrounding whitespace.
            return allowed.matcher(normalize(text)).matches()
                   && text.length() < MAX_LENGTH;
        }

        static String normalize(CharSequence text) {
            return text.toString().trim();
        }
    }

    /**
     *  A default directory naming strategy which replaces characters that are not supported in cross-platform file/directory names: <ul>
     *      <li>'/'</li>
     *      <li>':'</li>
     *      <li>';'</li>
     *  </ul>
     */
    public interface DirectoryMapper extends Function<CharSequence, String> {};
    private static class DirectoryMapperImpl implements DirectoryMapper {

        private static final String UNSUPPORTED_CHARS = "[\\/:;]";
        private static final String REPLACEMENT_STRING = "_";

        /**
         * Complete pattern
         */
        private final Pattern unsupported = Pattern.compile(UNSUPPORTED_CHARS);

        DirectoryMapperImpl() {}

        @Override
        public String apply(CharSequence s) {
            // For example, "a/b:c;d" becomes "a_b_c_d". Only '/', ':' and ';' are replaced, since
            // the backslash in the pattern escapes the slash.
            return unsupported.matcher(s).replaceAll(REPLACEMENT_STRING);
        }
    }

    private final NameValidator defaultValidator = new NameValidatorImpl();
    private final DirectoryMapper defaultMapper = new DirectoryMapperImpl();

    /**
     * Return a default validator.
     * @return a default validator
     */
    public NameValidator getDefaultValidator() {
        return defaultValidator;
    }
    
    /**
     * Return a default directory mapper.
     * @return a default directory mapper
     */
    public DirectoryMapper getDefaultMapper() {
        return defaultMapper;
    }

    /**
     * Returns whether the supplied connection name matches connection naming rules.
     * @param name the name of the connection
     * @return whether the supplied name matches naming criteria. 
     */
    public boolean validateConnectionName(CharSequence name) {
        return defaultValidator.test(name);
    }

    /**
     * Map the supplied connection name to an acceptable directory name.
     * @param connectionName the connection name
     * @return a directory name
     */
    public String mapDirectoryName(CharSequence connectionName) {
        return defaultMapper.apply(connectionName);
    }

    /**
     * Map the supplied identifier to an acceptable directory name.
     * @param identifier the identifier
     * @return a directory name
     */
    public String mapDirectoryName(Connections.Identifier identifier) {
        // Mapping uses the identifier's toString form.
        return defaultMapper.apply(identifier.toString());
    }
}
