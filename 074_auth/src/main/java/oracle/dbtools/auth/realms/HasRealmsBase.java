/*
 * Base for realm sources that keep Realm annotations as named artifacts, so realm(name) resolves
 * through the inherited artifact lookup.
 */
package oracle.dbtools.auth.realms;

import oracle.dbtools.auth.artifacts.HasArtifactsBase;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.security.annotations.Realm;

public abstract class HasRealmsBase extends HasArtifactsBase<Realm> implements HasRealms {
    
    protected HasRealmsBase(Log log) {
        super(log);
    }
    
    @Override
    public Realm realm(String name) {
        return artifact(name);
    }

    /**
     * Supplies the key under which the inherited artifact store files each realm.
     */
    @Override
    protected String name(Realm realm) {
        return realm.name();
    }

}
