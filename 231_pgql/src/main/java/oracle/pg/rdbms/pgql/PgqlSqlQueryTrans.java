package oracle.pg.rdbms.pgql;

import java.util.List;

/**
 * An object of this class represents the result of a PGQL-to-SQL
 * translation.
 */
public interface PgqlSqlQueryTrans extends PgqlSqlTrans {

    /**
     * Returns the PGQL to SQL translation.
     *
     * @return  the PGQL to SQL translation
     */
    String getSqlTranslation();

    /**
     * Returns the bind values that need to be bound to the SQL statement.
     */
    List<Object> getSqlBvList();

    /**
     * Returns the data type of each column.
     *
     * @return an array of PgqlColumnDescriptor
     */
    PgqlColumnDescriptor[] getReturnTypes();
}
