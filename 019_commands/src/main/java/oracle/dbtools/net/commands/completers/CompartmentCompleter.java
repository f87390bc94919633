/*
 * Offers completions for a compartment path typed as slash-separated display names. The typed
 * prefix is resolved to a parent compartment OCID through a CompartmentPathMapper. The parent's
 * child compartments, mapped to display names, are then offered after the prefix, each ending in
 * the separator. Errors are logged and yield an empty list.
 */
package oracle.dbtools.net.commands.completers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import oracle.dbtools.app.CompletionItem;
import oracle.dbtools.core.oci.OCICompartment;
import oracle.dbtools.core.oci.OCIIdentityClient;
import oracle.dbtools.core.oci.OCIObject;
import oracle.dbtools.core.oci.OCIProfile;
import oracle.dbtools.core.oci.OCIProfiles;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.completer.SemanticCompleter;
import oracle.dbtools.util.Logger;

public class CompartmentCompleter implements SemanticCompleter {

    /**
     * Turns a child compartment into the text offered; both factories use its display name.
     */
    private final Function<OCICompartment, String> mapper;
    /**
     * May be shared with CompartmentTransformer so both use one cache of compartment listings.
     */
    private final CompartmentPathMapper compartmentPathMapper;

    protected CompartmentCompleter(Function<OCICompartment, String> mapper, CompartmentPathMapper compartmentMapper) {
        this.mapper = mapper;
        this.compartmentPathMapper = compartmentMapper;
    }

    public static CompartmentCompleter ofDisplayNames() {
        return new CompartmentCompleter(OCIObject::getDisplayName, new CompartmentPathMapper());
    }

    public static CompartmentCompleter ofDisplayNames(CompartmentPathMapper compartmentPathMapper) {
        return new CompartmentCompleter(OCIObject::getDisplayName, compartmentPathMapper);
    }

    @Override
    public List<CompletionItem> complete(String prefix, ScriptRunnerContext ctx, Map<String, Object> transformedOptionsMap) {
        List<CompletionItem> vals = new ArrayList<>();
        try {
            String profileName = ctx.getStringProperty("oci.profile.name", null);
            OCIProfile profile = getProfile(null, profileName);
            if (profile != null) {
                OCIIdentityClient client = OCIIdentityClient.builder(profile).build();
                Optional<String> parentCompartmentId = compartmentPathMapper.pathToOcid(profile, prefix);
                String sep = String.valueOf(CompartmentPathMapper.PATH_SEPARATOR);
                // Example: prefix "Dev" gives base "Dev/", so a child named "App" is offered as
                // "Dev/App/"; a blank prefix lists the tenancy's children without a leading
                // separator.
                String base = prefix.isBlank() ? "" : (prefix.endsWith(sep) ? prefix : prefix + sep);
                parentCompartmentId.ifPresent(id -> client.getCompartmentMap(id).values().stream().map(mapper)
                        .map(c -> new CompletionItem(base + c + CompartmentPathMapper.PATH_SEPARATOR, CompletionItem.Type.KEYWORD))
                        .forEach(vals::add));
            }
        } catch (IOException | RuntimeException e) {
            Logger.warn(getClass(), e.getMessage(), e);
        }
        return vals;
    }

    /**
     * A null configPath leaves the builder on its default config location, which is how both
     * callers in these files use it.
     */
    public OCIProfile getProfile(String configPath, String profileName) throws IOException {
        OCIProfiles.Builder builder = OCIProfiles.builder();
        if (configPath != null) {
            builder.configPath(configPath);
        }
        OCIProfiles profiles = builder.build();
        return profiles.getProfile(profileName);
    }
}
