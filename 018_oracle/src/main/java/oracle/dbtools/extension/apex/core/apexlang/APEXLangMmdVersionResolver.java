/*
 * Picks the APEXLang compiler and MMD version a command should use, asking the database for its
 * APEX and APEXLang versions through injected providers. When a step cannot settle the version, it
 * falls back to the default compiler and builds a warning text. resolveCompilerVersion checks a
 * version the user asked for. resolveStarterAppVersion runs an ordered chain of database checks.
 * The warning methods return null when there is nothing to report. Results are carried in two
 * immutable holder classes, and the resolver keeps no mutable state.
 */
package oracle.dbtools.extension.apex.core.apexlang;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.function.Function;
import java.util.function.Supplier;

import oracle.apexlang.core.APEXLangCompiler;
import oracle.dbtools.extension.apex.exceptions.AppNotInstalledException;
import oracle.dbtools.extension.apex.help.ApexMessages;
import oracle.dbtools.extension.apex.utility.APEXLangUtils;
import oracle.dbtools.extension.apex.utility.ApexUtil;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.InvalidParameterException;

/**
 * Centralizes command-specific APEX Lang MMD version resolution.
 */
public final class APEXLangMmdVersionResolver {

    private final ApexVersionProvider apexVersionProvider;
    private final ApexLangVersionProvider apexLangVersionProvider;
    private final Function<String, APEXLangCompiler> compilerProvider;
    private final Supplier<APEXLangCompiler> defaultCompilerProvider;

    /**
     * Wires the real sources: ApexUtil for the database version queries and
     * APEXLangCompiler.getInstance for both versioned and default compiler lookup.
     */
    public APEXLangMmdVersionResolver() {
        this(ApexUtil::getApexVersion,
                ApexUtil::getApexLangVersion,
                APEXLangCompiler::getInstance,
                APEXLangCompiler::getInstance);
    }

    APEXLangMmdVersionResolver(ApexVersionProvider apexVersionProvider,
            ApexLangVersionProvider apexLangVersionProvider,
            Function<String, APEXLangCompiler> compilerProvider,
            Supplier<APEXLangCompiler> defaultCompilerProvider) {
        this.apexVersionProvider = apexVersionProvider;
        this.apexLangVersionProvider = apexLangVersionProvider;
        this.compilerProvider = compilerProvider;
        this.defaultCompilerProvider = defaultCompilerProvider;
    }

    /**
     * For example, " 24.2 " is trimmed to "24.2". If the compiler returned for it reports version
     * "24.2", the result is returned. Otherwise this throws with "24.2" in the message. A null or
     * blank request is always accepted and carries the default-version warning.
     */
    public ResolvedCompilerVersion resolveCompilerVersion(String requestedMmdVersion)
            throws InvalidParameterException {
        ResolvedCompilerVersion resolvedCompilerVersion =
                resolveRequestedCompilerVersion(requestedMmdVersion);
        if (resolvedCompilerVersion.isSupported()) {
            return resolvedCompilerVersion;
        }
        throw new InvalidParameterException(ApexMessages.format(
                "APEXLANG_MMD_VERSION_NOT_SUPPORTED",
                resolvedCompilerVersion.getMmdVersion()));
    }

    /**
     * Returns null when there is no connection, when APEX is not installed, or when the version
     * supports the APEXLang version query. Unlike the import variant, a missing APEX install never
     * raises an exception here.
     */
    public String resolveValidateApexVersionWarning(Connection connection) {
        if (connection == null) {
            return null;
        }

        String apexVersion;
        try {
            apexVersion = apexVersionProvider.getApexVersion(connection);
        } catch (AppNotInstalledException e) {
            return null;
        }

        // The fixed string "26.1" is passed as the second message argument next to the installed
        // version.
        if (APEXLangUtils.supportsApexLangVersionQuery(apexVersion)) {
            return null;
        }

        return ApexMessages.format(
                "APEXLANG_VALIDATE_APEX_VERSION_NOT_SUPPORTED_WARNING",
                apexVersion,
                "26.1");
    }

    /**
     * A missing APEX install propagates as AppNotInstalledException rather than being turned into
     * a null warning.
     */
    public String resolveImportApexVersionWarning(Connection connection)
            throws AppNotInstalledException {
        String apexVersion = apexVersionProvider.getApexVersion(connection);
        if (APEXLangUtils.supportsApexLangVersionQuery(apexVersion)) {
            return null;
        }

        return ApexMessages.format(
                "APEXLANG_IMPORT_NOT_SUPPORTED",
                apexVersion,
                "26.1");
    }

    /**
     * Looks only at the compiler's own capability, so no connection is needed.
     */
    public String resolveImportSpecificFileWarning(APEXLangCompiler compiler) {
        if (compiler.isSingleFileImportSupported()) {
            return null;
        }

        return ApexMessages.format(
                "APEXLANG_IMPORT_SPECIFIC_FILE_NOT_SUPPORTED",
                compiler.getVersion());
    }

    /**
     * Each failed check returns the default compiler with its own warning. Only a database
     * APEXLang version that the matching compiler reports exactly yields a null warning.
     */
    public ResolvedStarterAppVersion resolveStarterAppVersion(Connection connection) throws SQLException {
        if (connection == null) {
            APEXLangCompiler defaultCompiler = getDefaultCompiler();
            return fallback(defaultCompiler,
                    ApexMessages.format("APEXLANG_GENERATE_NO_CONNECTION_MMD_WARNING",
                            defaultCompiler.getBuildID()));
        }

        String apexVersion;
        try {
            apexVersion = apexVersionProvider.getApexVersion(connection);
        } catch (AppNotInstalledException e) {
            APEXLangCompiler defaultCompiler = getDefaultCompiler();
            return fallback(defaultCompiler,
                    ApexMessages.format("APEXLANG_GENERATE_APEX_NOT_INSTALLED_MMD_WARNING",
                            defaultCompiler.getBuildID()));
        }

        if (!APEXLangUtils.supportsApexLangVersionQuery(apexVersion)) {
            APEXLangCompiler defaultCompiler = getDefaultCompiler();
            return fallback(defaultCompiler,
                    ApexMessages.format("APEXLANG_GENERATE_APEX_VERSION_NOT_SUPPORTED_MMD_WARNING",
                            apexVersion,
                            "26.1",
                            defaultCompiler.getBuildID()));
        }

        // A SQLException from this query is not caught; it reaches the caller through this
        // method's throws clause.
        String apexLangVersion = apexLangVersionProvider.getApexLangVersion(connection);
        // A blank answer is treated the same as no answer.
        if (apexLangVersion == null || apexLangVersion.isBlank()) {
            APEXLangCompiler defaultCompiler = getDefaultCompiler();
            return fallback(defaultCompiler,
                    ApexMessages.format("APEXLANG_GENERATE_APEXLANG_VERSION_QUERY_WARNING",
                            defaultCompiler.getBuildID()));
        }

        // The version is non-blank here, so normalize yields a trimmed non-null value and no
        // default-version warning is produced.
        ResolvedCompilerVersion requestedCompilerVersion =
                resolveRequestedCompilerVersion(apexLangVersion);
        if (requestedCompilerVersion.isSupported()) {
            return new ResolvedStarterAppVersion(requestedCompilerVersion.getCompiler(),
                    requestedCompilerVersion.getMmdVersion(),
                    null);
        }

        APEXLangCompiler defaultCompiler = getDefaultCompiler();
        return fallback(defaultCompiler,
                ApexMessages.format("APEXLANG_GENERATE_APEXLANG_VERSION_NOT_SUPPORTED_WARNING",
                        requestedCompilerVersion.getMmdVersion(),
                        defaultCompiler.getBuildID()));
    }

    /**
     * compilerProvider receives null when nothing was requested. Support is an exact,
     * case-sensitive match against compiler.getVersion(). For example, a request for "24.2" that
     * gets a compiler reporting "24.1" is unsupported.
     */
    private ResolvedCompilerVersion resolveRequestedCompilerVersion(String requestedMmdVersion) {
        String normalizedMmdVersion = normalize(requestedMmdVersion);
        APEXLangCompiler compiler = compilerProvider.apply(normalizedMmdVersion);
        String warningMessage = normalizedMmdVersion == null
                ? ApexMessages.format("APEXLANG_DEFAULT_MMD_VERSION_WARNING", compiler.getBuildID())
                : null;
        return new ResolvedCompilerVersion(compiler,
                normalizedMmdVersion,
                normalizedMmdVersion == null || normalizedMmdVersion.equals(compiler.getVersion()),
                warningMessage);
    }

    private APEXLangCompiler getDefaultCompiler() {
        return defaultCompilerProvider.get();
    }

    /**
     * The reported version comes from getVersion, while the warnings built by callers quote the
     * compiler's build ID instead.
     */
    private ResolvedStarterAppVersion fallback(APEXLangCompiler compiler, String warningMessage) {
        return new ResolvedStarterAppVersion(compiler, compiler.getVersion(), warningMessage);
    }

    /**
     * Collapses null and whitespace-only input to null, so callers check a single case for "no
     * version requested".
     */
    private static String normalize(String requestedMmdVersion) {
        if (requestedMmdVersion == null || requestedMmdVersion.isBlank()) {
            return null;
        }
        return requestedMmdVersion.trim();
    }

    /**
     * Lookup seam for the installed APEX version, which can signal that APEX is absent.
     */
    @FunctionalInterface
    interface ApexVersionProvider {
        String getApexVersion(Connection connection) throws AppNotInstalledException;
    }

    /**
     * Lookup seam for the database's APEXLang version, which may return null or blank.
     */
    @FunctionalInterface
    interface ApexLangVersionProvider {
        String getApexLangVersion(Connection connection) throws SQLException;
    }

    /**
     * mmdVersion is null when the default compiler was chosen. isSupported is package-private, so
     * outside callers receive only results that resolveCompilerVersion has already accepted.
     */
    public static final class ResolvedCompilerVersion {
        private final APEXLangCompiler compiler;
        private final String mmdVersion;
        private final boolean supported;
        private final String warningMessage;

        ResolvedCompilerVersion(APEXLangCompiler compiler,
                String mmdVersion,
                boolean supported,
                String warningMessage) {
            this.compiler = compiler;
            this.mmdVersion = mmdVersion;
            this.supported = supported;
            this.warningMessage = warningMessage;
        }

        public APEXLangCompiler getCompiler() {
            return compiler;
        }

        public String getMmdVersion() {
            return mmdVersion;
        }

        boolean isSupported() {
            return supported;
        }

        public String getWarningMessage() {
            return warningMessage;
        }

        public boolean hasWarning() {
            return this.warningMessage != null;
        }
    }

    /**
     * version always holds the version used, taken either from the database or from the fallback
     * compiler's getVersion.
     */
    public static final class ResolvedStarterAppVersion {
        private final APEXLangCompiler compiler;
        private final String version;
        private final String warningMessage;

        ResolvedStarterAppVersion(APEXLangCompiler compiler, String version, String warningMessage) {
            this.compiler = compiler;
            this.version = version;
            this.warningMessage = warningMessage;
        }

        public APEXLangCompiler getCompiler() {
            return compiler;
        }

        public String getVersion() {
            return version;
        }

        public String getWarningMessage() {
            return warningMessage;
        }

        public boolean hasWarning() {
            return this.warningMessage != null;
        }
    }
}
