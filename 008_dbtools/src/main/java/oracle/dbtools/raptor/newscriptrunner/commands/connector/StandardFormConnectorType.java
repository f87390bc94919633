package oracle.dbtools.raptor.newscriptrunner.commands.connector;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.commands.connect.Property;

/**
 * A connector type that reads the standard connect string, {@code user/password@database [as
 * role]}.
 */
public abstract class StandardFormConnectorType extends AbstractConnectorType {

    @Override
    protected void addInheritablePropertiesTo(List<Property<?>> properties) {
        properties.add(UserProperty.USER);
        properties.add(PasswordProperty.PASSWORD);
        properties.add(RoleProperty.ROLE);
        properties.add(EditionProperty.EDITION);
    }

    /** The options but those of every connect string (user, password, role, edition, database). */
    @Override
    protected List<Property<?>> getOwnProperties() {
        List<Property<?>> own = new ArrayList<>(getProperties());
        own.removeAll(List.of(UserProperty.USER, PasswordProperty.PASSWORD, RoleProperty.ROLE, EditionProperty.EDITION, URLProperty.URL));
        return own;
    }
}
