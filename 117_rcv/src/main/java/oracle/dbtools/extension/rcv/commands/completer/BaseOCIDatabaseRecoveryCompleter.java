/*
 * Supplies the OCI client wiring for completers that list database recovery resources.
 * getClientBuilder creates an OCIDatabaseRecoveryClient builder for a profile and applies an
 * endpoint option when one was given. getProfile resolves that profile from the saved global
 * metadata, not from its arguments. Subclasses pass a mapper that turns each listed item into its
 * completion text.
 */
package oracle.dbtools.extension.rcv.commands.completer;

import java.io.IOException;
import java.util.Map;
import java.util.function.Function;

import oracle.dbtools.core.oci.OCIProfile;
import oracle.dbtools.extension.rcv.commands.RCVOptions;
import oracle.dbtools.extension.rcv.models.GlobalMetadata;
import oracle.dbtools.extension.rcv.models.OCIAuthentication;
import oracle.dbtools.extension.rcv.oci.OCIDatabaseRecoveryClient;
import oracle.dbtools.net.commands.completers.BaseOCICompleter;

public abstract class BaseOCIDatabaseRecoveryCompleter<T> extends BaseOCICompleter<OCIDatabaseRecoveryClient, OCIDatabaseRecoveryClient.Builder, T> {
    protected final Function<T, String> mapper;
    
    protected BaseOCIDatabaseRecoveryCompleter(Function<T, String> mapper) {
        this.mapper = mapper;
    }
    
    @Override
    public oracle.dbtools.extension.rcv.oci.OCIDatabaseRecoveryClient.Builder getClientBuilder(OCIProfile profile, Map<String, Object> transformedOptionsMap) {
        // The option map is keyed by the string form of the option id; when no endpoint was given,
        // the builder keeps its default endpoint.
        Object endpoint = transformedOptionsMap.get(RCVOptions.ENDPOINT_O.getId().toString());
        OCIDatabaseRecoveryClient.Builder builder =  OCIDatabaseRecoveryClient.builder(profile);
        if (endpoint != null) {
            builder.endpoint((String) endpoint);
        }
        return builder;
    }
    
    /**
     * The prefix is ignored; the completion text comes only from the mapper.
     */
    protected String mapItem(T item, String prefix) {
        return mapper.apply(item);
    }
    
    @Override
    protected OCIProfile getProfile(String configPath, String profileName) throws IOException {
        OCIAuthentication authentication = GlobalMetadata.load().getAuthentication();
        return super.getProfile(authentication.getConfigFile(), authentication.getProfileName());
    }
}
