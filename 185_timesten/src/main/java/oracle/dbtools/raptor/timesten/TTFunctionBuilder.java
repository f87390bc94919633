/*
 * Builds FUNCTION objects through the generic JDBC metadata builder, fixing the object type and
 * passing the database and table-name prefix through.
 */
package oracle.dbtools.raptor.timesten;

import oracle.javatools.db.JdbcDatabase;
import oracle.javatools.db.jdbc.DMDBuilder;

public class TTFunctionBuilder extends DMDBuilder {

    
    public TTFunctionBuilder(JdbcDatabase db, String tableNamePrefix) {
        super(db,tableNamePrefix,"FUNCTION");
    }

}
