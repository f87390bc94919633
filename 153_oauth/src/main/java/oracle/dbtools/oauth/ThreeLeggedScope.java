package oracle.dbtools.oauth;

import java.math.BigDecimal;
import java.util.List;

import oracle.dbtools.common.Translatables;
import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * A scope an end user is asked to approve for a client (the authorization code and implicit flows):
 * its privilege's label and description, as the approval page shows them.
 */
public class ThreeLeggedScope extends Scope {
    ThreeLeggedScope(BigDecimal id, String name, List<String> roles, String label, String description) {
        super(id, name, roles, label, description);
    }

    public Translatable description() {
        return Translatables.notTranslatable(description);
    }

    public Translatable label() {
        return Translatables.notTranslatable(label);
    }
}
