/*
 * Maps a change-log format name to the matching change set. Each change set's constructor already
 * loads and cleans the object's DDL, so database and lookup failures surface from this call.
 */
package oracle.dbtools.raptor.liquibase.generator;

import com.google.common.base.Throwables;

import java.util.Objects;

import liquibase.exception.LiquibaseException;

import oracle.dbtools.raptor.liquibase.generator.changesets.core.JsonChangeSet;
import oracle.dbtools.raptor.liquibase.generator.changesets.core.SqlChangeSet;
import oracle.dbtools.raptor.liquibase.generator.changesets.core.XmlChangeSet;
import oracle.dbtools.raptor.liquibase.generator.changesets.core.YamlChangeSet;
import oracle.dbtools.raptor.liquibase.generator.changesets.data.ChangeData;
import oracle.dbtools.raptor.liquibase.generator.changesets.interfaces.ChangeSet;

public class ChangeSetFactory {

    /**
     * Format names accepted by getChangeGenerator; their toString values are the exact strings
     * callers must pass.
     */
    public enum TYPE {
        SQL,
        YAML,
        XML,
        JSON
    }

    /**
     *  Get the correct change set once we know what type of change set
     *  we are after.
     */
    public ChangeSet getChangeGenerator(String changeType, ChangeData data) throws LiquibaseException {
        try {
            // The comparison is case-sensitive, so "sql" matches nothing; Objects.equals also
            // tolerates a null changeType.
            if (Objects.equals(changeType, TYPE.SQL.toString()))
                return new SqlChangeSet(data);
            if (Objects.equals(changeType, TYPE.YAML.toString()))
                return new YamlChangeSet(data);
            if (Objects.equals(changeType, TYPE.XML.toString()))
                return new XmlChangeSet(data);
            if (Objects.equals(changeType, TYPE.JSON.toString()))
                return new JsonChangeSet(data);
        }catch (Exception e){
            // Wraps any constructor failure, carrying the full stack trace text as the message.
            throw new LiquibaseException(Throwables.getStackTraceAsString(e), e);
        }
        // Reached for null or unrecognised names, so callers get null rather than an exception.
        return null;
    }
}
