/*
 * Rewrites a compartment path argument into the compartment's OCID, using the profile named in the
 * script context. Values that are blank, that have no profile set, or that do not resolve are
 * passed through unchanged. Lookup errors are logged rather than thrown. The path mapper is
 * normally shared with a CompartmentCompleter, so completion and transformation reuse the same
 * cached listings.
 */
package oracle.dbtools.net.commands.completers;

import java.io.IOException;

import oracle.dbtools.core.oci.OCIProfile;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;
import oracle.dbtools.util.Logger;

public class CompartmentTransformer implements Transformer<String, String> {

    private final CompartmentPathMapper compartmentPathMapper;
    private final CompartmentCompleter compartmentCompleter;

    /** A transformer on a fresh path mapper, as {@link CompartmentCompleter#ofDisplayNames()} makes one. */
    public static CompartmentTransformer create() {
        return new CompartmentTransformer(new CompartmentPathMapper());
    }

    public CompartmentTransformer(CompartmentPathMapper compartmentPathMapper) {
        // Builds the completer on the same mapper, so both share its compartment cache.
        this(compartmentPathMapper, CompartmentCompleter.ofDisplayNames(compartmentPathMapper));
    }

    public CompartmentTransformer(CompartmentPathMapper compartmentPathMapper, CompartmentCompleter compartmentCompleter) {
        this.compartmentPathMapper = compartmentPathMapper;
        this.compartmentCompleter = compartmentCompleter;
    }
    
    @Override
    public String transform(String rawValue, TransformContext context, Environment environment) {
        if (rawValue.isBlank()) {
            return rawValue;
        }
        ScriptRunnerContext ctx = environment.getCtx();
        String profileName = ctx.getStringProperty("oci.profile.name", null);
        if (profileName == null) {
            return rawValue; // No profile set - do not transform
        }

        try {
            OCIProfile profile = compartmentCompleter.getProfile(null, profileName);
            // An unresolved value is returned as typed; for example an OCID entered directly
            // matches no display name and passes through unchanged.
            return compartmentPathMapper.pathToOcid(profile, rawValue).orElse(rawValue);
        } catch (IOException|RuntimeException e) {
            Logger.warn(getClass(), e.getMessage(), e);
            return rawValue;
        }
    }
}
