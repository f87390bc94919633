/*
 * Looks a realm up by name across the injected HasRealms sources. It returns the first non-null
 * match, or null when no source knows the name.
 */
package oracle.dbtools.auth.realms;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.annotations.Realm;

@Provides
public class RealmsProvider implements Realms {
    
    private final Iterable<HasRealms> providers;
    
    @Inject
    public RealmsProvider(Iterable<HasRealms> providers) {
        super();
        this.providers = providers;
    }
    
    @Override
    public Realm realm(String name) {
        Realm realm = null;
        // Sources earlier in the injected order shadow later ones that return a realm for the same
        // name.
        for (final HasRealms provider : providers) {
            realm = provider.realm(name);
            if (realm != null) {
                break;
            }
        }
        
        return realm;
    }
    
}
