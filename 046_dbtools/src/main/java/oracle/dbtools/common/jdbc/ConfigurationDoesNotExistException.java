/*
 * A connection pool error for a data source id that has no configuration. It is tied to
 * ServiceUnavailableError.CONFIGURATION_DOES_NOT_EXIST, with a translatable "DOES_NOT_EXIST"
 * message naming the pool.
 */
package oracle.dbtools.common.jdbc;

import oracle.dbtools.common.DbCommonMessages;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.plugin.api.i18n.Translatable;

public class ConfigurationDoesNotExistException extends ConnectionPoolException {

    private static final long serialVersionUID = 7650172237859191079L;
    
    public ConfigurationDoesNotExistException(DataSourceIdentifier id) {
        super(ServiceUnavailableError.CONFIGURATION_DOES_NOT_EXIST, id, msg(id));
    }

    @Override
    public ConnectionPoolException duplicate() {
        // Builds a fresh instance from the same id, which rebuilds the message as well.
        return new ConfigurationDoesNotExistException(super.id());
    }
    
    private static Translatable  msg(DataSourceIdentifier id) {
        // The pool name comes from the id's pool type applied to its pool, and is the message's
        // single argument.
        String poolName = id.poolType().poolName(id.pool());
        return new TranslatableMessage(DbCommonMessages.class, "DOES_NOT_EXIST", "", new Object[] { poolName } );
    }
}
