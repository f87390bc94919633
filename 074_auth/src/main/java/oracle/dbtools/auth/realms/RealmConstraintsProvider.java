/*
 * Resolves a realm name to its constraint by asking each injected HasRealmConstraints source in
 * turn and keeping the first non-null answer. An empty name skips the sources and maps to one
 * shared constraint for a realm named default with no challenges. A name that no source knows
 * yields null.
 */
package oracle.dbtools.auth.realms;

import javax.inject.Inject;

import oracle.dbtools.plugin.api.di.Annotations;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.security.annotations.Realm;

@Provides
public class RealmConstraintsProvider implements RealmConstraints {

    private final Iterable<HasRealmConstraints> providers;
    
    @Inject
    RealmConstraintsProvider(Iterable<HasRealmConstraints> providers) {
        super();
        this.providers = providers;
    }

    @Override
    public RealmConstraint realm(String realm) {
        RealmConstraint constraint = null;
        // A null name throws NullPointerException here, because isEmpty is called on it before any
        // check.
        if (!realm.isEmpty()) {
            for (final HasRealmConstraints provider : providers) {
                // The injection order decides which source wins when more than one knows the same
                // name.
                constraint = provider.realm(realm);
                if (constraint != null) {
                    break;
                }
            }
        }
        else {
            constraint = DEFAULT_REALM_CONSTRAINT;
        }
        
        return constraint;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("RealmConstraintsProvider [providers=");
        builder.append(providers);
        builder.append("]");
        
        return builder.toString();
    }
    
    /**
     * Created once as a synthetic Realm annotation whose only property set here is name.
     */
    private static final Realm DEFAULT_REALM = Annotations.INSTANCE.create(Realm.class)
        .property("name", "default")
        .build();
    
    private static final RealmConstraint DEFAULT_REALM_CONSTRAINT = new RealmConstraintImpl(DEFAULT_REALM);
    
}
