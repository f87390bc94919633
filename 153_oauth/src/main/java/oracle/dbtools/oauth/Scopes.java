package oracle.dbtools.oauth;

import java.math.BigDecimal;
import java.util.List;

import oracle.dbtools.plugin.api.di.annotations.Provides;

import static oracle.dbtools.common.util.NullOrEmpty.nullOrEmpty;

/** Makes the {@link Scope}s (a {@link ThreeLeggedScope} where the privilege has a label and a description) of clients from the privileges the database lists for them. */
@Provides
public class Scopes {
    public Scope scope(BigDecimal id, String name, List<String> roles, String label, String description) {
        // only a privilege with both a label and a description can be shown to an end user to approve
        return nullOrEmpty(label) || nullOrEmpty(description) ? new Scope(id, name, roles, label, description)
                : new ThreeLeggedScope(id, name, roles, label, description);
    }
}
