package oracle.dbtools.oauth;

import java.math.BigDecimal;
import java.util.List;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/** Makes the {@link Scope}s of clients from the privileges the database lists for them. */
@Provides
public class Scopes {
    public Scope scope(BigDecimal id, String name, List<String> roles, String label, String description) {
        return new Scope(id, name, roles, label, description);
    }
}
