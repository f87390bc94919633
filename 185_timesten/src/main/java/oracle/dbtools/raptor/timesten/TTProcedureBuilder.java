/*
 * Fills in the source text of a TimesTen PL/SQL procedure through the shared PL/SQL source
 * builder.
 */
package oracle.dbtools.raptor.timesten;

import oracle.dbtools.raptor.timesten.plsql.PlSqlSourceBuilder;
import oracle.javatools.db.AbstractDBObjectBuilder;
import oracle.javatools.db.AbstractDBObjectProvider;
import oracle.javatools.db.DBException;
import oracle.javatools.db.plsql.Procedure;

public class TTProcedureBuilder  extends PlSqlSourceBuilder {

	public TTProcedureBuilder(AbstractDBObjectProvider provider, String name)
	 {
        super(provider, name);
       
         }
    /**
     * Registered through the annotation as the "source" property builder, so the framework calls
     * it when a procedure's source is needed.
     */
    @AbstractDBObjectBuilder.PropertyBuilder("source")
    public void buildSource(Procedure p) throws DBException {
    	 p.setSource(buildSourceImpl(p));
    	 }

}
